/*
 * Runs page 0 of MainActivity against the test server through a local HTTP proxy that records
 * every request URI and can cut off chosen requests. The proxy's address is set as the system
 * property magnifier.api.base, and the tests assert on how many recorded URIs contain a given
 * part, alongside views, started intents, dialogs and toasts. RxJava's computation scheduler is
 * replaced by the TestScheduler `clock`, so polling on it moves only with clock.advanceTimeBy,
 * while work delayed on the main looper moves with advance(). open() destroys any earlier activity
 * before building a new one, and stopProxy tears down the activity, the proxy and the scheduler
 * hook after each test.
 */
package com.talrivex.magnifier.fragment.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.ServerTestBase;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.order.OrderLightSettingActivity;
import com.talrivex.magnifier.activity.order.OrderPlaceActivity;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import unnamed.AppPreferences;
import unnamed.ChartDataHelper;
import unnamed.UserSession;

/** The quotation page (MainActivity page 0) against the replacement server, seen through a counting proxy. */
public class QuotationMainFragmentTest extends ServerTestBase {

    /**
     * Both collections are concurrent because the proxy handler writes them on pool threads while
     * test code reads them on the main thread.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Any request whose URI contains one of these parts is closed with no response, so the app
     * sees a failed request.
     */
    private final Set<String> broken = ConcurrentHashMap.newKeySet();
    /**
     * Virtual time: computation-scheduler tasks run only when a test calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private HttpServer proxy;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void startProxy() throws IOException {
        // Every computation scheduler the app asks for becomes the same TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            requests.add(uri);
            if (broken.stream().anyMatch(uri::contains)) {
                ex.close();
                return;
            }
            // The request is replayed to the real server with the same URI and method; a non-empty
            // body is forwarded as form-encoded.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + uri).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body);
            }
            byte[] out = c.getInputStream().readAllBytes();
            // The reply is always 200 with the server's body, and a length of -1 tells HttpServer
            // there is no body when the server returned none.
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        // A cached pool lets the proxy serve several requests from the app at once.
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
        System.setProperty("magnifier.api.base", "http://127.0.0.1:" + proxy.getAddress().getPort());
        // Starting without a token makes every test begin logged out unless it calls signIn.
        UserSession.getInstance().setToken(null);
    }

    @After
    public void stopProxy() {
        if (controller != null) {
            // The activity is destroyed before the proxy stops and the scheduler hook is reset.
            controller.pause().stop().destroy();
        }
        proxy.stop(0);
        RxJavaPlugins.reset();
        UserSession.getInstance().setToken(null);
    }

    private void signIn(int accountStatus) {
        UserSession.getInstance().setToken("demo-token-10001");
        UserSession.getInstance().setUserId("10001");
        UserSession.getInstance().setAccountStatus(accountStatus);
    }

    private Product product(String code) {
        // Uses the status the server holds for the product; the two-argument overload can override
        // it.
        return product(code, server.product(code).get("status").getAsInt());
    }

    /** Opens page 0 for the product. */
    private void open(Product product) {
        // Destroying the earlier activity first keeps its polling and timers from adding requests
        // to the counts.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.launch(from, 0, product);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Chart chart() {
        // The chart is the first child of fl_chart, and it is swapped between a TrendView and a
        // KLineView as the period changes.
        return (Chart) ((ViewGroup) view(R.id.fl_chart)).getChildAt(0);
    }

