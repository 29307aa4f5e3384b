package com.util;

import android.content.Context;

/**
 * Screen measures used to place clippings.
 */
public class ClippingUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
