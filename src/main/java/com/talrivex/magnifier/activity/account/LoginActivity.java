// Sign-in stand-in: one button signs in as the replacement server's user; signing in is the account service's business.
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.RefreshBus;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * A page with one button that sends a login request with fixed phone and password fields. On
 * success it stores the returned account fields in the session.
 */
public class LoginActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * This is a plain method here, not an override. Subclasses replace it to change only the page
     * title, as RegisterActivity does with the register string.
     */
    protected int getTitleRes() {
        return R.string.login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleRes());
        // Turns the shared account layout's action button into the login button. Each press starts
        // a new request.
        Button button = (Button) findViewById(R.id.btn_action);
        button.setText(R.string.demo_login);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * A successful response must carry a JSON object with token, userId, nickName, signature,
     * headPictureUrl and accountStatus.
     */
    private void login() {
        new RequestBuilder<Response<JsonObject>>().url(ApiPaths.getFullUrl("/lt-interface/api/user/login"))
                .put("phone", "13800138000")
                .put("password", "123456")
                .type(new TypeToken<Response<JsonObject>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<JsonObject>>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        // A failed response, or one without data, only toasts the server message
                        // and keeps the page open.
                        if (!response.isSuccess() || !response.hasData()) {
                            ToastUtils.show(response.getMsg());
                            return;
                        }
                        JsonObject data = response.getData();
                        UserSession session = UserSession.getInstance();
                        // Each of the six fields must be present. For a missing field, get returns
                        // null and the chain throws before save runs.
                        session.setToken(data.get("token").getAsString());
                        session.setUserId(data.get("userId").getAsString());
                        session.setNickName(data.get("nickName").getAsString());
                        session.setSignature(data.get("signature").getAsString());
                        session.setHeadPictureUrl(data.get("headPictureUrl").getAsString());
                        session.setAccountStatus(data.get("accountStatus").getAsInt());
                        // save runs only after every field is set, so it sees the full set of
                        // values.
                        session.save();
                        // Posts the value 3 on the refresh bus, then finishes. The user returns to
                        // the page that started the login.
                        RefreshBus.getInstance().post(3);
                        finish();
                    }
                })
                .errorListener(new ErrorListener())
                .build()
                .send(getRequestTag());
    }
}
