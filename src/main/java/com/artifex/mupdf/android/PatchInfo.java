/*
 * Carries one patch render request from addHq to its background task and back: target view size,
 * area, the holder it was issued for, and whether to draw fresh or update in place. bm holds the
 * result.
 */
package com.artifex.mupdf.android;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.model.BitmapHolder;

class PatchInfo {

    public BitmapHolder bmh;
    public Bitmap bm;
    public Point patchViewSize;
    public Rect patchArea;
    public boolean completeRedraw;

    public PatchInfo(Point patchViewSize, Rect patchArea, BitmapHolder bmh, boolean completeRedraw) {
        this.bmh = bmh;
        bm = null;
        this.patchViewSize = patchViewSize;
        this.patchArea = patchArea;
        this.completeRedraw = completeRedraw;
    }
}
