/*
 * Marks an article region on a page. A tap looks up the article by its id, reports the article to
 * analytics when both exist, and then shows it in a ContentDialog over the hosting activity.
 */
package com.view.floatview;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dialog.ContentDialog;
import com.tallalin.Analytics;
import com.model.ArticleArticle;
import com.util.DatabaseHelper;

public class ArticleFloatView extends FloatView {
    private String newsFeedId;
    private final Analytics analytics;

    public ArticleFloatView(Context context, DatabaseHelper.PageArticle article, Analytics analytics, String newsFeedId) {
        super(context, article);
        this.analytics = analytics;
        this.newsFeedId = newsFeedId;
    }

    @Override
    public void handleTap() {
        DatabaseHelper.PageArticle articleLink = (DatabaseHelper.PageArticle) getPageLink();
        //this will open Dialog fragment
        ArticleArticle articleInfo = DatabaseHelper.getInstance().getArticleInfo(articleLink.getArticleId());
        // A null byline is reported as "none". If the article is not found, reporting is skipped,
        // but the dialog is still shown with null data.
        if(analytics!=null&&articleInfo!=null)
            analytics.openArticle(articleInfo.getArticleId(),articleInfo.getHeadline1(),articleInfo.getByline()==null?"none":articleInfo.getByline());
        // This cast requires the view to be built with a FragmentActivity context.
        final FragmentActivity mActivity = (FragmentActivity) mContext;
        ContentDialog dialog = ContentDialog.getInstance(analytics);
        dialog.setData(articleInfo);
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // If the dialog returned by getInstance is already visible, it is dismissed before show is
        // called again.
        if(dialog.isVisible()){
            dialog.dismiss();
        }
        dialog.show(fm, "");


    }
}
