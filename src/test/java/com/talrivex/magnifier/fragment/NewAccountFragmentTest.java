/*
 * Drives page 2 of MainActivity in Robolectric against the test server from ServerTestBase,
 * checking texts, visibilities, started intents, dialogs and toasts after clicks by view id. Each
 * test prepares the UserSession singleton first, since openPage binds the page from it; the reset
 * in clearSession gives each test an empty session. openPage fills the shared `controller` and
 * `page` fields that every view helper reads, so it must run before them. Started intents are
 * taken one at a time from the application's queue through next(), so each click's intent has to
 * be read before the next click.
 */
package com.talrivex.magnifier.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.ServerTestBase;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.news.InformationActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.AccountUnOpenDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import unnamed.AppPreferences;
import unnamed.QrCodeShareDialog;
import unnamed.UserSession;

/** The mine page, MainActivity page 2, against the replacement server. */
public class NewAccountFragmentTest extends ServerTestBase {

    /**
     * The application's shadow keeps the queue of started activity intents that next() pops from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private View page;

    /**
     * Nulls the private static `instance` by reflection so getInstance() builds a new session and
     * sign-in data from an earlier test cannot leak into this one.
     */
    @Before
    public void clearSession() throws Exception {
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void openPage() {
        MainActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), 2, null);
        controller = Robolectric.buildActivity(MainActivity.class, next()).setup();
        // The fragment is looked up by tag "page2", and the looper is idled so work the page
        // posted during setup has run before any assertion.
        page = controller.get().getSupportFragmentManager().findFragmentByTag("page2").getView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return (TextView) page.findViewById(id);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, int... ids) {
        for (int id : ids) {
            click(id);
            Intent intent = next();
            // The view's resource entry name is the failure message, so a failing id in a long
            // list is easy to find; if a click started nothing, next() returns null and this line
            // throws.
            assertEquals(page.getResources().getResourceEntryName(id), screen.getName(), intent.getComponent().getClassName());
        }
    }

    private void assertWeb(String path, int... ids) {
        for (int id : ids) {
            click(id);
            // Each click must start a WebActivity whose EXTRA_URL is the server base plus the
            // path, e.g. "/h5/task.html" for both rl_3 and ll_0.
            assertEquals(server.getBaseUrl() + path, next().getStringExtra(WebActivity.EXTRA_URL));
        }
    }

    private void assertUnOpenedDialog(int... ids) {
        for (int id : ids) {
            click(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AccountUnOpenDialog && dialog.isShowing());
            // Dismissing each dialog before the next click leaves only one showing at a time.
            dialog.dismiss();
        }
    }

    private void signInAs(int accountStatus) {
        UserSession session = UserSession.getInstance();
        session.setToken("demo-token-10001");
        session.setUserId("10001");
        session.setNickName("演示用户");
        session.setAccountStatus(accountStatus);
    }

    @Test
    public void loggedOutShowsLoginPromptAndDashes() {
        openPage();
        assertEquals("点击登录", text(R.id.tv_nickname_empty).getText().toString());
        assertEquals("--", text(R.id.tv_account).getText().toString());
        assertEquals("--", text(R.id.tv_simulated_practice).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_account_acc_opened).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_signature).getVisibility());
        // onResume also stores the deposit page of the recharge config
        waitFor(() -> "/h5/recharge.html".equals(AppPreferences.getInstance().getRechargeTagUrl()));
    }

    @Test
    public void signInFromThePageFillsItAndFetchesTheFunds() {
        openPage();
        click(R.id.tv_nickname_empty);
        // The nickname prompt opens LoginActivity; building it from that intent and pressing its
        // action button signs in against the server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        login.findViewById(R.id.btn_action).performClick();
        waitFor(() -> login.isFinishing() && UserSession.getInstance().getUserFinances() != null);
        assertEquals(5000, UserSession.getInstance().getUserFinances().getBalance(), 0);
        assertEquals(100000, UserSession.getInstance().getUserFinances().getScore(), 0);
        // The balance of 5000 from the server is shown with grouping and two decimals as
        // "5,000.00", and the score of 100000 as "100,000.00".
        waitFor(() -> "5,000.00".equals(text(R.id.tv_account).getText().toString()));
        assertEquals("100,000.00", text(R.id.tv_simulated_practice).getText().toString());
        assertEquals("演示用户", text(R.id.tv_nickname).getText().toString());
        assertEquals("稳健交易，控制风险", text(R.id.tv_signature).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_account_acc_opened).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.empty).getVisibility());
        // one feedback reply is unread
        waitFor(() -> page.findViewById(R.id.v_no_read).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signatureIsCutOnlyWhenLongerThan15() {
        signInAs(2);
        UserSession.getInstance().setSignature("一二三四五六七八九十一二三四五");
        openPage();
        assertEquals("一二三四五六七八九十一二三四五", text(R.id.tv_signature).getText().toString());
        UserSession.getInstance().setSignature("一二三四五六七八九十一二三四五六");
        // Pausing and resuming makes the page read the changed signature from the session again.
        controller.pause().resume();
        assertEquals("一二三四五六七八九十一二三四五...", text(R.id.tv_signature).getText().toString());
    }

    @Test
    public void entriesOpenTheirScreensAndDialogs() {
        signInAs(2);
        openPage();
        // Waits for the funds to be bound so the page is in its signed-in state before the clicks
        // below.
        waitFor(() -> "5,000.00".equals(text(R.id.tv_account).getText().toString()));
        click(R.id.layout_user_info);
        Intent profile = next();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen's action button leads to the same account web page as rl_account.
        Robolectric.buildActivity(ProfileActivity.class, profile).setup().get().findViewById(R.id.btn_action).performClick();
        assertEquals(server.getBaseUrl() + "/h5/account.html", next().getStringExtra(WebActivity.EXTRA_URL));
        assertOpens(NewSimulationPracticeActivity.class, R.id.tv_simulation, R.id.rl_simulated_practice);
        assertOpens(InformationActivity.class, R.id.rl_4);
        assertOpens(MsgCenterActivity.class, R.id.rl_about_us);
        assertWeb("/h5/account.html", R.id.rl_account, R.id.btn_goto_open_acc);
        assertWeb("/h5/promote.html", R.id.rl_2, R.id.ll_1);
        assertWeb("/h5/task.html", R.id.rl_3, R.id.ll_0);
        assertWeb("/h5/recharge.html", R.id.ll_2, R.id.ll_3);
        click(R.id.qr_code);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QrCodeShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.rl_msg);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        // With status 0 the account, promote, task and deposit entries show AccountUnOpenDialog
        // instead of opening their web pages.
        UserSession.getInstance().setAccountStatus(0);
        assertUnOpenedDialog(R.id.rl_account, R.id.rl_2, R.id.rl_3, R.id.ll_1, R.id.ll_2, R.id.ll_3);
        // With no token, the same entries and the head, nickname and user info views open
        // LoginActivity instead.
        UserSession.getInstance().setToken(null);
        assertOpens(LoginActivity.class, R.id.iv_head_picture_empty, R.id.tv_nickname_empty, R.id.layout_user_info,
                R.id.rl_account, R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeWithTheHeadPictureStillReadsAsThePromoteLink() throws Exception {
        // A 96x96 solid blue PNG in the cache directory serves as the head picture through its
        // file URI.
        Bitmap head = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        signInAs(2);
        UserSession.getInstance().setHeadPictureUrl(Uri.fromFile(file).toString());
        openPage();
        // The QR dialog is opened only after the head picture has loaded into iv_head_picture.
        waitFor(() -> ((ImageView) page.findViewById(R.id.iv_head_picture)).getDrawable() instanceof BitmapDrawable);
        click(R.id.qr_code);
        // The QR image is taken as the first child of the dialog's content view.
        ImageView code = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        // The pixels are decoded with ZXing, so the code must still scan as the promote link with
        // the user id even with the head picture drawn into it.
        assertEquals(server.getBaseUrl() + "/h5/promote.html?userId=10001", new QRCodeReader().decode(scanned).getText());
    }

    @Test
    public void messageScreensListTheServersMessages() {
        signInAs(2);
        openPage();
        click(R.id.rl_4);
        // Both message screens are built before waiting, so their server requests run side by
        // side; the server data gives 3 trade messages and 2 system messages.
        ListView trades = (ListView) Robolectric.buildActivity(InformationActivity.class, next()).setup().get().findViewById(R.id.list_view);
        click(R.id.rl_about_us);
        ListView system = (ListView) Robolectric.buildActivity(MsgCenterActivity.class, next()).setup().get().findViewById(R.id.list_view);
        waitFor(() -> trades.getAdapter().getCount() == 3 && system.getAdapter().getCount() == 2);
    }

    @Test
    public void qqNumberGoesToTheClipboard() {
        openPage();
        click(R.id.text_qqnumber);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The QQ number goes to the clipboard with no sign-in, and a toast confirms the copy.
        assertEquals("800012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制内容", ShadowToast.getTextOfLatestToast());
    }
}
