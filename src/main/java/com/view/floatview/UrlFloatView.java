/*
 * Marks a web-link region; a tap's only action is an analytics call, so with null analytics the
 * tap does nothing.
 */
package com.view.floatview;

import android.app.Activity;
import android.content.Context;

import com.tallalin.Analytics;
import com.util.DatabaseHelper;

public class UrlFloatView extends FloatView {
    private String newsFeedId;
    private Analytics analytics;
    private int pageNum;


    public UrlFloatView(Context context, DatabaseHelper.PageUrl url, Analytics analytics, int num, String newsFeedId) {
        super(context, url);
        this.analytics = analytics;
        this.pageNum = num;
        this.newsFeedId = newsFeedId;
    }

    @Override
    public void handleTap() {
        DatabaseHelper.PageUrl url = (DatabaseHelper.PageUrl) getPageLink();
        if (analytics != null) {
            // Any target containing "crossword" goes to openPuzzleLink with the activity. Other
            // targets go to openWebLink with the feed id and the link's own page number.
            if (url.getTarget().contains("crossword"))
                analytics.openPuzzleLink(url.getTarget(), (Activity) mContext);
            else analytics.openWebLink(newsFeedId, url.getPageNum(), url.getTarget());
        }
    }
}
