/*
 * Robolectric tests of VideoPlayerActivity opened on an rtsp Uri as its intent data, the same way
 * startVideo opens it. The setup builds the activity and idles the main looper before each test.
 * The tests press the play/stop, snapshot and record buttons and check isPlay, isRecord, toast
 * texts, button labels and the files written under HexHive on external storage.
 */
package com.fenrinia.rtspplayer3;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.fenrinia.rtspplayer3.Support.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live view: it plays as it opens, and its play/stop, snapshot and record controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private VideoPlayerActivity live;

    @Before
    public void openLiveView() {
        Intent intent = new Intent(context(), VideoPlayerActivity.class).setData(Uri.parse("rtsp://127.0.0.1:8554/ch0"));
        live = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Idling runs the tasks posted to the main thread during setup, so each test starts with
        // playback begun.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(int id) {
        return live.findViewById(id);
    }

    @Test
    public void playsAsItOpensAndStopsAndPlaysAgain() {
        assertTrue(live.isPlay());
        // The overlay is GONE, so cancelBusy has run once playback began.
        assertEquals(View.GONE, live.findViewById(R.id.progressBarHolder).getVisibility());

        // Stop takes effect at once; playing again goes back through the player's prepare path, so
        // the looper is idled before isPlay is checked.
        button(R.id.playStopButton).performClick();
        assertFalse(live.isPlay());
        assertEquals(live.getString(R.string.play), button(R.id.playStopButton).getText().toString());

        button(R.id.playStopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isPlay());
        assertEquals(live.getString(R.string.stop), button(R.id.playStopButton).getText().toString());
    }

    @Test
    public void snapshotSavesAPictureOnlyWhilePlayingAndWhereItCanBeWritten() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "HexHive/Pictures");
        button(R.id.snapshotButton).performClick();
        assertEquals(live.getString(R.string.snapshot_saved), ShadowToast.getTextOfLatestToast());
        // A snapshot taken while playing writes exactly one file into Pictures.
        assertEquals(1, pictures.listFiles().length);

        // Once playback is stopped, a snapshot fails.
        button(R.id.playStopButton).performClick();
        button(R.id.snapshotButton).performClick();
        assertEquals(live.getString(R.string.snapshot_failed), ShadowToast.getTextOfLatestToast());

        // Playback resumes, then the folder is replaced by a plain file of the same name, so
        // saving fails even while playing.
        button(R.id.playStopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pictures.listFiles()[0].delete();
        pictures.delete();
        assertTrue(pictures.createNewFile()); // a file where the folder should be
        button(R.id.snapshotButton).performClick();
        assertEquals(live.getString(R.string.snapshot_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordWritesAMovieUntilStopped() {
        // Starting a recording writes one file named with the hexcam_ prefix into Movies and
        // changes the label to record_stop; a second click stops it and restores record_start.
        button(R.id.recordButton).performClick();
        assertTrue(live.isRecord());
        assertEquals(live.getString(R.string.record_stop), button(R.id.recordButton).getText().toString());
        File[] movies = new File(Environment.getExternalStorageDirectory(), "HexHive/Movies").listFiles();
        assertEquals(1, movies.length);
        assertTrue(movies[0].getName().startsWith("hexcam_"));

        button(R.id.recordButton).performClick();
        assertFalse(live.isRecord());
        assertEquals(live.getString(R.string.record_start), button(R.id.recordButton).getText().toString());
    }
}
