package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Closes the activity on a second back press within 2 seconds of the last one; the first press
 * only shows a toast saying so.
 */
public class BackPressCloseHandler {
    private static final long EXIT_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        // toast == null makes the very first press only warn, even when uptime is under 2000 ms.
        // The time is stored only on a warning press, so a second press within 2000 ms of it
        // finishes the activity.
        if (toast == null || now > backKeyPressedTime + EXIT_INTERVAL) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, R.string.back_press_exit, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