    private long count(String part) {
        // Substring match over every recorded URI, e.g. "chart/kline" counts all K-line pages of
        // any period.
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    /** Idles the looper for a while of wall-clock time. */
    private static void settle(long millis) {
        long until = System.currentTimeMillis() + millis;
        // Keeps idling through waitFor until the wall-clock deadline has passed, so asynchronous
        // server replies get time to land.
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /**
     * Clicks the second child of the switch's first row, then the given child of its second row;
     * indexes 0, 1, 2 and 5 show up as types 1m, 5m, 15m and 1d in the requests.
     */
    private void choosePeriod(int index) {
        ViewGroup switchView = (ViewGroup) view(R.id.chart_switch);
        click(((ViewGroup) switchView.getChildAt(0)).getChildAt(1));
        click(((ViewGroup) switchView.getChildAt(1)).getChildAt(index));
    }

    private Product product(String code, int status) {
        // The server's JSON is deep-copied so the added fields never change the server's own data;
        // the market status is the one the server computes for it.
        JsonObject json = server.product(code).deepCopy();
        json.addProperty("marketStatus", server.marketStatus(json));
        json.addProperty("status", status);
        return new Gson().fromJson(json, Product.class);
    }

    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds one event at the current uptime with no meta state and idles the looper so the
        // view's reaction runs.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void tap(View v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, x, 100);
        touch(v, MotionEvent.ACTION_UP, x, 100);
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the short class name, e.g. ".activity.web.WebActivity", or null if nothing was
        // started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private void saveQuickTrade(Product product, double stopLoss) {
        FuturesPayOrderData setting = new FuturesPayOrderData();
        setting.setProductCode(product.getProductCode());
        setting.setCount(1);
        setting.setStopLoss(stopLoss);
        // A saved setting under the product's fund type, user "10001" and code makes buy and sell
        // submit straight away; the tests use stop loss 0 for a valid order and 99999 for one the
        // server rejects.
        AppPreferences.getInstance().setOrderSetting(product.getFundType(), "10001", product.getProductCode(), setting);
    }

    private String dialogMessage() {
        // Reads the latest alert dialog; throws if no alert dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private RecyclerView positions() {
        return (RecyclerView) view(R.id.recyclerView);
    }

    @Test
    public void opensWithTitleFavouriteIconAndTradeRules() {
        open(product("CL"));
        // Logged out, the title shows name and code and the favourite icon is visible.
        assertEquals("美原油 CL", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.iv_right_icon).getVisibility());
        click(view(R.id.tv_title_tip));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/h5/trade_rule.html?productCode=CL"));
        // Opening the trade rules marks them read for CL.
        assertTrue(AppPreferences.getInstance().isTradeRuleRead("CL", 1));

        click(view(R.id.tv_back));
        assertTrue(activity.isFinishing());

        open(product("SI"));
        // The SI page finishes right after opening while logged out, but stays open once signed
        // in, with the favourite icon invisible.
        assertTrue(activity.isFinishing());
        signIn(2);
        open(product("SI"));
        assertEquals(View.INVISIBLE, view(R.id.iv_right_icon).getVisibility());
    }

    @Test
    public void showsTheTrendChartFirst() {
        open(product("CL"));
        // The trend chart comes first, loaded by a single trend request for page 0, and is
        // scrolled so index 239 or more is visible.
        waitFor(() -> chart() instanceof TrendView && chart().getHighestVisibleXIndex() >= 239);
        assertEquals(1, count("chart/trend?productCode=CL&page=0"));
    }

    @Test
    public void kLineLoadsPeriodPagesOlderDataAndShowsTheSelection() {
        open(product("CL"));
        choosePeriod(1);
        // Period 1 loads 301 candles with one getKLine request and lands at the right end.
        waitFor(() -> chart() instanceof KLineView && ((KLineView) chart()).getYValCount() == 301);
        assertEquals(1, count("getKLine"));
        KLineView k = (KLineView) chart();
        assertEquals(k.getYValCount() - 1, k.getHighestVisibleXIndex());
        // dragging right at the left end loads page 3 in front
        k.moveViewToX(0);
        touch(k, MotionEvent.ACTION_DOWN, 50, 100);
        touch(k, MotionEvent.ACTION_MOVE, 300, 100);
        touch(k, MotionEvent.ACTION_UP, 300, 100);
        waitFor(() -> k.getYValCount() == 401);
        assertEquals(1, count("type=5m&page=3"));
        // a candle on the right half shows the indicator on the left, and the other way round
        tap(k, k.getWidth() - 5);
        assertEquals(View.VISIBLE, view(R.id.ll_indicator_left).getVisibility());
        assertTrue(text(R.id.tv_fb_time_left).startsWith("时间 "));
        assertTrue(text(R.id.tv_fb_price_left).startsWith("开 "));
        tap(k, 5);
        assertEquals(View.GONE, view(R.id.ll_indicator_left).getVisibility());
        tap(k, 5);
        assertEquals(View.VISIBLE, view(R.id.ll_indicator_right).getVisibility());
    }

