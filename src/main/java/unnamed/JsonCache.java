package unnamed;

import com.google.gson.Gson;
import com.talrivex.magnifier.MagnifierApplication;

import java.lang.reflect.Type;

/**
 * Keeps objects as JSON under a key, so that they outlive the page that loaded them.
 */
public class JsonCache {

    private static final JsonCache INSTANCE = new JsonCache();
    private static final String PREFIX = "json_cache_";
    private final Gson gson = new Gson();

    public static JsonCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        SharedPrefsUtils.put(MagnifierApplication.getContext(), PREFIX + key, gson.toJson(value));
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public Object get(String key, Type type) {
        String json = (String) SharedPrefsUtils.get(MagnifierApplication.getContext(), PREFIX + key, "");
        return json.isEmpty() ? null : gson.fromJson(json, type);
    }
}
