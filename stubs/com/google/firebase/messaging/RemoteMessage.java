// Stand-in for the Firebase Cloud Messaging class of this name: a message read from the extras of
// the intent delivered to FirebaseMessagingService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Extras layout: "from" is the sender; "gcm.notification.body" is the notification body, and a
 * notification exists only when some "gcm.notification." key is present; keys starting with
 * "google." or "gcm." are reserved; every other String extra is a data entry.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation")
    RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        Map<String, String> entries = new TreeMap<>();
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                hasNotification = true;
            }
            if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                entries.put(key, (String) value);
            }
        }
        this.from = bundle.getString("from");
        this.data = Collections.unmodifiableMap(entries);
        this.notification = hasNotification ? new Notification(bundle.getString("gcm.notification.body")) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
