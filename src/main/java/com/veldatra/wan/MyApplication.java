/*
 * Sets up process-wide measurement when the app starts: it registers the app with the AppSdk
 * lifecycle hook, initialises Dotmetrics, builds the AppSdk instance kept in a static field, and
 * attaches an AppLifecycleObserver to the process lifecycle.
 */
package com.veldatra.wan;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dordator.BuildConfig;
import com.nielsen.app.sdk.AppSdk;

import dotmetrics.analytics.Dotmetrics;

import org.json.JSONObject;

public class MyApplication extends Application implements LifecycleObserver {
    /**
     * Built once in onCreate and shared statically with the rest of the app.
     */
    public static AppSdk appSdk;
    @Override
    public void onCreate() {
        super.onCreate();

        AppSdk.registerLifeCycleObserver(this);
        Dotmetrics.init(this);
        instantiateNielsen();

        //init lifecycle owner observer
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
    }

    private void instantiateNielsen() {
        JSONObject nielsenAppInfo = new JSONObject();
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        try {
            // A labelRes of 0 means the label is a literal string, so nonLocalizedLabel is used
            // instead of a resource lookup.
            String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
            nielsenAppInfo
                    .put("appid", "NIELSEN_APP_ID_PLACEHOLDER")
                    .put("appversion", BuildConfig.VERSION_NAME)
                    .put("appname", appName)
                    .put("sfcode", "dcr");
        } catch (Exception e) {
            // If building the JSON fails, the SDK is still created with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }

        // The event listener is empty, so SDK state reports are ignored.
        appSdk = new AppSdk(this, nielsenAppInfo, (state, description, code) -> {
        });
    }
}
