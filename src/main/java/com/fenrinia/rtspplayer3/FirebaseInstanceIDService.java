/*
 * Handles instance ID token refresh by fetching the current token, logging that a refresh happened
 * without printing the token, and handing it to sendRegistrationToServer.
 */
package com.fenrinia.rtspplayer3;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "HexCamInstanceIDService";

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		
		Log.d(TAG, "Refreshed token received");
		
		sendRegistrationToServer(refreshedToken);
	}

	private void sendRegistrationToServer(String refreshedToken) {
		
	}
}
