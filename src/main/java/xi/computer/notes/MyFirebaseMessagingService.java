package xi.computer.notes;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.m0_2;

/**
 * Incoming messages are only logged; nothing here shows or stores them.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void q(m0_2 remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.E());

        if (remoteMessage.D().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.D());
        }

        // This skips that log line when F() returns null.
        if (remoteMessage.F() != null) {

            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.F().a());
        }


    }

}
