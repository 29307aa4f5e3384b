package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.helper.Preferences;

/**
 * Tells whether a failed connection is due to the "Wi-Fi only" download setting.
 */
public class NetworkUtil {

    /**
     * True when only mobile data is up and the stored "Allow download on Wi-Fi only" (default on)
     * keeps downloads off it.
     */
    public static boolean unableToConnectIsBecauseOfSetting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting()
                && netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && new Preferences(context).checkBooleanDefault("Allow download on Wi-Fi only", true);
    }
}
