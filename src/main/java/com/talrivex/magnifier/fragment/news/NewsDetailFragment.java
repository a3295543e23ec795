/*
 * Shows one article: the title and time come from the Article passed in the arguments, and the
 * body is fetched by the article's id and written into the content view when the answer arrives.
 * newInstance stores the Article under the key "article" and readArguments reads it back under the
 * same key. readArguments must have run before onCreateView, which uses article at once. On an
 * unsuccessful or empty answer, the server's msg is shown where the content would go.
 */
package com.talrivex.magnifier.fragment.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.information.Article;

import unnamed.ApiPaths;
import unnamed.ApiRequest;
import unnamed.DateFormatUtils;
import unnamed.ErrorListener;
import unnamed.RequestBuilder;

/**
 * An article: title and time from the list, the content loaded by the article's id.
 */
public class NewsDetailFragment extends BaseFragment {

    private Article article;

    public static NewsDetailFragment newInstance(Article article) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        // The key must match the one in readArguments; Article is Serializable, so it can go into
        // the Bundle.
        args.putSerializable("article", article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle args) {
        article = (Article) args.getSerializable("article");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        ((TextView) view.findViewById(R.id.news_title)).setText(article.getTitle());
        ((TextView) view.findViewById(R.id.news_time)).setText(DateFormatUtils.format(article.getCreateDate(), "yyyy-MM-dd HH:mm"));
        // Final so the anonymous listener can write into it when the answer arrives.
        final TextView contentView = (TextView) view.findViewById(R.id.news_content);
        new RequestBuilder<Response<Article>>().url(ApiPaths.buildUrl("/lt-interface/api/news/getArticleContent"))
                .param("id", article.getId())
                .type(new TypeToken<Response<Article>>() {}.getType())
                .listener(new ApiRequest.ResponseListener<Response<Article>>() {
                    @Override
                    public void onResponse(Response<Article> response) {
                        // hasData here is Response's null check, so a success with null data takes
                        // the else branch and shows msg.
                        if (response.isSuccess() && response.hasData()) {
                            contentView.setText(response.getData().getContent());
                        } else {
                            contentView.setText(response.getMsg());
                        }
                    }
                }).errorListener(new ErrorListener()).build().send(getRequestTag());
        return view;
    }
}
