/*
 * Base of the app's fragments. onCreate passes any arguments to readArguments. Requests are tagged
 * with the fragment itself. One loading dialog is created when first needed and reused. onDestroy
 * closes that dialog and cancels the tagged requests.
 */
package com.talrivex.magnifier.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.talrivex.magnifier.R;

import unnamed.HttpQueue;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * The base of the app's fragments: arguments, the request tag, the loading dialog and toasts.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments is never called with null; a fragment without arguments skips it.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    /**
     * Called from onCreate with the fragment's arguments, when it has any.
     */
    protected void readArguments(Bundle args) {
    }

    /**
     * The fragment itself is the tag, so onDestroy cancels only this fragment's requests.
     */
    public Object getRequestTag() {
        return this;
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public void showLoading() {
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Created on first use and reused afterwards, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getString(R.string.loading));
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same as showLoading; hideProgress likewise calls hideLoading.
     */
    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showToast(int resId) {
        ToastUtils.show(resId);
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the fragment goes away, and then this fragment's pending
        // requests are cancelled.
        hideLoading();
        HttpQueue.cancel(getRequestTag());
        super.onDestroy();
    }
}
