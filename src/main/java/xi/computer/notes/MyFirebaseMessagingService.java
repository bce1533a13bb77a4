/*
 * Handles incoming Firebase Cloud Messaging messages by logging them and nothing else. It logs the
 * sender on every message, the data payload when it has entries, and the notification body when a
 * notification part is present.
 */
package xi.computer.notes;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // An empty data map is skipped, so messages without custom key-value pairs log no payload
        // line.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // This skips that log line when getNotification() returns null.
        if (remoteMessage.getNotification() != null) {

            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


    }

}
