/*
 * Listener for the results of Retrieve, grouped by operation. Every method has an empty default,
 * so an implementer overrides only the outcomes it handles. Calls driven by the network arrive off
 * the main thread.
 */
package com.veldatra.wan.network;

public interface RetrieveImp {

    // User Data
    default void userNotRegistered (String message) {}
    default void userEntitled() {}
    default void userNotEntitled() {}

    // Device Notification
    default void registeredDeviceNotificationSuccess() {}
    default void registeredDeviceNotificationFail() {}
    default void deleteDeviceNotificationSuccess() {}
    default void deleteDeviceNotificationFail() {}

    // NewsStand
    default void retrieveNewsStandFail(String message) {}
    default void retrieveNewsStandSuccess() {}
}
