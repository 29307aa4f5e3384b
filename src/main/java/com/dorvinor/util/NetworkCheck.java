package com.dorvinor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the app shell which kind of network is up: none, mobile data, or another connection such
 * as Wi-Fi, on which downloads need no 4G permission.
 */
public class NetworkCheck {

    public enum NetworkStateEnum {
        NOT_CONNECTED,
        MOBILE,
        WIFI
    }

    public NetworkStateEnum checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return NetworkStateEnum.NOT_CONNECTED;
        }
        return netInfo.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkStateEnum.MOBILE : NetworkStateEnum.WIFI;
    }
}
