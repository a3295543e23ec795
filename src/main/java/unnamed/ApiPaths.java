package unnamed;

import com.gzqh.tzlc.R;
import com.talrivex.magnifier.MagnifierApplication;

/**
 * Builds request URLs on the one base URL: the string resource api_base_url, which the system
 * property magnifier.api.base overrides.
 */
public class ApiPaths {

    public static String getBaseUrl() {
        String base = System.getProperty("magnifier.api.base");
        if (base == null || base.isEmpty()) {
            base = MagnifierApplication.getContext().getString(R.string.api_base_url);
        }
        return base;
    }

    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    public static String getUrl(String path) {
        return buildUrl(path);
    }

    /**
     * A full URL is returned as it is; a path gets the base URL.
     */
    public static String getFullUrl(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return buildUrl(url);
    }
}
