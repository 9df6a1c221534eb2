/*
 * Scans for Wi-Fi access points whose SSID contains a fixed marker substring, lists them through
 * CustomAdapter, and enables the camera button once the device has joined such a network; a click
 * then starts MD360PlayerActivity on a fixed RTSP URI with the network held in tNetwork. The
 * wifiConnectState receiver reacts to Wi-Fi state and network-state broadcasts and sets the button
 * states. Cloud and GPS are enabled only on a connection that is not a camera network, and cloud
 * leads to login or to the cloud video list depending on a stored token. A scan registers
 * wifiReceiver, guarded by receiverFlag, and posts a 10-second scanTimer; whichever of results or
 * timeout comes first restores the UI. A Timer advances the banner ViewPager every 3 seconds, and
 * GPSMapDialogFragment draws the GPS rows read from DBContactHelper on a map.
 */
package com.fenrinia.rtspplayer3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    private final static String TAG = "HexCam";
    /**
     * Taken from the application context and used for scanning, reading scan results, connection
     * info and the Wi-Fi state by every scan and connection path below.
     */
    private WifiManager wm;
    /**
     * Cleared in onPause and before each scan; searchWifi fills it with matching scan results, and
     * the connection receiver passes it the joined SSID so the list can show it.
     */
    private CustomAdapter m_Adapter;
    private ConnectivityManager mConnManager;
    /**
     * Set only when the active network is not Wi-Fi; it is used to request a cellular network and
     * bind the process to it.
     */
    private ConnectivityManager mConnManagerLTE;

    private ListView m_ListView;
    private TextView m_WifiName;
    private TextView m_AppVersion;
    private ImageView m_ScanButton;
    private Button m_CamButton;
    private Button m_CloudButton;
    private ImageButton m_GPSButton;

    private static final String SERVER_URL = "http://rest-api.example";

    /**
     * Two overlay holders shown together by showBusy and hidden by cancelBusy; their touch
     * listeners consume every touch, so views underneath can't be pressed while they are visible.
     */
    FrameLayout progressBarHolder;
    FrameLayout progressBarHolder2;
    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;

    /**
     * The activity itself, set in onCreate; receivers are registered and unregistered through it,
     * and the GPS dialog reads db through this instance.
     */
    private Activity context;
    private BackPressCloseHandler backPressCloseHandler;

    private String message;
    private String version;
    /**
     * SSID of the last connection that reached COMPLETED, with quotes removed. It is null until
     * the first such broadcast, and it is only ever assigned, never set back to null, so it keeps
     * the last joined SSID after a disconnect.
     */
    private String wifiName;

    private final int REQUEST_LOCATION = 100;
    /**
     * The first onResume follows onCreate directly; this flag makes that call skip the scan, so
     * only later resumes rescan.
     */
    private boolean firstRun = true;
    /**
     * Makes the "connecting" overlay appear only for the first camera-network broadcast after
     * launch; later camera broadcasts leave the overlay alone.
     */
    private boolean appFirst = true;
    /**
     * True only while wifiReceiver is registered, so it is never registered twice and never
     * unregistered when it is absent.
     */
    private boolean receiverFlag = false;

    private ArrayList<ImageModel> imageModelArrayList;
    /**
     * One ImageModel and one banner page per entry, in this order; with two entries NUM_PAGES
     * becomes 2.
     */
    private int[] adImageList = {R.drawable.banner, R.drawable.banner};

    private List<ScanResult> w_list;

    /**
     * Start time of the previous video launch; until the first launch it holds the activity's
     * construction time.
     */
    private long camTime = System.currentTimeMillis();

    /**
     * Created as the last step of onCreate; the GPS button and the dialog's onMapReady both query
     * it.
     */
    private DBContactHelper db;

    // Ad banner pager state
    private static int currentPage = 0;
    /**
     * These fields are static, so they are shared by every instance of this activity and survive
     * it; adInit sets NUM_PAGES again each time it runs.
     */
    private static int NUM_PAGES = 0;
    private static ViewPager mPager;

    /**
     * Set by the GPS button and again by the dialog's onAttach, so the dialog's close button
     * always dismisses the instance that is attached now.
     */
    private GPSMapDialogFragment gpsMapDialog;
    /**
     * Created in adInit and cancelled in onDestroy; its task runs on the timer thread and posts to
     * the UI thread.
     */
    private Timer swipeTimer;
    /**
     * The activity's own map; its lifecycle runs onCreate and onResume together in onCreate and
     * onDestroy in onDestroy, and its ready callback only logs.
     */
    private MapView mapView;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds a dialog that cannot be cancelled and holds a MapView. When the map is ready it reads
     * every stored GPS row, puts a magenta marker titled with the row's time at each point, joins
     * the points with a red polyline in list order and centres on the first row at zoom 15.
     */
    public static class GPSMapDialogFragment extends DialogFragment implements OnMapReadyCallback {
        private float latitude = 0;
        private float longitude = 0;
        private MainActivity mActivity;
        private ArrayList<LatLng> arrayPoints;
        private PolylineOptions polylineOptions;

        @Override
        public void onAttach(final Activity activity) {
            // mActivity is set only when attached to MainActivity; onCreateDialog and onMapReady
            // dereference it, so this dialog must be shown from MainActivity. A retained dialog
            // attaches again to the new activity, which then holds it for the close button.
            if(activity instanceof MainActivity) {
                mActivity = (MainActivity)activity;
                mActivity.gpsMapDialog = this;
            }
            super.onAttach(activity);
        }

        /**
         * Returns a separate new fragment with the title under the "title" argument key; it does
         * not change this instance, and onCreateDialog does not read the argument.
         */
        public GPSMapDialogFragment newInstance(String title) {
            GPSMapDialogFragment frag = new GPSMapDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
            // itself.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.gps_map_modal, null);

            ImageView close = (ImageView) view.findViewById(R.id.gpsMapClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null when the dialog was shown without passing through onAttach on
                    // MainActivity.
                    if(mActivity.gpsMapDialog != null){
                        mActivity.gpsMapDialog.dismiss();
                    }

                }
            });

            // A new list is made for each dialog before getMapAsync, so onMapReady appends only
            // this dialog's points.
            arrayPoints = new ArrayList<LatLng>();

            // A local MapView separate from the activity's field. The host must forward lifecycle
            // calls to a MapView, so onCreate and onResume run here at once so that it draws while
            // the dialog is open.
            MapView mapView = (MapView) view.findViewById(R.id.gpsMapView);
            // The Maps SDK has to be initialised before onMapReady uses BitmapDescriptorFactory
            // for the marker icons.
            MapsInitializer.initialize(this.mActivity.getBaseContext());
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            mapView.getMapAsync(this);


            // setCancelable(false) blocks both back and outside-touch cancel; the key listener
            // then handles BACK by dismissing the dialog itself and returning true to consume it,
            // so back still closes the map and outside touches do not.
            Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).setCancelable(false).setView(view).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            }).create();

            return dialog;
        }

        /**
         * Example: rows A then B give two markers, one polyline segment from A to B, and a camera
         * on A. An empty list leaves the centre at (0, 0) with no markers and an empty polyline.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            List<GPSInfo> gpsInfoList = mActivity.db.getAllGPSInfo();
            LatLng center = new LatLng(0, 0);
            if (gpsInfoList.size() > 0) {
                center = new LatLng(gpsInfoList.get(0).getLatitude(), gpsInfoList.get(0).getLongitude());
            }

            for(int i=0; i<gpsInfoList.size(); i++) {
                LatLng latLng = new LatLng(gpsInfoList.get(i).getLatitude(), gpsInfoList.get(i).getLongitude());
                MarkerOptions marker = new MarkerOptions();
                marker.position(latLng);
                // A new SimpleDateFormat is built for each marker with the default locale and time
                // zone; Format.format accepts only a Date or a Number, so getDateTime must return
                // one of these.
                marker.title(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gpsInfoList.get(i).getDateTime()));
                marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                googleMap.addMarker(marker);
                arrayPoints.add(latLng);
            }

            polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.RED);
            polylineOptions.width(5);
            polylineOptions.addAll(arrayPoints);

            googleMap.addPolyline(polylineOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
            googleMap.getUiSettings().setZoomControlsEnabled(true);

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                }
            });
        }
    }

    /**
     * Each byte becomes two lowercase hex digits and a space; b & 0xff maps negative bytes to
     * 0–255, so (byte)0xFF prints as "ff" and not as a sign-extended value. Example: {0x0A,
     * (byte)0xFF} gives "0a ff ". An empty array gives "", and a null array throws
     * NullPointerException in the for-each.
     */
    String byteArrayToHex(byte[] source) {

        StringBuilder result = new StringBuilder();

        for (byte b : source) {
            result.append(String.format("%02x ", b & 0xff));
        }

        return result.toString();
    }

    /**
     * Only the REQUEST_LOCATION code is examined, and the first grant result is read only when the
     * array is not empty, which it can be if the request was interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch( requestCode )
        {
            case REQUEST_LOCATION:
                if( grantResults.length > 0)
                {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    /**
     * Later resumes, for example after returning from location settings or from the player, rescan
     * directly without going through checkGPS.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstRun == false) {
            ScanWifiList();
        }

        firstRun = false;
    }

    /**
     * Stops the adapter's receiver and empties the list while the activity is hidden; the scan run
     * by the next onResume refills it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (m_Adapter != null) {
            m_Adapter.StopReceiver();
            m_Adapter.clear();
            m_Adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Views are looked up before their listeners are set, and wifiConnectState is registered only
     * after every button exists, because its callbacks touch them. db is created last, which still
     * comes before any click can reach the GPS button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        backPressCloseHandler = new BackPressCloseHandler(this);

        wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        context = this;

        // If the lookup throws, version stays null and the title and version label show the text
        // "null" from string concatenation.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) { }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Device Search (ver " + version + ")");
        mToolbar.setTitleTextColor(Color.WHITE);


        // Runtime permission checks exist from API 23. shouldShowRequestPermissionRationale is
        // true only after an earlier denial, so the first permission in this chain that was denied
        // before is requested alone with code 1.
        if (Build.VERSION.SDK_INT >= 23) {
            // Permission Check
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED  ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {   // Location

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {    // Internet

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 1);
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {    // Write

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {    // Read

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    // Example: on a fresh install no permission was denied before, so no rationale
                    // check is true and all four are requested together with code 2. INTERNET is a
                    // normal permission granted at install, so its check alone never triggers a
                    // request.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            }
        }

        m_Adapter = new CustomAdapter(wm, this);

        m_ListView = (ListView) findViewById(R.id.listView);
        m_ListView.setAdapter(m_Adapter);

        m_WifiName = (TextView) findViewById(R.id.textView4);
        m_AppVersion = (TextView) findViewById(R.id.textViewVersion);
        m_ScanButton = (ImageView) findViewById(R.id.scanButton);
        m_CamButton = (Button) findViewById(R.id.videoButton);
        m_CloudButton = (Button) findViewById(R.id.cloudButton);
        m_GPSButton = (ImageButton) findViewById(R.id.gpsToolbarButton);


        // The camera button starts disabled; scan completion, the scan timeout or the connection
        // receiver enable it once wifiName contains the marker.
        m_CamButton.setEnabled(false);
        m_CloudButton.setEnabled(true);
        m_GPSButton.setEnabled(true);

        // Context.getDrawable(int) exists only from API 21, so older devices keep the layout's
        // backgrounds for these two buttons.
        if (Build.VERSION.SDK_INT >= 21) {
            m_ScanButton.setBackground(getDrawable(R.drawable.button_search));
            m_CamButton.setBackground(getDrawable(R.drawable.button_wifi));
        }

        String connectWifiTitle = getResources().getString(R.string.connect_wifi_title);
        String connectWifiNot = getResources().getString(R.string.connect_wifi_not_connect);

        m_AppVersion.setText("App Version : " + version);

        progressBarHolder = (FrameLayout)findViewById(R.id.progressBarHolder);
        progressBarHolder2 = (FrameLayout)findViewById(R.id.progressBarHolder2);
        // Returning true consumes every touch, so the overlay blocks the controls beneath it while
        // it is shown.
        progressBarHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressBarHolder2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_CamButton.setOnClickListener(connectClickListener);

        m_CloudButton.setOnClickListener(cloudClickListener);
        m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_wifi));

        // On API 23 and above, scan results need location turned on, so checkGPS may show a dialog
        // and block the scan; the user must press scan again after enabling it.
        m_ScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGPS()) {
                    ScanWifiList();
                }
            }
        });

        // The map opens only when at least one GPS row exists. setRetainInstance keeps the
        // fragment across a configuration change, and onAttach then links it to the new activity.
        m_GPSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.getAllGPSInfo().size() > 0) {
                    gpsMapDialog = new GPSMapDialogFragment();
                    gpsMapDialog.show(getFragmentManager(), "dialog");
                    gpsMapDialog.setRetainInstance(true);
                }
                else {
                    Toast.makeText(MainActivity.this, R.string.gps_data_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered once here and unregistered in onDestroy. Both actions are sticky broadcasts,
        // so the receiver runs soon after registration and sets the initial button states.
        IntentFilter wifiConnectStateFilter = new IntentFilter();
        wifiConnectStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiConnectStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiConnectState, wifiConnectStateFilter);

        // Has to run before adInit, which reads imageModelArrayList for the adapter and for
        // NUM_PAGES.
        imageModelArrayList = adPopulateList();

        adInit();

        mapView = (MapView) findViewById(R.id.mapView);

        MapsInitializer.initialize(this.context);

        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.d(TAG, "MainActivity : onMapReady");

                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        Log.d(TAG, "MainActivity : onMapLoaded");
                    }
                });
            }
        });

        db = new DBContactHelper(this);
    }

    /**
     * Opened by the cloud button when no token is stored.
     */
    private void moveLoginView() {
        Intent loginActivityIntent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(loginActivityIntent);
    }

    private void moveCloudVideoList() {
        Intent cloudActivityIntent = new Intent(this, CloudVideoListActivity.class);
        startActivity(cloudActivityIntent);
    }

    // CLOUD BUTTON EVENT
    private View.OnClickListener cloudClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing key yields "", which routes to login; any non-empty token opens the cloud
            // list without further checks.
            SharedPreferences pref = getSharedPreferences("hexhive", Context.MODE_PRIVATE);

            String token = pref.getString("token", "");

            if (token.compareTo("") == 0) {
                moveLoginView();
            } else {
                moveCloudVideoList();
            }
        }
    };

    /**
     * Builds one ImageModel for each drawable id in adImageList, keeping the order; two ids give
     * two pages.
     */
    private ArrayList<ImageModel> adPopulateList(){

        ArrayList<ImageModel> list = new ArrayList<>();

        for(int i = 0; i < adImageList.length; i++){
            ImageModel imageModel = new ImageModel();
            imageModel.setImage_drawable(adImageList[i]);
            list.add(imageModel);
        }

        return list;
    }

    /**
     * Wires the banner pager and its indicator, and starts auto-advance. The indicator radius is 5
     * dp converted to pixels, so a density of 2.0 gives 10 px.
     */
    private void adInit() {
        Log.d(TAG, "AD Init");

        final Handler handler = new Handler();
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new AdImageAdapter(MainActivity.this,imageModelArrayList));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;

        indicator.setRadius(5 * density);

        NUM_PAGES = imageModelArrayList.size();

        final Runnable Update = new Runnable() {
            @Override
            public void run() {

                // Wraps the index before use: with NUM_PAGES 2, a value of 2 becomes 0, so the
                // pager is never given index 2.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // The post-increment passes the current index and stores the next one for the
                // following tick.
                mPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();

        // TimerTask runs on the timer's own thread after a 3-second delay and then every 3
        // seconds; it posts Update to a Handler created on the UI thread because the ViewPager may
        // only be changed there.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        //Setting on Page Change Listener for the ViewPager

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int mScrollState;
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // A manual swipe moves the auto-advance position to the page the user chose.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                handleScrollState(state);
                // Stored after handleScrollState runs, so isScrollStateSettling sees the previous
                // state: idle reached after settling does nothing, and idle reached straight from
                // dragging can jump.
                mScrollState = state;
            }

            private void handleScrollState(final int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setNextItemIfNeeded();
                }
            }

            private void setNextItemIfNeeded() {
                if (!isScrollStateSettling()) {
                    handleSetNextItem();
                }
            }

            private boolean isScrollStateSettling() {
                return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // When the scroll stops on the first page without settling, this jumps to the last
            // page; on the last page it jumps to the first. Both jumps skip animation. With two
            // pages, 0 and 1 swap.
            private void handleSetNextItem() {
                final int lastPosition = mPager.getAdapter().getCount() - 1;
                if (currentPage == 0) {
                    mPager.setCurrentItem(lastPosition, false);
                } else if (currentPage == lastPosition) {
                    mPager.setCurrentItem(0, false);
                }
            }
        });
    }

    Handler videoTimer = new Handler();

    /**
     * Holds the pending scanTimer; searchWifi and onDestroy remove it.
     */
    final Handler hTimer = new Handler();
    // Restores the UI when the wifi scan times out
    Runnable scanTimer = new Runnable() {
        @Override
        public void run() {
            cancelBusy();

            // Posted rather than called directly, so the list refresh runs after this runnable has
            // finished.
            mHandler.post(new Runnable() {
                public void run() {
                    if( m_Adapter != null ) {
                        m_Adapter.notifyDataSetChanged();
                    }
                }
            });

            // The camera button is enabled only when wifiName contains the marker, and then cloud
            // is disabled, so the two are never enabled together.
            m_ScanButton.setEnabled(true);
            if (wifiName == null) {
                m_CamButton.setEnabled(false);
            }
            else if (wifiName.contains("hexhive")) {
                m_CamButton.setEnabled(true);
                m_CloudButton.setEnabled(false);
            }
            else {
                m_CamButton.setEnabled(false);
            }

            // The receiver is removed with the flag, so the next ScanWifiList call registers
            // wifiReceiver once again.
            if (receiverFlag) {
                context.unregisterReceiver(wifiReceiver);
            }
            receiverFlag = false;
        }
    };

    /**
     * Empties the list, turns Wi-Fi on and starts a scan, registers wifiReceiver if it is not
     * already registered, then disables the scan and camera buttons, shows the overlay and posts
     * the 10-second timeout.
     */
    private void ScanWifiList() {
        try {
            if (m_Adapter != null) {
                m_Adapter.clear();
                m_Adapter.notifyDataSetInvalidated();
            }

            boolean bResult;
            wm.setWifiEnabled(true);
            bResult = wm.startScan();

            if (receiverFlag == false) {
                IntentFilter wifiScanFilter = new IntentFilter();
                wifiScanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                context.registerReceiver(wifiReceiver, wifiScanFilter);
                receiverFlag = true;
            }

            if (receiverFlag == true) {
                m_ScanButton.setEnabled(false);
                m_CamButton.setEnabled(false);
                showBusy();
                // A second call during a running scan posts scanTimer again; removeCallbacks in
                // searchWifi drops every pending copy, and a timeout that still runs finds
                // receiverFlag false and skips the unregister.
                hTimer.postDelayed(scanTimer, 10000);
            }

        } catch (Exception e) {
            // Any exception is only logged; the UI keeps whatever state it had reached when the
            // exception was thrown.
            Log.d("Exception Error", e.toString());
        }
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cleared first so that results from an earlier delivery do not stay next
            // to new ones.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                if (m_Adapter != null) {
                    m_Adapter.clear();
                    m_Adapter.notifyDataSetInvalidated();
                }

                searchWifi();
            }
        }

        // Adds only scan results with a non-empty SSID that contains the marker. The per-entry try
        // lets one bad entry, such as a null SSID, be skipped while the others are still added.
        public void searchWifi() {
            for (ScanResult r : wm.getScanResults()) {
                try {
                    if (r.SSID.length() > 0) {
                        if( r.SSID.indexOf("hexhive") != -1 ) {
                                m_Adapter.add(r);
                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception Error", e.toString());
                }
            }

            cancelBusy();


            if( m_Adapter != null ) {
                m_Adapter.notifyDataSetChanged();
            }

                m_ScanButton.setEnabled(true);
                if (wifiName == null) {
                    m_CamButton.setEnabled(false);
                }
                else if (wifiName.contains("hexhive")) {
                    m_CamButton.setEnabled(true);
                    m_CloudButton.setEnabled(false);
                }
                else {
                    m_CamButton.setEnabled(false);
                }
            // Results arrived before the timeout, so this unregisters the receiver, cancels the
            // pending scanTimer and clears the flag. Example: results at 4 s end the scan here,
            // and if no results come, scanTimer does the same cleanup at 10 s.
            context.unregisterReceiver(wifiReceiver);
            hTimer.removeCallbacks(scanTimer);
            receiverFlag = false;
        }
    };

    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: Wi-Fi enabled, supplicant COMPLETED, then wifiName containing
            // the marker. Each failure shows its own toast and starts nothing.
            if( wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                if( wm.getConnectionInfo().getSupplicantState()== SupplicantState.COMPLETED  ) {
                    if(wifiName == null ) {
                        Toast.makeText(MainActivity.this, R.string.connect_hexcam, Toast.LENGTH_SHORT).show();
                    }
                    else if( wifiName.contains("hexhive") )    {
                        long curTime = System.currentTimeMillis();

                        // Logs the milliseconds since the previous launch; the first click
                        // measures from when the activity was constructed.
                        Log.d(TAG, "Time : " + String.valueOf(curTime - camTime ));

                        MainActivity.this.showBusy();

                        // tNetwork may still be null, for example below API 23, where it is never
                        // assigned. The overlay shown just before is not hidden here.
                        MD360PlayerActivity.startVideo(MainActivity.this, Uri.parse("rtsp://192.168.10.1:8554/ch0"), tNetwork);
                        camTime = curTime;
                    }
                    else {
                        Toast.makeText(MainActivity.this, R.string.connect_hexcam, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(MainActivity.this, R.string.disconnect_wifi, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(MainActivity.this, R.string.wifi_disable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts the 9-second delayed camera-button update after a camera network connects.
     */
    final Handler camButtonTimer = new Handler();
    private BroadcastReceiver wifiConnectState = new BroadcastReceiver() {
        Handler connectCheckHandler = new Handler();
        @Override
        public void onReceive(Context context, final Intent intent) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            if(netInfo == null) {
                connectCheckHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectionCheckDelay();
                    }
                }, 2000);
            }
            else {
                boolean isWifiAvail = (netInfo != null && netInfo.isConnected()) ? true : false;

                if (isWifiAvail) {
                    m_CloudButton.setEnabled(true);
                    m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_wifi));
                    m_GPSButton.setEnabled(true);
                    m_GPSButton.setColorFilter(Color.RED);
                } else {
                    m_CloudButton.setEnabled(false);
                    m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                    m_GPSButton.setEnabled(false);
                    m_GPSButton.setColorFilter(Color.GRAY);
                }
            }

            // On a non-Wi-Fi active network, such as mobile data, this requests a cellular
            // network. On API 23 and above the first onAvailable binds the process to it, stores
            // it in tNetwork and unregisters the callback, so each broadcast makes a new request.
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mConnManagerLTE = (ConnectivityManager) MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkRequest.Builder bReq = new NetworkRequest.Builder();
                    bReq.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

                    mConnManagerLTE.requestNetwork(bReq.build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);

                            if (Build.VERSION.SDK_INT >= 23) {
                                mConnManagerLTE.bindProcessToNetwork(network);
                                tNetwork = network;
                                mConnManagerLTE.unregisterNetworkCallback(this);
                            }
                        }
                    });
                }
            }

            WifiInfo wi = wm.getConnectionInfo();

            // States other than ENABLED and DISABLED, such as enabling or disabling, change
            // neither the label nor tNetwork.
            if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                Resources r = context.getResources();
                String connectWifiTitle = r.getString(R.string.connect_wifi_title);
                String connectWifiNot = r.getString(R.string.connect_wifi_not_connect);

                if (wi.getSupplicantState() == SupplicantState.COMPLETED) {
                    // getSSID wraps UTF-8 names in double quotes; removing them turns "\"cam01\""
                    // into cam01, so contains() and the label work on the bare name.
                    wifiName = wi.getSSID().replace("\"", "");

                    if (m_Adapter != null) {
                        m_Adapter.setConnectWifiName(wifiName);
                        m_Adapter.notifyDataSetChanged();
                    }

                    // bindProcessToNetwork sends the process's new sockets over the Wi-Fi network
                    // and not over the system default, and tNetwork is given to the player.
                    if (Build.VERSION.SDK_INT >= 21) {
                        mConnManager = (ConnectivityManager) MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                        mConnManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);

                                if (Build.VERSION.SDK_INT >= 23) {
                                    mConnManager.bindProcessToNetwork(network);
                                    tNetwork = network;
                                    mConnManager.unregisterNetworkCallback(this);
                                }
                            }
                        });
                    }

                    // On a camera network the button is enabled only after 9 seconds. The runnable
                    // reads wifiName again when it fires, so a later broadcast that changed the
                    // SSID decides the result; each broadcast posts its own runnable.
                    if (wifiName.contains("hexhive")) {
                        camButtonTimer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (wifiName.contains("hexhive")) {
                                    cancelBusy();
                                    m_ScanButton.setEnabled(true);
                                    m_CamButton.setEnabled(true);
                                    m_CamButton.setText(R.string.video_start);
                                    m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_wifi));
                                } else {
                                    m_ScanButton.setEnabled(true);
                                    m_CamButton.setEnabled(false);
                                    m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                                }

                                // connectWifiTitle is the effectively final local from this
                                // onReceive call, captured by the runnable.
                                m_WifiName.setText(connectWifiTitle + " " + wifiName);
                            }
                        }, 9000);

                        if (appFirst == true) {
                            showBusy();

                            Log.d(TAG, "show busy 02");

                            m_ScanButton.setEnabled(false);
                            m_CamButton.setEnabled(false);
                            m_CamButton.setText(R.string.hexcam_connecting);
                            m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                            appFirst = false;
                        }

                        // While on a camera network, cloud and GPS are disabled, because they
                        // depend on a connection that is not a camera network.
                        m_CloudButton.setEnabled(false);
                        m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                        m_GPSButton.setEnabled(false);
                        m_GPSButton.setColorFilter(Color.GRAY);
                    } else {
                        // A non-camera network clears the overlay and tNetwork and disables the
                        // camera button.
                        cancelBusy();
                        tNetwork = null;
                        m_ScanButton.setEnabled(true);
                        m_CamButton.setEnabled(false);
                        m_CamButton.setText(R.string.video_start);
                        m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                    }
                } else {
                    if (m_Adapter != null) {
                        m_Adapter.setConnectWifiName("");
                        m_Adapter.notifyDataSetChanged();
                    }

                    // These are idle supplicant states, so scanning is allowed. The else branch
                    // covers states where a connection is in progress, which disable scanning and
                    // show the "connecting" label.
                    if (wi.getSupplicantState() == SupplicantState.DISCONNECTED ||
                            wi.getSupplicantState() == SupplicantState.DORMANT ||
                            wi.getSupplicantState() == SupplicantState.INACTIVE ||
                            wi.getSupplicantState() == SupplicantState.INTERFACE_DISABLED ||
                            wi.getSupplicantState() == SupplicantState.INVALID ||
                            wi.getSupplicantState() == SupplicantState.UNINITIALIZED) {
                        tNetwork = null;
                        m_ScanButton.setEnabled(true);
                        m_CamButton.setEnabled(false);
                        m_CamButton.setText(R.string.video_start);
                        m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                    } else {
                        tNetwork = null;
                        m_ScanButton.setEnabled(false);
                        m_CamButton.setEnabled(false);
                        m_CamButton.setText(R.string.hexcam_connecting);
                        m_CamButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                    }
                }

                // Set after either branch; for a camera network, the 9-second runnable later
                // replaces it with the title and SSID.
                m_WifiName.setText(R.string.connect_wifi_description);
            } else if (wm.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                if (m_Adapter != null) {
                    m_Adapter.setConnectWifiName("");
                    m_Adapter.notifyDataSetChanged();
                }
                tNetwork = null;
                m_WifiName.setText(R.string.wifi_disable);
            }

            // The camera and cloud buttons are never left enabled together; when both are on,
            // cloud and GPS are turned off.
            if (m_CamButton.isEnabled() && m_CloudButton.isEnabled()) {
                m_CloudButton.setEnabled(false);
                m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                m_GPSButton.setEnabled(false);
                m_GPSButton.setColorFilter(Color.GRAY);
            }
        }

        // Runs 2 seconds after a broadcast that found no active network. A connected non-Wi-Fi
        // network enables cloud and GPS; Wi-Fi at COMPLETED enables them unless the SSID has the
        // marker; Wi-Fi in any other state leaves them as they are; no connection disables them.
        // Also updates wifiName when Wi-Fi is COMPLETED.
        public void connectionCheckDelay() {
            final ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            boolean isWifiAvail = (netInfo != null && netInfo.isConnected()) ? true : false;

            if (isWifiAvail) {
                if (netInfo == null) {
                    m_CloudButton.setEnabled(false);
                    m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                    m_GPSButton.setEnabled(false);
                    m_GPSButton.setColorFilter(Color.GRAY);
                }
                else if(netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    m_CloudButton.setEnabled(true);
                    m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_wifi));
                    m_GPSButton.setEnabled(true);
                    m_GPSButton.setColorFilter(Color.RED);
                }
                else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wi = wm.getConnectionInfo();

                    if (wi.getSupplicantState() == SupplicantState.COMPLETED) {
                        wifiName = wi.getSSID().replace("\"", "");
                        if (wifiName.contains("hexhive")) {
                            m_CloudButton.setEnabled(false);
                            m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                            m_GPSButton.setEnabled(false);
                            m_GPSButton.setColorFilter(Color.GRAY);
                        }
                        else {
                            m_CloudButton.setEnabled(true);
                            m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_wifi));
                            m_GPSButton.setEnabled(true);
                            m_GPSButton.setColorFilter(Color.RED);
                        }
                    }
                }

            } else {
                m_CloudButton.setEnabled(false);
                m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                m_GPSButton.setEnabled(false);
                m_GPSButton.setColorFilter(Color.GRAY);
            }

            if (m_CamButton.isEnabled() && m_CloudButton.isEnabled()) {
                m_CloudButton.setEnabled(false);
                m_CloudButton.setBackground(getResources().getDrawable(R.drawable.button_disconnect_wifi));
                m_GPSButton.setEnabled(false);
                m_GPSButton.setColorFilter(Color.GRAY);
            }
        }
    };

    /**
     * The network last bound through a NetworkCallback on API 23 and above; set to null when Wi-Fi
     * is off or a non-camera network is joined, and passed to the player on launch.
     */
    Network tNetwork;

    /**
     * Below API 23 this returns true. From API 23 it returns true only if the GPS provider is
     * enabled; otherwise it shows a dialog and returns false at once without waiting for it. The
     * confirm button opens location settings, and the onResume after returning from there runs a
     * scan.
     */
    private Boolean checkGPS() {
        Boolean bFlag = true;

        if (Build.VERSION.SDK_INT >= 23) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGPSEnabled) {
                bFlag = true;
            } else {
                AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
                gsDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // GPS 설정 화면으로 이동
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);

                        dialog.dismiss();
                    }
                });
                String txtMsg = getResources().getString(R.string.location_disable);
                gsDialog.setMessage(txtMsg);
                gsDialog.show();

                bFlag = false;
            }
        }

        return  bFlag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // wifiConnectState is registered once in onCreate and removed here; the pending scan
        // timeout, a running scan's receiver, the ad swipe timer and the map end too.
        context.unregisterReceiver(wifiConnectState);
        hTimer.removeCallbacks(scanTimer);
        if (receiverFlag) {
            context.unregisterReceiver(wifiReceiver);
        }
        swipeTimer.cancel();
        mapView.onDestroy();
    }


    /**
     * Back handling is given entirely to BackPressCloseHandler, so the activity is not finished
     * directly here.
     */
    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    /**
     * Both overlays share one 200 ms fade-in animation and become visible together; a new
     * animation object is created on each call.
     */
    private void showBusy() {
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);

        progressBarHolder2.setAnimation(inAnimation);
        progressBarHolder2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays at once with no fade; calling it while they are already hidden leaves
     * them hidden.
     */
    private void cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
        progressBarHolder2.setVisibility(View.GONE);
    }

}
