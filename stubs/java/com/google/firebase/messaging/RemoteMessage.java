/*
 * Splits push extras into fixed fields and a string data map of every other extra; the
 * notification stays null unless a title or body extra exists.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase push message, read from the extras it arrives with: "google.message_id",
 * "from", "gcm.notification.title" and "gcm.notification.body"; every other extra is data.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final String messageId;
    private final String from;
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        messageId = extras.getString("google.message_id");
        from = extras.getString("from");
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
