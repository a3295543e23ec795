package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;

import java.util.Map;

/**
 * Sends the changed stops and statuses of an open position.
 */
public class OrderEditRequest {

    public static final int CODE_BALANCE_INSUFFICIENT = 402;

    public interface OrderEditListener {

        void onStart(Request<Response<EditOrderResponse>> request);

        void onResponse(Response<EditOrderResponse> response);

        void onError(VolleyError error);
    }

    private final String token;
    private final OrderEditData editData;

    public OrderEditRequest(String token, OrderEditData editData) {
        this.token = token;
        this.editData = editData;
    }

    public static boolean isBalanceInsufficient(int code) {
        return code == CODE_BALANCE_INSUFFICIENT;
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
                        super.onError(error);
                        listener.onError(error);
                    }
                });
        putFields(builder, editData);
        ApiRequest<Response<EditOrderResponse>> request = builder.param("token", token).build();
        listener.onStart(request);
        request.send();
    }

    /** Sends each field of the data object as a form parameter of the same name. */
    private static void putFields(RequestBuilder<?> builder, Object data) {
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(data).getAsJsonObject().entrySet()) {
            builder.param(field.getKey(), field.getValue().getAsString());
        }
    }
}
