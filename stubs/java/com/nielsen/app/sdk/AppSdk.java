package com.nielsen.app.sdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Nielsen measurement SDK, which is not served: it measures nothing and only keeps
 * what the app hands it, the app info and each metadata event.
 */
public class AppSdk {

    public static Application lifeCycleApplication;
    public final JSONObject appInfo;
    public final List<JSONObject> metadata = new ArrayList<>();

    public AppSdk(Context context, JSONObject appInfo, IAppNotifier notifier) {
        this.appInfo = appInfo;
    }

    public static void registerLifeCycleObserver(Application application) {
        lifeCycleApplication = application;
    }

    public void loadMetadata(JSONObject metadata) {
        this.metadata.add(metadata);
    }
}
