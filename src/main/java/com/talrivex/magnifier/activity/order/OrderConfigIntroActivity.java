/*
 * Shows one of two fixed explanation texts, trailing stop or deferral, chosen by a boolean extra.
 * openTrailIntro leaves the extra out and openDeferIntro sets it. onCreate picks both the title
 * and the body from it.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

/**
 * Explains the trailing stop or the deferral of a position.
 */
public class OrderConfigIntroActivity extends BaseActivity {

    /**
     * Intent key of the boolean that selects the deferral texts.
     */
    private static final String EXTRA_DEFER = "defer";

    public static void openTrailIntro(Activity activity) {
        activity.startActivity(new Intent(activity, OrderConfigIntroActivity.class));
    }

    /** The deferral rules are the same for every product and plate. */
    public static void openDeferIntro(Activity activity, int productId, int plate) {
        activity.startActivity(new Intent(activity, OrderConfigIntroActivity.class).putExtra(EXTRA_DEFER, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_config_intro);
        // A missing extra reads as false, so any launch without it shows the trailing-stop texts.
        boolean defer = getIntent().getBooleanExtra(EXTRA_DEFER, false);
        ((TextView) findViewById(R.id.tv_title)).setText(defer ? R.string.defer_intro_title : R.string.trail_intro_title);
        ((TextView) findViewById(R.id.tv_content)).setText(defer ? R.string.defer_intro : R.string.trail_intro);
    }
}
