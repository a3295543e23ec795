package com.talrivex.magnifier.base;

import android.support.v4.app.FragmentActivity;

import unnamed.HttpQueue;

/**
 * The base of the app's activities: requests sent with getRequestTag are cancelled when the
 * activity goes away.
 */
public class BaseActivity extends FragmentActivity {

    public Object getRequestTag() {
        return this;
    }

    @Override
    protected void onDestroy() {
        HttpQueue.cancel(getRequestTag());
        super.onDestroy();
    }
}
