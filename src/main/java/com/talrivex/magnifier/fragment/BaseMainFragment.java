package com.talrivex.magnifier.fragment;

import android.content.DialogInterface;
import android.os.Handler;

import com.talrivex.magnifier.dialog.AccountUnOpenDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.HttpQueue;
import unnamed.RefreshBus;
import unnamed.ToastUtils;

/**
 * The base of the main pages that MainActivity and the market list show: the page state that
 * MainActivity sets (100 while the page is shown) and the events of RefreshBus.
 */
public class BaseMainFragment extends BaseFragment {

    protected int state;
    /**
     * The RefreshBus event stream, set by subscribeEvent.
     */
    protected Observable<Object> observable;
    private Disposable eventSubscription;
    private final Set<Integer> states = new HashSet<>();
    private Handler refreshHandler;
    private Runnable refreshTick;

    public void onStateChanged(int state) {
        this.state = state;
    }

    /**
     * Calls onEvent(what) whenever the event what is posted on RefreshBus.
     */
    protected void subscribeEvent(final int what) {
        observable = RefreshBus.getInstance().toObservable();
        eventSubscription = observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                if (event instanceof Integer && (Integer) event == what) {
                    onEvent(what);
                }
            }
        });
    }

    public void onEvent(int what) {
    }

    /** The page is active while its state is a registered one. */
    protected void registerState(int state) {
        states.add(state);
    }

    protected void unregisterState(int state) {
        states.remove(state);
    }

    protected boolean hasActiveState(int state) {
        return states.contains(state) && this.state == state;
    }

    /** Neither hidden nor an off-screen pager page. */
    protected boolean isPageShown() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    protected boolean isMoneyFund() {
        return false;
    }

    /** Sends an empty message to handler after delay, then every interval, until rescheduled or cancelRequests. */
    protected void scheduleRefresh(final Handler handler, long delay, final long interval) {
        stopRefresh();
        refreshHandler = handler;
        refreshTick = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                handler.postDelayed(this, interval);
            }
        };
        handler.postDelayed(refreshTick, delay);
    }

    private void stopRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTick);
        }
    }

    /** Cancels the page's requests and its timed refresh. */
    protected void cancelRequests() {
        HttpQueue.cancel(getRequestTag());
        stopRefresh();
    }

    protected void showSubmitFailedTip(int resId) {
        ToastUtils.show(resId);
    }

    protected void showErrorMessage(String message) {
        ToastUtils.show(message);
    }

    protected void showConfirmDialog(String message, int positiveRes, int negativeRes, DialogInterface.OnClickListener positive,
                                     DialogInterface.OnClickListener negative, boolean cancelable) {
        new SimpleAlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(positiveRes, positive)
                .setNegativeButton(negativeRes, negative).setCancelable(cancelable).create().show();
    }

    public void onAccountNotOpened() {
        new AccountUnOpenDialog(getActivity()).show();
    }

    @Override
    public void onDestroy() {
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        stopRefresh();
        super.onDestroy();
    }
}
