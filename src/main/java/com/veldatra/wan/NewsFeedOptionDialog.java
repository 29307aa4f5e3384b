/*
 * Shows a dialog without a title bar that has three option rows: share, copy link and refresh. A
 * tap on a row is forwarded to the OptionImp callback the caller supplied. The rows are looked up
 * and wired in onCreate, so clicks arrive only after the dialog has been shown.
 */
package com.veldatra.wan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dordator.R;

public class NewsFeedOptionDialog extends Dialog implements android.view.View.OnClickListener {
    private LinearLayout llShare, llCopyLink, llRefresh;
    private final OptionImp optionImp;

    public NewsFeedOptionDialog(Activity activity, OptionImp optionImp) {
        super(activity);
        this.optionImp = optionImp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newsfeed_option_dialog);

        llShare = findViewById(R.id.ll_news_feed_share);
        llCopyLink = findViewById(R.id.ll_news_feed_copy);
        llRefresh = findViewById(R.id.ll_news_feed_refresh);

        llShare.setOnClickListener(this);
        llCopyLink.setOnClickListener(this);
        llRefresh.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity. The matching callback runs first, and then the dialog is
        // dismissed, so a callback cannot rely on the dialog staying open.
        if (llShare.equals(v)) {
            optionImp.onShareSelected();
        } else if (llCopyLink.equals(v)) {
            optionImp.onCopyLink();
        } else if (llRefresh.equals(v)) {
            optionImp.onRefresh();
        }
            dismiss();
    }

    public interface OptionImp {
        void onShareSelected();
        void onCopyLink();
        void onRefresh();
    }
}
