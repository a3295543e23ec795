package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gzqh.tzlc.R;

/**
 * Handles a failed request: logs it and, unless told not to, toasts the network error.
 */
public class ErrorListener implements Response.ErrorListener {

    private final boolean toast;

    public ErrorListener() {
        this(true);
    }

    public ErrorListener(boolean toast) {
        this.toast = toast;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public void onError(VolleyError error) {
        Logger.e("request failed: " + error);
        if (toast) {
            ToastUtils.show(R.string.network_error);
        }
    }
}
