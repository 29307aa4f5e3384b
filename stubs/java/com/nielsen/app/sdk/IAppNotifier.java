package com.nielsen.app.sdk;

/**
 * Stand-in for the Nielsen SDK's event listener interface.
 */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
