// Replacement backend server: answers the app's /lt-interface/api paths from backend-data.json and pushes quotes on a socket.
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackendServer {

    private static final String API = "/lt-interface/api/";
    private static final String[] PRODUCT_KEYS = {"id", "productCode", "productName", "productTypeId", "categoryName",
            "fundType", "imgs", "status", "priceScale", "currencyName", "plate"};
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    };

    interface Route {
        Object handle(Map<String, String> p);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, Double> lastPrices = new HashMap<>();
    private final Map<String, Double> openPrices = new HashMap<>();
    private final Set<String> externalIds = new HashSet<>();
    private final CopyOnWriteArrayList<Client> clients = new CopyOnWriteArrayList<>();
    private JsonObject data;
    private String okMsg;
    private int orderSeq = 20000;
    private HttpServer http;
    private ServerSocket quoteSocket;
    private ExecutorService pool;
    private ScheduledExecutorService pusher;

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.load();
        server.routes();
        server.pool = Executors.newCachedThreadPool(DAEMON);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::exchange);
        server.http.setExecutor(server.pool);
        server.quoteSocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
        // started from a daemon thread, so that the dispatcher thread it makes is a daemon too
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.pool.execute(server::acceptQuoteClients);
        server.pusher = Executors.newSingleThreadScheduledExecutor(DAEMON);
        server.pusher.scheduleAtFixedRate(server::pushQuotes, 500, 500, TimeUnit.MILLISECONDS);
        return server;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend " + server.getBaseUrl() + ", quote push on port " + server.getQuotePort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getQuotePort() {
        return quoteSocket.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        pusher.shutdownNow();
        try {
            quoteSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
        pool.shutdownNow();
    }

    public JsonObject data() {
        return data;
    }

    // ---- data ----

    private void load() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/replacement/backend-data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/replacement/backend-data.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        dated("positions", "sysCommitBuyDate", false);
        dated("flows", "createDate", false);
        dated("articles", "createDate", false);
        dated("messages", "updateDate", false);
        dated("tradeMessages", "createDate", true);
    }

    /** Turns each entry's "ago" (minutes) into its date field. */
    private void dated(String list, String field, boolean text) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            long time = System.currentTimeMillis() - o.remove("ago").getAsLong() * 60000;
            if (text) {
                o.addProperty(field, timeText(time));
            } else {
                o.addProperty(field, time);
            }
        }
    }

    private JsonObject user() {
        return data.getAsJsonObject("user");
    }

    public JsonObject product(String code) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("productCode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject productOrFail(String code) {
        JsonObject product = product(code);
        if (product == null) {
            throw new Fail(404, "产品不存在");
        }
        return product;
    }

    private JsonObject position(String orderId) {
        for (JsonElement e : data.getAsJsonArray("positions")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "持仓不存在");
    }

    /** Market status now from the trading days and hours: 3 trading, 4 rest between sessions, 0 closed. */
    public int marketStatus(JsonObject product) {
        Calendar now = Calendar.getInstance();
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        if (product.has("days") && !product.getAsJsonArray("days").contains(gson.toJsonTree(day))) {
            return 0;
        }
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int first = 1440;
        int last = 0;
        for (JsonElement e : product.getAsJsonArray("hours")) {
            int[] session = session(e.getAsString());
            if (session[0] <= session[1] ? minute >= session[0] && minute < session[1] : minute >= session[0] || minute < session[1]) {
                return 3;
            }
            first = Math.min(first, session[0]);
            last = Math.max(last, session[1]);
        }
        return minute >= first && minute < last ? 4 : 0;
    }

    private static int[] session(String hours) {
        String[] parts = hours.split("[-:]");
        return new int[]{Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]) * 60 + Integer.parseInt(parts[3])};
    }

    private JsonObject productView(JsonObject product) {
        JsonObject view = new JsonObject();
        for (String key : PRODUCT_KEYS) {
            view.add(key, product.get(key));
        }
        view.addProperty("marketStatus", marketStatus(product));
        int points = 0;
        for (JsonElement e : product.getAsJsonArray("hours")) {
            int[] session = session(e.getAsString());
            int minutes = (session[1] - session[0] + 1440) % 1440;
            points += minutes == 0 ? 1440 : minutes;
        }
        view.addProperty("dayPoints", points);
        return view;
    }

    // ---- prices ----

    /** One step of the product's random walk from its base price, kept within ±10 %; still while its market is not trading. */
    public synchronized double price(String code) {
        JsonObject product = product(code);
        if (product == null) {
            return 0;
        }
        if (marketStatus(product) != 3 && lastPrices.containsKey(code)) {
            return lastPrices.get(code);
        }
        double base = product.get("basePrice").getAsDouble();
        double last = lastPrices.containsKey(code) ? lastPrices.get(code) : base;
        double next = last + last * 0.0005 * random.nextGaussian();
        next = scale(Math.max(base * 0.9, Math.min(base * 1.1, next)), product.get("priceScale").getAsInt());
        lastPrices.put(code, next);
        if (!openPrices.containsKey(code)) {
            openPrices.put(code, next);
        }
        return next;
    }

    private double lastPrice(String code) {
        return lastPrices.containsKey(code) ? lastPrices.get(code) : price(code);
    }

    /** The quotation JSON: ProductQuotation's and FuturesQuotaData's fields (productName holds the code). */
    public synchronized JsonObject quote(String code) {
        JsonObject product = product(code);
        if (product == null) {
            return null;
        }
        int priceScale = product.get("priceScale").getAsInt();
        double last = price(code);
        double pre = product.get("basePrice").getAsDouble();
        double jump = product.getAsJsonObject("fee").get("jumpPrice").getAsDouble();
        JsonObject quote = new JsonObject();
        quote.addProperty("code", code);
        quote.addProperty("productName", code);
        quote.addProperty("lastPrice", last);
        quote.addProperty("askPrice1", scale(last + jump, priceScale));
        quote.addProperty("bidPrice1", scale(last - jump, priceScale));
        quote.addProperty("openPrice", openPrices.get(code));
        quote.addProperty("preClosePrice", pre);
        quote.addProperty("priceChange", scale(last - pre, priceScale));
        quote.addProperty("priceChangePercent", scale((last - pre) / pre, 6));
        quote.addProperty("percentage", scale((last - pre) / pre * 100, 2));
        quote.addProperty("timeStamp", timeText(System.currentTimeMillis()));
        return quote;
    }

    static double scale(double value, int places) {
        return Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
    }

    static String timeText(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    // ---- http ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
            byte[] out = answer(ex.getRequestURI().getPath(), params).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    synchronized String answer(String path, Map<String, String> params) {
        Route route = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
        okMsg = null;
        try {
            if (path.startsWith(API + "chart/") || path.equals(API + "product/getKLine")) {
                return ChartFeed.handle(this, path, params);
            }
            if (route == null) {
                throw new Fail(404, "接口不存在");
            }
            Object result = route.handle(params);
            return envelope(200, okMsg != null ? okMsg : "成功", result);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            return envelope(500, "请求参数错误", null);
        }
    }

    private String envelope(int code, String msg, Object result) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (result != null) {
            body.add("data", gson.toJsonTree(result));
        }
        return body.toString();
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static double num(Map<String, String> p, String key) {
        return str(p, key).isEmpty() ? 0 : Double.parseDouble(str(p, key));
    }

    /** The user of the token; without a token only when optional. */
    private JsonObject auth(Map<String, String> p, boolean optional) {
        String token = str(p, "token");
        if (token.isEmpty() && optional) {
            return null;
        }
        if (!token.equals(user().get("token").getAsString())) {
            throw new Fail(401, token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
        }
        return user();
    }

    private void routes() {
        routes.put("user/login", this::login);
        routes.put("user/getUserHomePage", this::homePage);
        routes.put("user/getUserAmt", this::userAmount);
        routes.put("user/rechargeConfig", p -> data.get("rechargeConfig"));
        routes.put("feedback/replyYes", this::replyYes);
        routes.put("user/addAttention", p -> attention(p, true));
        routes.put("user/deleteAttention", p -> attention(p, false));
        routes.put("user/getCouponList", this::coupons);
        routes.put("user/getTradeMessages", p -> {
            auth(p, false);
            return list("tradeMessages", null, null);
        });
        routes.put("message/getSystemMessages", p -> list("messages", null, null));
        routes.put("news/getArticleList", p -> list("articles", null, "content"));
        routes.put("news/getArticleContent", this::article);
        routes.put("product/getProductList", this::productList);
        routes.put("product/getProduct", this::loadProduct);
        routes.put("product/fundProductQuotaVo", this::quotes);
        routes.put("product/queryStatusAndTimePeriod", this::status);
        routes.put("user/getFeeRangeConfig", this::feeConfig);
        routes.put("order/findOrderDeferredFee", this::deferredFee);
        routes.put("order/findSinglePositionList", this::positions);
        routes.put("order/getPositionOrderCount", this::positionCounts);
        routes.put("order/getOrderFlowList", this::flows);
        routes.put("order/editOrder", this::editOrder);
        routes.put("order/submitOrder", this::submitOrder);
        routes.put("order/closeOrder", this::closeOrder);
    }

    private Object login(Map<String, String> p) {
        JsonObject user = user();
        if (!str(p, "phone").equals(user.get("phone").getAsString()) || !str(p, "password").equals(user.get("password").getAsString())) {
            throw new Fail(500, "手机号或密码错误");
        }
        JsonObject session = new JsonObject();
        for (String key : new String[]{"token", "userId", "nickName", "signature", "headPictureUrl", "accountStatus"}) {
            session.add(key, user.get(key));
        }
        return session;
    }

    private Object homePage(Map<String, String> p) {
        JsonObject user = auth(p, false);
        JsonArray accounts = new JsonArray();
        accounts.add(account(2, user.get("score").getAsDouble(), user.get("scoreUrl").getAsString()));
        if (user.get("accountStatus").getAsInt() >= 1) {
            accounts.add(account(1, user.get("balance").getAsDouble(), user.get("accountUrl").getAsString()));
        }
        return accounts;
    }

    private static JsonObject account(int fundType, double amount, String url) {
        JsonObject account = new JsonObject();
        account.addProperty("fundType", fundType);
        account.addProperty("amt", amount);
        account.addProperty("url", url);
        return account;
    }

    private Object userAmount(Map<String, String> p) {
        JsonObject user = auth(p, false);
        JsonObject finances = new JsonObject();
        finances.addProperty("balance", user.get("balance").getAsDouble());
        finances.addProperty("frozenFund", frozen(1));
        finances.addProperty("score", user.get("score").getAsDouble());
        return finances;
    }

    /** Margin and defer margin held by the open positions of a fund type. */
    private double frozen(int fundType) {
        double sum = 0;
        for (JsonElement e : data.getAsJsonArray("positions")) {
            JsonObject position = e.getAsJsonObject();
            if (productOrFail(position.get("productCode").getAsString()).get("fundType").getAsInt() == fundType) {
                sum += position.get("holdFund").getAsDouble() + (position.has("deferFund") ? position.get("deferFund").getAsDouble() : 0);
            }
        }
        return scale(sum, 2);
    }

    private Object replyYes(Map<String, String> p) {
        auth(p, true);
        int count = 0;
        for (JsonElement e : data.getAsJsonArray("feedback")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("haveReply").getAsBoolean() && !entry.get("read").getAsBoolean()) {
                count++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("replyNum", count);
        return result;
    }

    private Object attention(Map<String, String> p, boolean add) {
        auth(p, false);
        String code = productOrFail(str(p, "productCode")).get("productCode").getAsString();
        JsonArray attention = user().getAsJsonArray("attention");
        attention.remove(gson.toJsonTree(code));
        if (add) {
            attention.add(code);
        }
        return attention;
    }

    private Object coupons(Map<String, String> p) {
        auth(p, false);
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (!coupon.has("productIds") || coupon.getAsJsonArray("productIds").contains(gson.toJsonTree((int) num(p, "productId")))) {
                JsonObject view = coupon.deepCopy();
                view.remove("productIds");
                result.add(view);
            }
        }
        return result;
    }

    /** A data list (of one order when orderId is given) newest first, without the key left out. */
    private Object list(String name, String orderId, String leaveOut) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (orderId == null || orderId.equals(entry.remove("orderId").getAsString())) {
                if (leaveOut != null) {
                    entry.remove(leaveOut);
                }
                result.add(entry);
            }
        }
        result.sort((a, b) -> dateOf(b).compareTo(dateOf(a)));
        return result;
    }

    private static String dateOf(JsonObject entry) {
        JsonElement date = entry.has("createDate") ? entry.get("createDate") : entry.get("updateDate");
        return date == null ? "" : date.getAsString();
    }

    private Object article(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(str(p, "id"))) {
                return e;
            }
        }
        throw new Fail(404, "文章不存在");
    }

    private Object productList(Map<String, String> p) {
        int typeId = (int) num(p, "productTypeId");
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (typeId == 0 || e.getAsJsonObject().get("productTypeId").getAsInt() == typeId) {
                result.add(productView(e.getAsJsonObject()));
            }
        }
        return result;
    }

    private Object loadProduct(Map<String, String> p) {
        JsonObject product = productOrFail(str(p, "productCode"));
        if (!str(p, "fundType").isEmpty() && product.get("fundType").getAsInt() != (int) num(p, "fundType")) {
            throw new Fail(404, "产品不存在");
        }
        return productView(product);
    }

    /** Quotes of the codes (comma-joined); products not yet online have none. */
    private Object quotes(Map<String, String> p) {
        JsonArray result = new JsonArray();
        for (String code : str(p, "productCode").split(",")) {
            JsonObject product = product(code.trim());
            if (product != null && product.get("status").getAsInt() != 0) {
                result.add(quote(code.trim()));
            }
        }
        return result;
    }

    private Object status(Map<String, String> p) {
        JsonObject result = new JsonObject();
        result.addProperty("status", marketStatus(productOrFail(str(p, "productCode"))));
        return result;
    }

    /** deferSupport: 1 supported, 0 not by this product, 2 not now (market not trading). */
    private Object feeConfig(Map<String, String> p) {
        auth(p, false);
        JsonObject product = productOrFail(str(p, "productCode"));
        JsonObject config = product.getAsJsonObject("fee").deepCopy();
        boolean defer = config.remove("defer").getAsBoolean();
        config.remove("deferInterest");
        config.addProperty("deferSupport", !defer ? 0 : marketStatus(product) == 3 ? 1 : 2);
        return config;
    }

    /** Next deferred fee per hand (美元): the order's current one per hand, else the product's. */
    private Object deferredFee(Map<String, String> p) {
        JsonObject product = productOrFail(str(p, "productCode"));
        double interest = num(p, "deferInterest");
        double hands = num(p, "buySuccCount");
        if (interest > 0 && hands > 0) {
            return scale(interest / hands, 2);
        }
        return scale(product.getAsJsonObject("fee").get("deferInterest").getAsDouble() * product.get("rate").getAsDouble(), 2);
    }

    private Object positions(Map<String, String> p) {
        auth(p, false);
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("positions")) {
            JsonObject position = e.getAsJsonObject();
            String code = position.get("productCode").getAsString();
            JsonObject product = productOrFail(code);
            if ((str(p, "productCode").isEmpty() || str(p, "productCode").equals(code))
                    && (str(p, "fundType").isEmpty() || product.get("fundType").getAsInt() == (int) num(p, "fundType"))) {
                JsonObject view = position.deepCopy();
                double last = lastPrice(code);
                double diff = (last - position.get("sysBuyAvgPrice").getAsDouble()) * (position.get("tradeType").getAsInt() == 2 ? -1 : 1);
                view.addProperty("marketStatus", marketStatus(product));
                view.addProperty("currentContract", product.get("contract").getAsString());
                view.addProperty("profitOrigin", scale(diff * position.get("holdCount").getAsInt() * position.get("pointValue").getAsDouble(), 2));
                view.addProperty("salePrice", last);
                view.addProperty("quotationTime", timeText(System.currentTimeMillis()));
                result.add(view);
            }
        }
        return result;
    }

    /** The number of open positions the user holds in each product. */
    private Object positionCounts(Map<String, String> p) {
        auth(p, false);
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("positions")) {
            counts.merge(e.getAsJsonObject().get("productCode").getAsString(), 1, Integer::sum);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("productCode", count.getKey());
            item.addProperty("count", count.getValue());
            result.add(item);
        }
        return result;
    }

    private Object flows(Map<String, String> p) {
        auth(p, false);
        position(str(p, "orderId"));
        return list("flows", str(p, "orderId"), null);
    }

    private void flow(String orderId, double amount, String status) {
        JsonObject flow = new JsonObject();
        flow.addProperty("orderId", orderId);
        flow.addProperty("inOutCommissions", scale(amount, 2));
        flow.addProperty("status", status);
        flow.addProperty("createDate", System.currentTimeMillis());
        data.getAsJsonArray("flows").add(flow);
    }

    private void tradeMessage(String content) {
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        message.addProperty("createDate", timeText(System.currentTimeMillis()));
        data.getAsJsonArray("tradeMessages").add(message);
    }

    /** The user's funds of the product's fund type: balance (美元) or score. */
    private String fundKey(JsonObject product) {
        return product.get("fundType").getAsInt() == 2 ? "score" : "balance";
    }

    private void pay(JsonObject product, double amount) {
        String key = fundKey(product);
        if (amount > user().get(key).getAsDouble() + 1e-9) {
            throw new Fail(402, product.get("fundType").getAsInt() == 2 ? "积分余额不足" : "余额不足，请充值");
        }
        user().addProperty(key, scale(user().get(key).getAsDouble() - amount, 2));
    }

    private static double maxOf(JsonArray values) {
        double max = 0;
        for (JsonElement e : values) {
            max = Math.max(max, e.getAsDouble());
        }
        return max;
    }

    /** Stores per-hand stops as position totals, the trail and defer status; pays the added margin and a new deferral. */
    private Object editOrder(Map<String, String> p) {
        auth(p, false);
        JsonObject position = position(str(p, "orderId"));
        JsonObject product = productOrFail(position.get("productCode").getAsString());
        JsonObject fee = product.getAsJsonObject("fee");
        double rate = product.get("rate").getAsDouble();
        int hands = position.get("holdCount").getAsInt();
        double loss = num(p, "newStopLoss");
        double profit = num(p, "newStopProfit");
        if (loss <= 0 || loss > maxOf(fee.getAsJsonArray("losses")) || profit < 0) {
            throw new Fail(500, "止盈止损设置超出范围");
        }
        boolean defer = num(p, "deferStatus") == 1;
        boolean wasDeferred = position.get("deferStatus").getAsInt() == 1;
        if (defer && !wasDeferred && !(fee.get("defer").getAsBoolean() && marketStatus(product) == 3)) {
            throw new Fail(500, "该产品当前不可递延");
        }
        double holdFund = scale(hands * (fee.get("surcharge").getAsDouble() + loss) * rate, 2);
        double deferFund = scale(hands * fee.get("deferFund").getAsDouble() * rate, 2);
        double deferInterest = scale(hands * fee.get("deferInterest").getAsDouble() * rate, 2);
        double added = holdFund - position.get("holdFund").getAsDouble();
        // a refund (negative amount) always passes
        pay(product, added + (defer && !wasDeferred ? deferFund + deferInterest : 0));
        String id = position.get("orderId").getAsString();
        if (added != 0) {
            flow(id, -added, added > 0 ? "追加保证金" : "退还保证金");
        }
        if (defer && !wasDeferred) {
            position.addProperty("deferFund", deferFund);
            position.addProperty("deferInterest", deferInterest);
            flow(id, -deferFund, "冻结递延保证金");
            flow(id, -deferInterest, "递延费");
        } else if (!defer && wasDeferred) {
            double back = position.remove("deferFund").getAsDouble();
            pay(product, -back);
            position.remove("deferInterest");
            flow(id, back, "退还递延保证金");
        }
        position.addProperty("holdFund", holdFund);
        position.addProperty("stopLossRate", scale(loss * hands, 2));
        position.addProperty("stopProfitRate", scale(profit * hands, 2));
        position.addProperty("deferStatus", defer ? 1 : 0);
        position.addProperty("trailStopLossStatus", num(p, "trailStopLossStatus") == 1 ? 1 : 0);
        notice();
        JsonObject result = new JsonObject();
        result.addProperty("orderId", id);
        return result;
    }

    /** Opens a position at the walk price; margin = hands × (surcharge + stop loss) × rate, fee less coupons. */
    private Object submitOrder(Map<String, String> p) {
        JsonObject user = auth(p, false);
        JsonObject product = productOrFail(str(p, "productCode"));
        String externalId = str(p, "externalId");
        okMsg = "申报成功";
        if (!externalId.isEmpty() && externalIds.contains(externalId)) {
            return null;
        }
        if (product.get("status").getAsInt() != 1) {
            throw new Fail(500, "该产品暂停交易");
        }
        if (marketStatus(product) != 3) {
            throw new Fail(500, "当前非交易时间");
        }
        JsonObject fee = product.getAsJsonObject("fee");
        int hands = (int) num(p, "count");
        int tradeType = (int) num(p, "tradeType");
        double loss = num(p, "stopLoss") > 0 ? num(p, "stopLoss") : fee.getAsJsonArray("losses").get(0).getAsDouble();
        double profit = num(p, "stopProfit") > 0 ? num(p, "stopProfit") : fee.getAsJsonArray("profits").get(0).getAsDouble();
        if (hands < 1 || (tradeType != 1 && tradeType != 2) || loss > maxOf(fee.getAsJsonArray("losses"))) {
            throw new Fail(500, "下单参数错误");
        }
        double rate = product.get("rate").getAsDouble();
        double margin = scale(hands * (fee.get("surcharge").getAsDouble() + loss) * rate, 2);
        double counterFee = scale(hands * fee.get("counterfee").getAsDouble() * rate, 2);
        double discount = 0;
        JsonArray coupons = data.getAsJsonArray("coupons");
        Set<String> couponIds = new HashSet<>();
        for (String couponId : str(p, "couponIds").split(",")) {
            couponIds.add(couponId.trim());
        }
        for (JsonElement e : coupons) {
            if (couponIds.contains(e.getAsJsonObject().get("id").getAsString())) {
                discount += e.getAsJsonObject().get("amount").getAsDouble();
            }
        }
        double payFee = Math.max(0, counterFee - discount);
        pay(product, margin + payFee);
        for (Iterator<JsonElement> it = coupons.iterator(); it.hasNext(); ) {
            if (couponIds.contains(it.next().getAsJsonObject().get("id").getAsString())) {
                it.remove();
            }
        }
        if (!externalId.isEmpty()) {
            externalIds.add(externalId);
        }
        String orderId = "O" + (++orderSeq);
        double price = price(product.get("productCode").getAsString());
        JsonObject position = new JsonObject();
        position.addProperty("orderId", orderId);
        position.addProperty("productId", product.get("id").getAsString());
        position.addProperty("productCode", product.get("productCode").getAsString());
        position.addProperty("investorId", user.get("userId").getAsString());
        position.add("plate", product.get("plate"));
        position.addProperty("tradeType", tradeType);
        position.addProperty("buyType", 1);
        position.addProperty("count", hands);
        position.addProperty("buySuccCount", hands);
        position.addProperty("holdCount", hands);
        position.addProperty("holdFund", margin);
        position.addProperty("actualCounterFee", payFee);
        position.addProperty("rate", rate);
        position.addProperty("deferStatus", 0);
        position.addProperty("trailStopLossStatus", 0);
        position.add("contractCode", product.get("contract"));
        position.addProperty("sysBuyAvgPrice", price);
        position.add("pointValue", product.get("pointValue"));
        position.addProperty("stopLossRate", scale(loss * hands, 2));
        position.addProperty("stopProfitRate", scale(profit * hands, 2));
        position.addProperty("sysCommitBuyDate", System.currentTimeMillis());
        data.getAsJsonArray("positions").add(position);
        flow(orderId, -payFee, "开仓手续费");
        flow(orderId, -margin, "冻结保证金");
        tradeMessage("您的" + product.get("productName").getAsString() + (tradeType == 1 ? "多单 " : "空单 ") + orderId + " 已成交 " + hands + " 手。");
        notice();
        JsonObject result = new JsonObject();
        result.addProperty("orderId", orderId);
        return result;
    }

    /** Closes at the walk price: margins back plus profit × rate; removes the position. */
    private Object closeOrder(Map<String, String> p) {
        auth(p, false);
        JsonObject position = position(str(p, "orderId"));
        String code = position.get("productCode").getAsString();
        JsonObject product = productOrFail(code);
        if (marketStatus(product) != 3) {
            throw new Fail(500, "当前非交易时间，无法平仓");
        }
        double price = price(code);
        double diff = (price - position.get("sysBuyAvgPrice").getAsDouble()) * (position.get("tradeType").getAsInt() == 2 ? -1 : 1);
        double profit = scale(diff * position.get("holdCount").getAsInt() * position.get("pointValue").getAsDouble()
                * position.get("rate").getAsDouble(), 2);
        double margin = position.get("holdFund").getAsDouble() + (position.has("deferFund") ? position.get("deferFund").getAsDouble() : 0);
        String key = fundKey(product);
        user().addProperty(key, scale(user().get(key).getAsDouble() + margin + profit, 2));
        data.getAsJsonArray("positions").remove(position);
        String orderId = position.get("orderId").getAsString();
        flow(orderId, margin, "解冻保证金");
        flow(orderId, profit, "平仓盈亏");
        tradeMessage("您的" + product.get("productName").getAsString() + "持仓 " + orderId + " 已平仓，盈亏 " + String.format(Locale.US, "%+.2f", profit) + "。");
        notice();
        okMsg = "平仓成功，盈亏 " + String.format(Locale.US, "%+.2f", profit) + (key.equals("score") ? "积分" : "美元");
        JsonObject result = new JsonObject();
        result.addProperty("orderId", orderId);
        result.addProperty("profit", profit);
        return result;
    }

    // ---- quote push ----

    private void acceptQuoteClients() {
        while (!quoteSocket.isClosed()) {
            try {
                final Client client = new Client(quoteSocket.accept());
                clients.add(client);
                pool.execute(client::read);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pushQuotes() {
        for (Client client : clients) {
            for (String code : client.codes) {
                JsonObject quote = quote(code);
                if (quote != null) {
                    client.send(quote.toString());
                }
            }
        }
    }

    /** Asks every push client to reload its positions. */
    private void notice() {
        for (Client client : clients) {
            client.send("refresh");
        }
    }

    /** A quote push connection: reads "SUB code" / "UNSUB code" lines. */
    private class Client {
        final Socket socket;
        final Writer writer;
        final Set<String> codes = ConcurrentHashMap.newKeySet();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void read() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length == 2 && parts[0].equalsIgnoreCase("SUB")) {
                        codes.add(parts[1]);
                    } else if (parts.length == 2 && parts[0].equalsIgnoreCase("UNSUB")) {
                        codes.remove(parts[1]);
                    }
                }
            } catch (IOException ignored) {
            }
            close();
        }

        synchronized void send(String line) {
            try {
                writer.write(line + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
