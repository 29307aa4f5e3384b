/*
 * Logs a "foreground" event through AnalyticsManager.logNielsenEvent each time the observed
 * lifecycle reaches ON_START again, skipping the very first start after creation.
 */
package com.veldatra.wan;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {
    private boolean startedBefore = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        if (startedBefore) {
            new AnalyticsManager().logNielsenEvent("foreground");
        }
        startedBefore = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
    }
}
