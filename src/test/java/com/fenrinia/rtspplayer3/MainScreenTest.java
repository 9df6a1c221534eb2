/*
 * Runs MainActivity under Robolectric and checks what each of its controls does. Every test gets a
 * new screen from openMainScreen, with location and storage permissions granted and GPS switched
 * on. Wi-Fi is faked through the shadow WifiManager: scan loads the scan results and presses the
 * scan button, and joined sets the connection info and sends the network-state broadcast. Both
 * helpers then idle the main looper, so the app's receivers have run before the test reads any
 * views, toasts, dialogs or started activities. The last test builds WifiScanActivity on its own
 * and needs no main-screen state.
 */
package com.fenrinia.rtspplayer3;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static com.fenrinia.rtspplayer3.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: ads, Wi-Fi scan and connection, the camera button, back and the GPS map. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set again before each test, so no screen, shadow or scan result carries over from one test
     * to the next.
     */
    private MainActivity main;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;

    @Before
    public void openMainScreen() {
        // The permissions are granted before the activity is built, so its setup already finds
        // them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifiManager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        // GPS starts enabled here, so scans go ahead; scanAsksForLocationWhenItIsOff switches it
        // off to reach the location prompt.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static ScanResult network(String ssid) {
        // Only the SSID differs between networks; every result has the same BSSID, open "[ESS]"
        // capabilities, -50 dBm and 2412 MHz.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -50, 2412);
    }

    /** The device reports this network as joined (or nothing joined for null) and says so in a broadcast. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A joined SSID is wrapped in double quotes, the way WifiInfo reports it; with nothing
        // joined the placeholder "<unknown ssid>" is used instead.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : "\"" + ssid + "\"");
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        // The broadcast's NetworkInfo is given the same connected or disconnected state as the
        // supplicant, so receivers that check either source see the same answer.
        NetworkInfo state = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
        // Running the looper delivers the broadcast before the caller goes on to assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView scan(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            results[i] = network(ssids[i]);
        }
        // Each scan replaces the previous results; four names give four results, in the given
        // order.
        wifi.setScanResults(Arrays.asList(results));
        main.findViewById(R.id.scanButton).performClick(); // the scan answers with its results broadcast
        shadowOf(Looper.getMainLooper()).idle();
        // The returned list has already been filled by the results broadcast, because the looper
        // was idled above.
        return main.findViewById(R.id.listView);
    }

    @Test
    public void mainScreenShowsAdPagesVersionAndButtons() {
        // The ad pager has two pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("App Version : 1.0", ((TextView) main.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals(main.getString(R.string.video_start), ((TextView) main.findViewById(R.id.videoButton)).getText().toString());
        // The camera button starts out disabled, while the cloud button is enabled.
        assertFalse(main.findViewById(R.id.videoButton).isEnabled());
        assertTrue(main.findViewById(R.id.cloudButton).isEnabled());
    }

    @Test
    public void scanListsOnlyCameraNetworks() {
        // Of the four names, "office" and the empty SSID are left out, so two rows remain, and
        // they keep their scan order.
        ListView list = scan("hexhive_01", "office", "", "hexhive_02");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hexhive_01", ((ScanResult) list.getAdapter().getItem(0)).SSID);
        assertEquals("hexhive_02", ((ScanResult) list.getAdapter().getItem(1)).SSID);
        // The scan button is enabled again once the results have arrived.
        assertTrue(main.findViewById(R.id.scanButton).isEnabled());
    }

    @Test
    public void scanAsksForLocationWhenItIsOff() {
        // This overrides the GPS setting from openMainScreen for this test only.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ListView list = scan("hexhive_01");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.location_disable), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the location prompt is showing, nothing is listed.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tappingAListedNetworkConnectsAndMarksIt() {
        ListView list = scan("hexhive_01");
        View row = list.getChildAt(0);
        // The connected mark is hidden until the device reports that network as joined.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.wifiConnected).getVisibility());

        row.performClick();
        // The first value of getLastEnabledNetwork is the network id, which is used to look up the
        // configuration the click added.
        int networkId = wifi.getLastEnabledNetwork().first;
        // The configuration's SSID is stored in double quotes, as WifiConfiguration expects.
        assertEquals("\"hexhive_01\"", wifi.getWifiConfiguration(networkId).SSID);

        joined("hexhive_01");
        // The row is fetched again after the broadcast, because the list may have rebuilt its row
        // views.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.wifiConnected).getVisibility());
    }

    @Test
    public void cameraButtonRefusesUnlessJoinedToACameraNetworkThenOpensTheLiveView() {
        View camera = main.findViewById(R.id.videoButton);
        // Four cases in turn: Wi-Fi off, nothing joined, a non-camera network, then a camera
        // network. Each click's toast replaces the one before it.
        wifiManager.setWifiEnabled(false);
        camera.performClick();
        assertLatestToast(R.string.wifi_disable);

        wifiManager.setWifiEnabled(true);
        joined(null);
        camera.performClick();
        assertLatestToast(R.string.disconnect_wifi);

        joined("office");
        camera.performClick();
        assertLatestToast(R.string.connect_hexcam);
        // None of the refusals starts an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        joined("hexhive_01");
        camera.performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        // The live view is started with an rtsp URI.
        assertEquals("rtsp", live.getData().getScheme());
    }

    private void assertLatestToast(int textId) {
        assertEquals(main.getString(textId), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertLatestToast(R.string.back_press_exit);

        // Moving the looper clock on 2.1 s leaves the two-second window, so the next press only
        // toasts again and does not exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // This press comes within two seconds of the previous one, so the screen finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adSwipeTimerEndsWithTheScreen() throws Exception {
        // New threads are found by comparing snapshots taken before and after the build. Only
        // names starting with "Timer-" are kept, which is the default name java.util.Timer gives
        // its thread; exactly one must appear.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        screen.destroy();
        Thread timer = timers.iterator().next();
        // After destroy, the timer thread has to end within one second.
        timer.join(1000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void gpsButtonRefusesWithoutPoints() {
        // With no GPS rows stored, the button shows a toast and opens no dialog.
        main.findViewById(R.id.gpsToolbarButton).performClick();
        assertLatestToast(R.string.gps_data_empty);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gpsMapMarksTheStoredPointAtItsCentre() {
        // One stored point; its marker is expected at the centre of the map.
        new DBContactHelper(context()).addGPSInfo(new GPSInfo(new Date(), "", 45.2058f, 10.3909f, 0, 0));
        main.findViewById(R.id.gpsToolbarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View map = ShadowDialog.getLatestDialog().findViewById(R.id.gpsMapView);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The map view is laid out by hand at 200x200, so its centre is the pixel (100, 100).
        map.layout(0, 0, 200, 200);
        map.draw(new Canvas(picture));
        assertEquals(Color.MAGENTA, picture.getPixel(100, 100));
        // The corner pixel must differ, so a map filled entirely with magenta does not pass.
        assertNotEquals(Color.MAGENTA, picture.getPixel(10, 10));
    }

    @Test
    public void wifiScanScreenListsEveryNamedNetworkButKumohAndStaysUsableWhenAScanIsRefused() {
        WifiScanActivity scanScreen = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        // On this screen the scan button has the id videoButton.
        View scanButton = scanScreen.findViewById(R.id.videoButton);
        wifi.setStartScanSucceeds(false);
        // The scan is refused and no results broadcast follows, yet the button must be enabled
        // again and the progress holder hidden.
        scanButton.performClick(); // refused, and with no results no broadcast follows
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanButton.isEnabled());
        assertEquals(View.GONE, scanScreen.findViewById(R.id.progressBarHolder).getVisibility());

        wifi.setStartScanSucceeds(true);
        // The "kumoh_lab" name and the empty SSID are dropped, which leaves "hexhive_01" and then
        // "home".
        wifi.setScanResults(Arrays.asList(network("hexhive_01"), network("kumoh_lab"), network("home"), network("")));
        scanButton.performClick(); // the scan answers with its results broadcast
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = scanScreen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("home", ((ScanResult) list.getAdapter().getItem(1)).SSID);
        assertTrue(scanButton.isEnabled());
    }
}
