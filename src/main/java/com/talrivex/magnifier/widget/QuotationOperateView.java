/*
 * Builds the quotation screen's frame around its XML children. The constructor inflates the title
 * and trade bars into this vertical layout and routes the setting, buy and sell taps to one
 * OnViewClickListener. onFinishInflate then moves the trade bar below the XML children. setProduct
 * must come before updateQuota, which takes its decimal count from the product.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.NumberFormatter;

/**
 * The quotation page's frame: the title bar on top, the children from the layout, and the trade
 * bar (quick-trade setting, sell at the bid, buy at the ask, market state) at the bottom.
 */
public class QuotationOperateView extends LinearLayout {

    /**
     * Buy and sell receive true when a non-null setting was last passed to setQuickTradeEnable,
     * and false otherwise.
     */
    public interface OnViewClickListener {
        void onSettingClick();

        void onBuyClick(boolean isMultiple);

        void onSellClick(boolean isMultiple);
    }

    private Product product;
    private FuturesPayOrderData quickTrade;
    private OnViewClickListener listener;

    public QuotationOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_quotation_operate, this, true);
        // The taps call the listener without a null check, so setOnViewClickListener has to be
        // called before the bar can be tapped.
        text(R.id.tv_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingClick();
            }
        });
        text(R.id.btn_buy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClick(quickTrade != null);
            }
        });
        text(R.id.btn_sell).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSellClick(quickTrade != null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children written inside this view in XML are added after the constructor's inflate and
        // would otherwise follow the trade bar. bringChildToFront moves the bar to the end of the
        // child list, which in a vertical LinearLayout puts it last, at the bottom.
        bringChildToFront(findViewById(R.id.ll_trade_bar));
    }

    /**
     * Buy and sell are looked up through this as well, so they must be TextView subclasses in the
     * layout.
     */
    private TextView text(int id) {
        return (TextView) findViewById(id);
    }

    public void setOnBackClickListener(OnClickListener l) {
        text(R.id.tv_back).setOnClickListener(l);
    }

    public void setTitleText(String title) {
        text(R.id.tv_title).setText(title);
    }

    public void setTitleTipText(String tip) {
        text(R.id.tv_title_tip).setText(tip);
    }

    public void setOnTitleClickListener(OnClickListener l) {
        text(R.id.tv_title_tip).setOnClickListener(l);
    }

    public void setRightIcon(Drawable icon) {
        ((ImageView) findViewById(R.id.iv_right_icon)).setImageDrawable(icon);
    }

    public void setRightIconClickListener(OnClickListener l) {
        findViewById(R.id.iv_right_icon).setOnClickListener(l);
    }

    public void setRightIconVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the icon's space, so the title bar's layout does not
        // shift.
        findViewById(R.id.iv_right_icon).setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setProduct(Product product) {
        this.product = product;
        // The product is kept so updateQuota can read its price scale.
        setMarketOpen(product.isMarketOpen());
    }

    /** The saved quick-trade setting, or null. */
    public void setQuickTradeEnable(FuturesPayOrderData setting) {
        quickTrade = setting;
        // The label switches between the quick_setting and quick_trade strings; the same field
        // decides the flag passed on buy and sell.
        text(R.id.tv_setting).setText(setting == null ? R.string.quick_setting : R.string.quick_trade);
    }

    public void setMarketOpen(boolean open) {
        text(R.id.tv_market_state).setText(open ? R.string.market_open : R.string.market_closed);
        // Red when the market is open, grey when it is closed.
        text(R.id.tv_market_state).setTextColor(ContextCompat.getColor(getContext(), open ? R.color.red_main1 : R.color.gray_main1));
    }

    public void updateQuota(FuturesQuotaData quota) {
        int decimals = product.getPriceScale();
        // Buy shows the ask and sell shows the bid, each on a second line under its label, with as
        // many decimals as the product's price scale.
        text(R.id.btn_buy).setText(getContext().getString(R.string.buy_long_position) + "\n"
                + NumberFormatter.format(quota.getAskPrice1(), decimals));
        text(R.id.btn_sell).setText(getContext().getString(R.string.buy_short_position) + "\n"
                + NumberFormatter.format(quota.getBidPrice1(), decimals));
    }
}
