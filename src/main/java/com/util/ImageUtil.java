package com.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sellebex.CONFIG;

public class ImageUtil {

    /**
     * Puts left and right side by side in one new bitmap. If one side is null, a white bitmap
     * of the other's size takes its place. If both are null, the result is a plain white bitmap of
     * CONFIG's default page size.
     */
    public static Bitmap combineImages(Bitmap left, Bitmap right) {
        Bitmap combined = null;

        int width, height = 0;
        if (left == null && right == null) {
            combined = Bitmap.createBitmap(CONFIG.DEFAULT_WIDTH, CONFIG.DEFAULT_HEIGHT, Bitmap.Config.ARGB_4444);

            Canvas comboImage = new Canvas(combined);
            comboImage.drawColor(Color.WHITE);
            return combined;
        }
        try {
            if (left == null){
                left = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.RGB_565);
                Canvas comboImage = new Canvas(left);
                comboImage.drawColor(Color.WHITE);
            }
            if (right == null) {
                right = Bitmap.createBitmap(left.getWidth(), left.getHeight(), Bitmap.Config.RGB_565);
                Canvas comboImage = new Canvas(right);
                comboImage.drawColor(Color.WHITE);
            }
        } catch (IllegalStateException ex){
            ex.printStackTrace();

            if (left == null){
                return right;
            }
            if (right == null){
                return left;
            }
            return null;
        }

        if (left.getWidth() > right.getWidth()) {
            width = left.getWidth() + right.getWidth();
            height = Math.max(left.getHeight(), right.getHeight());
        } else {
            width = left.getWidth() + right.getWidth();
            height = Math.max(left.getHeight(), right.getHeight());
        }

        try {
            combined = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Canvas comboImage = new Canvas(combined);

            comboImage.drawBitmap(left, 0f, 0f, null);
            comboImage.drawBitmap(right, left.getWidth(), 0f, null);

            // Both inputs are recycled once drawn, so callers must not use left or right after
            // a successful call.
            left.recycle();
            right.recycle();
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
            return left;
        } catch (IllegalStateException ex){
            ex.printStackTrace();
            return left;
        }

        return combined;
    }
}
