/*
 * Tests PositionEditActivity against the server data. Before each test, the session signs in with
 * the server user's token. open then builds the intent the way the position list would, from a
 * copy of a server position plus its product's contract, and starts the page; openEdit uses
 * editType 1 and waits for the fee config. Tests click and type, read the labels back, and check
 * what the server stored or which activity, dialog or toast followed. Some tests add positions,
 * break the token or stop the server before acting, to reach failure paths.
 */
package com.talrivex.magnifier.activity.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.ServerTestBase;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserSession;

/** The position pages through PositionEditActivity, against the replacement server. */
public class PositionEditActivityTest extends ServerTestBase {

    private ActivityController<PositionEditActivity> controller;
    private Activity activity;

    @Before
    public void signIn() {
        // Runs before each test, so every request carries the server user's token; a test that
        // needs a bad token overwrites it afterwards.
        UserSession.getInstance().setToken(server.data().getAsJsonObject("user").get("token").getAsString());
    }

    /**
     * Reads the live server entry, so it reflects edits the page has submitted; an unknown id
     * gives null.
     */
    private JsonObject position(String orderId) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("positions")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens the page as PositionEditActivity.start does, for an order as the position list gives it. */
    private void open(String orderId, int editType) {
        // deepCopy, so adding currentContract leaves the server's stored position unchanged.
        JsonObject json = position(orderId).deepCopy();
        JsonObject productJson = server.product(json.get("productCode").getAsString());
        json.add("currentContract", productJson.get("contract"));
        Gson gson = new Gson();
        // A throwaway host lets start build its intent, which then launches the page under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PositionEditActivity.start(host, gson.fromJson(json, PositionOrder.class), gson.fromJson(productJson, Product.class), editType);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(PositionEditActivity.class, intent).setup();
        activity = controller.get();
    }

