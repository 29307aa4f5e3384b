/*
 * Shows document pages in a ReaderView and forwards its page callbacks (settle, unsettle, not in
 * use, scale) to each child cast as IPDFView, so a settled page gets a high-quality patch and a
 * page no longer in use releases its rendering work. While selection mode is on, scroll and fling
 * gestures are consumed without moving pages. A pinch start sets tapDisabled, which stops
 * onDocMotion firing during scrolls until the next finger-down clears it. Whenever a page settles,
 * adjustPageSize refits every child page to the view width or to a height chosen by whether the
 * hosting PdfActivity shows its navigation.
 */
package com.artifex.mupdf.android;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.activity.PdfActivity;
import com.sellebex.CONFIG;
import com.tallalin.Analytics;
import com.tallalin.IPDFView;

public class SmediaReaderView extends ReaderView {

    private static final String TAG = "MuPDFReaderView";
    private boolean mSelecting=false;
    /**
     * Tap margin in pixels, set in the constructors from the screen's horizontal dpi and left at 0
     * when no WindowManager is available.
     */
    private int tapPageMargin;
    private String editionID;
    private int pageNum;
    private Analytics fairfaxAnalytics;
    private boolean tapDisabled=false;
    private float zoomLevel = 1.0f;

    protected void onTapMainDocArea() {
    }
    protected void onDocMotion() {
    }

    /**
     * The margin starts at xdpi, is raised to at least 100 and is then capped at a fifth of the
     * screen width; because the cap comes last, xdpi 420 on a 1080-pixel-wide screen gives 216,
     * and a 400-pixel-wide screen gives 80, below the floor.
     */
    public SmediaReaderView(Context context, String editionID, int pageNum) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.editionID = editionID;
        this.pageNum = pageNum;

        if(wm != null ){
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            tapPageMargin = (int) metrics.xdpi;
            if (tapPageMargin < 100) tapPageMargin = 100;
            if (tapPageMargin > metrics.widthPixels/5)
                tapPageMargin = metrics.widthPixels/5;

        }

    }
    /**
     * Same margin setup as the other constructor, but it also keeps the given analytics object.
     */
    public SmediaReaderView(Context context, String editionID, int pageNum, Analytics ans) {
        super(context);

        fairfaxAnalytics = ans;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.editionID = editionID;
        this.pageNum = pageNum;

        if(wm != null ){
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            tapPageMargin = (int) metrics.xdpi;
            if (tapPageMargin < 100) tapPageMargin = 100;
            if (tapPageMargin > metrics.widthPixels/5)
                tapPageMargin = metrics.widthPixels/5;

        }

    }
    public void setLinksEnabled(boolean b) {
        resetupChildren();
    }

    /**
     * While true, onScroll and onFling return true without calling the superclass, so the pages
     * stay put.
     */
    public void setSelectionMode(boolean b) {
        mSelecting = b;

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mSelecting) {
            // onDocMotion fires only if no pinch has begun since the last ACTION_DOWN.
            if (!tapDisabled) onDocMotion();
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mSelecting)
            return super.onFling(e1, e2, velocityX, velocityY);
        else {
            return true;
        }
    }

    /**
     * Copies CONFIG.articleZoomScale into zoomLevel and suppresses onDocMotion for the rest of
     * this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        if(Float.compare(CONFIG.articleZoomScale, zoomLevel) >0 || Float.compare(CONFIG.articleZoomScale, zoomLevel) < 0){
        }
        zoomLevel = CONFIG.articleZoomScale;
        tapDisabled = true;
        return super.onScaleBegin(d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new finger-down starts a new gesture, so doc-motion callbacks are allowed again.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tapDisabled = false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onChildSetup(int i, View v) {
    }

    @Override
    protected void onMoveToChild(int i) {
        // The child index is zero-based and pageNum is one-based, so index 0 becomes page 1.
        pageNum= i+1;
    }

    @Override
    protected void onSettle(View v) {
        // All children are resized first, then the settled view is cast to IPDFView; a child that
        // does not implement it throws ClassCastException.
        adjustPageSize();
        // Render the page in HQ
        ((IPDFView) v).addHq(false);
    }

    @Override
    protected void onUnsettle(View v) {
        // Remove the HQ patch
        ((IPDFView) v).removeHq();
    }

    @Override
    protected void onNotInUse(View v) {
        // Stop the busy indicator and cancel any rendering tasks
        ((IPDFView)v).releaseResources();
    }

    @Override
    protected void onScaleChild(View v, Float scale) {
        ((IPDFView)v).setScale(scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Each non-null child must be a PageView; xScale is its width-to-height ratio, which decides
     * whether the page is fitted to the view width or to resizeHeight.
     */
    public void adjustPageSize() {
        for (int i = 0; i < mChildViews.size(); i++) {
            View v = mChildViews.valueAt(i);
            if (v != null) {
                PageView pageView = (PageView) v;
                float xScale =pageView.getPageSize().x / pageView.getPageSize().y;

                int viewWidth = getWidth();
                int viewHeight = getHeight();
                int ResizePageHeight = 0;
                int ResizePageWidth = 0;

                int resizeHeight;
                // With the navigation shown the page uses the minimum height, otherwise the maximum one
                if (getContext() instanceof PdfActivity && ((PdfActivity) getContext()).isNavShowed()) {
                    // A minHeight or maxHeight of 0 or less counts as unset, so the full view
                    // height is used instead.
                    if (minHeight > 0)
                        resizeHeight = minHeight;
                    else
                        resizeHeight = viewHeight;
                } else {
                    if (maxHeight > 0)
                        resizeHeight = maxHeight;
                    else
                        resizeHeight = viewHeight;
                }

                // The test compares against the full view height, not resizeHeight; for xScale
                // 0.75 in a 1080x1920 view, 0.75 > 0.5625, so the page becomes 1080 wide and 1440
                // high.
                if (xScale > (float)getWidth()/(float)viewHeight ){
                    ResizePageWidth = viewWidth;
                    ResizePageHeight = (int) (ResizePageWidth / xScale);
                }else{
                    ResizePageHeight = resizeHeight;
                    // Otherwise the page takes resizeHeight and keeps its ratio, so a 1000-pixel
                    // resizeHeight with xScale 0.5 gives a 500-pixel width.
                    ResizePageWidth = (int) (resizeHeight * xScale);
                }

                // The parent size reports resizeHeight, not the view height, so it matches the
                // navigation-dependent height chosen above.
                pageView.setParentSize(new Point(viewWidth, resizeHeight));
                pageView.setSize(new Point(ResizePageWidth, ResizePageHeight));

            }
        }
    }
}
