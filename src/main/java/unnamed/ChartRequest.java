/*
 * Fetches a chart page with GET through Volley, decodes the bytes as UTF-8 and passes the trimmed
 * text to the listener. Network failures go to the Volley error listener instead.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * GET of a chart page; the listener gets the body as it is, or null for an empty page.
 */
public class ChartRequest extends Request<String> {

    private final ApiRequest.ResponseListener<String> listener;

    public ChartRequest(String url, ApiRequest.ResponseListener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        // Volley's cache is skipped, so every load goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset the headers name. A body of only whitespace counts as
        // empty.
        String body = new String(response.data, StandardCharsets.UTF_8).trim();
        return Response.success(body.isEmpty() ? null : body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
