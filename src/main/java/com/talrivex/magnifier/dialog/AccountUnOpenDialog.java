/*
 * Shows a message that no account is opened yet: cancel only closes the dialog, and the positive
 * button starts account opening from the given activity.
 */
package com.talrivex.magnifier.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrivex.magnifier.R;

import unnamed.AccountActivator;

/**
 * Tells that no account is opened yet and offers to open one.
 */
public class AccountUnOpenDialog extends android.app.AlertDialog {

    public AccountUnOpenDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.account_not_opened));
        // A null listener leaves the button with only the dialog's default dismissal.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.open_account), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity passed to the constructor is captured, so it is the one account
                // opening starts from.
                AccountActivator.startOpenAccount(activity);
            }
        });
    }
}
