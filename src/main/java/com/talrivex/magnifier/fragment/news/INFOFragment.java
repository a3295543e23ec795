/*
 * Shows a list of article titles with their creation times, loaded from the server's article list
 * path when the view is created. Tapping a row passes this fragment and the tapped Article to the
 * parent NewsHomeFragment's showNewsDetail. onCreateView builds the ListView and the adapter
 * before it calls refresh, because the response callback writes into the adapter field. refresh
 * can be called again later to reload, and an unsuccessful answer leaves the rows already shown as
 * they are.
 */
package com.talrivex.magnifier.fragment.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.information.Article;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.BaseListAdapter;
import unnamed.DateFormatUtils;
import unnamed.ErrorListener;
import unnamed.RequestBuilder;

/**
 * The news list (title and time); a tap hands the article to the parent NewsHomeFragment.
 */
public class INFOFragment extends BaseFragment {

    /**
     * Created in onCreateView and read by both the click listener and the response callback, so
     * refresh must not run before onCreateView has set it.
     */
    private ArticleAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_news_list, container, false);
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
        // The cast requires this fragment to be a child of NewsHomeFragment; any other parent
        // makes a tap throw ClassCastException.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NewsHomeFragment) getParentFragment()).showNewsDetail(INFOFragment.this, adapter.getItem(position));
            }
        });
        // Loading starts only after the adapter is attached, so the callback always has an adapter
        // to fill.
        refresh();
        return listView;
    }

    public void refresh() {
        new RequestBuilder<ListResponse<Article>>().url(ApiPaths.buildUrl("/lt-interface/api/news/getArticleList"))
                .type(new TypeToken<ListResponse<Article>>() {}.getType())
                .listener(new ApiRequest.ResponseListener<ListResponse<Article>>() {
                    @Override
                    public void onResponse(ListResponse<Article> response) {
                        // Only a code-200 answer replaces the rows, and its data goes to setItems
                        // as sent, without the hasData check.
                        if (response.isSuccess()) {
                            adapter.setItems(response.getData());
                        }
                    }
                }).errorListener(new ErrorListener()).build().send(getRequestTag());
    }

    private class ArticleAdapter extends BaseListAdapter<Article> {

        ArticleAdapter() {
            // Starts with no items; rows arrive later through setItems.
            super(getActivity(), null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new two-line platform row is inflated only when
            // none is passed in, and both lines are rewritten for every position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Article article = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(article.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(DateFormatUtils.format(article.getCreateDate(), "yyyy-MM-dd HH:mm"));
            return convertView;
        }
    }
}
