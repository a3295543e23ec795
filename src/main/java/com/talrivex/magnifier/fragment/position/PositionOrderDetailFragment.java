/*
 * Shows a read-only breakdown of one held order: its trade figures, its overnight (defer) details
 * and its purchase details, plus a button that opens the order's flow record. newInstance packs
 * the order and a fund type into the arguments. onCreate reads the order back under the same key,
 * and onViewCreated runs the three bind steps on the inflated view. Only when the order is
 * deferred and flagged as a different contract does it also request the next deferral fee. That
 * fee fills its row later, if the answer succeeds with data and the fragment still has a view.
 */
package com.talrivex.magnifier.fragment.position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.ErrorListener;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.RequestBuilder;

/**
 * 持仓单详情页面
 */
public class PositionOrderDetailFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate and used by every bind step and by the click handler, so
     * it must be set before the view is created.
     */
    private PositionOrder order;

    /**
     * The order is stored under its class's simple name, which is the key onCreate reads back.
     * fundType is read only by requestDeferFee when it builds the fee query.
     */
    public static PositionOrderDetailFragment newInstance(PositionOrder order, int fundType) {

        Bundle args = new Bundle();
        args.putSerializable(PositionOrder.class.getSimpleName(), order);
        args.putInt("fundType", fundType);
        PositionOrderDetailFragment fragment = new PositionOrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (PositionOrder) getArguments().getSerializable(PositionOrder.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_position_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Runs only after the layout is inflated, because each bind step finds its views through
     * getView().
     */
    private void initViews() {
        bindTradeInfo();
        bindOvernightInfo();
        bindPurchaseInfo();
        getView().findViewById(R.id.btn_flow_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flow record opens only when the host is a PositionEditActivity. In any other
                // host the button does nothing.
                if (getActivity() instanceof PositionEditActivity) {
                    ((PositionEditActivity) getActivity()).openFlowRecord(PositionOrderDetailFragment.this, order.getOrderId());
                }
            }
        });
    }

    private void bindTradeInfo() {
        TextView tvVariety = (TextView) getView().findViewById(R.id.tv_trade_variety);
        TextView tvType = (TextView) getView().findViewById(R.id.tv_trade_type);
        TextView tvEntrustCount = (TextView) getView().findViewById(R.id.tv_entrust_count);
        TextView tvDealCount = (TextView) getView().findViewById(R.id.tv_deal_count);
        TextView tvMargin = (TextView) getView().findViewById(R.id.tv_trade_margin);
        TextView tvCost = (TextView) getView().findViewById(R.id.tv_trade_cost);
        TextView tvRate = (TextView) getView().findViewById(R.id.tv_rate);
        final View rateRow = getView().findViewById(R.id.tab_row_3);
        tvVariety.setText(order.getProductCode());
        // A rate of exactly 1 hides the rate row. Any other value, such as 0.5, keeps the row and
        // shows 0.5 as text.
        if (order.getRate() == 1d) {
            rateRow.setVisibility(View.GONE);
        }
        // Only TRADE_LONG shows as long. Every other value, including unexpected ones, shows as
        // short.
        if (order.getTradeType() == PositionOrder.TRADE_LONG) {
            tvType.setText(R.string.buy_long_position);
        } else {
            tvType.setText(R.string.buy_short_position);
        }
        tvEntrustCount.setText(order.getCount() + getString(R.string.hands));
        tvDealCount.setText(order.getBuySuccCount() + getString(R.string.hands));
        Logger.e(NumberFormatter.formatAmount(order.getHoldFund()) + "美元");
        tvMargin.setText(NumberFormatter.formatAmount(order.getHoldFund()) + "美元");
        tvCost.setText(NumberFormatter.formatAmount(order.getActualCounterFee()) + "美元");
        tvRate.setText(String.valueOf(order.getRate()));
    }

    private void bindOvernightInfo() {
        // A non-deferred trailing-stop order keeps the overnight block for its trail row but hides
        // both defer rows. A non-deferred order without it hides the whole block.
        if (!order.isDeferOrder()) {
            if (order.isTrailStopOrder()) {
                getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.tab_row_defer_fund).setVisibility(View.GONE);
                getView().findViewById(R.id.tab_row_defer_fee).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.layout_overnight).setVisibility(View.GONE);
            }
        } else {
            if (order.isTrailStopOrder()) {
                getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
            }
            final TextView tvOvernightFund = (TextView) getView().findViewById(R.id.tv_overnight_fund);
            final TextView tvOvernightInterest = (TextView) getView().findViewById(R.id.tv_overnight_interest);
            // A missing fund or interest value shows as dashes instead of a formatted dollar
            // amount.
            tvOvernightFund.setText(order.getDeferFund() != null ? NumberFormatter.formatAmount(order.getDeferFund()) + "美元" : "--");
            tvOvernightInterest.setText(order.getDeferInterest() != null ? NumberFormatter.formatAmount(order.getDeferInterest()) + "美元" : "--");
            // For a different-contract order the next-fee row appears at once with a placeholder.
            // requestDeferFee replaces that placeholder only if its answer succeeds with data, so
            // on failure the placeholder stays.
            if (order.isDiffContract()) {
                requestDeferFee();
                getView().findViewById(R.id.tab_row_defer_fee_next).setVisibility(View.VISIBLE);
                final TextView tvNextFee = (TextView) getView().findViewById(R.id.tv_defer_fee_next);
                tvNextFee.setText(R.string.null_replace);
            }
        }
    }

    private void bindPurchaseInfo() {
        TextView tvPurchasePrice = (TextView) getView().findViewById(R.id.tv_purchase_price);
        TextView tvBuyType = (TextView) getView().findViewById(R.id.tv_buy_type);
        TextView tvPurchaseDate = (TextView) getView().findViewById(R.id.tv_purchase_date);
        TextView tvOrderId = (TextView) getView().findViewById(R.id.tv_order_id);
        tvPurchasePrice.setText(String.valueOf(order.getSysBuyAvgPrice()));
        // A buy type that is neither market nor limit leaves the label with whatever text the
        // layout holds.
        if (order.isNormalBuyType()) {
            tvBuyType.setText(R.string.market_price_buy);
        } else if (order.isLimitBuyType()) {
            tvBuyType.setText(R.string.limit_price_buy);
        }
        tvPurchaseDate.setText(order.getSysCommitBuyDateShow());
        tvOrderId.setText(order.getOrderId());
    }

    private void requestDeferFee() {
        // Skips the query when the arguments or the order are missing, which leaves the
        // placeholder in place.
        if (getArguments() != null && order != null) {
            // The query carries the trade direction, fund type, plate, investor, current defer
            // interest, product id and code, and filled count. The reply is parsed as a Response
            // wrapping a single Double, shown as an amount per hand.
            new RequestBuilder().setUrl(ApiPaths.buildUrl("/lt-interface/api/order/findOrderDeferredFee")).put("tradeDirection", order.getTradeType()).put("fundType", getArguments().getInt("fundType")).put("plate", order.getPlate()).put("investorId", order.getInvestorId()).put("deferInterest", order.getDeferInterest()).put("productId", order.getProductId()).put("productCode", order.getProductCode()).put("buySuccCount", order.getBuySuccCount()).setType(new TypeToken<Response<Double>>() {
            }.getType()).setListener(new ApiRequest.ResponseListener<Response<Double>>() {
                @Override
                public void onResponse(Response<Double> response) {
                    // The answer can arrive after the fragment is detached or its view is gone, so
                    // it is dropped unless both still hold.
                    if (isAdded() && getView() != null) {
                        if (response.isSuccess() && response.hasData()) {
                            ((TextView) getView().findViewById(R.id.tv_defer_fee_next)).setText(NumberFormatter.formatAmount(response.getData()) + "美元/手");
                        }
                    }
                }
            }).setErrorListener(new ErrorListener()).build().send(getRequestTag());
        }

    }
}
