/*
 * Builds one request per load, carrying the session token and the product id. Gson parses the
 * answer as a coupon list response, and the result reaches the CouponCallback: onStart with the
 * built request, then onSuccess or onFailure.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

/**
 * The signed-in user's coupons valid for a product; an answer without success is a failure.
 */
public class CouponRequest {

    /**
     * Fixed per instance, so load can run again for the same product.
     */
    private final int productId;

    public CouponRequest(int productId) {
        this.productId = productId;
    }

    public void load(final CouponCallback callback) {
        ApiRequest<ListResponse<Coupon>> request = new RequestBuilder<ListResponse<Coupon>>()
                .url(ApiPaths.buildUrl("/lt-interface/api/user/getCouponList"))
                .param("token", UserSession.getInstance().getToken())
                .param("productId", productId)
                .type(new TypeToken<ListResponse<Coupon>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<ListResponse<Coupon>>() {
                    @Override
                    public void onResponse(ListResponse<Coupon> response) {
                        if (response.isSuccess()) {
                            // Gets the whole response, not just the list.
                            callback.onSuccess(response);
                        } else {
                            // A failed answer becomes a VolleyError carrying the server's message,
                            // so callers handle both kinds of failure in one place.
                            callback.onFailure(new VolleyError(response.getMsg()));
                        }
                    }
                })
                .errorListener(new ErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // Overrides onError without calling super, so nothing is logged or toasted
                        // here.
                        callback.onFailure(error);
                    }
                }).build();
        // Reported before send, so the caller holds the request before any answer arrives.
        callback.onStart(request);
        request.send();
    }
}
