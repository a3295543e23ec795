/*
 * Reuses the quick-setting form as an order form. The parent's onCreate builds the view and fills
 * the fields from the saved quick setting. This class then retitles the page, hides the coupon box
 * and clear button, and replaces onSubmit so the built data is sent as an order. Market status and
 * trade type come as extras. A clock-based external id goes with each submission and is renewed
 * after every server response. Only a successful response closes the page; other outcomes lead to
 * a toast or a dialog.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.OrderEditRequest;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * The order form (hands, stops per hand) for buying (trade type 1) or selling (2) a product.
 */
public class OrderPlaceActivity extends OrderLightSettingActivity {

    private ProductMarketStatus marketStatus;
    private int tradeType;
    /**
     * The id is renewed only in onResponse. After a network error, the next submit carries the
     * same id as the failed one.
     */
    private String externalId;

    public static void start(Activity activity, Product product, ProductMarketStatus marketStatus, int tradeType) {
        activity.startActivity(new Intent(activity, OrderPlaceActivity.class).putExtra("product", product)
                .putExtra("marketStatus", marketStatus).putExtra("tradeType", tradeType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, since it sets the layout and the product that the lines
        // below use.
        super.onCreate(savedInstanceState);
        marketStatus = (ProductMarketStatus) getIntent().getSerializableExtra("marketStatus");
        // A missing trade type reads as 1, which selects the long-position title.
        tradeType = getIntent().getIntExtra("tradeType", 1);
        externalId = Long.toString(System.currentTimeMillis());
        ((TextView) findViewById(R.id.tv_title)).setText(getString(tradeType == 1 ? R.string.buy_long_position
                : R.string.buy_short_position) + " " + product.getProductName());
        // The box is hidden but keeps the checked state the parent loaded from the saved setting.
        // The parent's submit handler still reads that state into the data.
        findViewById(R.id.cb_use_coupon).setVisibility(View.GONE);
        findViewById(R.id.btn_clear).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_submit)).setText(R.string.confirm_order);
    }

    @Override
    protected void onSubmit(FuturesPayOrderData data) {
        // A missing status, or one that asks for a dialog, blocks the order before any request is
        // made.
        if (marketStatus == null || marketStatus.shouldShowDialog()) {
            ToastUtils.show(R.string.can_not_trade_now);
            return;
        }
        // These three are set here because the parent's submit handler fills only the code, hands,
        // stops and coupon flag.
        data.setFundType(product.getFundType());
        data.setTradeType(tradeType);
        data.setExternalId(externalId);
        new OrderEditRequest(UserSession.getInstance().getToken(), data).submit(new OrderEditRequest.OrderSubmitCallback() {
            @Override
            public void onStart(Request<Response<Object>> request) {
            }

            @Override
            public void onResponse(Response<Object> response) {
                externalId = Long.toString(System.currentTimeMillis());
                if (response.isSuccess()) {
                    ToastUtils.show(response.getMsg());
                    finish();
                } else if (OrderEditRequest.isBalanceNotEnough(response.getCode()) && product.isMoneyFund()) {
                    showDialog(response.getMsg(), R.string.recharge);
                } else if (OrderEditRequest.isBalanceNotEnough(response.getCode())) {
                    ToastUtils.show(R.string.score_not_enough);
                } else {
                    ToastUtils.show(response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error shows a plain dialog whose positive button takes no action,
                // since only the recharge string opens the deposit page.
                showDialog(getString(R.string.submit_failed), R.string.positive);
            }
        }, 2);
    }

    /** The recharge button opens the deposit page. */
    private void showDialog(String message, final int button) {
        new SimpleAlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's button string tells the two dialog kinds apart.
                        if (button == R.string.recharge) {
                            WebActivity.openMoneyIn(OrderPlaceActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.negative, null).create().show();
    }
}
