/*
 * Marks a continuation jump on a page; a tap finds the continued article and asks the hosting
 * PdfActivity to jump to that article's page.
 */
package com.view.floatview;

import android.content.Context;

import com.activity.PdfActivity;
import com.tallalin.Analytics;
import com.model.ArticleArticle;
import com.util.DatabaseHelper;

public class ContinuationFloatView extends FloatView {
    private String newsFeedId;
    private final Analytics analytics;

    public ContinuationFloatView(Context context, DatabaseHelper.PageContinuation continuation, Analytics analytics, String newsFeedId) {
        super(context, continuation);
        this.analytics = analytics;
        this.newsFeedId = newsFeedId;
    }

    @Override
    public void handleTap() {
        DatabaseHelper.PageContinuation continuationLink = (DatabaseHelper.PageContinuation) getPageLink();
        ArticleArticle articleInfo = DatabaseHelper.getInstance().getArticleInfo(continuationLink.getArticleId());
        // If the article id is not found, the tap does nothing.
        if (articleInfo == null) {
            return;
        }
        // This cast requires a PdfActivity context; the link's article id is passed along with the
        // page number.
        PdfActivity pdfActivity = (PdfActivity) mContext;
        pdfActivity.jumpToPage(articleInfo.getPage_No(), continuationLink.getArticleId());
    }
}
