/*
 * Shows the signed-in user's nickname, signature and head picture from the session, with a button
 * that opens the account home web page. The account home path arrives as an intent extra from
 * start. It is turned into a full URL only when the button is clicked.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.view.CircleImageView;

import unnamed.ApiPaths;
import unnamed.UserSession;

/**
 * The user's nickname, signature and head, and an entry to the account home.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Key under which start stores the account home path, which the click handler reads back.
     */
    private static final String EXTRA_ACCOUNT_URL = "account_url";

    public static void start(Activity activity, String accountUrl) {
        activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra(EXTRA_ACCOUNT_URL, accountUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        UserSession session = UserSession.getInstance();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.profile);
        ((TextView) findViewById(R.id.tv_text)).setText(session.getNickName() + "\n" + (session.getSignature() == null ? "" : session.getSignature()));
        CircleImageView head = (CircleImageView) findViewById(R.id.iv_head);
        head.setVisibility(View.VISIBLE);
        // An empty or null head URL falls back to the bundled head drawable. Otherwise Glide loads
        // the URL into the circular view.
        if (TextUtils.isEmpty(session.getHeadPictureUrl())) {
            head.setImageResource(R.drawable.ic_head);
        } else {
            Glide.with(this).load(session.getHeadPictureUrl()).into(head);
        }
        // Reuses the shared layout's action button as the account home entry.
        Button accountHome = (Button) findViewById(R.id.btn_action);
        accountHome.setText(R.string.account_home);
        accountHome.setVisibility(View.VISIBLE);
        accountHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read at click time. If start was given a null path, getFullUrl
                // receives that null.
                WebActivity.openAccountHome(ProfileActivity.this, ApiPaths.getFullUrl(getIntent().getStringExtra(EXTRA_ACCOUNT_URL)));
            }
        });
    }
}
