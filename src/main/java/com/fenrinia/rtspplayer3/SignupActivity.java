/*
 * Collects an id and password, rejects either one when empty, and otherwise sends them to the
 * server's signup endpoint on a background thread. The id and password are joined with a colon,
 * Base64-encoded and sent in the Authorization header of a POST with no body, and the JSON reply's
 * result and message fields are read. showResult then posts back to the main thread through
 * mHandler, hides the busy overlay, shows the server's message or a generic error, and closes the
 * activity when result is true.
 */
package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sign-up form: posts a new id and password to the server in the same header form as the login,
 * and returns to the login screen once the account is made.
 */
public class SignupActivity extends Activity {

    private static final String TAG = "HexCam";
    private static final String SERVER_URL = "http://rest-api.example";

    /**
     * Created as the activity is constructed on the main thread, so runnables posted to it from
     * the worker run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private FrameLayout progressBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.cloud_signup_title));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);

        findViewById(R.id.signupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupProcess();
            }
        });
    }

    private void signupProcess() {
        final String userID = ((EditText) findViewById(R.id.signupUserID)).getText().toString();
        final String userPassword = ((EditText) findViewById(R.id.signupUserPassword)).getText().toString();

        // The checks run in order, so an empty id is reported even when the password is empty as
        // well.
        if (userID.length() == 0) {
            Toast.makeText(this, R.string.cloud_userid_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (userPassword.length() == 0) {
            Toast.makeText(this, R.string.cloud_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay stays visible until showResult's runnable calls cancelBusy, which also
        // happens after an IOException.
        showBusy();

        // AsyncTask.execute runs the runnable on a background executor, keeping the network call
        // off the main thread.
        AsyncTask.execute(new Runnable() {
            public void run() {
                boolean result = false;
                String message = "";
                try {
                    // For id a@b and password pw the joined text is a@b:pw, taken as UTF-8 bytes
                    // before Base64; NO_WRAP keeps the encoded value on one header line.
                    String encData = userID + ":" + userPassword;
                    String headerData = Base64.encodeToString(encData.getBytes("UTF-8"), Base64.NO_WRAP);

                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + "/user/signup").openConnection();
                    // Connect timeout of 30000 ms, that is 30 seconds.
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", "android_hexcam");
                    connection.setRequestProperty("Authorization", "bearer " + headerData);
                    connection.connect();

                    // Any status other than 200 skips parsing and leaves result false and message
                    // empty, which leads to the generic server-error toast.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            // Keys other than result and message are skipped, so extra fields in
                            // the reply don't stop the parse.
                            if (name.equals("result")) {
                                result = reader.nextBoolean();
                            } else if (name.equals("message")) {
                                message = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.close();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.d(TAG, "IOException - " + e.getMessage());
                }
                // Called after the try, so an IOException still ends the busy state, with result
                // false.
                showResult(result, message);
            }
        });
    }

    private void showResult(final boolean result, final String message) {
        mHandler.post(new Runnable() {
            public void run() {
                cancelBusy();
                // A server message takes priority over the generic error; with result true and an
                // empty message the activity closes without a toast.
                if (message.length() > 0) {
                    Toast.makeText(SignupActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (!result) {
                    Toast.makeText(SignupActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                }
                // Success closes the form and returns to the screen that started it.
                if (result) {
                    finish();
                }
            }
        });
    }

    private void showBusy() {
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);
    }

    private void cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
    }
}
