package com.talrivex.magnifier.model.socket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * Lines of the quote push: a quote is a JSON object, the notice "refresh" asks to reload positions.
 */
public class SocketConfig {

    public static final String REFRESH = "refresh";
    private static final Gson GSON = new Gson();

    /** The quote in the line, or null when the line is no quote. */
    public static FuturesQuotaData getQuotaData(String json) {
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            FuturesQuotaData data = GSON.fromJson(json, FuturesQuotaData.class);
            return data != null && data.getProductName() != null ? data : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static boolean isRefresh(String content) {
        return content != null && REFRESH.equals(content.trim());
    }
}
