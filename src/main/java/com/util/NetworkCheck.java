/*
 * Checks connectivity off the main thread and reports whether downloads may go ahead on the active
 * network, given a stored Wi-Fi-only preference.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.helper.Preferences;

public class NetworkCheck extends AsyncTask<Boolean, Void, Boolean> {

    private Preferences preferences;
    private Context context;

    public NetworkCheck(Context context) {
        this.context = context;
        preferences = new Preferences(context);
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        boolean internetExist = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result stays false.
        if (netInfo != null) {
            boolean isWiFi = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobileData = netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            boolean isNetworkConnected = netInfo.isConnectedOrConnecting();
            // Mobile data counts only when checkBooleanDefault returns false for this key; a
            // connected Wi-Fi network counts regardless of it.
            boolean isAutoDownloadOnWiFiOnly = !preferences.checkBooleanDefault(
                    "Allow download on Wi-Fi only", true);
            if ((isMobileData &&  isAutoDownloadOnWiFiOnly &&
                    (isNetworkConnected)) || (isWiFi && isNetworkConnected)){
                internetExist = true;
            }
        }
        // Callers read this result through AsyncTask.get() or an onPostExecute override.
        return internetExist;
    }
}
