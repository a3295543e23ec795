/*
 * Hosts the market list fragment directly in the window content, passing kinds id 0 as its
 * argument.
 */
package com.talrivex.magnifier.activity.optional;

import android.os.Bundle;

import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.OptionalMarketFragment;

/**
 * The launcher: the market list of every product kind.
 */
public class OptionalMarketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("kinds_id", 0);
            OptionalMarketFragment fragment = new OptionalMarketFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
