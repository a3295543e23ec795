/*
 * Shows the user's profile and account summary: nickname, signature, avatar, cash and
 * simulated-practice balances, and an unread-feedback dot. On resume, and when the subscribed
 * refresh code arrives through onEvent, it re-reads UserSession and sends RequestBuilder requests
 * tagged with getRequestTag. Their responses write into UserSession, AppPreferences and the bound
 * views. bindAccountInfo stores the cash account's URL in accountUrl, which the profile and
 * account taps later read. The avatar bitmap loaded by Glide is shared with the QR share dialog
 * and recycled in onDestroy.
 */
package com.talrivex.magnifier.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.news.InformationActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AccountUnOpenDialog;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.RechargeConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.CircleImageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import unnamed.ApiRequest;
import unnamed.AppPreferences;
import unnamed.ApiPaths;
import unnamed.UserSession;
import unnamed.QrCodeShareDialog;
import unnamed.RequestBuilder;
import unnamed.ErrorListener;
import unnamed.AccountActivator;
import unnamed.NumberFormatter;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.QqHelper;
import unnamed.ToastUtils;
import unnamed.MoneyInLauncher;

/**
 * describe：我的 fragment
 */
public class NewAccountFragment extends BaseMainFragment {

    public static final int REQUEST_CODE = 901;
    /**
     * Message code 3, subscribed in onCreate and matched in onEvent to trigger a full refresh.
     */
    private static int refreshWhat = 3;
    /**
     * Bound to R.id.empty; bindAccountInfo hides it once account data arrives, showing
     * linearLayoutAccountAccOpened instead.
     */
    @BindView(R.id.empty)
    View linearLayoutAccountUnOpenAcc;
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    @BindView(R.id.tv_nickname)
    TextView mNickName;
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
    @BindView(R.id.iv_head_picture_empty)
    CircleImageView mHeadPictureEmpty;
    @BindView(R.id.tv_nickname_empty)
    TextView mNickNameEmpty;
    @BindView(R.id.qr_code)
    ImageView qrCode;
    @BindView(R.id.symbol_account)
    TextView mSymbolAccount;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.tv_simulated_practice)
    TextView mTvSimulatedPractice;
    @BindView(R.id.v_no_read)
    View mViewNoReadFeedback;
    @BindView(R.id.rl_simulated_practice)
    RelativeLayout mSimulatedPractice;
    @BindView(R.id.ll_0)
    LinearLayout ll0;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.rl_2)
    RelativeLayout rl2;
    @BindView(R.id.rl_3)
    RelativeLayout rl3;
    @BindView(R.id.rl_about_us)
    RelativeLayout rlAboutUs;
    @BindView(R.id.tv_simulation)
    TextView tvGotoSimulation;
    @BindView(R.id.btn_goto_open_acc)
    Button btnGotoOpenAcc;
    @BindView(R.id.text_qqnumber)
    TextView text_qqnumber;
    @BindView(R.id.ll_account)
    RelativeLayout linearLayoutAccount;
    @BindView(R.id.ll_account_acc_opened)
    LinearLayout linearLayoutAccountAccOpened;
    @BindView(R.id.rl_account)
    RelativeLayout mAccount;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.ll_3)
    LinearLayout ll3;
    /**
     * Holds the literal "empty" until bindAccountInfo finds a cash account and stores its URL.
     * ProfileActivity receives it as is; the rl_account tap opens nothing while it is "empty".
     */
    private String accountUrl = "empty";
    /**
     * Set only in the Glide callback, so it stays null until an avatar URL exists and its download
     * completes.
     */
    private Bitmap headBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to refreshWhat so that onEvent can react to refresh messages sent elsewhere.
        subscribeEvent(refreshWhat);
    }

    @Override
    public void onEvent(int msgWhat) {
        // Unlike onResume, this path also fetches the user's funds but does not fetch the recharge
        // config or reload the avatar.
        if (msgWhat == refreshWhat) {
            updateUserInfo();
            fetchUserHomePage();
            fetchUserAmount();
            fetchFeedbackStatus();
            observable.delay(300, TimeUnit.MILLISECONDS)
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull Object o) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before any of the calls below, since they all touch bound view
        // fields.
        View view = inflater.inflate(R.layout.fragment_account_new, container, false);
        ButterKnife.bind(this, view);
        refreshHeadPicture();
        onViewClick(view);
        initQqNumberView();
        return view;
    }

    private void initQqNumberView() {
        // Paint.setFlags replaces the whole flag set with underline only, which clears
        // anti-aliasing; the next line turns it back on.
        text_qqnumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        text_qqnumber.getPaint().setAntiAlias(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the profile, balance and feedback requests on every resume, so changes made in
        // the screens opened from here show up on return.
        updateUserInfo();
        fetchUserHomePage();
        fetchFeedbackStatus();
        fetchRechargeConfig();
        refreshHeadPicture();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick({R.id.rl_account, R.id.tv_simulation, R.id.rl_msg, R.id.text_qqnumber, R.id.ll_account,
            R.id.btn_goto_open_acc, R.id.layout_user_info, R.id.qr_code, R.id.tv_nickname_empty, R.id.ll_3, R.id.rl_2,
            R.id.rl_3, R.id.rl_4, R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.rl_simulated_practice, R.id.iv_head_picture_empty,
            R.id.rl_about_us})
    void onViewClick(View view) {
        switch (view.getId()) {
            // The avatar, nickname and user-info block share one route; the profile screen
            // receives accountUrl, which may still be the literal "empty" if no cash account has
            // arrived yet.
            case R.id.iv_head_picture_empty:
            case R.id.tv_nickname_empty:
            case R.id.layout_user_info:
                if (isLoggedIn()) {
                    ProfileActivity.start(getActivity(), accountUrl);
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.btn_goto_open_acc:
                AccountActivator.startOpenAccount(getActivity());
                break;
            case R.id.tv_simulation:
            case R.id.rl_simulated_practice:
                NewSimulationPracticeActivity.start(getActivity());
                break;
            case R.id.qr_code://二维码
                // headBitmap is passed as is; before the avatar has loaded, or when the user has
                // no avatar URL, it is null.
                new QrCodeShareDialog(getActivity(), headBitmap).show();
                break;
            // A logged-out user goes to login. A logged-in user without an opened account sees the
            // un-opened dialog. Otherwise the account home opens using the URL taken from the cash
            // account, once one has arrived.
            case R.id.rl_account:
                if (isLoggedIn()) {
                    if (UserSession.getInstance().hasOpenedAccount()) {
                        if (!"empty".equals(accountUrl)) {
                            WebActivity.openAccountHome(getActivity(), ApiPaths.getFullUrl(accountUrl));
                        }
                    } else {
                        new AccountUnOpenDialog(getActivity()).show();
                    }
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            // rl_2 and rl_3 do not check login first; checkAccountOpened alone decides, and on
            // false it has already called onAccountNotOpened.
            case R.id.rl_2://推广
                if (checkAccountOpened()) {
                    WebActivity.openPromote(getActivity());
                    break;
                }
                break;
            case R.id.rl_3://任务中心
                if (checkAccountOpened()) {
                    WebActivity.openTaskCenter(getActivity());
                    break;
                }
                break;
            case R.id.rl_4:
                InformationActivity.start(getActivity());//消息中心
                break;
            // The task center here needs only login, while rl_3 opens the same page only for an
            // opened account.
            case R.id.ll_0://任务中心
                if (isLoggedIn()) {
                    WebActivity.openTaskCenter(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            // Checks login first and then the opened account through checkAccountOpened, so a
            // logged-out user goes to login rather than to onAccountNotOpened.
            case R.id.ll_1://推广
                if (isLoggedIn()) {
                    if (checkAccountOpened()) {
                        WebActivity.openPromote(getActivity());
                    }
                } else
                    LoginActivity.start(getActivity());
                break;
            // ll_2 and ll_3 show AccountUnOpenDialog directly instead of calling
            // onAccountNotOpened.
            case R.id.ll_2://入金
                if (isLoggedIn()) {
                    if (UserSession.getInstance().hasOpenedAccount()) {
                        WebActivity.openMoneyIn(getActivity());
                    } else {
                        new AccountUnOpenDialog(getActivity()).show();
                    }
                } else
                    LoginActivity.start(getActivity());

                break;
            case R.id.ll_3:
                if (isLoggedIn()) {
                    if (UserSession.getInstance().hasOpenedAccount()) {
                        // The cast requires the hosting activity to be a BaseActivity, or it
                        // throws ClassCastException.
                        new MoneyInLauncher((BaseActivity) getActivity()).launch();
                    } else {
                        new AccountUnOpenDialog(getActivity()).show();
                    }
                } else
                    LoginActivity.start(getActivity());
                break;
            case R.id.rl_msg://联系客服QQ
                QqHelper.startChat(getActivity(), getString(R.string.service_qq));
                break;
            case R.id.rl_about_us:
                MsgCenterActivity.start(getContext());
                break;
            case R.id.text_qqnumber://点击qq复制到剪切板
                // Uses the android.text ClipboardManager and copies whatever text the QQ number
                // view currently shows, then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text_qqnumber.getText().toString());
                ToastUtils.show("已复制内容");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when UserSession reports an opened account; otherwise it calls
     * onAccountNotOpened as a side effect and returns false, so callers act only on true.
     */
    private boolean checkAccountOpened() {
        if (UserSession.getInstance().hasOpenedAccount()) {
            return true;
        } else {
            onAccountNotOpened();
            return false;
        }
    }

    /**
     * 绑定用户信息
     */
    private void updateUserInfo() {
        UserSession userSession = UserSession.getInstance();
        // Both nickname views, the one in the opened-account layout and the one in the empty
        // layout, are kept in step; a null or empty nickname shows the login_null string in each.
        if (TextUtils.isEmpty(userSession.getNickName())) {
            this.mNickName.setText(R.string.login_null);
            this.mNickNameEmpty.setText(R.string.login_null);
        } else {
            this.mNickName.setText(userSession.getNickName());
            this.mNickNameEmpty.setText(userSession.getNickName());
        }
        // A null or empty signature hides the view entirely rather than showing an empty line.
        if (TextUtils.isEmpty(userSession.getSignature())) {
            this.mUserSignature.setVisibility(View.GONE);
        } else {
            this.mUserSignature.setVisibility(View.VISIBLE);
            String signature = userSession.getSignature();
            // Signatures longer than 15 characters keep their first 15 and gain "...".
            if (signature.length() > 15) {
                signature = signature.substring(0, 15) + "...";
            }
            this.mUserSignature.setText(signature);
        }
    }

    /**
     * 刷新用户头像
     */
    public void refreshHeadPicture() {
        // A non-empty avatar URL triggers a network load; otherwise both avatar views get the
        // default ic_head drawable with border width 0, undoing the 5-pixel border that
        // loadHeadPicture sets.
        if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPictureUrl())) {
            loadHeadPicture();
        } else {
            this.mHeadPicture.setImageResource(R.drawable.ic_head);
            this.mHeadPicture.setBorderWidth(0);
            mHeadPictureEmpty.setImageResource(R.drawable.ic_head);
            mHeadPictureEmpty.setBorderWidth(0);
        }
    }

    /**
     * 加载用户头像
     */
    public void loadHeadPicture() {
        // The white 5-pixel border is applied before the download starts, so it shows around
        // whatever image the views hold until the new bitmap arrives.
        mHeadPictureEmpty.setBorderColor(getResources().getColor(R.color.app_main_white));
        mHeadPictureEmpty.setBorderWidth(5);
        this.mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
        this.mHeadPicture.setBorderWidth(5);
        // Disk and memory caching are both disabled, so every call downloads the image again
        // instead of reusing a cached copy for the same URL.
        Glide.with(this).load(UserSession.getInstance().getHeadPictureUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)// 禁用内存缓存功能
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super android.graphics.Bitmap> glideAnimation) {
                        // The same bitmap instance goes to both avatar views and to headBitmap,
                        // which the QR dialog and onDestroy use later.
                        headBitmap = resource;
                        mHeadPicture.setImageBitmap(headBitmap);
                        mHeadPictureEmpty.setImageBitmap(headBitmap);
                    }
                });
    }

    /**
     * 获取用户资金
     */
    private void fetchUserAmount() {
        // Sends nothing when logged out; the result only updates UserSession and changes no view
        // here.
        if (this.isLoggedIn()) {
            new RequestBuilder().url(ApiPaths.getFullUrl("/lt-interface/api/user/getUserAmt"))
                    .put("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .listener(new ApiRequest.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // 我的页面已经销毁了，不处理了
                            if (!NewAccountFragment.this.isAdded()) {
                                return;
                            }
                            // A failed response or null data leaves the previously stored finances
                            // in UserSession untouched.
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    UserFinances userFinances = response.getData();
                                    UserSession.getInstance().setUserFinances(userFinances);
                                }
                            }
                        }
                    })
                    .errorListener(new ErrorListener())
                    .build()
                    .send(this.getRequestTag());
        }
    }

    /**
     * 获取用户主页账户信息
     */
    private void fetchUserHomePage() {
        // When logged out, both balances show "--" and no request is sent; accountUrl and the
        // layout visibility set by an earlier bindAccountInfo are left unchanged.
        if (!this.isLoggedIn()) {
            mTvSimulatedPractice.setText("--");
            mTvAccount.setText("--");
        } else {
            new RequestBuilder().url(ApiPaths.getFullUrl("/lt-interface/api/user/getUserHomePage"))
                    .put("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .listener(new ApiRequest.ResponseListener<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            // A failed response or an empty list leaves the balances, the layouts
                            // and accountUrl as they were.
                            if (response.isSuccess() && response.hasData()) {
                                bindAccountInfo(response.getData());
                            }
                        }
                    }).errorListener(new ErrorListener())
                    .build()
                    .send(this.getRequestTag());
        }
    }

    private void bindAccountInfo(List<AccountInfoListModel> accountInfoListModelList) {
        // The same list object is passed to addAccOpenItemNoCash, then stored in UserSession and
        // looped over below, so all three see one list.
        AccountInfoListModel.addAccOpenItemNoCash(accountInfoListModelList);
        UserSession.getInstance().setAccountInfoList(accountInfoListModelList);
        // Any successful non-empty response switches to the opened-account layout, even if no
        // entry turns out to be a cash account.
        linearLayoutAccountAccOpened.setVisibility(View.VISIBLE);
        linearLayoutAccountUnOpenAcc.setVisibility(View.GONE);
        // Score accounts set the practice balance, and cash accounts set the cash balance and
        // accountUrl. If several entries match, the last one wins. For example, with [score 100,
        // cash 250], the practice view shows 100 formatted, the account view shows 250 formatted,
        // and accountUrl becomes the cash entry's URL.
        for (int i = 0; i < accountInfoListModelList.size(); i++) {
            if (accountInfoListModelList.get(i).isScoreAcc()) {
                mTvSimulatedPractice.setText(NumberFormatter.formatAmount(accountInfoListModelList.get(i).getAmt()));
            } else if (accountInfoListModelList.get(i).isCashAcc()) {
                linearLayoutAccountAccOpened.setVisibility(View.VISIBLE);
                linearLayoutAccountUnOpenAcc.setVisibility(View.GONE);
                mTvAccount.setText(NumberFormatter.formatAmount(accountInfoListModelList.get(i).getAmt()));
                accountUrl = accountInfoListModelList.get(i).getUrl();
            }
        }
    }

    /**
     * 获取反馈信息
     */
    private void fetchFeedbackStatus() {
        // Sends no token and runs whether or not the user is logged in; any error hides the unread
        // dot.
        new RequestBuilder().url(ApiPaths.getFullUrl("/lt-interface/api/feedback/replyYes"))
                .type(new TypeToken<Response<JsonObject>>() {
                }.getType())
                .errorListener(new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        mViewNoReadFeedback.setVisibility(View.GONE);
                    }
                })
                .listener(new ApiRequest.ResponseListener<Response<JsonObject>>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        if (response.isSuccess() && response.hasData()) {
                            JsonObject data = response.getData();
                            // Reads replyNum from the data object as an int. For example, a
                            // replyNum of 2 shows the dot, while 0 or a failed response hides it.
                            int replyNum = data.get("replyNum").getAsInt();
                            if (replyNum > 0) {
                                mViewNoReadFeedback.setVisibility(View.VISIBLE);
                            } else {
                                mViewNoReadFeedback.setVisibility(View.GONE);
                            }
                        } else {
                            mViewNoReadFeedback.setVisibility(View.GONE);
                        }
                    }
                }).build().send(this.getRequestTag());
    }

    /**
     * 获取入金配置
     */
    private void fetchRechargeConfig() {
        // Called only from onResume; it sends the session token even when it is empty for a
        // logged-out user.
        new RequestBuilder().url(ApiPaths.getFullUrl("/lt-interface/api/user/rechargeConfig"))
                .put("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<RechargeConfig>>() {
                }.getType())
                .listener(new ApiRequest.ResponseListener<Response<RechargeConfig>>() {
                    @Override
                    public void onResponse(Response<RechargeConfig> response) {
                        // Only the first entry of configList is used; a failed response, missing
                        // data or an empty list leaves the stored tag URL unchanged.
                        if (response.isSuccess() && response.hasData() && ListUtils.isNotEmpty(response.getData().getConfigList())) {
                            Logger.e("RechargeConfig------------" + response.getData().getConfigList().get(0).getTagUrl());
                            // The preference is written only when the first entry's tagUrl differs
                            // from the stored one.
                            if (!response.getData().getConfigList().get(0).getTagUrl().equals(AppPreferences.getInstance().getRechargeTagUrl()))
                                AppPreferences.getInstance().setRechargeTagUrl(response.getData().getConfigList().get(0).getTagUrl());
                        }
                    }
                }).errorListener(new ErrorListener())
                .build()
                .send(this.getRequestTag());
    }

    @Override
    public void onDestroy() {
        // headBitmap is null when no avatar was ever loaded; the isRecycled check avoids recycling
        // the same bitmap twice, and the field is not cleared afterwards.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        super.onDestroy();
    }
}
