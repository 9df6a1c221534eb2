/*
 * Checks rules that CloudVideoPlayActivity and CloudVideoListActivity apply beneath the screens.
 * play writes a header into a file in the app's video folder and starts the player on it; the
 * tests then read the channel buttons and the GPS rows stored in DBContactHelper. keepStorage
 * calls cloudVideos before each test, so the external storage folder and the server behind the
 * proxy settings stay the same for the whole run. The list test logs in and waits on the main
 * looper until the background HTTP answer has filled the list.
 */
package com.fenrinia.rtspplayer3;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.fenrinia.rtspplayer3.Support.*;
import static org.junit.Assert.*;

/** The rules beneath the jobs: the downloaded file's header, the GPS rows and the list's sections. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void keepStorage() throws Exception {
        cloudVideos();
    }

    /** Plays a downloaded file whose first bytes are the given header. */
    private static CloudVideoPlayActivity play(String fileName, String header) throws Exception {
        // The header is written as ISO-8859-1, so each character becomes exactly one byte; the
        // "\r\n" breaks and tags reach the file as written.
        try (FileOutputStream out = new FileOutputStream(videoPath(fileName))) {
            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        }
        Intent intent = new Intent(context(), CloudVideoPlayActivity.class).putExtra("fileName", fileName);
        return Robolectric.buildActivity(CloudVideoPlayActivity.class, intent).setup().get();
    }

    private static void assertChannels(CloudVideoPlayActivity player, int... visibility) {
        int[] ids = {R.id.channelButton0, R.id.channelButton1, R.id.channelButton2};
        for (int i = 0; i < ids.length; i++) {
            // The channel index is passed as the message, so a failure names the button that
            // differs.
            assertEquals("channel " + i, visibility[i], player.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void channelCountComesFromH265TagsOrElseHevcTags() throws Exception {
        // Four "hevc" tags give two channels. Two "h265" tags give one channel, even with four
        // "hevc" tags beside them, so "h265" wins when present. Six "h265" tags give three
        // channels, and no tags gives none.
        assertChannels(play("a.mp4", "hevc hevc hevc hevc"), View.VISIBLE, View.VISIBLE, View.GONE);
        assertChannels(play("b.mp4", "h265 hevc h265 hevc hevc hevc"), View.VISIBLE, View.GONE, View.GONE);
        assertChannels(play("c.mp4", "h265h265h265h265h265h265"), View.VISIBLE, View.VISIBLE, View.VISIBLE);
        assertChannels(play("d.mp4", "no tags"), View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void gprmcSentenceAfterALineBreakIsStoredSignedByHemisphereInKmPerHourAndUtcBeforeLaterPoints() throws Exception {
        // The trace: 0130.0000 S is 1° 30′, which is 1.5, negated for south. 12345.6789 W is 123 +
        // 45.6789/60, which is 123.761315, negated for west. Speed 10.0 knots × 1.852 = 18.52
        // km/h. The time and day fields, read as UTC, give 1577836799000 ms.
        play("e.mp4", "h265h265\r\n$GPRMC,235959.000,A,0130.0000,S,12345.6789,W,10.0,90.0,311219,,,A*1F\r\n");
        // The sample file is played next and adds the second row, whose latitude is 45.2058.
        play(SAMPLE, new String(Files.readAllBytes(new File("stubs/server/videos", SAMPLE).toPath()), StandardCharsets.ISO_8859_1));

        List<GPSInfo> points = new DBContactHelper(context()).getAllGPSInfo();
        assertEquals(2, points.size());
        assertEquals(-1.5, points.get(0).getLatitude(), 1e-5);
        assertEquals(-123.761315, points.get(0).getLongitude(), 1e-4);
        assertEquals(1577836799000L, points.get(0).getDateTime().getTime());
        assertEquals(18.52, points.get(0).getSpeed(), 1e-4);
        assertEquals(90, points.get(0).getAngle(), 1e-4);
        assertEquals(45.2058, points.get(1).getLatitude(), 1e-4);
    }

    @Test
    public void sentenceWithNoCrlfAfterItStoresNothingAndStillPlays() throws Exception {
        // The sentence has no CRLF after it, so nothing is stored; the player must still keep
        // running and show no toast.
        CloudVideoPlayActivity player = play("f.mp4", "h265h265\r\n$GNRMC,033502.080,V,4512.3456,N,01023.4567,E,0.11,208.08,090420,0.60,W,S,V*02");
        assertFalse(player.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, new DBContactHelper(context()).getAllGPSInfo().size());
    }

    @Test
    public void videoListGroupsFilesByDayAndMarksTheDownloadedOnes() throws Exception {
        File folder = cloudVideos();
        // Both files are created only in the server's folder. The "14-5-7" time in a name is
        // expected to show as "14:05:07".
        File later = new File(folder, "2020-04-09_14-5-7_R.mp4");
        File nextDay = new File(folder, "2020-04-10_08-00-00_F.mp4");
        try {
            later.createNewFile();
            nextDay.createNewFile();
            // Only the sample is copied into local storage, so it is the only row whose download
            // mark is hidden.
            copySample(SAMPLE);
            logIn("sections@example.com");
            CloudVideoListActivity list = Robolectric.buildActivity(CloudVideoListActivity.class).setup().get();
            ListView listView = list.findViewById(R.id.cloudVideoList);
            waitFor(() -> listView.getAdapter().getCount() == 5);

            String[] titles = {"2020-04-09", "03:35:02", "14:05:07", "2020-04-10", "08:00:00"};
            // A value of -1 marks a section header row, which is read through tvSectionTitle and
            // has no download mark. Two day headers plus three files make the five rows waited for
            // above.
            int[] marks = {-1, View.INVISIBLE, View.VISIBLE, -1, View.VISIBLE};
            for (int i = 0; i < titles.length; i++) {
                View row = listView.getAdapter().getView(i, null, listView);
                TextView title = row.findViewById(marks[i] == -1 ? R.id.tvSectionTitle : R.id.tvItemTitle);
                assertEquals(titles[i], title.getText().toString());
                if (marks[i] != -1) {
                    assertEquals(titles[i], marks[i], row.findViewById(R.id.imageViewFileDownload).getVisibility());
                }
            }
        } finally {
            // The server folder lives for the whole run, so the extra files are removed even when
            // an assertion fails.
            later.delete();
            nextDay.delete();
        }
    }
}
