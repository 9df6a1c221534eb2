/*
 * Stand-in for Firebase Cloud Messaging's service base class: FCM is a Google server that these
 * machines cannot reach. Nothing is received from anywhere; a push arrives when a caller hands a
 * RemoteMessage to onMessageReceived of the registered service, as the Firebase client does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
