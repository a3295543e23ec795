package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Events of a coupon query: onSuccess gets the successful Response with the coupon list.
 */
public interface CouponCallback {

    void onStart(Request request);

    void onSuccess(Object response);

    void onFailure(VolleyError error);
}
