/*
 * Signs a user in to the cloud service and, on success, opens the cloud video list. onCreate wires
 * the toolbar back arrow, the signup button, the login button and the password field's editor
 * action, and the last two both run loginProcess. loginProcess checks that both fields are filled,
 * shows two touch-blocking overlays, then runs the HTTP sign-in on a background thread. Results
 * come back to the UI thread through mHandler, which hides the overlays and shows toasts. A
 * successful sign-in stores the user index, email and token in the "hexhive" preferences, where
 * MactingBlackboxAdapter reads the token back, and then replaces this screen with the video list.
 */
package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoginActivity extends Activity {

    private static final String TAG = "HexCam";
    private static final String SERVER_URL = "http://rest-api.example";

    /**
     * Filled by the worker thread and read later by a Runnable on the UI thread. Each attempt
     * resets it to empty, so a message from an older attempt is never shown for a newer failure.
     */
    private static String loginMessage;

    /**
     * Created while the activity is built on the UI thread, so every Runnable posted to it runs
     * there. The worker uses it for all toasts and for cancelBusy.
     */
    private Handler mHandler = new Handler();

    /**
     * Shared by showBusy and cancelBusy. Both overlays are always shown and hidden together.
     */
    AlphaAnimation inAnimation;
    FrameLayout progressBarHolder, progressBarHolder2;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.cloud_toolbar_title));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        // Returning true consumes every touch, so taps cannot reach the fields and buttons
        // underneath while the overlay is visible.
        progressBarHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The second overlay swallows touches in the same way.
        progressBarHolder2 = (FrameLayout) findViewById(R.id.progressBarHolder2);
        progressBarHolder2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button btnLogin = (Button) findViewById(R.id.cloudLoginButton);
        Button btnSignup = (Button) findViewById(R.id.cloudSignupButton);

        btnLogin.setOnClickListener(loginClickListener);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSignupView();
            }
        });

        EditText et = (EditText) findViewById(R.id.cloudUserPassword);
        // Any editor action starts a login, whatever its id. Returning false lets the default
        // handling for that action still run.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                loginProcess();
                return false;
            }
        });
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginProcess();
        }
    };

    /**
     * Reads both fields on the UI thread and stops with a toast if either is empty, checking the
     * ID first. Otherwise it shows the overlays and hands the request to a background Runnable.
     * Every path of that Runnable posts cancelBusy back to the UI thread, including each caught
     * exception.
     */
    private void loginProcess() {

        EditText editId = (EditText) findViewById(R.id.cloudUserID);
        EditText editPass = (EditText) findViewById(R.id.cloudUserPassword);

        // Final so the worker Runnable can capture them.
        final String userID = editId.getText().toString();
        final String userPassword = editPass.getText().toString();

        if (userID.length() == 0) {
            Toast.makeText(this, R.string.cloud_userid_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (userPassword.length() == 0) {
            Toast.makeText(this, R.string.cloud_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        showBusy();

        // The static AsyncTask.execute runs the Runnable on AsyncTask's default background
        // executor rather than on the UI thread.
        AsyncTask.execute(new Runnable() {
            public void run() {

                loginMessage = "";
                HttpURLConnection connection = null;
                try {

                    URL url = new URL(SERVER_URL + "/user/signin");
                    Boolean result = false;
                    Integer userIdx = 0;
                    String userEmail = "";
                    String token = "";

                    // The ID and password are joined with a colon and Base64-encoded. For ID "a"
                    // and password "b", the text "a:b" becomes "YTpi". NO_WRAP keeps the result on
                    // one line, as a header value needs.
                    String encData = userID + ":" + userPassword;
                    String headerData = Base64.encodeToString(encData.getBytes("UTF-8"), Base64.NO_WRAP);

                    connection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set here, at 30 seconds.
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", "android_hexcam");
                    connection.setRequestProperty("Authorization", "bearer " + headerData);
                    connection.connect();

                    // getResponseCode sends the request and waits for the status. Any status other
                    // than 200 leads to the generic server error toast.
                    int responseCode = connection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        InputStreamReader inputReader = new InputStreamReader(in, "UTF-8");
                        JsonReader reader = new JsonReader(inputReader);

                        // Expects a top-level JSON object whose keys may come in any order, and
                        // unknown keys are skipped. A body that is not such an object throws, and
                        // a catch below turns that into the server error toast.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equals("result")) {
                                result = reader.nextBoolean();
                            } else if (name.equals("message")) {
                                loginMessage = reader.nextString();
                            } else if (name.equals("userInfo")) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("id")) {
                                        userIdx = reader.nextInt();
                                    } else if (name.equals("email")) {
                                        userEmail = reader.nextString();
                                    } else if (name.equals("token")) {
                                        token = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else if (name.equals("deviceList")) {
                                // Each deviceList string is subscribed to as a messaging topic
                                // while the body is still being parsed. Subscriptions therefore
                                // happen even when result turns out false or is missing.
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    String topic = reader.nextString();
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                }
                                reader.endArray();
                            } else {
                                reader.skipValue();
                            }
                        }

                        reader.close();

                        // A response with no result key counts as a failure, because result starts
                        // as false.
                        if (result == true) {
                            SharedPreferences pref = getSharedPreferences("hexhive", MODE_PRIVATE);
                            // Three separate edits, each committed synchronously on this worker
                            // thread. These are the values later screens read, including the token
                            // used as the bearer value for GPS uploads.
                            pref.edit().putInt("userIDX", userIdx).commit();
                            pref.edit().putString("userEmail", userEmail).commit();
                            pref.edit().putString("token", token).commit();

                            // Starts the video list and finishes this activity, so Back does not
                            // return to the login screen.
                            moveCloudVideoList();
                        } else {
                            // A failure that carries no message shows nothing beyond hiding the
                            // overlays.
                            if (loginMessage.length() > 0) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, loginMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(LoginActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Reached after both the success and failure branches and after a non-200
                    // status, so the overlays are hidden in each of these cases.
                    mHandler.post(new Runnable() {
                        public void run() {
                            cancelBusy();
                        }
                    });
                } catch (MalformedURLException e) {
                    // A malformed URL only logs and hides the overlays, with no toast.
                    Log.d(TAG, "MalformedURLException - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                            cancelBusy();
                        }
                    });

                } catch (IOException e) {
                    // Connection failures, the connect timeout and malformed response JSON all end
                    // up here.
                    Log.d(TAG, "IOException - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                            cancelBusy();
                            Toast.makeText(LoginActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Any other exception gets the same handling, such as a JSON value of an
                    // unexpected type for nextBoolean or nextInt.
                    Log.d(TAG, "Exception - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                            cancelBusy();
                            Toast.makeText(LoginActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs after every path, so the connection is released even when parsing
                    // throws.
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Opens signup on top of this screen without finishing it, so Back returns here.
     */
    private void moveSignupView() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    private void moveCloudVideoList() {
        Intent intent = new Intent(this, CloudVideoListActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void showBusy() {
        // A new 200 ms fade-in is built on each call and shared by both overlays.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);
        progressBarHolder2.setAnimation(inAnimation);
        progressBarHolder2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays at once with no animation. GONE also takes them out of layout, so they
     * stop swallowing touches.
     */
    private void cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
        progressBarHolder2.setVisibility(View.GONE);
    }
}
