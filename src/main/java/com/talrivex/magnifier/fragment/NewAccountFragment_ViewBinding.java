/*
 * Binds the views of a NewAccountFragment layout into that fragment's fields and sends clicks on
 * many of them to its single onViewClick handler, using the Butter Knife Unbinder contract. The
 * constructor looks up each id in the source view, checks its class, and stores it in the target.
 * For every clickable view it also keeps a private reference, so unbind can later detach the
 * listener. The constructor runs once per view hierarchy, and unbind must follow once. A second
 * unbind throws because the target reference is already cleared.
 */
package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.CircleImageView;

public class NewAccountFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets it to null, and that null is the marker for
   * "already unbound".
   */
  private NewAccountFragment target;

  /**
   * Each of these private fields holds a view that was given a click listener, so unbind can
   * remove that listener. For rl_msg, layout_user_info and rl_4 the fragment has no field, so
   * these are the only references.
   */
  private View viewSimulatedPractice;
  private View viewAccount;
  private View viewAboutUs;
  private View viewLinearLayoutAccount;
  private View viewLl0;
  private View viewLl1;
  private View viewLl2;
  private View viewLl3;
  private View viewRl2;
  private View viewRl3;
  private View viewHeadPictureEmpty;
  private View viewNickNameEmpty;
  private View viewSimulation;
  private View viewGotoOpenAcc;
  private View viewQrCode;
  private View viewQqNumber;
  private View viewMsg;
  private View viewUserInfo;
  private View viewRl4;

  /**
   * Must run on the UI thread. source is the root view that has to contain every id looked up
   * below, or the first missing one aborts the binding with an exception.
   */
  @UiThread
  public NewAccountFragment_ViewBinding(final NewAccountFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view is not of the given class. The
    // description string is what appears in that error, so it names the fragment field.
    target.mHeadPicture = Utils.findRequiredViewAsType(source, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
    target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    // Clickable views are found once and then cast, so the same instance goes into the fragment
    // field and gets the listener. The description mentions both uses for the error message.
    view = Utils.findRequiredView(source, R.id.rl_simulated_practice, "field 'mSimulatedPractice' and method 'onViewClick'");
    target.mSimulatedPractice = Utils.castView(view, R.id.rl_simulated_practice, "field 'mSimulatedPractice'", RelativeLayout.class);
    viewSimulatedPractice = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it forwards one to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view shares this handler, so onViewClick has to tell them apart by the
        // id of v.
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_account, "field 'mAccount' and method 'onViewClick'");
    target.mAccount = Utils.castView(view, R.id.rl_account, "field 'mAccount'", RelativeLayout.class);
    viewAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about_us, "field 'rlAboutUs' and method 'onViewClick'");
    target.rlAboutUs = Utils.castView(view, R.id.rl_about_us, "field 'rlAboutUs'", RelativeLayout.class);
    viewAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTvSimulatedPractice = Utils.findRequiredViewAsType(source, R.id.tv_simulated_practice, "field 'mTvSimulatedPractice'", TextView.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mSymbolAccount = Utils.findRequiredViewAsType(source, R.id.symbol_account, "field 'mSymbolAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_account, "field 'linearLayoutAccount' and method 'onViewClick'");
    // The cast checks the real view class. If the layout changes the element under ll_account to
    // anything other than a RelativeLayout, binding throws here.
    target.linearLayoutAccount = Utils.castView(view, R.id.ll_account, "field 'linearLayoutAccount'", RelativeLayout.class);
    viewLinearLayoutAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.linearLayoutAccountAccOpened = Utils.findRequiredViewAsType(source, R.id.ll_account_acc_opened, "field 'linearLayoutAccountAccOpened'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_0, "field 'll0' and method 'onViewClick'");
    target.ll0 = Utils.castView(view, R.id.ll_0, "field 'll0'", LinearLayout.class);
    viewLl0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_1, "field 'll1' and method 'onViewClick'");
    target.ll1 = Utils.castView(view, R.id.ll_1, "field 'll1'", LinearLayout.class);
    viewLl1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_2, "field 'll2' and method 'onViewClick'");
    target.ll2 = Utils.castView(view, R.id.ll_2, "field 'll2'", LinearLayout.class);
    viewLl2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_3, "field 'll3' and method 'onViewClick'");
    target.ll3 = Utils.castView(view, R.id.ll_3, "field 'll3'", LinearLayout.class);
    viewLl3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_2, "field 'rl2' and method 'onViewClick'");
    target.rl2 = Utils.castView(view, R.id.rl_2, "field 'rl2'", RelativeLayout.class);
    viewRl2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_3, "field 'rl3' and method 'onViewClick'");
    target.rl3 = Utils.castView(view, R.id.rl_3, "field 'rl3'", RelativeLayout.class);
    viewRl3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Bound as a plain View, with no type check and no click handler.
    target.linearLayoutAccountUnOpenAcc = Utils.findRequiredView(source, R.id.empty, "field 'linearLayoutAccountUnOpenAcc'");
    view = Utils.findRequiredView(source, R.id.iv_head_picture_empty, "field 'mHeadPictureEmpty' and method 'onViewClick'");
    target.mHeadPictureEmpty = Utils.castView(view, R.id.iv_head_picture_empty, "field 'mHeadPictureEmpty'", CircleImageView.class);
    viewHeadPictureEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nickname_empty, "field 'mNickNameEmpty' and method 'onViewClick'");
    target.mNickNameEmpty = Utils.castView(view, R.id.tv_nickname_empty, "field 'mNickNameEmpty'", TextView.class);
    viewNickNameEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_simulation, "field 'tvGotoSimulation' and method 'onViewClick'");
    target.tvGotoSimulation = Utils.castView(view, R.id.tv_simulation, "field 'tvGotoSimulation'", TextView.class);
    viewSimulation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_goto_open_acc, "field 'btnGotoOpenAcc' and method 'onViewClick'");
    target.btnGotoOpenAcc = Utils.castView(view, R.id.btn_goto_open_acc, "field 'btnGotoOpenAcc'", Button.class);
    viewGotoOpenAcc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qr_code, "field 'qrCode' and method 'onViewClick'");
    target.qrCode = Utils.castView(view, R.id.qr_code, "field 'qrCode'", ImageView.class);
    viewQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Also a plain View with no listener, so any View subclass in the layout is accepted.
    target.mViewNoReadFeedback = Utils.findRequiredView(source, R.id.v_no_read, "field 'mViewNoReadFeedback'");
    view = Utils.findRequiredView(source, R.id.text_qqnumber, "field 'text_qqnumber' and method 'onViewClick'");
    target.text_qqnumber = Utils.castView(view, R.id.text_qqnumber, "field 'text_qqnumber'", TextView.class);
    viewQqNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Only a listener is attached here and no fragment field is set. Clicks still reach
    // onViewClick.
    view = Utils.findRequiredView(source, R.id.rl_msg, "method 'onViewClick'");
    viewMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_user_info, "method 'onViewClick'");
    viewUserInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_4, "method 'onViewClick'");
    viewRl4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared first. Any later call then sees
    // null and throws instead of nulling fields a second time.
    NewAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields stops it from keeping the destroyed view hierarchy alive
    // between view teardown and a new binding.
    target.mHeadPicture = null;
    target.mUserSignature = null;
    target.mNickName = null;
    target.mSimulatedPractice = null;
    target.mAccount = null;
    target.rlAboutUs = null;
    target.mTvSimulatedPractice = null;
    target.mTvAccount = null;
    target.mSymbolAccount = null;
    target.linearLayoutAccount = null;
    target.linearLayoutAccountAccOpened = null;
    target.ll0 = null;
    target.ll1 = null;
    target.ll2 = null;
    target.ll3 = null;
    target.rl2 = null;
    target.rl3 = null;
    target.linearLayoutAccountUnOpenAcc = null;
    target.mHeadPictureEmpty = null;
    target.mNickNameEmpty = null;
    target.tvGotoSimulation = null;
    target.btnGotoOpenAcc = null;
    target.qrCode = null;
    target.mViewNoReadFeedback = null;
    target.text_qqnumber = null;

    // Each anonymous listener holds the fragment. Removing the listeners, and then the private
    // references, breaks the link between the views and the fragment in both directions.
    viewSimulatedPractice.setOnClickListener(null);
    viewSimulatedPractice = null;
    viewAccount.setOnClickListener(null);
    viewAccount = null;
    viewAboutUs.setOnClickListener(null);
    viewAboutUs = null;
    viewLinearLayoutAccount.setOnClickListener(null);
    viewLinearLayoutAccount = null;
    viewLl0.setOnClickListener(null);
    viewLl0 = null;
    viewLl1.setOnClickListener(null);
    viewLl1 = null;
    viewLl2.setOnClickListener(null);
    viewLl2 = null;
    viewLl3.setOnClickListener(null);
    viewLl3 = null;
    viewRl2.setOnClickListener(null);
    viewRl2 = null;
    viewRl3.setOnClickListener(null);
    viewRl3 = null;
    viewHeadPictureEmpty.setOnClickListener(null);
    viewHeadPictureEmpty = null;
    viewNickNameEmpty.setOnClickListener(null);
    viewNickNameEmpty = null;
    viewSimulation.setOnClickListener(null);
    viewSimulation = null;
    viewGotoOpenAcc.setOnClickListener(null);
    viewGotoOpenAcc = null;
    viewQrCode.setOnClickListener(null);
    viewQrCode = null;
    viewQqNumber.setOnClickListener(null);
    viewQqNumber = null;
    viewMsg.setOnClickListener(null);
    viewMsg = null;
    viewUserInfo.setOnClickListener(null);
    viewUserInfo = null;
    viewRl4.setOnClickListener(null);
    viewRl4 = null;
  }
}
