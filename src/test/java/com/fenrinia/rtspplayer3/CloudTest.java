/*
 * Robolectric tests for the cloud screens: login, signup, the video list's download and play
 * paths, the player for a downloaded file, and the device-matching dialog. cloudVideos is called
 * before each test, and tests that need more list entries write files into the folder it returns
 * and delete them afterwards. Most steps click a view and then wait with waitFor or waitForToast,
 * because the activities do their server work off the main thread. Ids and device numbers differ
 * between tests or carry System.nanoTime so they are unique.
 */
package com.fenrinia.rtspplayer3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static com.fenrinia.rtspplayer3.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cloud jobs, through the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Before
    public void startCloud() throws Exception {
        // The returned folder is ignored here; tests that add files call cloudVideos again to get
        // it.
        cloudVideos();
    }

    @Test
    public void cloudButtonOpensLoginWithoutTokenAndListWithOne() {
        // The first click happens with no token stored, so login is the next started activity;
        // once a token is written the same button opens the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cloudButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        preferences().edit().putString("token", "t").commit();
        main.findViewById(R.id.cloudButton).performClick();
        assertEquals(CloudVideoListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndThePasswordThenKeepsTheToken() throws Exception {
        signUp("driver@example.com", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.cloudLoginButton);

        // Checks run in order: empty id, then empty password, then the server's wrong-password
        // message, and no token is stored after the failure.
        button.performClick();
        waitForToast(R.string.cloud_userid_empty);
        type(login, R.id.cloudUserID, "driver@example.com");
        button.performClick();
        waitForToast(R.string.cloud_password_empty);
        type(login, R.id.cloudUserPassword, "wrong");
        button.performClick();
        waitForToast("Wrong password.");
        assertEquals("", preferences().getString("token", ""));

        type(login, R.id.cloudUserPassword, "secret");
        button.performClick();
        // A good password finishes the login screen, stores a token and the user's email, and
        // starts the video list.
        waitFor(login::isFinishing);
        assertFalse(preferences().getString("token", "").isEmpty());
        assertEquals("driver@example.com", preferences().getString("userEmail", ""));
        assertEquals(CloudVideoListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupMakesAnAccountOnceAndRefusesARepeatedId() throws Exception {
        signUp("new@example.com", "pw");
        // The success text comes from the server reply's message field, which showResult prefers
        // over its own strings.
        waitForToast("Your account was created.");

        SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(again, R.id.signupUserID, "new@example.com");
        type(again, R.id.signupUserPassword, "other");
        again.findViewById(R.id.signupButton).performClick();
        waitForToast("This id is already registered.");
        // A refused signup leaves the form open, because result is false and only a true result
        // finishes it.
        assertFalse(again.isFinishing());
    }

    @Test
    public void listDownloadsAFileAndThenPlaysItInsteadOfDownloadingAgain() throws Exception {
        // Deleting any local copy first makes row 1 start as not downloaded.
        videoPath(SAMPLE).delete();
        logIn("list@example.com");
        CloudVideoListActivity list = Robolectric.buildActivity(CloudVideoListActivity.class).setup().get();
        final ListView listView = list.findViewById(R.id.cloudVideoList);
        // The list loads in the background; row 0 is titled with the date and row 1 is the file.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        VideoFileAdapter adapter = (VideoFileAdapter) listView.getAdapter();
        assertEquals("2020-04-09", ((VideoList) adapter.getItem(0)).getTitle());
        assertFalse(adapter.isDownload(1));

        // The first tap downloads without starting an activity, and the local copy must match the
        // served file's length.
        listView.performItemClick(null, 1, 1);
        waitFor(() -> adapter.isDownload(1));
        assertEquals(new File("stubs/server/videos", SAMPLE).length(), videoPath(SAMPLE).length());
        assertNull(shadowOf(list).getNextStartedActivity());

        // A tap on a row that is already downloaded opens the player with the file name in the
        // fileName extra.
        listView.performItemClick(null, 1, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(CloudVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(SAMPLE, play.getStringExtra("fileName"));
    }

    @Test
    public void downloadOfAFileThatLeftTheServerKeepsItNotDownloaded() throws Exception {
        // One extra served file raises the list from 2 to 4 entries and puts the new file at
        // position 3.
        File served = new File(cloudVideos(), "2020-04-11_10-00-00_F.mp4");
        Files.write(served.toPath(), new byte[] {1, 2, 3});
        try {
            logIn("gone@example.com");
            CloudVideoListActivity list = Robolectric.buildActivity(CloudVideoListActivity.class).setup().get();
            final ListView listView = list.findViewById(R.id.cloudVideoList);
            waitFor(() -> listView.getAdapter().getCount() == 4);
            // The file is removed after the list has loaded, so the download started by the tap
            // below has nothing to fetch.
            served.delete();

            listView.performItemClick(null, 3, 3);
            // Once the progress dialog closes, row 3 must still be not downloaded and no local
            // file may remain.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(((VideoFileAdapter) listView.getAdapter()).isDownload(3));
            assertFalse(videoPath(served.getName()).exists());
        } finally {
            served.delete();
        }
    }

    @Test
    public void largeDownloadCanBeCancelledMidwayAndThenDownloadsWhole() throws Exception {
        File served = new File(cloudVideos(), "2020-04-12_08-00-00_F.mp4");
        try (RandomAccessFile file = new RandomAccessFile(served, "rw")) {
            // 32 << 20 is 33,554,432 bytes (32 MiB), so the download is still running when the
            // test polls it.
            file.setLength(32 << 20);
        }
        try {
            logIn("large@example.com");
            CloudVideoListActivity list = Robolectric.buildActivity(CloudVideoListActivity.class).setup().get();
            final ListView listView = list.findViewById(R.id.cloudVideoList);
            waitFor(() -> listView.getAdapter().getCount() == 4);
            VideoFileAdapter adapter = (VideoFileAdapter) listView.getAdapter();

            listView.performItemClick(null, 3, 3);
            File partial = videoPath(served.getName());
            // Polls in 1 ms steps, at most 10000 times, until bytes appear locally, so cancelling
            // happens after the download has started.
            for (int i = 0; i < 10000 && partial.length() == 0; i++) {
                Thread.sleep(1);
            }
            assertTrue(partial.length() > 0);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Lets the cancelled download finish its work before the checks: the row stays not
            // downloaded and the partial file is gone.
            drainBackground();
            assertFalse(adapter.isDownload(3));
            assertFalse(partial.exists());

            // A retry after cancelling must fetch the whole file, ending with the same byte count
            // as the served one.
            listView.performItemClick(null, 3, 3);
            waitFor(() -> adapter.isDownload(3));
            assertEquals(served.length(), partial.length());
        } finally {
            served.delete();
            videoPath(served.getName()).delete();
        }
    }

    @Test
    public void playerOfADownloadedFilePlaysItShowsItsChannelAndStoresItsGpsPoint() throws Exception {
        copySample(SAMPLE);
        Intent intent = new Intent(context(), CloudVideoPlayActivity.class).putExtra("fileName", SAMPLE);
        // System.err is captured during playback so the test fails if any view was touched off the
        // main thread, which shows up as CalledFromWrongThreadException.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        CloudVideoPlayActivity player;
        try {
            player = Robolectric.buildActivity(CloudVideoPlayActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            SeekBar seekBar = player.findViewById(R.id.seekBar);
            // Waits up to 100 × 50 ms, five seconds, for the seek bar to reach 3000.
            for (int i = 0; i < 100 && seekBar.getProgress() < 3000; i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("CalledFromWrongThreadException"));

        assertFalse(player.isFinishing());
        // For this sample only channel button 0 is visible, and exactly one GPS point is stored
        // with the checked coordinates and time.
        assertEquals(View.VISIBLE, player.findViewById(R.id.channelButton0).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.channelButton1).getVisibility());
        List<GPSInfo> points = new DBContactHelper(context()).getAllGPSInfo();
        assertEquals(1, points.size());
        assertEquals(45.2058, points.get(0).getLatitude(), 1e-4);
        assertEquals(10.3909, points.get(0).getLongitude(), 1e-4);
        assertEquals(1586403302000L, points.get(0).getDateTime().getTime());

        assertEquals("1:02", ((TextView) player.findViewById(R.id.videoTotalTimeTextView)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Progress may differ from 3000 by up to 300, and the elapsed-time text must read 0:03 or
        // 0:04.
        assertEquals(61900, seekBar.getMax());
        assertEquals(3000, seekBar.getProgress(), 300);
        assertTrue(((TextView) player.findViewById(R.id.videoPlayTimeTextView)).getText().toString().matches("0:0[34]"));
    }

    private Dialog openDeviceDialog() throws Exception {
        // Each call logs in a fresh owner whose email carries System.nanoTime, waits for the
        // list's busy overlay to go, then opens the add-device dialog.
        logIn("owner" + System.nanoTime() + "@example.com");
        CloudVideoListActivity list = Robolectric.buildActivity(CloudVideoListActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        list.findViewById(R.id.deviceAddToolbarButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Enters the number, taps add and waits until the matching list shows at least one device.
     */
    private static ListView addDevice(Dialog dialog, String number) throws Exception {
        ((EditText) dialog.findViewById(R.id.cloudDeviceAdd)).setText(number);
        dialog.findViewById(R.id.cloudDeviceAddButton).performClick();
        ListView devices = dialog.findViewById(R.id.matcingDeviceList);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        return devices;
    }

    @Test
    public void deviceDialogMatchesANumberOnceAndListsIt() throws Exception {
        Dialog dialog = openDeviceDialog();
        // An empty number is refused with a toast.
        dialog.findViewById(R.id.cloudDeviceAddButton).performClick();
        waitForToast(R.string.cloud_device_number_empty);

        String number = "CAM-" + System.nanoTime();
        ListView devices = addDevice(dialog, number);
        waitForToast(R.string.cloud_device_add_complete);
        assertEquals(number, ((MatchBlackbox) devices.getAdapter().getItem(0)).getHwNumber());

        ((EditText) dialog.findViewById(R.id.cloudDeviceAdd)).setText(number);
        // Submitting the same number again must bring the server's already-matched message, and
        // once background work is drained the list still has one entry.
        dialog.findViewById(R.id.cloudDeviceAddButton).performClick();
        waitForToast("This device is already matched.");
        drainBackground();
        assertEquals(1, devices.getAdapter().getCount());
    }

    @Test
    public void gpsUploadSendsTheStoredPointsOfTheDevice() throws Exception {
        ListView devices = addDevice(openDeviceDialog(), "GPS-" + System.nanoTime());
        // The ListView is measured and laid out at 600 × 600 so getChildAt(0) returns a real row
        // view holding the upload button.
        devices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 600, 600);
        Button upload = devices.getChildAt(0).findViewById(R.id.gpsUploadButton);

        // With no stored GPS points the upload is refused; after one point is added the same
        // button reports success.
        upload.performClick();
        waitForToast(R.string.gps_data_empty);

        new DBContactHelper(context()).addGPSInfo(new GPSInfo(45.2f, 10.4f));
        upload.performClick();
        waitForToast(R.string.cloud_gps_upload_success);
    }
}
