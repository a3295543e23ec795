// Replacement backend server: chart pages and the newest candle, generated from each product's price walk.
package replacement;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * History is a walk back from the product's base price, seeded by code, period and page: page 0
 * ends with the last finished period, higher pages are older, pages from PAGES on are empty. A
 * page is its points, oldest first, as JSON objects joined by commas (no brackets). The newest
 * candle runs from the base price to the live price.
 */
public class ChartFeed {

    static final int KLINE_PAGE = 100;
    static final int TREND_PAGE = 240;
    static final int PAGES = 5;

    public static String handle(BackendServer server, String path, Map<String, String> params) {
        String code = params.get("productCode");
        JsonObject product = server.product(code);
        boolean trend = path.endsWith("/chart/trend");
        long period = (trend ? 1 : minutes(params.get("type"))) * 60000L;
        if (path.endsWith("/product/getKLine")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", product == null ? 404 : 200);
            answer.addProperty("msg", product == null ? "产品不存在" : "成功");
            if (product != null) {
                double open = basePrice(product);
                double close = server.price(code);
                answer.add("data", candle(product, periodStart(System.currentTimeMillis(), period),
                        open, close, Math.max(open, close), Math.min(open, close)));
            }
            return answer.toString();
        }
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        if (product == null || page < 0 || page >= PAGES) {
            return "";
        }
        int size = trend ? TREND_PAGE : KLINE_PAGE;
        double vol = 0.001 * Math.sqrt(period / 60000.0);
        double close = basePrice(product);
        String[] points = new String[size];
        long newest = periodStart(System.currentTimeMillis(), period) - period;
        for (int p = 0; p <= page; p++) {
            Random random = new Random((code + "/" + period + "/" + p).hashCode());
            for (int k = 0; k < size; k++) {
                double open = close / (1 + random.nextGaussian() * vol);
                double high = Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * vol / 2);
                double low = Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * vol / 2);
                if (p == page) {
                    long time = newest - (long) (p * size + k) * period;
                    JsonObject point;
                    if (trend) {
                        point = new JsonObject();
                        point.addProperty("timeStamp", BackendServer.timeText(time));
                        point.addProperty("lastPrice", BackendServer.scale(close, product.get("priceScale").getAsInt()));
                    } else {
                        point = candle(product, time, open, close, high, low);
                    }
                    points[size - 1 - k] = point.toString();
                }
                close = open;
            }
        }
        return String.join(",", points);
    }

    private static double basePrice(JsonObject product) {
        return product.get("basePrice").getAsDouble();
    }

    /**
     * "1m", "5m", ... "60m" and "1d".
     */
    private static long minutes(String type) {
        if (type == null) {
            return 1;
        }
        long n = Long.parseLong(type.substring(0, type.length() - 1));
        return type.endsWith("d") ? n * 1440 : n;
    }

    private static long periodStart(long time, long period) {
        long offset = TimeZone.getDefault().getOffset(time);
        return (time + offset) / period * period - offset;
    }

    private static JsonObject candle(JsonObject product, long time, double open, double close, double high, double low) {
        int places = product.get("priceScale").getAsInt();
        JsonObject candle = new JsonObject();
        candle.addProperty("timeStamp", BackendServer.timeText(time));
        candle.addProperty("openPrice", BackendServer.scale(open, places));
        candle.addProperty("closePrice", BackendServer.scale(close, places));
        candle.addProperty("maxPrice", BackendServer.scale(high, places));
        candle.addProperty("minPrice", BackendServer.scale(low, places));
        return candle;
    }
}
