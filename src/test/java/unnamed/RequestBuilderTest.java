/*
 * Sends requests through RequestBuilder to the server that ServerTestBase provides and checks what
 * reaches the listeners. Answers are parsed into Response and ListResponse through the TypeToken
 * given to each builder, and a failure is delivered to an ErrorListener. Listeners store into
 * AtomicReference holders, and each test waits until they are filled before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.ServerTestBase;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** Requests through RequestBuilder to the replacement server. */
public class RequestBuilderTest extends ServerTestBase {

    @Test
    public void answersParseIntoResponseAndListResponse() {
        // The listeners run later, outside the test's own flow, so the answers are handed over
        // through AtomicReference holders.
        AtomicReference<ListResponse<Product>> products = new AtomicReference<>();
        AtomicReference<Response<JsonObject>> object = new AtomicReference<>();
        new RequestBuilder<ListResponse<Product>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/product/getProductList"))
                .param("productTypeId", 0)
                .type(new TypeToken<ListResponse<Product>>() {}.getType())
                .listener(products::set)
                .build().send("tag");
        // The same builder with its set-prefixed methods and no tag; both requests are in flight
        // at once.
        new RequestBuilder<Response<JsonObject>>()
                .setUrl(ApiPaths.getUrl("/lt-interface/api/feedback/replyYes"))
                .setType(new TypeToken<Response<JsonObject>>() {}.getType())
                .setListener(object::set)
                .build().send();
        waitFor(() -> products.get() != null && object.get() != null);
        assertTrue(products.get().isSuccess() && products.get().hasData());
        // The parsed list must have as many entries as the products array the server sent.
        assertEquals(server.data().getAsJsonArray("products").size(), products.get().getData().size());
        assertTrue(products.get().getData().get(0).getProductCode() != null);
        assertTrue(object.get().isSuccess() && object.get().getData().has("replyNum"));
    }

    @Test
    public void failedRequestReachesTheErrorListener() {
        // With the server stopped before sending, the request cannot be answered, so only the
        // error listener is called.
        server.stop();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        new RequestBuilder<Response<JsonObject>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/feedback/replyYes"))
                .type(new TypeToken<Response<JsonObject>>() {}.getType())
                .errorListener(new ErrorListener(false) {
                    @Override
                    public void onError(VolleyError e) {
                        error.set(e);
                    }
                })
                .build().send();
        // The test passes once any VolleyError has arrived.
        waitFor(() -> error.get() != null);
    }
}
