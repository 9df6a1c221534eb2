/*
 * Shows which access point the device is joined to and lists the networks found by an on-demand
 * Wi-Fi scan. The wifiState receiver is registered for the whole life of the activity and rewrites
 * the status label on Wi-Fi and network state changes. Pressing the scan button starts a scan,
 * disables the button, fades in a progress overlay and registers wifiReceiver. When results
 * arrive, the list is refilled, the overlay hidden, the button re-enabled and the receiver
 * unregistered. The button's enabled state therefore doubles as the flag for whether wifiReceiver
 * is still registered, which onDestroy relies on.
 */
package com.fenrinia.rtspplayer3;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class WifiScanActivity extends Activity{
    private ListView m_ListView;
    private CustomAdapter m_Adapter;
    private List<ScanResult> w_list;
    /**
     * Both wifi and wm hold the WifiManager service; wm feeds the status label, and wifi feeds the
     * scan and the adapter.
     */
    private WifiManager wifi;
    private TextView m_WifiName;
    private WifiManager wm;

    private Button m_ScanButton;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final private int REQUEST_LOCATION = 100;

    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;
    FrameLayout progressBarHolder;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                if(grantResults.length > 0){
                    int grantResult = grantResults[0];
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A disabled button means a scan is still pending and wifiReceiver is registered, so it
        // must be unregistered here; wifiState is registered in onCreate and always needs
        // removing.
        if(!m_ScanButton.isEnabled()) {
            unregisterReceiver(wifiReceiver);
        }
        unregisterReceiver(wifiState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan);
        wm = (WifiManager)getSystemService(WIFI_SERVICE);
        m_WifiName = (TextView)findViewById(R.id.textView4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Wifi Scan");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // From API 23 on, apps need location permission at runtime to get scan results, so it is
        // asked for when the screen opens.
        if(Build.VERSION.SDK_INT >= 23){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
            }
        }
        wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        m_Adapter = new CustomAdapter(wifi ,this);
        m_ListView = (ListView)findViewById(R.id.listView);
        m_ListView.setAdapter(m_Adapter);
        m_ScanButton= (Button)findViewById(R.id.videoButton);


        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);

        m_ScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A refused scan sends no results, so the screen is left as it is.
                    if (!wifi.startScan()) return;
                    // The button stays disabled until results arrive, which also keeps the
                    // receiver from being registered twice.
                    m_ScanButton.setEnabled(false);
                    inAnimation = new AlphaAnimation(0f, 1f);
                    inAnimation.setDuration(200);
                    progressBarHolder.setAnimation(inAnimation);
                    progressBarHolder.setVisibility(View.VISIBLE);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    // Registered per scan and removed in searchWifi after one batch of results.
                    WifiScanActivity.this.registerReceiver(wifiReceiver, filter);
                }catch (Exception ex){
                    Log.d("Exception Error", ex.toString());
                }

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Kept registered until onDestroy; each Wi-Fi on/off or network change refreshes the
        // label.
        registerReceiver(wifiState, filter);


    }

    private BroadcastReceiver wifiState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The SSID is shown only once the supplicant reports COMPLETED; getSSID wraps UTF-8
            // names in quotes, so "Home" with its quotes shows as Home.
            WifiInfo wi = wm.getConnectionInfo();
            if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                if(wi.getSupplicantState() == SupplicantState.COMPLETED){
                    m_WifiName.setText("연결된 AP 이름 : "+wi.getSSID().replace("\"",""));
                }else{
                    m_WifiName.setText("연결된 AP 이름 : Not Connected");
                }
            }else{
                // With Wi-Fi not enabled, the label shows the Wi-Fi-off message whatever the
                // connection info says.
                m_WifiName.setText("Wifi 설정이 꺼져있습니다.");
            }
        }
    };

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The old list is cleared and invalidated before refilling, so stale entries never
                // mix with the new batch.
                m_Adapter.clear();
                m_Adapter.notifyDataSetInvalidated();
                searchWifi();
            }
        }

        public void searchWifi(){
            for(ScanResult tmp : wifi.getScanResults()){
                try {
                    // Networks with an empty SSID, and any whose SSID contains "kumoh", are left
                    // out; an error on one entry is logged and the rest are still added.
                    if (tmp.SSID.length() > 0 && tmp.SSID.indexOf("kumoh") == -1) {
                        m_Adapter.add(tmp);
                    }
                }catch (Exception ex){
                    Log.d("Exception Error",ex.toString());
                }
            }
            m_Adapter.notifyDataSetChanged();
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(200);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
            // Re-enabling the button and unregistering happen together, which keeps onDestroy's
            // button check in step with the receiver's registration.
            m_ScanButton.setEnabled(true);
            unregisterReceiver(wifiReceiver);
        }
    };
}
