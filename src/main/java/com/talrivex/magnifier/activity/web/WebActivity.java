/*
 * Opens a screen that shows one web page under a title bar. The static helpers build an Intent
 * that carries a title and an already expanded URL. onCreate reads both extras back, puts the
 * title in the header and loads the URL in a WebView with JavaScript enabled.
 */
package com.talrivex.magnifier.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;

import unnamed.ApiPaths;
import unnamed.AppPreferences;

/**
 * A web page with a title; links open inside the page.
 */
public class WebActivity extends BaseActivity {

    /**
     * Extra keys that open writes and onCreate reads; both sides must use these same constants.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /** A path is put on the server's base URL. */
    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // The expanded URL is stored, so onCreate loads the extra exactly as it is and does no
        // further expansion.
        intent.putExtra(EXTRA_URL, ApiPaths.getFullUrl(url));
        context.startActivity(intent);
    }

    /** The deposit page: the stored recharge tag URL, or the server's deposit page. */
    public static void openMoneyIn(Activity activity) {
        String url = AppPreferences.getInstance().getRechargeTagUrl();
        // A null or empty stored URL falls back to the relative deposit path, which open then
        // expands like any other path.
        open(activity, activity.getString(R.string.recharge), TextUtils.isEmpty(url) ? "/h5/recharge.html" : url);
    }

    public static void openPrdTradeRule(Activity activity, Product product) {
        // product must not be null; its code is appended to the query string exactly as it is.
        open(activity, activity.getString(R.string.trade_rule), "/h5/trade_rule.html?productCode=" + product.getProductCode());
    }

    public static void openAccountHome(Activity activity, String url) {
        open(activity, activity.getString(R.string.account_home), url);
    }

    public static void openPromote(Activity activity) {
        open(activity, activity.getString(R.string.promote), activity.getString(R.string.promote_path));
    }

    public static void openTaskCenter(Activity activity) {
        open(activity, activity.getString(R.string.task_center), "/h5/task.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of passing them to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
