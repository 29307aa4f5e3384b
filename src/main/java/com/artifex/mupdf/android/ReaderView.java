/*
 * Lays out at most three adapter views at once: the current page and its neighbours, GAP pixels to
 * either side. Touch events feed a scale detector and a gesture detector, and drags and pinches
 * change mXScroll, mYScroll and mScale, then request a layout. onLayout applies those changes,
 * switches the current page once it is dragged past half the screen, and recycles views more than
 * one position away. The view is also its own Runnable: when posted, it steps the scroller and,
 * once motion stops, fires the settle callbacks.
 */
package com.artifex.mupdf.android;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.sellebex.CONFIG;

import java.util.LinkedList;

/**
 * Shows the adapter's pages side by side, one at a time: a drag or fling moves to the next or
 * previous page, a pinch zooms the current one (up to CONFIG.articleZoomScale) and a zoomed page
 * can be panned. Subclasses hear when a page is set up, becomes current, settles (stops moving),
 * unsettles, is scaled or is no longer in use; a tap goes to the displayed PageView.
 */
public class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {

    /**
     * Horizontal pixels between neighbouring pages.
     */
    private static final int GAP = 20;
    /**
     * Length, in milliseconds, of the Scroller animations started by startScroll.
     */
    private static final int SETTLE_DURATION = 300;
    /**
     * Minimum horizontal fling speed for a page change, in pixels per second as GestureDetector
     * reports it.
     */
    private static final int FLING_VELOCITY = 1000;

    /**
     * Applied to each page view by applyToChildren.
     */
    public interface ViewMapper {
        void applyToView(View view);
    }

    /**
     * Live page views keyed by adapter position. onLayout keeps only the current position and the
     * positions next to it.
     */
    protected final SparseArray<View> mChildViews = new SparseArray<>(3);
    /**
     * Page heights to fit when the navigation is shown (minHeight) or hidden (maxHeight); 0 means
     * the view's own height.
     */
    protected int minHeight;
    protected int maxHeight;
    /**
     * Left and top of the displayed page in this view, and its zoom.
     */
    public int cvLeft;
    public int cvTop;
    /**
     * Applies only to the current page. onScale and applyZoom keep it between 1 and
     * CONFIG.articleZoomScale, and it is reset to 1 on a page change or a full relayout.
     */
    public float mScale = 1f;

    /**
     * Views taken off screen by recycle, handed back to the adapter as convertView by
     * getOrCreateChild.
     */
    private final LinkedList<View> mViewCache = new LinkedList<>();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final Scroller mScroller;
    private Adapter mAdapter;
    private int mCurrent;
    /**
     * When set, the next onLayout rebuilds every child at scale 1 and centres the current page.
     */
    private boolean mResetLayout = true;
    private boolean mUserInteracting;
    private boolean mScaling;
    /**
     * True once onSettle has fired for the current page, until a drag, pinch or relayout moves it
     * again.
     */
    private boolean mSettled;
    /**
     * Scroll offsets gathered since the last layout; onLayout adds them to cvLeft and cvTop and
     * zeroes them.
     */
    private int mXScroll;
    private int mYScroll;
    private int mScrollerLastX;
    private int mScrollerLastY;
    /**
     * Zoom requested by zoomWithTitleRect, kept until a layout finds the displayed PageView with a
     * known page size.
     */
    private Rect mPendingZoom;

