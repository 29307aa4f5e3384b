/*
 * Marks a picture region and highlights it with a fixed ARGB color from CONFIG rather than the
 * base link color. A tap opens GalleryActivity with the picture's title and name.
 */
package com.view.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;

import com.activity.GalleryActivity;
import com.sellebex.CONFIG;
import com.util.DatabaseHelper;

public class PicFloatView extends FloatView {

    Paint paint;

    public PicFloatView(Context context, DatabaseHelper.PagePic pic) {
        super(context, pic);
    }

    @Override
    public void handleTap() {
        DatabaseHelper.PagePic pic = (DatabaseHelper.PagePic) getPageLink();
        Intent intent = new Intent(mContext, GalleryActivity.class);
        intent.putExtra("PIC_TITLE", pic.getTitle());
        intent.putExtra("PIC_NAME", pic.getName());
        mContext.startActivity(intent);
    }

    @Override
    public Paint getPaint() {
        // A new Paint is built on every call, so the base class's shared static paint is never
        // used for pictures.
        paint = new Paint();
        // The CONFIG array is read as alpha, red, green, blue, matching setARGB's parameter order.
        paint.setARGB(CONFIG.DEFAULT_HIGHLIGHT_PIC_COLOR[0], CONFIG.DEFAULT_HIGHLIGHT_PIC_COLOR[1],
                CONFIG.DEFAULT_HIGHLIGHT_PIC_COLOR[2], CONFIG.DEFAULT_HIGHLIGHT_PIC_COLOR[3]);
        return paint;
    }
}
