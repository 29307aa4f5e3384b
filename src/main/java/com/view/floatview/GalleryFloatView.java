/*
 * Marks a gallery region by drawing a gallery-button bitmap stretched over the frame in place of
 * the base rounded highlight. A tap opens GalleryActivity with the gallery's title.
 */
package com.view.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.activity.GalleryActivity;
import com.dorvinor.smedia_sdk.R;
import com.util.DatabaseHelper;

public class GalleryFloatView extends FloatView {
    /**
     * Static, so the bitmap is decoded once and shared by every GalleryFloatView.
     */
    private static Bitmap mBitmap = null;

    public GalleryFloatView(Context context, DatabaseHelper.PageGallery gallery) {
        super(context, gallery);
    }

    @Override
    public void handleTap() {
        DatabaseHelper.PageGallery gallery = (DatabaseHelper.PageGallery) getPageLink();
        // Only PIC_TITLE is sent; PicFloatView also sends PIC_NAME.
        Intent intent = new Intent(mContext, GalleryActivity.class);
        intent.putExtra("PIC_TITLE", gallery.getTitle());
        mContext.startActivity(intent);
    }

    /**
     * The whole bitmap is scaled into frameDrawRect with filtering, so its aspect ratio follows
     * the frame's.
     */
    @Override
    public void drawView(Canvas canvas, RectF frameDrawRect) {
        // draw bitmap!
        canvas.drawBitmap(getBitmap(), new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()),
                frameDrawRect, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Decodes lazily on the first call, using that caller's context resources.
     */
    private Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smedia_btn_gallery_link);
        }
        return mBitmap;
    }
}
