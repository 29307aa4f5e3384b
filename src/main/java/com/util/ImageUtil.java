package com.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sellebex.CONFIG;

public class ImageUtil {

    /**
     * Puts c on the left and s on the right in one new bitmap. If one side is null, a white bitmap
     * of the other's size takes its place. If both are null, the result is a plain white bitmap of
     * CONFIG's default page size.
     */
    public static Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height = 0;
        if (c == null && s == null) {
            cs = Bitmap.createBitmap(CONFIG.DEFAULT_WIDTH, CONFIG.DEFAULT_HEIGHT, Bitmap.Config.ARGB_4444);

            Canvas comboImage = new Canvas(cs);
            comboImage.drawColor(Color.WHITE);
            return cs;
        }
        try {
            if (c == null){
                c = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.RGB_565);
                Canvas comboImage = new Canvas(c);
                comboImage.drawColor(Color.WHITE);
            }
            if (s == null) {
                s = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.RGB_565);
                Canvas comboImage = new Canvas(s);
                comboImage.drawColor(Color.WHITE);
            }
        } catch (IllegalStateException ex){
            ex.printStackTrace();

            if (c == null){
                return s;
            }
            if (s == null){
                return c;
            }
            return null;
        }

        if (c.getWidth() > s.getWidth()) {
            width = c.getWidth() + s.getWidth();
            height = Math.max(c.getHeight(), s.getHeight());
        } else {
            width = c.getWidth() + s.getWidth();
            height = Math.max(c.getHeight(), s.getHeight());
        }

        try {
            cs = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Canvas comboImage = new Canvas(cs);

            comboImage.drawBitmap(c, 0f, 0f, null);
            comboImage.drawBitmap(s, c.getWidth(), 0f, null);

            // Both inputs are recycled once drawn, so callers must not use c or s after a
            // successful call.
            c.recycle();
            s.recycle();
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
            return c;
        } catch (IllegalStateException ex){
            ex.printStackTrace();
            return c;
        }

        return cs;
    }
}
