/*
 * Displays one issue as a tile, with the cover image filling it and a translucent strip at the
 * bottom holding the date, a state label and a percentage progress bar. The tile observes a
 * NewsFeedObj: each notification stores the object and posts render, which redraws the strip from
 * the object's state and loads the cover only when its URL changes. Taps go through onTap, which
 * either deletes a downloaded issue in delete mode or sends a click request to the download
 * service, and the service then chooses the next step. The service is fetched from FragmentHandler
 * at each use, so the tile does nothing while no service is available.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.model.NewsFeedObj;
import com.quarevex.FragmentHandler;
import com.service.SmediaService;
import com.squareup.picasso.Picasso;
import com.tallalin.Analytics;
import com.util.FileManager;
import com.util.PicassoUtils;

import java.io.File;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * One issue tile of the SDK news stand and library: cover, date and download state of the
 * NewsFeedObj it observes. A tap asks the download service to move the issue on (download, pause,
 * resume or read); in the library's edit mode a tap deletes the downloaded issue.
 */
public class IssueEditionView extends FrameLayout implements Observer {

    /**
     * When the last tile was tapped, for the download duration analytics.
     */
    public static Date onClickTime = new Date();
    /**
     * The view fields are built once in the constructor and then only updated by render.
     */
    private final ImageView cover;
    private final TextView date;
    private final TextView state;
    private final ProgressBar progress;
    /**
     * Set only by update; it stays null until the first notification, so render and onTap must not
     * run before it.
     */
    private NewsFeedObj newsFeedObj;
    private Analytics analytics;
    /**
     * The last cover URL sent to Picasso, so progress updates do not restart the image load.
     */
    private String coverUrl;

    public IssueEditionView(Context context) {
        this(context, null);
    }

    public IssueEditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        // The alpha byte 0xCC makes the black strip partly see-through over the cover.
        info.setBackgroundColor(0xCC000000);
        date = new TextView(context);
        date.setTextColor(Color.WHITE);
        state = new TextView(context);
        state.setTextColor(Color.WHITE);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 100 matches the percentage shown in the "Downloading n%" label.
        progress.setMax(100);
        info.addView(date);
        info.addView(state);
        info.addView(progress);
        addView(info, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> onTap());
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * A new issue is shown as soon as it is observed, and the service is told of it so that it
     * becomes available for download.
     */
    @Override
    public void update(Observable observable, Object arg) {
        // Only NewsFeedObj observables may be registered with this tile, or the cast fails.
        newsFeedObj = (NewsFeedObj) observable;
        SmediaService service = FragmentHandler.getService();
        if (newsFeedObj.getNewsFeedState() == NewsFeedObj.NewsFeedState.notAvailable && service != null) {
            service.requestChange(getContext(), newsFeedObj, SmediaService.RequestEvent.notify);
        }
        // post runs render on the UI thread, whatever thread the observable notifies from.
        post(this::render);
    }

    private void render() {
        // The field is copied once, so every part of this render uses the same object.
        NewsFeedObj obj = newsFeedObj;
        date.setText(obj.getDisplayDate());
        NewsFeedObj.NewsFeedState feedState = obj.getNewsFeedState();
        progress.setVisibility(feedState == NewsFeedObj.NewsFeedState.downloading ? VISIBLE : GONE);
        progress.setProgress(obj.getDownloadProgress());
        // Delete mode is checked first, so a downloaded issue shows "Delete" and not "Read" while
        // the library is being edited.
        if (obj.getDeleteMode() && feedState == NewsFeedObj.NewsFeedState.goodToRead) {
            state.setText("Delete");
        } else if (feedState == NewsFeedObj.NewsFeedState.downloading) {
            state.setText("Downloading " + obj.getDownloadProgress() + "%");
        } else if (feedState == NewsFeedObj.NewsFeedState.pauseDownload) {
            state.setText("Paused");
        } else if (feedState == NewsFeedObj.NewsFeedState.queuedDownload) {
            state.setText("Queued");
        } else if (feedState == NewsFeedObj.NewsFeedState.unzipping || feedState == NewsFeedObj.NewsFeedState.authenticating) {
            state.setText("Processing");
        } else if (feedState == NewsFeedObj.NewsFeedState.goodToRead) {
            state.setText("Read");
        } else {
            // This covers every other state, including available and notAvailable; a null size
            // leaves the bare word "Download ".
            state.setText("Download " + (obj.getItemFileSize() == null ? "" : obj.getItemFileSize()));
        }
        String url = obj.getItemThumbPath();
        // Empty or unchanged URLs are skipped, because render runs on every progress notification.
        if (url != null && !url.isEmpty() && !url.equals(coverUrl)) {
            coverUrl = url;
            File cached = PicassoUtils.getImage(getContext(), url);
            // A copy already on disk is loaded in place of the network image.
            if (cached != null) {
                Picasso.get().load(cached).into(cover);
            } else {
                Picasso.get().load(url).into(cover);
                PicassoUtils.imageDownload(getContext(), url);
            }
        }
    }

    private void onTap() {
        NewsFeedObj obj = newsFeedObj;
        SmediaService service = FragmentHandler.getService();
        // Taps before the first notification, or while no service is bound, are dropped.
        if (obj == null || service == null) {
            return;
        }
        if (obj.getDeleteMode() && obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead) {
            // Files are removed first, and the service is then told so that it can update the
            // issue's state.
            FileManager.deleteEdition(getContext(), obj.getFileKey());
            service.requestChange(getContext(), obj, SmediaService.RequestEvent.delete);
            if (analytics != null) {
                analytics.onDeleted(obj.getId(), 0);
            }
            return;
        }
        // Stamped before the request, so a download started by this tap can be timed from here.
        onClickTime = new Date();
        // A download start is reported only when the issue is in the available state; taps in
        // other states only forward the click.
        if (analytics != null && obj.getNewsFeedState() == NewsFeedObj.NewsFeedState.available) {
            analytics.downloadStart(obj.getId());
        }
        service.requestChange(getContext(), obj, SmediaService.RequestEvent.click);
    }
}
