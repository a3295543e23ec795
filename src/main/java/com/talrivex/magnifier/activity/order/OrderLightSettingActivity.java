/*
 * Edits a per-product quick-trade setting. onCreate fills the form from a saved setting, submit
 * builds a new setting from the fields, and clear saves null. Every read and write goes to app
 * preferences under three keys: the product's fund type, the session's user id and the product
 * code. onSubmit is the hook a subclass overrides to use the built data differently, while the
 * form, the parsing and the save stay here.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;

import unnamed.AppPreferences;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * The quick-trade setting of a product (hands, stops per hand, coupons), saved for its fund type,
 * the user and the code, or cleared.
 */
public class OrderLightSettingActivity extends BaseActivity {

    /**
     * Protected so subclasses can read it after super.onCreate has set it.
     */
    protected Product product;

    public static void start(Fragment fragment, Product product) {
        fragment.startActivity(new Intent(fragment.getActivity(), OrderLightSettingActivity.class).putExtra("product", product));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);
        // The product extra is required. Without it, the title line below throws on
        // getProductName.
        product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.quick_setting) + " " + product.getProductName());
        // The lookup uses the same fund type, user id and code triple that save writes with, so a
        // stored setting comes back for the same user and product.
        FuturesPayOrderData saved = AppPreferences.getInstance().getOrderSetting(product.getFundType(),
                UserSession.getInstance().getUserId(), product.getProductCode());
        if (saved != null) {
            input(R.id.et_count).setText(String.valueOf(saved.getCount()));
            input(R.id.et_stop_profit).setText(String.valueOf(saved.getStopProfit()));
            input(R.id.et_stop_loss).setText(String.valueOf(saved.getStopLoss()));
            ((CheckBox) findViewById(R.id.cb_use_coupon)).setChecked(saved.isUseCoupon());
        }
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FuturesPayOrderData data = new FuturesPayOrderData();
                data.setProductCode(product.getProductCode());
                // Empty or unparseable fields fall back to 1 hand and 0 for each stop. Hands are
                // cut to int, so "2.7" gives 2.
                data.setCount((int) number(R.id.et_count, 1));
                data.setStopProfit(number(R.id.et_stop_profit, 0));
                data.setStopLoss(number(R.id.et_stop_loss, 0));
                data.setUseCoupon(((CheckBox) findViewById(R.id.cb_use_coupon)).isChecked());
                onSubmit(data);
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving null is how the setting is cleared. It uses the same key triple as the
                // read.
                save(null);
                ToastUtils.show(R.string.setting_cleared);
                finish();
            }
        });
    }

    private EditText input(int id) {
        return (EditText) findViewById(id);
    }

    /** Text that is not a number (empty, or a lone ".") counts as empty. */
    private double number(int id, double empty) {
        try {
            // Spaces are trimmed first, so " 3 " parses as 3.0. Only a NumberFormatException leads
            // to the fallback value.
            return Double.parseDouble(input(id).getText().toString().trim());
        } catch (NumberFormatException e) {
            return empty;
        }
    }

    private void save(FuturesPayOrderData setting) {
        AppPreferences.getInstance().setOrderSetting(product.getFundType(), UserSession.getInstance().getUserId(),
                product.getProductCode(), setting);
    }

    /**
     * The base behaviour saves the setting, toasts and closes. OrderPlaceActivity overrides it to
     * send an order instead.
     */
    protected void onSubmit(FuturesPayOrderData data) {
        save(data);
        ToastUtils.show(R.string.setting_saved);
        finish();
    }
}
