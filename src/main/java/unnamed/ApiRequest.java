/*
 * Posts the given map as form fields through Volley, turns the response body into a T with Gson,
 * and hands the result to the listener. send queues the request on HttpQueue, with or without a
 * tag.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form POST whose JSON answer Gson parses into the given type.
 */
public class ApiRequest<T> extends Request<T> {

    public interface ResponseListener<T> extends Response.Listener<T> {
    }

    private static final Gson GSON = new Gson();

    private final Map<String, String> params;
    private final Type type;
    private final Response.Listener<T> listener;

    public ApiRequest(String url, Map<String, String> params, Type type, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the POST body.
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8, whatever charset the headers name.
            String json = new String(response.data, StandardCharsets.UTF_8);
            // An empty body makes Gson return null, which is then delivered as a success.
            T result = GSON.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            // Any runtime failure, such as malformed JSON, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void send() {
        HttpQueue.add(this, null);
    }

    public void send(Object tag) {
        HttpQueue.add(this, tag);
    }
}
