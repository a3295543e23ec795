/*
 * Drives OptionalMarketActivity's product list against the test server. launch waits until the SI
 * row shows a price. Tests then find rows by their code text, read or tap them, and compare them
 * with the server's product data. The helpers search only the list's current child views, so a row
 * not laid out reads as null or fails the lookup. Prices are checked loosely with near, because
 * quotes move around each product's base price. Some tests change the server data mid-test to make
 * a reload fail or move a price.
 */
package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import org.junit.Test;

import unnamed.UserSession;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProductListAdapter2;

public class MarketListTest extends ServerTestBase {

    private ActivityController<OptionalMarketActivity> controller;
    private ListView list;

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(OptionalMarketActivity.class).setup();
        list = controller.get().findViewById(android.R.id.list);
        // price is called twice because it returns null while no SI row exists yet.
        waitFor(() -> price(list, R.id.advertisement, "SI") != null && !price(list, R.id.advertisement, "SI").isEmpty());
    }

    /** The ask price text of the row showing code, or null when no row shows it. */
    private static String price(ListView list, int codeId, String code) {
        // i is a child index, counted from the first laid-out row, not an adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView codeView = list.getChildAt(i).findViewById(codeId);
            if (codeView != null && code.equals(codeView.getText().toString())) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.ask_price)).getText().toString();
            }
        }
        return null;
    }

    private static boolean near(String price, double base) {
        // Passes within 10% of base. For base 60, "63.5" gives 63.5/60 − 1 ≈ 0.058 and passes,
        // while "-- --" fails the digit pattern before anything is parsed.
        return price != null && price.matches("[0-9.]+") && Math.abs(Double.parseDouble(price) / base - 1) <= 0.1;
    }

    private void tap(String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView codeView = list.getChildAt(i).findViewById(R.id.advertisement);
            if (codeView != null && code.equals(codeView.getText().toString())) {
                // The adapter position is the first visible position plus i, because i counts from
                // the first laid-out row.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    public void launcherShowsServerProductsWithPrices() throws Exception {
        launch();
        // The adapter holds one entry more than the server has products, e.g. 6 entries for 5
        // products.
        assertEquals(server.data().getAsJsonArray("products").size() + 1, list.getAdapter().getCount());
        for (JsonElement e : server.data().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            String code = p.get("productCode").getAsString();
            String price = price(list, R.id.advertisement, code);
            // Products with status 0 show "-- --" in place of a price.
            if (p.get("status").getAsInt() == 0) {
                assertEquals("-- --", price);
            } else {
                assertTrue(code + " " + price, near(price, p.get("basePrice").getAsDouble()));
            }
        }
        assertEquals("美原油", ((TextView) list.getChildAt(1).findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    public void holdingMarkersShowAfterSigningInAndReturning() throws Exception {
        // Starts signed out, so the holding markers begin hidden.
        UserSession.getInstance().setToken(null);
        launch();
        assertEquals(View.INVISIBLE, holding("CL"));
        // Pausing here makes the later resume run the list's on-return refresh after sign-in.
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try {
            login.findViewById(R.id.btn_action).performClick();
            // Waits for the login page to finish before resuming, so the list resumes with the new
            // token in the session.
            waitFor(login::isFinishing);
            controller.resume();
            waitFor(() -> holding("CL") == View.VISIBLE);
            assertEquals(View.VISIBLE, holding("HSI"));
            assertEquals(View.INVISIBLE, holding("GC"));
        } finally {
            // UserSession is one object for the whole process, so the token is cleared even when
            // an assertion fails, keeping later tests signed out.
            UserSession.getInstance().setToken(null);
        }
    }

    private int holding(String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView codeView = list.getChildAt(i).findViewById(R.id.advertisement);
            if (codeView != null && code.equals(codeView.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.score_holding_num).getVisibility();
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    public void tapOnQuotableProductOpensMainActivityWithIt() throws Exception {
        launch();
        tap("CL");
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals("CL", ((Product) intent.getSerializableExtra("product")).getProductCode());
        // getLatestDialog must be non-null here, so a dialog was shown during the tap and is
        // closed by the time MainActivity starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapOnProductComingSoonToasts() throws Exception {
        launch();
        tap("NQ");
        waitFor(() -> "敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        // A coming-soon product only toasts; no activity is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void failedReloadToastsServerMessage() throws Exception {
        launch();
        // The products change after the list has loaded, so the tap's reload gets the server's
        // not-found message, which is shown as a toast.
        server.data().getAsJsonArray("products").remove(0);
        tap("CL");
        waitFor(() -> "产品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resumeReloadsVisibleTradingRows() throws Exception {
        launch();
        // SI (always trading) is the last visible row; its base price doubles, so its walk
        // restarts well above the old price.
        double old = Double.parseDouble(price(list, R.id.advertisement, "SI"));
        server.product("SI").addProperty("basePrice", old * 2);
        controller.pause().resume();
        // 1.5× the old price is a safe bar: e.g. old 20 becomes base 40, and 10% drift still stays
        // above 30.
        waitFor(() -> Double.parseDouble(price(list, R.id.advertisement, "SI")) > old * 1.5);
    }

    @Test
    public void productListAdapter2PutsQuotationIntoItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        List<ProductListItem> items = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("products")) {
            Product product = new Gson().fromJson(e, Product.class);
            // Market status is forced to 3 before canGoQuotation filters, so the rows depend only
            // on the products themselves.
            product.setMarketStatus(3);
            if (product.canGoQuotation()) {
                items.add(new ProductListItem(product));
            }
        }
        listView.setAdapter(new ProductListAdapter2(items, 0, activity));
        for (ProductListItem item : items) {
            double base = server.product(item.getProduct().getProductCode()).get("basePrice").getAsDouble();
            // This adapter's rows are matched through the puduct_code view rather than
            // advertisement.
            waitFor(() -> near(price(listView, R.id.puduct_code, item.getProduct().getProductCode()), base));
            // Each item keeps the quotation it received, and that quotation must carry the item's
            // own code.
            assertEquals(item.getProduct().getProductCode(), item.getQuotation().getCode());
        }
    }
}
