/*
 * Lists scanned Wi-Fi networks as rows and joins a network when its row is tapped. getView binds
 * each ScanResult to a row and compares its SSID with connectWifiName to show or hide the
 * connected mark. A tap calls connect, which adds and enables a configuration for that SSID and
 * then registers connectReceiver for network-state broadcasts. When a broadcast reports a
 * connected network, the receiver stores the current SSID, redraws the list and unregisters itself
 * through StopReceiver. receiverRegistered keeps the receiver registered at most once at a time.
 */
package com.fenrinia.rtspplayer3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Wi-Fi list adapter: each row shows a network's SSID and marks the connected one. Tapping a row
 * connects to that network, and the adapter listens for the network state until it is connected.
 */
public class CustomAdapter extends ArrayAdapter<ScanResult> {
    private final WifiManager wm;
    private String connectWifiName = "";
    /**
     * Guards both registerReceiver and unregisterReceiver, so repeated taps don't register the
     * receiver twice and StopReceiver does nothing when it isn't registered.
     */
    private boolean receiverRegistered = false;

    public CustomAdapter(WifiManager wm, Context context) {
        super(context, R.layout.wifi_list_item);
        this.wm = wm;
    }

    /** The row whose SSID equals this name is marked; "" clears the mark. */
    public void setConnectWifiName(String name) {
        connectWifiName = name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled: a non-null convertView still holds the previous item's listener, so
        // text, mark and listener are all set again below on every bind.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.wifi_list_item, parent, false);
        }
        final ScanResult result = getItem(position);

        ((TextView) v.findViewById(R.id.wifiSsid)).setText(result.SSID);
        v.findViewById(R.id.wifiConnected).setVisibility(
                result.SSID.equals(connectWifiName) ? View.VISIBLE : View.INVISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect(result.SSID);
            }
        });
        return v;
    }

    private void connect(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, so a network named MyNet is
        // stored as "MyNet" with the quotes included.
        config.SSID = "\"" + ssid + "\"";
        int networkId = wm.addNetwork(config);
        wm.enableNetwork(networkId, true);
        wm.reconnect();

        if (!receiverRegistered) {
            getContext().registerReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            receiverRegistered = true;
        }
    }

    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                // getSSID returns the name wrapped in quotes, so they are stripped to match the
                // bare ScanResult.SSID that getView compares against.
                setConnectWifiName(wm.getConnectionInfo().getSSID().replace("\"", ""));
                notifyDataSetChanged();
                StopReceiver();
            }
        }
    };

    /**
     * Public so the owner can unregister when it goes away; when no receiver is registered it does
     * nothing.
     */
    public void StopReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(connectReceiver);
            receiverRegistered = false;
        }
    }
}
