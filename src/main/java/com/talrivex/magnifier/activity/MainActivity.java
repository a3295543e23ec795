package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.fragment.NewAccountFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The main pages behind the bottom bar: 0 quotation of the product, 1 news, 2 mine.
 */
public class MainActivity extends BaseActivity {

    private Product product;
    private TextView[] tabs;
    private int current;

    public static void launch(Context context, int index, Product product) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        product = (Product) getIntent().getSerializableExtra("product");
        tabs = new TextView[]{findViewById(R.id.tab_quotation), findViewById(R.id.tab_news), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().findFragmentByTag("page0") == null) {
                    finish();
                }
            }
        });
        showPage(getIntent().getIntExtra("index", 0));
    }

    /**
     * The page of a bottom-bar index, or null for page 0 without a product: a null page shows
     * nothing.
     */
    private BaseMainFragment createPage(int index) {
        switch (index) {
            case 0:
                return product == null ? null : QuotationMainFragment.newInstance(product);
            case 1:
                return NewsHomeFragment.newInstance();
            case 2:
                return new NewAccountFragment();
            default:
                return null;
        }
    }

    /**
     * A page's first child back-stack entry is its own content (the news list): back pops only
     * what lies over it.
     */
    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("page" + current);
        if (page != null && page.getChildFragmentManager().getBackStackEntryCount() > 1) {
            page.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adds the page at first use, shows it and hides the others; once done, a page shown again
     * gets state 100 and a page hidden state 0 (a new page starts in its own state).
     */
    private void showPage(int index) {
        current = index;
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag("page" + index) == null) {
            BaseMainFragment page = createPage(index);
            if (page != null && index == 0) {
                // The quotation page pops itself off the back stack (its back button, or a score
                // product without login), which closes this activity.
                manager.beginTransaction().add(R.id.main_container, page, "page0").addToBackStack(null).commit();
                manager.executePendingTransactions();
            } else if (page != null) {
                manager.beginTransaction().add(R.id.main_container, page, "page" + index).commitNow();
            }
        }
        FragmentTransaction transaction = manager.beginTransaction();
        List<BaseMainFragment> changed = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            BaseMainFragment page = (BaseMainFragment) manager.findFragmentByTag("page" + i);
            if (page != null) {
                if (page.isHidden() == (i == index)) {
                    changed.add(page);
                }
                if (i == index) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        transaction.commitNow();
        for (BaseMainFragment page : changed) {
            page.onStateChanged(page.isHidden() ? 0 : 100);
        }
    }
}
