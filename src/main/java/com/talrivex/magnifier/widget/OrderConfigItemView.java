/*
 * Edits one amount whose only store is the input's text. The minus and plus buttons read it
 * through getNumberValue, shift it by the interval and write it back. Tapping or focusing the
 * input opens a row of preset options; picking one replaces the text and closes the row. The
 * listener hears each opening and closing of that row once, and every text change, typed or set by
 * code.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import unnamed.NumberFormatter;

/**
 * A stop amount: a name, the input with its sign, minus and plus buttons that step by the interval,
 * and a selector of preset amounts shown when the input is tapped.
 */
public class OrderConfigItemView extends LinearLayout {

    /**
     * One listener per view, set or replaced by setSelectorShowListener.
     */
    public interface OnSelectorShowListener {

        void onSelectorShow(OrderConfigItemView selector);

        void onSelectorHide(OrderConfigItemView selector);

        void onInputChanged(OrderConfigItemView config, CharSequence input);
    }

    private final TextView tvName;
    private final TextView tvSign;
    private final EditText etInput;
    private final TextView tvInfo;
    private final TextView tvInfo2;
    private final LinearLayout laySelector;
    /**
     * Stays 0 until setInterval is called, so until then the buttons only rewrite the current
     * number in formatted form.
     */
    private double interval;
    private OnSelectorShowListener listener;

    public OrderConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_order_config_item, this);
        tvName = (TextView) findViewById(R.id.tv_config_name);
        tvSign = (TextView) findViewById(R.id.tv_config_sign);
        etInput = (EditText) findViewById(R.id.et_config_input);
        tvInfo = (TextView) findViewById(R.id.tv_config_info);
        tvInfo2 = (TextView) findViewById(R.id.tv_config_info2);
        laySelector = (LinearLayout) findViewById(R.id.layout_config_selector);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // afterTextChanged runs both for typing and for each setText in this class, so
            // setValue, setInputValue and the preset clicks all reach onInputChanged.
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onInputChanged(OrderConfigItemView.this, s);
                }
            }
        });
        etInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelector();
            }
        });
        // A tap that only moves focus to the input may not count as a click, so gaining focus
        // opens the row too; showSelector ignores the repeat when the row is already open.
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSelector();
                }
            }
        });
        findViewById(R.id.btn_config_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at zero: with 50 entered and an interval of 100, the result is max(0,
                // -50) = 0, not a negative amount.
                setValue(Math.max(0, getNumberValue() - interval));
            }
        });
        findViewById(R.id.btn_config_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is applied; an input that does not parse counts as 0, so plus
                // then writes the interval itself.
                setValue(getNumberValue() + interval);
            }
        });
    }

    public void setSelectorShowListener(OnSelectorShowListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setInputColor(int color) {
        tvSign.setTextColor(color);
        etInput.setTextColor(color);
    }

    public void setInputBeforeSign(String sign) {
        tvSign.setText(sign);
    }

    public void setInfoVisible(boolean visible) {
        tvInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setInfo2(String label, double value) {
        tvInfo2.setText(label + NumberFormatter.formatValue(value));
    }

    /** The step of minus and plus; the info line shows it. */
    public void setInterval(double interval) {
        this.interval = interval;
        tvInfo.setText(getContext().getString(R.string.config_step, NumberFormatter.formatValue(interval)));
    }

    /** The preset amounts, each shown with the unit after it. */
    public void setData(String[] options, String unit) {
        // Old options are cleared first, so each call replaces the row rather than adding to it.
        laySelector.removeAllViews();
        for (final String option : options) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 24, 0, 24);
            tv.setText(option + unit);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw option is used, not the label with its unit, and it still passes
                    // through the filter of setInputValue.
                    setInputValue(option);
                    hideSelector();
                }
            });
            // Width 0 with weight 1 gives each option an equal share of the row.
            laySelector.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Only the number is kept: "-$ 300.0" shows as 300.0 after the sign. */
    public void setInputValue(String value) {
        // A minus sign or a thousands comma is dropped as well: "-1,500.5" becomes "1500.5". Text
        // with two dots passes through unchanged and then reads as 0 in getNumberValue.
        etInput.setText(value.replaceAll("[^0-9.]", ""));
    }

    /** 0 when the input is no number. */
    public double getNumberValue() {
        try {
            return Double.parseDouble(etInput.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setValue(double value) {
        etInput.setText(NumberFormatter.formatValue(value));
    }

    private void showSelector() {
        // The visibility check makes opening idempotent, so onSelectorShow fires only on the
        // change from hidden to shown.
        if (laySelector.getVisibility() != VISIBLE) {
            laySelector.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onSelectorShow(this);
            }
        }
    }

    /**
     * Code outside the view can close the row through this; onSelectorHide fires only if the row
     * was open.
     */
    public void hideSelector() {
        if (laySelector.getVisibility() == VISIBLE) {
            laySelector.setVisibility(GONE);
            if (listener != null) {
                listener.onSelectorHide(this);
            }
        }
    }
}
