/*
 * Wires the PositionOrderEditFragment2 layout into the fragment. The constructor looks up each
 * view by id, casts it into the fragment's fields, and sets debounced click listeners that call
 * the fragment's handlers. The five clickable views are also kept in this object's own fields so
 * that unbind can detach their listeners. unbind clears the fragment's fields and those listeners,
 * and it works only once per binding. A view that is missing from the source, or has the wrong
 * type, makes the constructor fail, and the description strings passed to Utils name the field or
 * method involved.
 */
package com.talrivex.magnifier.fragment.position;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.widget.OrderConfigItemView;

/**
 * Binds the PositionOrderEditFragment2 layout to the fragment's fields and its @OnClick methods.
 */
public class PositionOrderEditFragment2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PositionOrderEditFragment2 target;

  /**
   * These five are kept only so unbind can remove their click listeners; the two intro views have
   * no field in the fragment, so these are the only references to them.
   */
  private View viewBoxTrail;
  private View viewBoxDefer;
  private View viewBtnConfirm;
  private View viewClickIntro;
  private View viewDeferIntro;

  @UiThread
  public PositionOrderEditFragment2_ViewBinding(final PositionOrderEditFragment2 target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error raised if the id is missing; box_trail is both
    // stored as a CheckBox and made clickable.
    view = Utils.findRequiredView(source, R.id.box_trail, "field 'mBoxTrail' and method 'onTrailBoxClick'");
    target.mBoxTrail = Utils.castView(view, R.id.box_trail, "field 'mBoxTrail'", CheckBox.class);
    viewBoxTrail = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailBoxClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.box_defer, "field 'mBoxDefer' and method 'onDeferBoxClick'");
    target.mBoxDefer = Utils.castView(view, R.id.box_defer, "field 'mBoxDefer'", CheckBox.class);
    viewBoxDefer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferBoxClick();
      }
    });
    // These three are stored as plain View, so no cast is needed.
    target.mLayDeferMargin = Utils.findRequiredView(source, R.id.layout_defer_margin, "field 'mLayDeferMargin'");
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    target.mLayRate = Utils.findRequiredView(source, R.id.layout_rate, "field 'mLayRate'");
    // findRequiredViewAsType finds and casts in one step; it is used for views that have no click
    // handler.
    target.mItemLoss = Utils.findRequiredViewAsType(source, R.id.item_stop_loss, "field 'mItemLoss'", OrderConfigItemView.class);
    target.mItemProfit = Utils.findRequiredViewAsType(source, R.id.item_stop_profit, "field 'mItemProfit'", OrderConfigItemView.class);
    target.mTvMargin = Utils.findRequiredViewAsType(source, R.id.tv_margin, "field 'mTvMargin'", TextView.class);
    target.mTvTradeFee = Utils.findRequiredViewAsType(source, R.id.tv_trade_fee, "field 'mTvTradeFee'", TextView.class);
    target.mTvDeferMargin = Utils.findRequiredViewAsType(source, R.id.tv_defer_margin, "field 'mTvDeferMargin'", TextView.class);
    target.mTvProfit = Utils.findRequiredViewAsType(source, R.id.tv_profit, "field 'mTvProfit'", TextView.class);
    target.mTvProfitTip = Utils.findRequiredViewAsType(source, R.id.tv_profit_tip, "field 'mTvProfitTip'", TextView.class);
    target.mTvOrderInfo = Utils.findRequiredViewAsType(source, R.id.tv_order_info, "field 'mTvOrderInfo'", TextView.class);
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onConfirmClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", TextView.class);
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    // The intro texts get only a click handler and no fragment field.
    view = Utils.findRequiredView(source, R.id.tv_click_intro, "method 'onTrailClick'");
    viewClickIntro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_defer_intro, "method 'onDeferClick'");
    viewDeferIntro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PositionOrderEditFragment2 target = this.target;
    // Fails fast on a second unbind, because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later call hits the check above.
    this.target = null;

    target.mBoxTrail = null;
    target.mBoxDefer = null;
    target.mLayDeferMargin = null;
    target.mLayoutMain = null;
    target.mLayRate = null;
    target.mItemLoss = null;
    target.mItemProfit = null;
    target.mTvMargin = null;
    target.mTvTradeFee = null;
    target.mTvDeferMargin = null;
    target.mTvProfit = null;
    target.mTvProfitTip = null;
    target.mTvOrderInfo = null;
    target.mTvRate = null;
    target.mBtnConfirm = null;

    // Removing the listeners drops their references to the fragment, which each captured as
    // target.
    viewBoxTrail.setOnClickListener(null);
    viewBoxTrail = null;
    viewBoxDefer.setOnClickListener(null);
    viewBoxDefer = null;
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
    viewClickIntro.setOnClickListener(null);
    viewClickIntro = null;
    viewDeferIntro.setOnClickListener(null);
    viewDeferIntro = null;
  }
}
