/*
 * Lists the signed-in user's trade messages. An empty adapter is attached first. One request
 * carrying the session token then fetches the messages and hands the result to the adapter. The
 * request goes out under the activity's request tag.
 */
package com.talrivex.magnifier.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.TradeMessageAdapter;
import unnamed.UserSession;

/**
 * The user's trade messages.
 */
public class InformationActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InformationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.trade_messages);
        // The adapter starts with no items; its second constructor argument is null here.
        final TradeMessageAdapter adapter = new TradeMessageAdapter(this, null);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        // The token is taken from the session once, at creation. Whatever getToken returns is sent
        // as is.
        new RequestBuilder<ListResponse<TradeMessage>>().url(ApiPaths.getFullUrl("/lt-interface/api/user/getTradeMessages"))
                .put("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<TradeMessage>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<ListResponse<TradeMessage>>() {
                    @Override
                    public void onResponse(ListResponse<TradeMessage> response) {
                        // A failed response toasts the server message but does not return.
                        // setItems still runs with whatever data that response carries.
                        if (!response.isSuccess()) {
                            ToastUtils.show(response.getMsg());
                        }
                        adapter.setItems(response.getData());
                    }
                })
                .errorListener(new ErrorListener())
                .build()
                .send(getRequestTag());
    }
}