    public ReaderView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScroller = new Scroller(context);
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        // Positions outside the adapter's range are ignored, and so is any call made before an
        // adapter is set.
        if (mAdapter != null && i >= 0 && i < mAdapter.getCount()) {
            mCurrent = i;
            onMoveToChild(i);
            // Forces a rebuild on the next layout, so the new page starts unzoomed and centred.
            mResetLayout = true;
            requestLayout();
        }
    }

    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    public void resetupChildren() {
        for (int i = 0; i < mChildViews.size(); i++) {
            onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
        }
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++) {
            mapper.applyToView(mChildViews.valueAt(i));
        }
    }

    /**
     * Zooms the displayed page onto an area given in database units (the page size the adapter
     * gave the PageView), its top left corner at the top left of the screen. A null area leaves
     * the page as it is.
     */
    public void zoomWithTitleRect(int orientation, Rect dbRect) {
        if (dbRect != null) {
            mPendingZoom = new Rect(dbRect);
            requestLayout();
        }
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onNotInUse(View v) {
    }

    protected void onScaleChild(View v, Float scale) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // The old views came from the previous adapter, so each is reported as not in use and
        // dropped, the cache included.
        for (int i = 0; i < mChildViews.size(); i++) {
            onNotInUse(mChildViews.valueAt(i));
        }
        mChildViews.clear();
        mViewCache.clear();
        removeAllViewsInLayout();
        mResetLayout = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching the screen stops any running fling or settle animation where it is.
        mScroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap the displayed page doesn't take for one of its links is a tap on the document.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View v = getDisplayedView();
        // onTapMainDocArea runs only when the displayed view is a PageView and its onTap returns
        // true.
        if (v instanceof PageView && ((PageView) v).onTap(e)) {
            onTapMainDocArea();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags are ignored while pinching. The distances are the last position minus the new one,
        // so subtracting them moves the page with the finger.
        if (!mScaling) {
            unsettle();
            mXScroll -= distanceX;
            mYScroll -= distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * A fast horizontal fling with the page's edge in view moves to the neighbouring page.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        View v = getDisplayedView();
        // Slow flings, mostly vertical flings and flings during a pinch start no scroll here, so
        // the snap in onTouchEvent handles the release.
        if (mScaling || v == null || Math.abs(velocityX) < FLING_VELOCITY || Math.abs(velocityX) < Math.abs(velocityY)) {
            return true;
        }
        int right = cvLeft + v.getMeasuredWidth();
        int target = velocityX < 0 ? mCurrent + 1 : mCurrent - 1;
        View neighbour = mChildViews.get(target);
        // There is no neighbour before the first page or after the last, so the fling does nothing
        // there.
        if (neighbour == null) {
            return true;
        }
        int neighbourLeft = (getWidth() - neighbour.getMeasuredWidth()) / 2;
        // Example: the view is 1000 wide and both pages are 800 wide, with cvLeft 100, so right is
        // 900. The next page sits at 920, and a scroll of 100 - 920 = -820 brings it to 100,
        // centred. A zoomed page only turns once its right edge is in view.
        if (velocityX < 0 && right <= getWidth()) {
            startScroll(neighbourLeft - (right + GAP), 0);
        } else if (velocityX > 0 && cvLeft >= 0) {
            // Mirror case: in the same example the previous page sits at 100 - 20 - 800 = -720, so
            // the scroll is 100 - (-720) = 820.
            startScroll(neighbourLeft - (cvLeft - GAP - neighbour.getMeasuredWidth()), 0);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        unsettle();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        View v = getDisplayedView();
        float previous = mScale;
        // Clamped so that a pinch never shrinks the page below its fitted size.
        mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), 1f), CONFIG.articleZoomScale);
        if (v != null && mScale != previous) {
            // Keep the point under the fingers where it is.
            float factor = mScale / previous;
            float focusX = detector.getFocusX() - cvLeft;
            float focusY = detector.getFocusY() - cvTop;
            // Example: going from scale 1 to 2 with the focus 300 px into the page shifts the page
            // 300 px left, so that point keeps its screen x.
            mXScroll += focusX - focusX * factor;
            mYScroll += focusY - focusY * factor;
            onScaleChild(v, mScale);
            requestLayout();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see the event before the release handling below. A fling has therefore
        // already started its scroll by then, and the snap is skipped.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mUserInteracting = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mUserInteracting = false;
            View v = getDisplayedView();
            // Releasing without a fling snaps the page back inside the screen edges, or to the
            // centre, over SETTLE_DURATION.
            if (v != null && mScroller.isFinished()) {
                Rect target = settledPosition(v);
                startScroll(target.left - cvLeft, target.top - cvTop);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the whole space offered; the children's sizes come from measureChild, not from
        // this pass.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing is laid out until there is an adapter with pages and the view has a width.
        if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
            return;
        }
        View cv = mChildViews.get(mCurrent);
        // Full rebuild, on a reset or when the current page has no view yet: all children are
        // recycled and the page is recreated unzoomed and centred.
        if (mResetLayout || cv == null) {
            mResetLayout = false;
            mXScroll = mYScroll = 0;
            mScale = 1f;
            for (int i = 0; i < mChildViews.size(); i++) {
                recycle(mChildViews.valueAt(i));
            }
            mChildViews.clear();
            cv = getOrCreateChild(mCurrent);
            cvLeft = (getWidth() - cv.getMeasuredWidth()) / 2;
            cvTop = (getHeight() - cv.getMeasuredHeight()) / 2;
            mSettled = false;
            // Posting run with a finished scroller fires onSettle for the new page after this
            // layout.
            post(this);
        } else {
            cvLeft += mXScroll;
            cvTop += mYScroll;
            mXScroll = mYScroll = 0;
            measureChild(cv, mScale);
            // A page dragged more than half off the screen gives way to its neighbour.
            if (cvLeft + cv.getMeasuredWidth() + GAP / 2 < getWidth() / 2 && mCurrent + 1 < mAdapter.getCount()) {
                // Example: with a 1000-wide view and an 800-wide page, the switch comes once
                // cvLeft drops below 500 - 810 = -310. Adding 820 gives the left edge the next
                // page already had, past the gap.
                cvLeft += cv.getMeasuredWidth() + GAP;
                changeCurrent(mCurrent + 1);
                cv = getOrCreateChild(mCurrent);
                cvTop = (getHeight() - cv.getMeasuredHeight()) / 2;
            } else if (cvLeft - GAP / 2 > getWidth() / 2 && mCurrent > 0) {
                // The switch back comes once the left edge, less half the gap, passes the middle.
                // The previous page's width and the gap are then taken off cvLeft.
                changeCurrent(mCurrent - 1);
                cv = getOrCreateChild(mCurrent);
                cvLeft -= cv.getMeasuredWidth() + GAP;
                cvTop = (getHeight() - cv.getMeasuredHeight()) / 2;
            }
        }
        // A zoom waits here until the page knows its size. It then replaces the position built
        // from the pending scroll with its own.
        if (mPendingZoom != null && cv instanceof PageView && ((PageView) cv).getPageSize() != null) {
            applyZoom((PageView) cv, mPendingZoom);
            mPendingZoom = null;
            mSettled = false;
            post(this);
        }
        // A page smaller than the screen stays centred vertically.
        if (cv.getMeasuredHeight() <= getHeight()) {
            cvTop = (getHeight() - cv.getMeasuredHeight()) / 2;
        }
        // Walks backwards because removeAt shifts later entries down.
        for (int i = mChildViews.size() - 1; i >= 0; i--) {
            int key = mChildViews.keyAt(i);
            if (Math.abs(key - mCurrent) > 1) {
                recycle(mChildViews.valueAt(i));
                mChildViews.removeAt(i);
            }
        }
        cv.layout(cvLeft, cvTop, cvLeft + cv.getMeasuredWidth(), cvTop + cv.getMeasuredHeight());
        // Neighbours are laid out unzoomed and vertically centred, GAP pixels from the current
        // page's edges.
        if (mCurrent > 0) {
            View pv = getOrCreateChild(mCurrent - 1);
            int top0 = (getHeight() - pv.getMeasuredHeight()) / 2;
            pv.layout(cvLeft - GAP - pv.getMeasuredWidth(), top0, cvLeft - GAP, top0 + pv.getMeasuredHeight());
        }
        if (mCurrent + 1 < mAdapter.getCount()) {
            View nv = getOrCreateChild(mCurrent + 1);
            int top0 = (getHeight() - nv.getMeasuredHeight()) / 2;
            int left0 = cvLeft + cv.getMeasuredWidth() + GAP;
            nv.layout(left0, top0, left0 + nv.getMeasuredWidth(), top0 + nv.getMeasuredHeight());
        }
        invalidate();
    }

    /**
     * Moves the scroller on; when it stops and the user has let go, the displayed page settles.
     */
    @Override
    public void run() {
        // Each step turns the scroller's movement into scroll offsets and posts itself again until
        // the animation ends.
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            mXScroll += mScroller.getCurrX() - mScrollerLastX;
            mYScroll += mScroller.getCurrY() - mScrollerLastY;
            mScrollerLastX = mScroller.getCurrX();
            mScrollerLastY = mScroller.getCurrY();
            requestLayout();
            post(this);
        } else if (!mUserInteracting && !mSettled) {
            View v = getDisplayedView();
            if (v != null) {
                mSettled = true;
                onScaleChild(v, mScale);
                onSettle(v);
            }
        }
    }

    private void startScroll(int dx, int dy) {
        // The scroller runs from 0,0, so its position is the distance covered so far.
        mScrollerLastX = mScrollerLastY = 0;
        mScroller.startScroll(0, 0, dx, dy, SETTLE_DURATION);
        post(this);
    }

    private void unsettle() {
        View v = getDisplayedView();
        // Fires onUnsettle only on the change from settled to moving, not on every drag step.
        if (mSettled && v != null) {
            mSettled = false;
            onUnsettle(v);
        }
    }

    private void changeCurrent(int i) {
        View old = mChildViews.get(mCurrent);
        // The page being left goes back to scale 1 and is remeasured, since only the current page
        // may be zoomed.
        if (old != null && mScale != 1f) {
            onScaleChild(old, 1f);
            measureChild(old, 1f);
        }
        mScale = 1f;
        mCurrent = i;
        onMoveToChild(i);
    }

    /**
     * Where the displayed page rests: centred when smaller than the screen, otherwise with no gap
     * at its edges.
     */
    private Rect settledPosition(View v) {
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        // Example: a page 1500 wide in a view 1000 wide keeps cvLeft within -500 to 0, so 100
        // becomes 0 and -700 becomes -500.
        int x = w <= getWidth() ? (getWidth() - w) / 2 : Math.min(0, Math.max(getWidth() - w, cvLeft));
        int y = h <= getHeight() ? (getHeight() - h) / 2 : Math.min(0, Math.max(getHeight() - h, cvTop));
        return new Rect(x, y, x + w, y + h);
    }

    private void applyZoom(PageView v, Rect dbRect) {
        PointF pageSize = v.getPageSize();
        // Measured at scale 1 first, so toView converts database units to unzoomed pixels.
        measureChild(v, 1f);
        float toView = v.getMeasuredWidth() / pageSize.x;
        float width = Math.max(1f, dbRect.width() * toView);
        // Example: a page 1000 units wide shown 500 px wide gives toView 0.5. A 400-unit area is
        // then 200 px, so a 1000 px view asks for scale 5, which is capped at
        // CONFIG.articleZoomScale and never falls below 1.
        mScale = Math.min(Math.max(getWidth() / width, 1f), CONFIG.articleZoomScale);
        measureChild(v, mScale);
        // Puts the area's corner at the view's top left. settledPosition then pulls the page back
        // if that would leave a gap.
        cvLeft = (int) (-dbRect.left * toView * mScale);
        cvTop = (int) (-dbRect.top * toView * mScale);
        Rect settled = settledPosition(v);
        cvLeft = settled.left;
        cvTop = settled.top;
        onScaleChild(v, mScale);
    }

    private View getOrCreateChild(int i) {
        View v = mChildViews.get(i);
        if (v == null) {
            // poll returns null when the cache is empty, so the adapter creates a fresh view.
            v = mAdapter.getView(i, mViewCache.poll(), this);
            LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // addViewInLayout does not request another layout while inside onLayout.
            addViewInLayout(v, 0, params, true);
            mChildViews.put(i, v);
            onChildSetup(i, v);
            onScaleChild(v, 1f);
        }
        // Only the current position is measured at mScale; neighbours stay at 1.
        measureChild(v, i == mCurrent ? mScale : 1f);
        return v;
    }

    private void measureChild(View v, float scale) {
        // The first pass finds the natural size; the second fixes the child at that size times
        // scale.
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * scale), MeasureSpec.EXACTLY));
    }

    private void recycle(View v) {
        onNotInUse(v);
        removeViewInLayout(v);
        mViewCache.add(v);
    }
}
