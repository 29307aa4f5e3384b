package com.view.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sellebex.CONFIG;
import com.tallalin.PageLink;
import com.dorvinor.smedia_sdk.R;

/**
 * The floating image that is used to indicate tappable areas.
 */
public abstract class FloatView {

    protected Context mContext;

    private PageLink mPageLink;

    private Rect mZoomCoords = null;

    /**
     * This Paint is shared by all float views of every subclass that does not override getPaint.
     * Each call reconfigures it, so the last caller's settings apply.
     */
    private static Paint mPaint;

    protected FloatView(Context context, PageLink link) {
        mContext = context;
        mPageLink = link;
    }

    public abstract void handleTap();

    /**
     * Sets the zoom coordinates for the floating view range.
     *
     * @param coords the coordinate range.
     */
    public void setZoomCoords(Rect coords) {
        mZoomCoords = coords;
    }

    /**
     * Returns the coordinates for the floating view range.
     *
     * @return the zoom coordinates.
     */
    public Rect getZoomCoords() {
        return mZoomCoords;
    }

    public PageLink getPageLink() {
        return mPageLink;
    }

    public Paint getPaint() {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // When CONFIG reports float views unavailable, alpha 0 makes the highlight invisible
        // instead of colored.
        if (CONFIG.IS_FLOAT_VIEW_AVAILABLE(CONFIG.FLOAT_VIEW_DEFAULT)) {
            mPaint.setColor(mContext.getResources().getColor(R.color.smedia_link_highlight));
        } else {
            mPaint.setAlpha(0);
        }
        return mPaint;
    }

    public void drawView(Canvas canvas, RectF frameDrawRect) {
        // The corner radius is 4 canvas units on both axes.
        canvas.drawRoundRect(frameDrawRect, 4, 4, getPaint());
    }
}