    @Test
    public void liveQuotesAndStatusPollingFollowThePageState() {
        signIn(2);
        // The product JSON carries marketStatus 0 so the page starts as closed, before any status
        // poll.
        JsonObject closed = server.product("CL").deepCopy();
        closed.addProperty("marketStatus", 0);
        open(new Gson().fromJson(closed, Product.class));
        assertEquals("休市", text(R.id.tv_market_state));
        waitFor(() -> text(R.id.tv_bottom_open).startsWith("今开 ") && positions().getChildCount() == 1);
        assertTrue(text(R.id.tv_bottom_close).startsWith("昨收 "));
        assertTrue(text(R.id.btn_buy).startsWith("买涨\n"));
        Spanned rate = (Spanned) ((TextView) view(R.id.tv_bottom_change_rate)).getText();
        int color = rate.getSpans(0, rate.length(), ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue(rate.toString().startsWith(color == activity.getColor(R.color.green_main1) ? "跌幅 " : "涨幅 "));
        TextView profit = (TextView) positions().getChildAt(0).findViewById(R.id.tv_profit);
        String first = profit.getText().toString();
        // A changing profit on the open position shows that live quotes are arriving.
        waitFor(() -> !profit.getText().toString().equals(first));
        // Ten virtual seconds fire a status poll, which brings the server's market status and
        // changes the label.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(() -> text(R.id.tv_market_state).equals("交易中"));

        // another page: no quotes, no polling
        click(view(R.id.tab_news));
        long polls = count("queryStatusAndTimePeriod");
        String shown = text(R.id.tv_bottom_change);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        settle(1200);
        assertEquals(shown, text(R.id.tv_bottom_change));
        assertEquals(polls, count("queryStatusAndTimePeriod"));
        click(view(R.id.tab_quotation));
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // Back on the quotation tab, one more poll runs and quotes move again.
        waitFor(() -> count("queryStatusAndTimePeriod") == polls + 1 && !shown.equals(text(R.id.tv_bottom_change)));
    }

    @Test
    public void favouriteAddsAndRemoves() {
        signIn(2);
        open(product("CL"));
        click(view(R.id.iv_right_icon));
        waitForToast("美原油【CL】已添加自选");
        ImageView icon = (ImageView) view(R.id.iv_right_icon);
        assertEquals(R.drawable.ic_optional_focus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Reopening shows the focus icon, so the favourite was stored on the server, not only in
        // the view.
        open(product("CL"));
        icon = (ImageView) view(R.id.iv_right_icon);
        assertEquals(R.drawable.ic_optional_focus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(icon);
        waitForToast("美原油【CL】已删除自选");
        assertEquals(R.drawable.ic_add_dark, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, server.data().getAsJsonObject("user").getAsJsonArray("attention").size());
    }

    @Test
    public void buyAndSellOpenTheOrderFormWithoutAQuickSetting() {
        signIn(2);
        open(product("CL"));
        click(view(R.id.btn_buy));
        // With no quick setting, buy and sell open the order form with tradeType 1 and 2.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, form.getIntExtra("tradeType", 0));
        click(view(R.id.btn_sell));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("tradeType", 0));
        click(view(R.id.tv_setting));
        assertEquals(".activity.order.OrderLightSettingActivity", nextStarted());

        OrderPlaceActivity place = Robolectric.buildActivity(OrderPlaceActivity.class, form).setup().get();
        ((EditText) place.findViewById(R.id.et_stop_profit)).setText(".");
        place.findViewById(R.id.btn_submit).performClick();
        waitFor(place::isFinishing);
        assertEquals("申报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickTradeSubmitsWithCouponsAndShowsEachResult() {
        signIn(2);
        Product cl = product("CL");
        open(cl);
        click(view(R.id.tv_setting));
        OrderLightSettingActivity setting = Robolectric.buildActivity(OrderLightSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((CheckBox) setting.findViewById(R.id.cb_use_coupon)).setChecked(true);
        ((EditText) setting.findViewById(R.id.et_stop_loss)).setText(".");
        setting.findViewById(R.id.btn_submit).performClick();
        // a lone "." counts as an empty field
        assertEquals(0, AppPreferences.getInstance().getOrderSetting(cl.getFundType(), "10001", "CL").getStopLoss(), 0);
        // Resuming reloads the saved setting, so the button label turns to quick trade and sell
        // submits at once.
        controller.pause().resume();
        assertEquals("快捷交易", text(R.id.tv_setting));
        click(view(R.id.btn_sell));
        waitForToast("申报成功");
        JsonArray stored = server.data().getAsJsonArray("positions");
        assertEquals(2, stored.get(stored.size() - 1).getAsJsonObject().get("tradeType").getAsInt());
        // After the sell, the server's coupon list is empty.
        assertEquals(0, server.data().getAsJsonArray("coupons").size());

        // a failed coupon query submits without coupons
        JsonObject bad = new JsonObject();
        bad.addProperty("id", "C9");
        bad.addProperty("productIds", "x");
        server.data().getAsJsonArray("coupons").add(bad);
        ShadowToast.reset();
        click(view(R.id.btn_buy));
        waitForToast("申报成功");
        assertTrue(ShadowToast.showedToast("本次下单未使用优惠券"));

        // A balance of 1 brings the top-up dialog, whose confirm button opens a WebActivity.
        server.data().getAsJsonObject("user").addProperty("balance", 1);
        click(view(R.id.btn_buy));
        waitFor(() -> dialogMessage().equals("余额不足，请充值"));
        confirm();
        assertEquals(".activity.web.WebActivity", nextStarted());

        saveQuickTrade(cl, 99999);
        click(view(R.id.btn_buy));
        waitForToast("下单参数错误");

        // The proxy drops the submit request, so the page shows its failure dialog.
        broken.add("submitOrder");
        click(view(R.id.btn_buy));
        waitFor(() -> dialogMessage().equals("提交失败，请稍后重试"));
    }

    @Test
    public void positionRowsExpandEditAndClose() {
        signIn(2);
        open(product("CL"));
        waitFor(() -> positions().getChildCount() == 1);
        assertEquals(View.VISIBLE, view(R.id.tv_asset_tip).getVisibility());
        View row = positions().getChildAt(0);
        View detail = row.findViewById(R.id.ll_order_detail);
        click(row.findViewById(R.id.ll_order_head));
        // Rows expand and collapse with animation, so one second of looper time passes before
        // checking.
        advance(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, detail.getVisibility());
        click(row.findViewById(R.id.btn_stop_profit));
        // Stop-profit edit opens with editType 0 and stop-loss edit with editType 1.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("editType", -1));
        click(row.findViewById(R.id.btn_stop_loss));
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("editType", -1));
        // a scroll collapses the rows
        int y = ((View) view(R.id.tv_bottom_open).getParent()).getTop() + 5;
        touch(view(R.id.scrollView), MotionEvent.ACTION_DOWN, 10, y);
        touch(view(R.id.scrollView), MotionEvent.ACTION_MOVE, 10, y - 30);
        advance(Duration.ofSeconds(1));
        assertEquals(View.GONE, positions().getChildAt(0).findViewById(R.id.ll_order_detail).getVisibility());
        click(positions().getChildAt(0).findViewById(R.id.btn_close));
        waitFor(() -> positions().getChildCount() == 0);
        // Closing the last position empties the list, shows the close toast with profit and loss,
        // and hides the asset tip.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("平仓成功，盈亏 "));
        assertEquals(View.GONE, view(R.id.tv_asset_tip).getVisibility());
    }

    @Test
    public void loggedOutViewsPromptOrOpenSignIn() {
        open(product("CL"));
        click(view(R.id.btn_login));
        assertEquals(".activity.account.LoginActivity", nextStarted());
        click(view(R.id.btn_register));
        assertEquals(".activity.account.RegisterActivity", nextStarted());
        // Each of the three views shows the same sign-in prompt while logged out; confirming the
        // last one opens LoginActivity.
        for (int id : new int[]{R.id.rl_account_fund, R.id.lr_holding_live, R.id.tv_income}) {
            click(view(id));
            assertEquals("您还未登录，请先登录", dialogMessage());
        }
        confirm();
        assertEquals(".activity.account.LoginActivity", nextStarted());
        click(view(R.id.tv_upto_type));
        assertEquals(".activity.web.WebActivity", nextStarted());
    }

    @Test
    public void retryPagingStopsAtPageTen() {
        JsonObject json = server.product("CL").deepCopy();
        // Code XX matches no server data, so each chart keeps asking for the next page.
        json.addProperty("productCode", "XX");
        open(new Gson().fromJson(json, Product.class));
        waitFor(() -> count("chart/trend") == 11);
        settle(300);
        choosePeriod(0);
        waitFor(() -> count("chart/kline") == 11);
        settle(300);
        // Pages 0 to 10 give 11 requests per chart type, each page once, and nothing more follows
        // after 300 ms.
        assertEquals(11, count("chart/trend"));
        assertEquals(11, count("chart/kline"));
        assertEquals(1, count("productCode=XX&page=10"));
        assertEquals(1, count("type=1m&page=10"));
    }

    @Test
    public void kLinePagesAreRequestedInOrderAndDrawnOldestFirst() {
        open(product("CL"));
        choosePeriod(2);
        waitFor(() -> chart() instanceof KLineView && ((KLineView) chart()).getYValCount() == 301);
        // Period 2 asks for pages 0, 1 and 2 of 15m in that order, and the 300 drawn candles run
        // from oldest to newest.
        assertEquals(3, count("chart/kline"));
        assertTrue(String.join(" ", requests).matches(".*15m&page=0 .*15m&page=1 .*15m&page=2"));
        KLineView k = (KLineView) chart();
        for (int i = 1; i < 300; i++) {
            assertTrue(k.getKLineModel(i - 1).getTimeStamp().compareTo(k.getKLineModel(i).getTimeStamp()) < 0);
        }
    }

    @Test
    public void timedRefreshFollowsThePeriodAtTheRightEndOnly() {
        open(product("CL"));
        // Refresh interval in minutes for periods 0 to 4; e.g. period 2 is 15m, so 14:59 of looper
        // time brings no K-line request and the next second refetches up to page 2 and getKLine
        // once.
        int[] minutes = {1, 5, 15, 30, 60};
        for (int period = 0; period < 5; period++) {
            String lastPage = "type=" + ChartDataHelper.getKLineType(period) + "&page=2";
            requests.clear();
            choosePeriod(period);
            waitFor(() -> count(lastPage) == 1 && count("getKLine") == 1);
            settle(300);
            requests.clear();
            advance(Duration.ofMinutes(minutes[period]).minusSeconds(1));
            settle(200);
            assertEquals(0, count("chart/kline"));
            advance(Duration.ofSeconds(1));
            waitFor(() -> count(lastPage) == 1 && count("getKLine") == 1);
            settle(300);
        }
        // away from the right end, and in the day period, nothing is refetched
        ((KLineView) chart()).moveViewToX(0);
        requests.clear();
        advance(Duration.ofMinutes(61));
        settle(200);
        assertEquals(0, count("chart/kline"));
        choosePeriod(5);
        waitFor(() -> count("type=1d") == 1);
        requests.clear();
        advance(Duration.ofMinutes(61));
        settle(200);
        assertEquals(0, count("chart/kline"));
    }

    @Test
    public void tradeChecksRunInOrder() {
        // a money product needs an activated account before anything else
        signIn(1);
        open(product("CL", 2));
        click(view(R.id.btn_buy));
        assertEquals("请先激活实盘账户", dialogMessage());
        confirm();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/h5/account.html"));
        // then it must be on sale
        signIn(2);
        // Signed in with status 2, the same product shows the suspension toast without any status
        // request.
        click(view(R.id.btn_buy));
        assertEquals("该产品暂停交易", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("queryStatusAndTimePeriod"));
        // then the market status decides a quick trade
        Product dax = product("DAX");
        saveQuickTrade(dax, 0);
        open(dax);
        click(view(R.id.btn_buy));
        waitForToast("当前非交易时间");
        assertEquals(0, count("submitOrder"));
        // a score product needs no activated account; a short score gives the score tip
        signIn(1);
        Product si = product("SI");
        saveQuickTrade(si, 0);
        server.data().getAsJsonObject("user").addProperty("score", 1);
        open(si);
        click(view(R.id.btn_buy));
        waitForToast("积分不足");
    }
}
