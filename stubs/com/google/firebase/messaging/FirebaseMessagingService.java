// Stand-in for Firebase's FirebaseMessagingService: an Android Service whose subclass is told
// of push messages (onMessageReceived). No push arrives here by itself: a test calls
// onMessageReceived on the service with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
