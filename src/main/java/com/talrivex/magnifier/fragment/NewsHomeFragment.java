/*
 * Hosts the news screen as a stack of child fragments inside container_fragment_main.
 * onViewCreated puts the list fragment in place once. showNewsDetail pushes a detail page over a
 * given fragment. A state change to 100 asks the list to reload. The list fragment is found again
 * by its class-name tag, so a restored instance is reused.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.news.INFOFragment;
import com.talrivex.magnifier.fragment.news.NewsDetailFragment;
import com.talrivex.magnifier.model.newmodel.information.Article;

public class NewsHomeFragment extends BaseMainFragment {

    /**
     * Null until onViewCreated has run, so refresh does nothing before then.
     */
    private INFOFragment infoFragment;
    private NewsDetailFragment newsDetailFragment;

    public NewsHomeFragment() {
    }

    public static NewsHomeFragment newInstance() {
        return new NewsHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String fragmentTag = INFOFragment.class.getSimpleName();
        FragmentManager fragmentManager = getChildFragmentManager();
        // A list restored with the saved state is kept, not added a second time.
        infoFragment = (INFOFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (infoFragment != null) {
            return;
        }
        infoFragment = new INFOFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_fragment_main, infoFragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        // commitAllowingStateLoss lets the commit go through even after the host's state was
        // saved. In that case the change may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each call adds a fresh detail fragment and hides the given one in the same transaction.
     * Because it is on the back stack, popping that entry removes the detail page and shows the
     * hidden fragment again.
     */
    public void showNewsDetail(Fragment fragment, Article article) {
        String fragmentTag = NewsDetailFragment.class.getSimpleName();
        // Overwritten on every call, so only the most recent detail page stays referenced here.
        newsDetailFragment = NewsDetailFragment.newInstance(article);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_fragment_main, newsDetailFragment, fragmentTag);
        fragmentTransaction.hide(fragment);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /** Shown again (state 100): reloads the news list. */
    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        if (state == 100) {
            refresh();
        }
    }

    /**
     * Delegates to the list fragment and quietly skips the reload while it has not been created
     * yet.
     */
    public void refresh() {
        if (infoFragment != null) {
            infoFragment.refresh();
        }
    }
}
