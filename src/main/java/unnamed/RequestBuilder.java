/*
 * Gathers the pieces of one ApiRequest through chained setters, each returning the same builder,
 * and turns them into the request in build. The set-, add- and put- methods forward to the
 * short-named ones, so either spelling writes the same field. Parameters stay as objects until
 * build turns them into strings. build can be called at any point: url, type and both listeners
 * not set by then are passed as null.
 */
package unnamed;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects a request's URL, form parameters, answer type and listeners, then builds the
 * ApiRequest.
 */
public class RequestBuilder<T> {

    private String url;
    /**
     * Created with the builder, so param and setParams can add to it in any order; a repeated key
     * keeps the last value put.
     */
    private Map<String, Object> params = new HashMap<>();
    private Type type;
    private ApiRequest.ResponseListener<T> listener;
    private Response.ErrorListener errorListener;

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> setUrl(String url) {
        return url(url);
    }

    public RequestBuilder<T> param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder<T> addParam(String key, Object value) {
        return param(key, value);
    }

    public RequestBuilder<T> put(String key, Object value) {
        return param(key, value);
    }

    /**
     * Merges into the parameters already added rather than replacing them; for a key in both, the
     * given map's value wins, and a null map makes putAll throw NullPointerException.
     */
    public RequestBuilder<T> setParams(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public RequestBuilder<T> type(Type type) {
        this.type = type;
        return this;
    }

    public RequestBuilder<T> setType(Type type) {
        return type(type);
    }

    public RequestBuilder<T> listener(ApiRequest.ResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> setListener(ApiRequest.ResponseListener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> errorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public RequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
        return errorListener(errorListener);
    }

    public ApiRequest<T> build() {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value becomes the empty string and any other value its String.valueOf text,
            // e.g. 3 gives "3" and true gives "true".
            form.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        // The form map is new on each call, so param calls made after build do not reach a request
        // already built.
        return new ApiRequest<>(url, form, type, listener, errorListener);
    }
}
