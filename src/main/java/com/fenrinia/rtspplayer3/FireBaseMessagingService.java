/*
 * Receives push messages and turns the title and body from each message's data payload into a
 * system notification that opens MainActivity when tapped. If the app's process is in the
 * foreground, the body is also shown as a Toast. sendNotification stores the body in toastMessage
 * before posting a runnable to the main thread, which reads that field when it later runs.
 */
package com.fenrinia.rtspplayer3;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FireBaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "HexCamMsgService";
	private String toastMessage;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// 메세지를 받았을 때
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		remoteMessage.getData().size();

		// Only the data payload is read; a message without a title or body key yields null for
		// that text.
		final String strTitle = remoteMessage.getData().get("title");
		final String strBody = remoteMessage.getData().get("body");
		sendNotification(strTitle, strBody);

	}

	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	private void sendNotification(String title, String body) {
		// MainActivity 실행하도록 인텐트 설정
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP closes activities above an existing MainActivity in its task instead of
		// starting another on top; FLAG_ONE_SHOT lets the pending intent fire once.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		String channelId = getString(R.string.default_notification_channel_id);
		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this, channelId).setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title).setContentText(body).setAutoCancel(true)
				.setSound(defaultSoundUri).setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		this.toastMessage = body;
		// From Android O a notification posts only to an existing channel, so it is created before
		// notify; creating one that already exists is harmless.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence channelName = getString(R.string.default_notification_channel_name);
			NotificationChannel notificationChannel = new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// show notification
		int notificationId = 0 ;
		notificationManager.notify(notificationId, /* ID of notification */
				notificationBuilder.build());

		// Toast needs a thread with a Looper and this callback runs off the main thread, so the
		// check and Toast are posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				boolean isInForeground = isAppInForeground(getApplicationContext());
				if(isInForeground) {
					Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
				}

			}
		});



	}//End of sendNotification

	/**
	 * True only when a running process named after this package reports IMPORTANCE_FOREGROUND; a
	 * missing ActivityManager or process list counts as background.
	 */
	public boolean isAppInForeground(Context context) {
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) return false;

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
				activityManager.getRunningAppProcesses();
		if (runningAppProcesses == null) return false;

		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& processInfo.processName.equals(packageName))
				return true;
		}
		return false;
	}
}
