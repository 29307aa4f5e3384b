/*
 * Fills a dialog from the article handed to setData and reports the opening to the analytics given
 * to getInstance. One dialog object is shared across calls.
 */
package com.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvinor.smedia_sdk.R;
import com.model.ArticleArticle;
import com.tallalin.Analytics;

/**
 * The article a tap on its box opens in the reader: headline, byline and text.
 */
public class ContentDialog extends DialogFragment {

    private static ContentDialog instance;
    private Analytics analytics;
    private ArticleArticle article;

    /**
     * One dialog is shared, so a second tap can close the article still open.
     */
    public static ContentDialog getInstance(Analytics analytics) {
        // Created on first use; later calls return the same dialog and replace its analytics.
        if (instance == null) {
            instance = new ContentDialog();
        }
        instance.analytics = analytics;
        return instance;
    }

    public void setData(ArticleArticle article) {
        this.article = article;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smedia_dialog_content, container, false);
        // Without an article the layout shows empty and nothing is reported.
        if (article != null) {
            ((TextView) view.findViewById(R.id.tv_article_headline)).setText(article.getHeadline1());
            ((TextView) view.findViewById(R.id.tv_article_byline)).setText(article.getByline());
            ((TextView) view.findViewById(R.id.tv_article_content)).setText(article.getContent());
            if (analytics != null) {
                // Reported each time the view is created, so reopening the same article reports it
                // again.
                analytics.openArticleView(article.getArticleId(), article.getPage_No(), article.getHeadline1());
            }
        }
        return view;
    }
}
