package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talrivex.magnifier.MagnifierApplication;

/**
 * The one request queue; requests carry their page's tag so that a page can cancel its own.
 */
public class HttpQueue {

    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(MagnifierApplication.getContext());
        }
        return queue;
    }

    public static void add(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue().add(request);
    }

    public static void cancel(Object tag) {
        if (tag != null) {
            getQueue().cancelAll(tag);
        }
    }
}
