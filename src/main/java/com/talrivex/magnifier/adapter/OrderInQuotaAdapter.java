/*
 * Binds position orders to rows with a header and a detail panel. The header shows direction and
 * hands, the average buy price, the floating profit and the stop levels. The detail panel holds
 * the stop profit, stop loss and close buttons. Which rows are open is kept by order ID in one set
 * that all rows share, so it survives view recycling and setData. A tap on the header toggles the
 * order's ID in that set and animates the panel. Button taps go to the OperateListener, which must
 * be set before any button can be tapped.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CollapseAnimation;
import unnamed.ExpandAnimation;
import unnamed.NumberFormatter;

/**
 * The positions of the quotation page's product: a tap on a row expands or collapses its stops
 * and the stop profit, stop loss and close buttons.
 */
public class OrderInQuotaAdapter extends RecyclerView.Adapter<OrderInQuotaAdapter.Holder> {

    public interface OperateListener {
        void onStopProfitClick(PositionOrder order);

        void onStopLossClick(PositionOrder order);

        void onCloseClick(PositionOrder order);
    }

    private List<PositionOrder> data;
    private final String currencySign;
    /**
     * Holds order IDs rather than positions, so a row stays open when rows move or the list is
     * replaced. IDs of orders that have left the list stay here until collapseItems.
     */
    private final Set<String> expanded = new HashSet<>();
    private OperateListener listener;

    public OrderInQuotaAdapter(List<PositionOrder> data, String currencySign) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.data = data != null ? data : new ArrayList<PositionOrder>();
        this.currencySign = currencySign;
    }

    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    public void setData(List<PositionOrder> data) {
        this.data = data != null ? data : new ArrayList<PositionOrder>();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row only when at least one row was open, which avoids a needless full refresh.
     */
    public void collapseItems() {
        if (!expanded.isEmpty()) {
            expanded.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_in_quota, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final PositionOrder order = data.get(position);
        Context context = holder.itemView.getContext();
        // Any trade type other than TRADE_LONG is shown as short, in green.
        boolean isLong = order.getTradeType() == PositionOrder.TRADE_LONG;
        int tradeColor = ContextCompat.getColor(context, isLong ? R.color.red_main1 : R.color.green_main1);
        holder.direction.setText(context.getString(isLong ? R.string.buy_long_position : R.string.buy_short_position)
                + " " + order.getHoldCount() + context.getString(R.string.hands));
        holder.direction.setTextColor(tradeColor);
        holder.buyPrice.setText(NumberFormatter.formatValue(order.getSysBuyAvgPrice()));
        double profit = order.getProfitOrigin();
        // The sign comes before the currency sign, and the amount is formatted from the absolute
        // value. For example, -12.5 with "$" gives "-$" followed by 12.5 at 2 decimals. A value of
        // 0 gets no sign and the gray color.
        holder.profit.setText((profit > 0 ? "+" : profit < 0 ? "-" : "") + currencySign + NumberFormatter.format(Math.abs(profit), 2));
        holder.profit.setTextColor(ContextCompat.getColor(context, profit > 0 ? R.color.red_main1 : profit < 0 ? R.color.green_main1 : R.color.gray_main1));
        holder.stops.setText(context.getString(R.string.stop_profit) + " " + currencySign + NumberFormatter.format(order.getStopProfitRate(), 2)
                + "   " + context.getString(R.string.stop_lost) + " " + currencySign + NumberFormatter.format(order.getStopLossRate(), 2));
        // While an expand or collapse animation is still running on this panel, its visibility is
        // left as it is, so a rebind does not cut the animation short.
        Animation running = holder.detail.getAnimation();
        if (running == null || running.hasEnded()) {
            holder.detail.setVisibility(expanded.contains(order.getOrderId()) ? View.VISIBLE : View.GONE);
        }
        // Listeners are created again on each bind, so they capture the order now shown in this
        // holder and not one from before recycling.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true only when the ID was present, so this one call both tests
                // whether the row is open and closes it.
                if (expanded.remove(order.getOrderId())) {
                    holder.detail.startAnimation(new CollapseAnimation(holder.detail));
                } else {
                    expanded.add(order.getOrderId());
                    holder.detail.startAnimation(new ExpandAnimation(holder.detail));
                }
            }
        });
        holder.stopProfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopProfitClick(order);
            }
        });
        holder.stopLoss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopLossClick(order);
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick(order);
            }
        });
    }

    /**
     * Looks up the row's views once per inflation; every ID must exist in item_order_in_quota, or
     * the field is null.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final View head;
        final View detail;
        final TextView direction;
        final TextView buyPrice;
        final TextView profit;
        final TextView stops;
        final View stopProfit;
        final View stopLoss;
        final View close;

        Holder(View view) {
            super(view);
            head = view.findViewById(R.id.ll_order_head);
            detail = view.findViewById(R.id.ll_order_detail);
            direction = (TextView) view.findViewById(R.id.tv_direction);
            buyPrice = (TextView) view.findViewById(R.id.tv_buy_price);
            profit = (TextView) view.findViewById(R.id.tv_profit);
            stops = (TextView) view.findViewById(R.id.tv_stops);
            stopProfit = view.findViewById(R.id.btn_stop_profit);
            stopLoss = view.findViewById(R.id.btn_stop_loss);
            close = view.findViewById(R.id.btn_close);
        }
    }
}
