/*
 * A PageView whose bitmaps come from the shared PDF core: each full draw or patch update asks the
 * core to render this view's viewer position at the requested size.
 */
package com.artifex.mupdf.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.model.BitmapHolder;
import com.tallalin.Analytics;
import com.tallalin.IPDFView;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * A page (or spread) of the edition, drawn by the PDF core.
 */
public class SmediaPDFPageView extends PageView implements IPDFView {

    private final SmediaMuPDFCore mCore;

    public SmediaPDFPageView(Context c, SmediaMuPDFCore core, Point parentSize, Analytics analytics, String newsFeedId, int pageNumber) {
        super(c, parentSize, analytics, newsFeedId, pageNumber);
        mCore = core;
        // pdfbox-android needs its resources loaded before it renders. The check skips reloading
        // when more pages are created.
        if (!PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(c.getApplicationContext());
        }
    }

    @Override
    protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        return mCore.drawPage(mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }

    @Override
    protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        // The held bitmap is not reused; each update renders a new bitmap for the patch.
        return drawPage(sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }

    @Override
    protected void addStrikeOut(RectF[] annot) {
    }
}
