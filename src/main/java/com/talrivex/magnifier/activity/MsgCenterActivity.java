/*
 * Shows the system messages in a list. The shared account layout gets a title and an empty
 * adapter. A single request to the message endpoint then fills that adapter when its response
 * arrives. The request is sent under the activity's request tag.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;

import java.util.ArrayList;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.RequestBuilder;
import unnamed.SystemMessageAdapter;

/**
 * The system messages.
 */
public class MsgCenterActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MsgCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.system_messages);
        // The adapter is final and empty before the request is sent, so the anonymous response
        // listener can fill it later.
        final SystemMessageAdapter adapter = new SystemMessageAdapter(this);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        new RequestBuilder<ListResponse<MessageInfoModel>>().url(ApiPaths.getFullUrl("/lt-interface/api/message/getSystemMessages"))
                .type(new TypeToken<ListResponse<MessageInfoModel>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<ListResponse<MessageInfoModel>>() {
                    @Override
                    public void onResponse(ListResponse<MessageInfoModel> response) {
                        // A response without data leaves the list as it was, which is empty on
                        // first load, and shows no message.
                        if (response.getData() != null) {
                            // The data is copied into a new ArrayList before the adapter gets it.
                            // notifyDataSetChanged then redraws the rows.
                            adapter.setMessages(new ArrayList<MessageInfoModel>(response.getData()));
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorListener(new ErrorListener())
                .build()
                .send(getRequestTag());
    }
}
