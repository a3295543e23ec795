/*
 * Lets the user change a held order's stop-loss, stop-profit, deferral and trailing-stop settings
 * and then submit them. The product and order come from the arguments. onCreateView binds the
 * views, wires the listeners and starts loading the product's fee range config; when that config
 * arrives it fills the selector options and the fee, margin and defer-margin labels. While the
 * page is resumed, a quote subscription for the product keeps the live profit label current. Each
 * change to a box, a selector or an input re-checks whether anything differs from the order, which
 * gates the confirm button; confirm then sends per-hand stop values and the two flags through
 * OrderEditRequest.
 */
package com.talrivex.magnifier.fragment.position;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.widget.OrderConfigItemView;

import java.util.HashMap;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.AppPreferences;
import unnamed.ErrorListener;
import unnamed.KeyboardListener;
import unnamed.KeyboardUtil;
import unnamed.KeyboardWatcher;
import unnamed.MathUtil;
import unnamed.NumberFormatter;
import unnamed.OrderEditRequest;
import unnamed.QuotaSubscriber;
import unnamed.RequestBuilder;
import unnamed.SpanUtil;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class PositionOrderEditFragment2 extends BaseFragment implements
        OrderConfigItemView.OnSelectorShowListener {

    @BindView(R.id.box_trail)
    CheckBox mBoxTrail;
    @BindView(R.id.box_defer)
    CheckBox mBoxDefer;
    @BindView(R.id.layout_defer_margin)
    View mLayDeferMargin;
    @BindView(R.id.layout_main)
    View mLayoutMain;
    @BindView(R.id.layout_rate)
    View mLayRate;
    @BindView(R.id.item_stop_loss)
    OrderConfigItemView mItemLoss;
    @BindView(R.id.item_stop_profit)
    OrderConfigItemView mItemProfit;
    @BindView(R.id.tv_margin)
    TextView mTvMargin;
    @BindView(R.id.tv_trade_fee)
    TextView mTvTradeFee;
    @BindView(R.id.tv_defer_margin)
    TextView mTvDeferMargin;

    @BindView(R.id.tv_profit)
    TextView mTvProfit;
    @BindView(R.id.tv_profit_tip)
    TextView mTvProfitTip;
    @BindView(R.id.tv_order_info)
    TextView mTvOrderInfo;
    @BindView(R.id.tv_rate)
    TextView mTvRate;

    @BindView(R.id.btn_confirm)
    TextView mBtnConfirm;
    /**
     * Registered in initViews and unregistered in onDestroy. It closes both selectors when the
     * soft keyboard hides.
     */
    private KeyboardWatcher keyboardWatcher;

    // data
    private Product product;    // 产品
    private PositionOrder order;

    /**
     * Stays null until the config request succeeds with data. The fee labels, the option lists and
     * the defer box all check it before use.
     */
    protected FeeRangConfig feeRangConfig;

    /**
     * Both objects go into the arguments, and readArguments reads them back under the same keys.
     */
    public static PositionOrderEditFragment2 newInstance(PositionOrder order, Product product) {

        Bundle args = new Bundle();
        PositionOrderEditFragment2 fragment = new PositionOrderEditFragment2();
        args.putSerializable(PositionOrder.class.getSimpleName(), order);
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        this.product = (Product) args.getSerializable("product");
        this.order = (PositionOrder) args.getSerializable(PositionOrder.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views must be bound before initViews touches them. loadFeeConfig comes last so that its
        // answer finds the items already set up.
        View view = inflater.inflate(R.layout.fragment_order_edit, container, false);
        ButterKnife.bind(this, view);
        initViews();
        loadFeeConfig();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes by product code while the page is visible. onPause drops the same code, so
        // quotes are handled only between the two calls.
        QuotaSubscriber.getInstance().subscribe(quoteListener, product.getProductCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        QuotaSubscriber.getInstance().unsubscribe(product.getProductCode());
    }

    @Override
    public void onDestroy() {
        // The watcher is null if the view was never created, so it is released only when
        // registered.
        if (keyboardWatcher != null) {
            keyboardWatcher.unregister();
        }
        super.onDestroy();
    }

    private void initViews() {

        mTvProfitTip.setText(getString(R.string.position_total_profit, product.getCurrencyName()));
        mTvProfit.setText(NumberFormatter.formatNumber(order.getProfitOrigin()));
        StringBuilder sb = new StringBuilder();
        // The info line reads as frozen amount in dollars, then the bought count in hands, e.g. a
        // hold fund of 500 and 2 hands.
        sb.append(getString(R.string.freeze_amount))
                .append("：").append("$").append(order.getHoldFund()).append(" ")
                .append(getString(R.string.buy_amount))
                .append("：").append(order.getHoldCount()).append(getString(R.string.hands));
        mTvOrderInfo.setText(sb);

        mItemLoss.setInputColor(ContextCompat.getColor(getContext(), R.color.green_main1));
        mItemProfit.setInputColor(ContextCompat.getColor(getContext(), R.color.red_main1));
        mItemLoss.setInfoVisible(false);
        mItemProfit.setInfoVisible(false);

        // The loss input is prefixed with a minus and the currency sign, matching the value that
        // updateItemData later writes.
        mItemLoss.setInputBeforeSign("-" + product.getCurrencySign());
        mItemProfit.setInputBeforeSign(product.getCurrencySign());

        mItemLoss.setSelectorShowListener(this);
        mItemProfit.setSelectorShowListener(this);

        mItemLoss.setInfo2(getString(R.string.stop_lost_amount) + "：", order.getStopLossRate());
        mItemProfit.setInfo2(getString(R.string.stop_profit_amount) + "：", order.getStopProfitRate());

        keyboardWatcher = KeyboardUtil.registerKeyboardListener(getActivity(), new KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    dismissSelectors();
                }
            }
        });

        // Returns false so the touch still reaches the views beneath after the selectors are
        // closed.
        mLayoutMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSelectors();
                return false;
            }
        });

        mBoxTrail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateConfirmEnabled();
            }
        });

        // The defer margin row follows the box, so it shows only while deferral is selected.
        mBoxDefer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateConfirmEnabled();
                mLayDeferMargin.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The listeners are attached first, so restoring the order's flags here runs them whenever
        // a box's state changes. That also refreshes the confirm button and the defer margin row.
        mBoxDefer.setChecked(order.isDeferOrder());
        mBoxTrail.setChecked(order.isTrailStopOrder());

        // The rate row appears only for a rate other than 1. For example, a rate of 0.15 shows as
        // 1, the currency name, an equals sign, 0.15 and the dollar label.
        if (1 != getRate()) {
            mLayRate.setVisibility(View.VISIBLE);
            mTvRate.setText("1" + product.getCurrencyName() + "=" + getRate() + "美元");
        }

        if (order.isDeferOrder()) {
            mLayDeferMargin.setVisibility(View.VISIBLE);
        }
    }

    private void loadFeeConfig() {
        // Progress stays up until the config answer or an error arrives. A reply without success
        // or data still hides progress but leaves the config null.
        showProgress();

        HashMap<String, Object> body = new HashMap<>();
        body.put("token", UserSession.getInstance().getToken());
        body.put("productId", product.getId());
        body.put("productCode", product.getProductCode());
        body.put("investorId", "");

        new RequestBuilder().setUrl(ApiPaths.buildUrl("/lt-interface/api/user/getFeeRangeConfig")).setParams(body).setType(new TypeToken<Response<FeeRangConfig>>() {
        }.getType()).setErrorListener(new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                // On a network error, after the default toast, only the progress is hidden.
                // feeRangConfig stays null, and the fee labels and options stay unset.
                hideProgress();
            }
        }).setListener(new ApiRequest.ResponseListener<Response<FeeRangConfig>>() {
            @Override
            public void onResponse(Response<FeeRangConfig> response) {
                if (response.isSuccess() && response.hasData()) {
                    feeRangConfig = response.getData();
                    setupItemsFromConfig();
                }
                hideProgress();
            }
        }).build().send(getRequestTag());
    }

    private void setupItemsFromConfig() {
        // Hands the product to the config before any of its values are used.
        feeRangConfig.setBelongProduct(product);
        mItemLoss.setName(getString(R.string.stop_lost));
        mItemProfit.setName(getString(R.string.stop_profit));
        // The selectors step by the price jump per hand times the held hands. For example, a jump
        // of 5 with 3 hands gives a step of 15.
        mItemLoss.setInterval(order.getHoldCount() * feeRangConfig.getJumpPrice());
        mItemProfit.setInterval(order.getHoldCount() * feeRangConfig.getJumpPrice());
        // Options and input values are set before the labels, because updateFeeLabels reads the
        // loss input.
        updateItemData();
        updateFeeLabels();
    }

    @OnClick(R.id.tv_click_intro)
    void onTrailClick() {
        OrderConfigIntroActivity.openTrailIntro(getActivity());
    }

    @OnClick(R.id.tv_defer_intro)
    void onDeferClick() {
        //展示递延介绍页
        OrderConfigIntroActivity.openDeferIntro(getActivity(), product.getId(), product.getPlate());
    }

    @OnClick(R.id.box_trail)
    void onTrailBoxClick() {
        // The intro opens on a click only while the preference flag says it has not yet been
        // shown. After that it is marked as shown.
        if (AppPreferences.getInstance().shouldShowTrailIntro()) {
            // 展示介绍页
            onTrailClick();
            AppPreferences.getInstance().markTrailIntroShown();
        }
    }

    /**
     * The CheckBox has already toggled when this click handler runs, so setting it unchecked here
     * undoes the user's tick.
     */
    @OnClick(R.id.box_defer)
    void onDeferBoxClick() {
        // Without a loaded config deferral is not known to be supported, so the box stays off.
        if (feeRangConfig == null) {
            mBoxDefer.setChecked(false);
        } else if (feeRangConfig.isSupportDefer()) {
            // With deferral supported, the only extra step is a one-time intro. Without support,
            // the box is reset and a toast gives the reason when the config names one.
            if (AppPreferences.getInstance().shouldShowDeferIntro()) {
                // 展示递延介绍页
                onDeferClick();
                AppPreferences.getInstance().markDeferIntroShown();
            }
        } else {
            mBoxDefer.setChecked(false);
            if (feeRangConfig.isDeferNotSup()) {
                ToastUtils.show(R.string.defer_not_support);
            } else if (feeRangConfig.isDeferTimeUp()){
                ToastUtils.show(R.string.defer_tip_time_up);
            }
        }
    }

    @OnClick(R.id.btn_confirm)
    void onConfirmClick() {
        // Inputs are amounts for the whole position and are split into per-hand values. For
        // example, a loss of 300 over 3 hands sends 100.
        double stopLoss = getLossInput() / getHoldCount();
        double stopProfit = getProfitInput() / getHoldCount();
        OrderEditData orderEditData = new OrderEditData();
        orderEditData.setOrderId(order.getOrderId());
        orderEditData.setFundType(product.getFundType());
        orderEditData.setNewStopProfit(stopProfit);
        orderEditData.setNewStopLoss(stopLoss);
        // Both flags are sent as 1 when checked and 0 when unchecked.
        orderEditData.setDeferStatus(isDeferChecked() ? 1 : 0);
        orderEditData.setTrailStopLossStatus(isTrailChecked() ? 1 : 0);

        String token = UserSession.getInstance().getToken();

        new OrderEditRequest(token, orderEditData).execute(new OrderEditRequest.OrderEditListener() {
            @Override
            public void onStart(Request<Response<EditOrderResponse>> request) {
                // Tagged so that onDestroy cancels an answer that comes after the page is gone.
                request.setTag(getRequestTag());
            }

            @Override
            public void onResponse(Response<EditOrderResponse> response) {
                // Success closes the host activity. A balance shortfall gets a dialog chosen by
                // fund kind, and any other failure shows the server's message.
                if (response.isSuccess()) {
                    ToastUtils.showSuccess("修改成功");
                    getActivity().finish();
                    return;
                }
                if (OrderEditRequest.isBalanceInsufficient(response.getCode())) {
                    // Money funds get a dialog with a recharge button; other funds get a plain
                    // notice about points.
                    if (product.isMoneyFund()) {
                        showBalanceNotEnoughDialog();
                    } else {
                        showPointsInsufficientDialog();
                    }
                    return;
                }
                showErrorDialog(response.getMsg());
            }

            @Override
            public void onError(VolleyError error) {
                // A network error hides the progress and shows a fixed submit-failed text through
                // the same error dialog.
                hideProgress();
                showSubmitFailed();
            }
        });
    }

    private void showErrorDialog(String message) {
        // An empty or null message shows no dialog at all, so a failed reply without text gives no
        // feedback.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        SimpleAlertDialog dialog = new SimpleAlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public void showPointsInsufficientDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("您当前积分余额不足，无法买入").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    private void showSubmitFailed() {
        showErrorDialog("申报失败");
    }

    private void showBalanceNotEnoughDialog() {
        SimpleAlertDialog dialog = new SimpleAlertDialog.Builder(getActivity())
                .setMessage(R.string.balance_is_not_enough)
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The recharge button dismisses the dialog before it opens the money-in
                        // web page.
                        WebActivity.openMoneyIn(getActivity());
                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isDeferChecked() {
        return mBoxDefer.isChecked();
    }

    public boolean isTrailChecked() {
        return mBoxTrail.isChecked();
    }

    /**
     * Returns the selector's current number, which is the amount for the whole position as shown
     * in the input.
     */
    public double getLossInput() {
        return mItemLoss.getNumberValue();
    }

    public double getProfitInput() {
        return mItemProfit.getNumberValue();
    }

    /**
     * 更新手续费、保证金的显示
     */
    private void updateFeeLabels() {
        // Does nothing until the config has loaded.
        if (feeRangConfig != null) {
            int position = getHoldCount();
            // The loss entered for the position becomes a per-hand amount, because the config's
            // figures are per hand.
            double loss = getLossInput() / position;
            boolean isSameExchange = feeRangConfig.isOriginRate();
            // Each per-hand amount is converted with the order rate and rounded before it is
            // multiplied by the hands. For example, a fee of 10 at rate 0.5 rounds to 5, and times
            // 2 hands gives $10.
            String feeStr = "$" + NumberFormatter.formatNumber(NumberFormatter.round(feeRangConfig.getCounterfee() * getRate()).doubleValue() * position);
            // Margin is the per-hand surcharge plus the per-hand loss, converted, rounded and then
            // multiplied by the hands. For example, surcharge 20 and loss 100 at rate 0.5 give 60,
            // and times 2 hands gives $120.
            String marginStr = "$" + NumberFormatter.formatNumber(position * NumberFormatter.round(MathUtil.multiply(feeRangConfig.getSurcharge() + loss, getRate())).doubleValue());
            String deferMarginStr = "$" + NumberFormatter.formatNumber(NumberFormatter.round(feeRangConfig.getDeferFund() * getRate()).doubleValue() * position);

            // When the config's rate is not the origin rate, the unconverted total is appended in
            // brackets after the config's currency sign.
            if (!isSameExchange) {
                feeStr = feeStr + " ( " + feeRangConfig.getSign() + NumberFormatter.formatNumber(feeRangConfig.getCounterfee() * position) + " )";
                marginStr = marginStr + " ( " + feeRangConfig.getSign() + NumberFormatter.formatNumber((loss + feeRangConfig.getSurcharge()) * position) + " )";
                deferMarginStr = deferMarginStr + " ( " + feeRangConfig.getSign() + NumberFormatter.formatNumber(feeRangConfig.getDeferFund() * position) + " )";
            }
            mTvTradeFee.setText(feeStr);
            mTvMargin.setText(marginStr);
            mTvDeferMargin.setText(deferMarginStr);

        }
    }

    private double getRate() {
        return order.getRate();
    }

    private void updateItemData() {
        // Option lists are rebuilt for the held hand count, and the inputs start from the order's
        // current stop values.
        if (feeRangConfig != null) {
            int position = getHoldCount();
            mItemLoss.setData(buildLossOptions(position), "");
            mItemProfit.setData(buildProfitOptions(position), "");
            // The inputs start from the same stored values that updateConfirmEnabled compares
            // against, so an untouched form leaves confirm disabled.
            mItemLoss.setInputValue("-" + product.getCurrencySign() + " " + order.getStopLossRate());
            mItemProfit.setInputValue(product.getCurrencySign() + " " + order.getStopProfitRate());
        }
    }

    private void dismissSelectors() {
        mItemLoss.hideSelector();
        mItemProfit.hideSelector();
    }

    private int getHoldCount() {
        return order.getHoldCount();
    }

    /**
     * Each configured per-hand profit is scaled to the whole position, e.g. 50 with 3 hands gives
     * 150, and is then formatted by formatValue.
     */
    private String[] buildProfitOptions(int position) {
        String[] options = new String[feeRangConfig.getProfits().length];
        int i = 0;
        for (; i < options.length; i++) {
            options[i] = NumberFormatter.formatValue(feeRangConfig.getProfits()[i] * position);
        }
        return options;
    }

    /**
     * Uses the same scaling as the profit options, applied to the loss list.
     */
    private String[] buildLossOptions(int position) {
        String[] options = new String[feeRangConfig.getLosses().length];
        int i = 0;
        for (; i < options.length; i++) {
            options[i] = NumberFormatter.formatValue(feeRangConfig.getLosses()[i] * position);
        }
        return options;
    }

    @Override
    public void onSelectorShow(OrderConfigItemView selector) {
        updateConfirmEnabled();
        // Keeps at most one selector open: showing one hides the other.
        if (selector == mItemLoss) {
            mItemProfit.hideSelector();
        } else if (selector == mItemProfit) {
            mItemLoss.hideSelector();
        }
    }

    @Override
    public void onSelectorHide(OrderConfigItemView selector) {
        updateConfirmEnabled();
    }

    @Override
    public void onInputChanged(OrderConfigItemView config, CharSequence input) {
        updateConfirmEnabled();
        // 更新手续费/保证金
        if (config == mItemLoss) {
            updateFeeLabels();
        }
    }

    /**
     * Created along with the fragment, so it already exists when onResume subscribes it.
     */
    private QuotaSubscriber.QuotaListener quoteListener = new QuotaSubscriber.QuotaListener() {
        @Override
        public void onQuota(String quoteJson) {
            // Null text, or text that SocketConfig cannot parse, is skipped, which leaves the last
            // profit on screen.
            if (quoteJson != null) {
                FuturesQuotaData quotaData = SocketConfig.getQuotaData(quoteJson);
                if (quotaData != null) {
                    double profit = PositionOrder.calculateProfit(order, quotaData);
                    // Profit is recomputed from the order and the quote, then passed to
                    // SpanUtil.buildScaledText with 0.75 and the order's profit scale.
                    mTvProfit.setText(SpanUtil.buildScaledText(NumberFormatter.formatNumber(profit) + "  ", 0.75f, order.getProfitScaleShow()));
                }
            }
        }

        // Errors and closes of the quote stream are ignored, so the profit keeps its last value.
        @Override
        public void onError(String msg) {

        }

        @Override
        public void onClose() {

        }
    };

    // 仅当设置与原订单不同时允许提交
    private void updateConfirmEnabled() {
        // Stop values are compared as exact doubles, so any different number counts as a change.
        boolean isDeferChanged = isDeferChecked() != order.isDeferOrder();
        boolean isTrailChanged = isTrailChecked() != order.isTrailStopOrder();
        boolean isLossChanged = getLossInput() != order.getStopLossRate();
        boolean isProfitChanged = getProfitInput() != order.getStopProfitRate();
        mBtnConfirm.setEnabled(isDeferChanged || isTrailChanged || isLossChanged || isProfitChanged);
    }
}