    private void openEdit(String orderId) {
        open(orderId, 1);
        // The fee label fills once the fee config has loaded, so checks start only after it.
        waitFor(() -> text(R.id.tv_trade_fee).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        // Idles the main looper so work posted by the click runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText input(int itemId) {
        return (EditText) view(itemId).findViewById(R.id.et_config_input);
    }

    private AlertDialog confirmAndWaitForDialog() {
        // Remembers the previous dialog, so the wait ends on a new one and not on one left by an
        // earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(view(R.id.btn_confirm));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensTheEditPageAndTheDetailPage() {
        openEdit("O10001");
        assertEquals("设置止损", text(R.id.tv_title));
        // The 500 margin and the 2 hands come from O10001 in the server data.
        assertEquals("保证金：$500.0 持仓：2手", text(R.id.tv_order_info));
        click(view(R.id.tv_detail));
        assertEquals("CL", text(R.id.tv_trade_variety));
        assertEquals(View.GONE, view(R.id.tv_detail).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back the detail's views are gone, and the edit page's detail link shows again.
        assertNull(view(R.id.tv_trade_variety));
        assertEquals(View.VISIBLE, view(R.id.tv_detail).getVisibility());
    }

    @Test
    public void detailShowsTradeOvernightPurchaseInfoAndFlowRecords() {
        open("O10001", 0);
        click(view(R.id.tv_detail));
        assertEquals(View.GONE, view(R.id.tab_row_3).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_overnight).getVisibility());
        assertEquals("买涨", text(R.id.tv_trade_type));
        assertEquals("市价买入", text(R.id.tv_buy_type));

        open("O10002", 0);
        click(view(R.id.tv_detail));
        // O10002 is priced in HKD at 0.128: a 1300 HK$ margin is 1300 × 0.128 = 166.40 dollars,
        // and 800 HK$ overnight is 102.40.
        assertEquals("0.128", text(R.id.tv_rate));
        assertEquals("买跌", text(R.id.tv_trade_type));
        assertEquals("1手", text(R.id.tv_deal_count));
        assertEquals("166.40美元", text(R.id.tv_trade_margin));
        assertEquals(View.VISIBLE, view(R.id.tab_row_trail).getVisibility());
        assertEquals("102.40美元", text(R.id.tv_overnight_fund));
        assertEquals("限价买入", text(R.id.tv_buy_type));
        assertEquals("O10002", text(R.id.tv_order_id));
        // deferred in another contract than the current one: the next fee comes from the server
        waitFor(() -> text(R.id.tv_defer_fee_next).equals("3.84美元/手"));

        click(view(R.id.btn_flow_record));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_flow_record);
        // The flow records come from the server: four entries for this order.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void editsStopsTrailAndDeferOfThePosition() {
        openEdit("O10001");
        // options: the config's losses times 2 hands
        LinearLayout selector = (LinearLayout) view(R.id.item_stop_loss).findViewById(R.id.layout_config_selector);
        click(input(R.id.item_stop_loss));
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Option 3 is 1000, a 500 loss times 2 hands; option 2 gives 600.
        assertEquals("1000", ((TextView) selector.getChildAt(3)).getText().toString());
        click(selector.getChildAt(2));
        assertEquals(View.GONE, selector.getVisibility());
        assertEquals("600", input(R.id.item_stop_loss).getText().toString());
        // plus steps by hands × jump price
        click(view(R.id.item_stop_loss).findViewById(R.id.btn_config_plus));
        // 600 + 0.02 = 600.02, so one step here is 2 hands × 0.01.
        assertEquals("600.02", input(R.id.item_stop_loss).getText().toString());

        // each intro opens on the first tap only
        click(view(R.id.box_trail));
        assertEquals(OrderConfigIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(view(R.id.box_trail));
        click(view(R.id.box_trail));
        // Three taps leave the box checked, which is stored as trailStopLossStatus 1 below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(view(R.id.box_defer));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("defer", false));

        click(view(R.id.btn_confirm));
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = position("O10001");
        // The stop loss is stored as edited; the stop profit stays at its stored 800.
        assertEquals(600.02, stored.get("stopLossRate").getAsDouble(), 1e-9);
        assertEquals(800, stored.get("stopProfitRate").getAsDouble(), 1e-9);
        assertEquals(1, stored.get("trailStopLossStatus").getAsInt());
        assertEquals(1, stored.get("deferStatus").getAsInt());
    }

    @Test
    public void unsupportedDeferUnchecksItselfWithItsToast() {
        // A GC copy of O10001 under a new id, so it differs from O10001 only in product.
        JsonObject gold = position("O10001").deepCopy();
        gold.addProperty("orderId", "O1");
        gold.addProperty("productCode", "GC");
        server.data().getAsJsonArray("positions").add(gold);
        openEdit("O1");
        click(view(R.id.box_defer));
        assertFalse(((android.widget.CheckBox) view(R.id.box_defer)).isChecked());
        assertEquals("该产品不支持递延", ShadowToast.getTextOfLatestToast());
        // With defer unchecked again nothing differs from the stored order, so confirm stays
        // disabled.
        assertFalse(view(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void showsTheLiveProfitOfEachQuoteWhileResumed() {
        openEdit("O10001");
        waitFor(() -> text(R.id.tv_profit).endsWith("%"));
        // (last - 62.1) × 2 hands × 1000 over the 500 margin
        String[] shown = text(R.id.tv_profit).split("\\s+");
        // The percent must equal the amount over the 500 margin, within 0.01: e.g. 10 gives 2%.
        assertEquals(Double.parseDouble(shown[0]) / 500 * 100, Double.parseDouble(shown[1].replace("%", "")), 0.01);
        controller.pause();
        String paused = text(R.id.tv_profit);
        // While paused, 1.2 s of wall time passes with the looper idled; the unchanged text shows
        // quotes are no longer applied.
        long until = System.currentTimeMillis() + 1200;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(paused, text(R.id.tv_profit));
    }

    @Test
    public void feeAndMarginLabelsFollowTheLossInput() {
        openEdit("O10001");
        // USD: per hand rounded, times 2 hands; margin (surcharge 50 + loss 200 per hand) × 2
        assertEquals("$20.00", text(R.id.tv_trade_fee));
        // 500 = (50 + 200) × 2, with the stored 400 loss split over 2 hands.
        assertEquals("$500.00", text(R.id.tv_margin));
        assertEquals("$300.00", text(R.id.tv_defer_margin));
        input(R.id.item_stop_loss).setText("300");
        // A 300 loss is 150 per hand: (50 + 150) × 2 = 400.
        assertEquals("$400.00", text(R.id.tv_margin));

        // HKD at 0.128, 1 hand: the amount in HK$ follows in brackets
        openEdit("O10002");
        // 60 HK$ × 0.128 = 7.68 dollars.
        assertEquals("$7.68 ( HK$60.00 )", text(R.id.tv_trade_fee));
        assertEquals("$166.40 ( HK$1300.00 )", text(R.id.tv_margin));
        assertEquals("$102.40 ( HK$800.00 )", text(R.id.tv_defer_margin));
        assertEquals("1HKD=0.128美元", text(R.id.tv_rate));
        input(R.id.item_stop_loss).setText("1500");
        // 1800 × 0.128 = 230.40 dollars.
        assertEquals("$230.40 ( HK$1800.00 )", text(R.id.tv_margin));
    }

    @Test
    public void confirmIsEnabledOnlyWhileSomethingDiffers() {
        openEdit("O10001");
        View confirm = view(R.id.btn_confirm);
        // Starts disabled, because the inputs hold the stored 400 loss and 800 profit.
        assertFalse(confirm.isEnabled());
        input(R.id.item_stop_loss).setText("500");
        assertTrue(confirm.isEnabled());
        input(R.id.item_stop_loss).setText("400");
        // Going back to the stored value disables it again, so values are compared, not whether a
        // field was touched.
        assertFalse(confirm.isEnabled());
        input(R.id.item_stop_profit).setText("900");
        assertTrue(confirm.isEnabled());
        input(R.id.item_stop_profit).setText("800");
        click(view(R.id.box_trail));
        assertTrue(confirm.isEnabled());
        click(view(R.id.box_trail));
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void insufficientBalanceOffersTheRechargeForMoneyAndThePointsTipOtherwise() {
        // A zero balance makes the confirm after switching on defer fail with the recharge prompt.
        server.data().getAsJsonObject("user").addProperty("balance", 0);
        openEdit("O10001");
        click(view(R.id.box_defer));
        AlertDialog dialog = confirmAndWaitForDialog();
        assertEquals("余额不足，请先充值", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The positive button opens the server's recharge page in WebActivity.
        assertEquals(server.getBaseUrl() + "/h5/recharge.html", web.getStringExtra(WebActivity.EXTRA_URL));

        JsonObject silver = position("O10001").deepCopy();
        silver.addProperty("orderId", "O2");
        silver.addProperty("productCode", "SI");
        server.data().getAsJsonArray("positions").add(silver);
        server.data().getAsJsonObject("user").addProperty("score", 0);
        openEdit("O2");
        click(view(R.id.box_defer));
        dialog = confirmAndWaitForDialog();
        // For the SI copy with a zero score, the dialog shows the points message instead of the
        // recharge prompt.
        assertEquals("您当前积分余额不足，无法买入", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void otherFailuresShowTheServerMessageAndNetworkErrorsTheSubmitFailedTip() {
        openEdit("O10001");
        input(R.id.item_stop_loss).setText("5000");
        // The server rejects a 5000 loss and its message is shown as it is; the page stays open.
        assertEquals("止盈止损设置超出范围", shadowOf(confirmAndWaitForDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());

        server.stop();
        // With the server stopped, the request fails at the network and the generic submit-failed
        // tip shows.
        assertEquals("申报失败", shadowOf(confirmAndWaitForDialog()).getMessage().toString());
    }

    @Test
    public void aFailedFeeConfigHidesTheProgressAndLeavesDeferOff() {
        UserSession.getInstance().setToken("expired");
        open("O10001", 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The fee config request fails with this token, yet the progress dialog must still close.
        waitFor(() -> !progress.isShowing());
        click(view(R.id.box_defer));
        assertFalse(((android.widget.CheckBox) view(R.id.box_defer)).isChecked());
    }

    @Test
    public void leavingBeforeTheEditAnswersDropsTheAnswer() {
        openEdit("O10001");
        input(R.id.item_stop_loss).setText("500");
        synchronized (server) {
            view(R.id.btn_confirm).performClick();
            // No looper idle runs between submitting and destroying, so any answer can reach the
            // main thread only after the page is gone.
            controller.pause().stop().destroy();
        }
        waitFor(() -> position("O10001").get("stopLossRate").getAsDouble() == 500);
        long until = System.currentTimeMillis() + 500;
        // The server applies the edit anyway; the extra 500 ms of idling delivers the late answer
        // to the destroyed page, and the test passes if handling it throws nothing.
        waitFor(() -> System.currentTimeMillis() > until);
    }
}
