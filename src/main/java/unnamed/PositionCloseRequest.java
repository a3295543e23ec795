/*
 * The setters collect the close parameters in one map, and send posts them with the session token
 * to the close-order path. Every answer, success or not, goes to onResponse. A network error is
 * logged and toasted, then ends in onFailure. setCallback must come before send, because both
 * listeners call the callback without a null check.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Closes a position of the signed-in user; the answer's message tells the result.
 */
public class PositionCloseRequest {

    public interface PositionCloseCallback {

        void onResponse(Response response);

        void onFailure();
    }

    /**
     * Setting a field twice keeps the last value, and fields never set are absent from the map.
     */
    private final Map<String, Object> params = new HashMap<>();
    private PositionCloseCallback callback;

    public void setCallback(PositionCloseCallback callback) {
        this.callback = callback;
    }

    public void setOrderId(String orderId) {
        params.put("orderId", orderId);
    }

    public void setFundType(int fundType) {
        params.put("fundType", fundType);
    }

    public void setSalePrice(Double salePrice) {
        params.put("salePrice", salePrice);
    }

    public void setTradeTime(String tradeTime) {
        params.put("tradeTime", tradeTime);
    }

    public void setQuotationTime(String quotationTime) {
        params.put("quotationTime", quotationTime);
    }

    public void send() {
        new RequestBuilder<Response<Object>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/order/closeOrder"))
                .setParams(params)
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Passed on whatever its success flag; the caller reads the message.
                        callback.onResponse(response);
                    }
                })
                .errorListener(new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // The default ErrorListener logs and toasts the network error before
                        // onFailure runs.
                        super.onError(error);
                        callback.onFailure();
                    }
                }).build().send();
    }
}
