// Sign-in stand-in: registering is the account service's business; this page signs in as the replacement server's user.
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;

import com.talrivex.magnifier.R;

public class RegisterActivity extends LoginActivity {

    public static void start(Activity activity, String phone) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.register;
    }
}
