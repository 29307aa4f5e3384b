/*
 * Marks an ad region on a page; tapping it only logs the ad's id under the verbose tag ADS.
 */
package com.view.floatview;

import android.content.Context;
import android.util.Log;

import com.util.DatabaseHelper;

public class AdFloatView extends FloatView {

    public AdFloatView(Context context, DatabaseHelper.PageADS ad) {
        super(context, ad);
    }

    @Override
    public void handleTap() {
        // The cast holds because the constructor only accepts a PageADS link.
        DatabaseHelper.PageADS adsLink = (DatabaseHelper.PageADS) getPageLink();
        Log.v("ADS", adsLink.getAdsId());
    }
}
