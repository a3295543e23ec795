/*
 * Shows the amount of the score account found in the session's account list, formatted under a
 * title. The list is read once at creation, so the figure stays fixed while the page is open.
 */
package com.talrivex.magnifier.activity.simulation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;

import java.util.List;

import unnamed.NumberFormatter;
import unnamed.UserSession;

/**
 * The practice (score) account's amount from the session.
 */
public class NewSimulationPracticeActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NewSimulationPracticeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.simulated_practice);
        // Stays null when there is no list or no score account, and that null goes to formatAmount
        // as is.
        Double amount = null;
        List<AccountInfoListModel> accounts = UserSession.getInstance().getAccountInfoList();
        if (accounts != null) {
            for (AccountInfoListModel account : accounts) {
                // The loop has no break, so with several score accounts the last one in the list
                // wins.
                if (account.isScoreAcc()) {
                    amount = account.getAmt();
                }
            }
        }
        ((TextView) findViewById(R.id.tv_text)).setText(getString(R.string.practice_amount) + "\n" + NumberFormatter.formatAmount(amount));
    }
}
