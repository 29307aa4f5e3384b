package com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the download service's two-hourly alarm and passes it on to the news stand as the
 * "ALARM_FROM_AUTO_UPDATE" broadcast.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("ALARM_FROM_AUTO_UPDATE"));
    }
}
