package com.talrivex.magnifier.fragment;

import com.talrivex.magnifier.dialog.AccountUnOpenDialog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import unnamed.RefreshBus;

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
    private io.reactivex.disposables.Disposable eventSubscription;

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

    public void onAccountNotOpened() {
        new AccountUnOpenDialog(getActivity()).show();
    }

    @Override
    public void onDestroy() {
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        super.onDestroy();
    }
}
