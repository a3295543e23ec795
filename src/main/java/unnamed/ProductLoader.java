/*
 * The caller sets one Callback and then calls load. onStart runs at once, and the request carries
 * the session token, product code and fund type. The answer ends in onSuccess with the product or
 * in onFailure with a message to show.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.gzqh.tzlc.R;
import com.talrivex.magnifier.MagnifierApplication;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * Reloads one product from the server by code and fund type.
 */
public class ProductLoader {

    public interface Callback {
        void onStart();

        void onSuccess(Product product);

        void onFailure(String msg);
    }

    private Callback callback;

    /**
     * Returns this so setCallback and load can chain. It must be called before load, which uses
     * the callback without a check.
     */
    public ProductLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A failed answer hands the server's message to onFailure; a network error, the network
     * error text.
     */
    public void load(String code, int fundType, Object tag) {
        // Runs synchronously, before the request is even built.
        callback.onStart();
        new RequestBuilder<Response<Product>>().url(ApiPaths.buildUrl("/lt-interface/api/product/getProduct"))
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", code)
                .param("fundType", fundType)
                .type(new TypeToken<Response<Product>>() {}.getType())
                .listener(new ApiRequest.ResponseListener<Response<Product>>() {
                    @Override
                    public void onResponse(Response<Product> response) {
                        // The success flag alone is not enough; a successful answer without data
                        // goes to onFailure with the server's message.
                        if (response.isSuccess() && response.hasData()) {
                            callback.onSuccess(response.getData());
                        } else {
                            callback.onFailure(response.getMsg());
                        }
                    }
                }).errorListener(new ErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // Logs without a toast; the caller gets the network_error text to show in
                        // its own way.
                        super.onError(error);
                        callback.onFailure(MagnifierApplication.getContext().getString(R.string.network_error));
                    }
                }).build().send(tag);
    }
}
