/*
 * submit and execute build a request the same way. Each field of the held data object becomes a
 * parameter, then the token is added, and onStart gets the built request before it is sent. submit
 * posts to the order-submit path with a caller-set retry count and hands every answer, failed ones
 * included, to its callback. execute posts to the edit path and logs network errors before passing
 * them on. Callers read the answer code themselves, e.g. through isBalanceInsufficient.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;

import java.util.Map;

/**
 * Sends the changed stops and statuses of an open position, or submits a new order.
 */
public class OrderEditRequest {

    /**
     * The code tested by isBalanceInsufficient and isBalanceNotEnough.
     */
    public static final int CODE_BALANCE_INSUFFICIENT = 402;

    public interface OrderEditListener {

        void onStart(Request<Response<EditOrderResponse>> request);

        void onResponse(Response<EditOrderResponse> response);

        void onError(VolleyError error);
    }

    public interface OrderSubmitCallback {

        void onStart(Request<Response<Object>> request);

        void onResponse(Response<Object> response);

        void onError(VolleyError error);
    }

    private final String token;
    /**
     * Held as Object so both constructors share putFields; only its serialized fields matter.
     */
    private final Object editData;

    public OrderEditRequest(String token, OrderEditData editData) {
        this.token = token;
        this.editData = editData;
    }

    public OrderEditRequest(String token, FuturesPayOrderData orderData) {
        this.token = token;
        this.editData = orderData;
    }

    public static boolean isBalanceInsufficient(int code) {
        return code == CODE_BALANCE_INSUFFICIENT;
    }

    public static boolean isBalanceNotEnough(int code) {
        // The same test under a second name.
        return isBalanceInsufficient(code);
    }

    /** Submits the order, sent again up to retries times on a timeout (the external id keeps it one order). */
    public void submit(final OrderSubmitCallback callback, int retries) {
        RequestBuilder<Response<Object>> builder = new RequestBuilder<Response<Object>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/order/submitOrder"))
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        callback.onResponse(response);
                    }
                })
                .errorListener(new ErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // Doesn't call super, so the error is neither logged nor toasted; the
                        // callback alone handles it.
                        callback.onError(error);
                    }
                });
        // Data fields go in first and the token after them.
        putFields(builder, editData);
        ApiRequest<Response<Object>> request = builder.param("token", token).build();
        // With a backoff multiplier of 1, every attempt waits DEFAULT_TIMEOUT_MS. A retries value
        // of 2 allows up to three sends.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retries, 1f));
        // Reported before send, so the caller holds the request before any answer can be
        // delivered.
        callback.onStart(request);
        request.send();
    }

    public void execute(final OrderEditListener listener) {
        RequestBuilder<Response<EditOrderResponse>> builder = new RequestBuilder<Response<EditOrderResponse>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/order/editOrder"))
                .type(new TypeToken<Response<EditOrderResponse>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<EditOrderResponse>>() {
                    @Override
                    public void onResponse(Response<EditOrderResponse> response) {
                        listener.onResponse(response);
                    }
                })
                .errorListener(new ErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // super logs the error; the false passed to ErrorListener keeps the toast
                        // off.
                        super.onError(error);
                        listener.onError(error);
                    }
                });
        putFields(builder, editData);
        ApiRequest<Response<EditOrderResponse>> request = builder.param("token", token).build();
        // Same order as in submit: the request is handed over first, then sent.
        listener.onStart(request);
        request.send();
    }

    /** Sends each field of the data object as a form parameter of the same name. */
    private static void putFields(RequestBuilder<?> builder, Object data) {
        // The data must serialize to a JSON object of plain values, since getAsString fails on a
        // nested object. By default Gson leaves out null fields, so unset fields are not sent. For
        // example, {"orderId":"12","count":3} gives orderId=12 and count=3.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(data).getAsJsonObject().entrySet()) {
            builder.param(field.getKey(), field.getValue().getAsString());
        }
    }
}
