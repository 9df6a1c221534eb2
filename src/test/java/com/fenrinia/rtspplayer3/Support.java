package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cloudserver.CloudServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the cloud stand-in behind the proxy settings, waiting, and logging in. */
final class Support {
    static final String SAMPLE = "2020-04-09_03-35-02_F.mp4";
    private static File videoFolder;
    private static File storage;

    private Support() {
    }

    /**
     * Starts the cloud server stand-in once, on a free port, serving a copy of the sample folder,
     * and keeps external storage in one folder for the whole run, as the app fixes its video folder
     * when its classes load.
     */
    static synchronized File cloudVideos() throws IOException {
        // Runs once per JVM: the server is never stopped, and the proxy properties stay set for
        // every later test.
        if (videoFolder == null) {
            storage = Files.createTempDirectory("storage").toFile();
            videoFolder = Files.createTempDirectory("cloud-videos").toFile();
            // The server gets a copy, so files that tests add or delete never touch
            // stubs/server/videos.
            Files.copy(new File("stubs/server/videos", SAMPLE).toPath(), new File(videoFolder, SAMPLE).toPath());
            HttpServer server = CloudServer.start(0, videoFolder);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        // Applied on every call, not only the first, so each test that calls this lands in the
        // same folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return videoFolder;
    }

    /** Runs the main looper, 20 ms of its clock at a time, until the condition holds; background HTTP answers arrive through it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms on the looper clock plus a 20 ms real sleep give up after about 10
        // s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads make progress between idles.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Waits for the app's queued AsyncTask work and what it posts. The no-op is queued twice, as a
     * task that is running while the first is queued may queue another task after it.
     */
    static void drainBackground() throws Exception {
        for (int i = 0; i < 2; i++) {
            // On the serial executor this no-op finishes only after everything queued before it.
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            waitFor(done::isDone);
        }
        // Then runs what those tasks posted to the main thread, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(int textId) throws Exception {
        waitForToast(context().getString(textId));
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferences() {
        return context().getSharedPreferences("hexhive", Context.MODE_PRIVATE);
    }

    static File videoPath(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "HexHive/Movies");
        // mkdirs so a write succeeds on a fresh temporary storage folder.
        folder.mkdirs();
        return new File(folder, fileName);
    }

    static void copySample(String fileName) throws IOException {
        // REPLACE_EXISTING lets a test copy the sample again without failing.
        Files.copy(new File("stubs/server/videos", SAMPLE).toPath(), videoPath(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs a new user up on the sign-up screen; it closes once the account is made. */
    static void signUp(String id, String password) throws Exception {
        cloudVideos();
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.signupUserID, id);
        type(signup, R.id.signupUserPassword, password);
        signup.findViewById(R.id.signupButton).performClick();
        waitFor(signup::isFinishing);
        // Cleared so that this screen's follow-up activity is not what a later
        // getNextStartedActivity check sees.
        shadowOf(signup).clearNextStartedActivities();
    }

    /** Signs a new user up and logs in on the login screen, which keeps the token. */
    static void logIn(String id) throws Exception {
        // Every logIn signs up a new account first, always with the password "secret".
        signUp(id, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cloudUserID, id);
        type(login, R.id.cloudUserPassword, "secret");
        login.findViewById(R.id.cloudLoginButton).performClick();
        waitFor(login::isFinishing);
        shadowOf(login).clearNextStartedActivities();
    }
}
