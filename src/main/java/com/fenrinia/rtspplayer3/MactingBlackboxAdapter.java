/*
 * Lists matched blackbox devices, one row per device showing its number and a GPS upload button.
 * Pressing the button reads every stored GPS reading from the local database. It then posts a
 * form-style body holding the device index and the readings as a JSON array, authorised with the
 * token saved at sign-in. The outcome comes back to the UI thread as a toast through mHandler.
 * getFilter takes a snapshot of the list on its first run and swaps the displayed list for each
 * filter result.
 */
package com.fenrinia.rtspplayer3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MactingBlackboxAdapter extends BaseAdapter {

    private static final String TAG = "HexCam";
    private static final String SERVER_URL = "http://rest-api.example";
    /**
     * Filled by the upload worker and read by a Runnable posted to the UI thread. Each upload
     * resets it to empty first.
     */
    private static String messageGPS = "";

    private Context context;
    private int selectedIndex = -1;
    /**
     * item is the list on display and can be replaced by filtering. originalItem is the unfiltered
     * snapshot and stays null until the first filter run.
     */
    private ArrayList<MatchBlackbox> item;
    private ArrayList<MatchBlackbox> originalItem;

    private SharedPreferences preferences;

    private Bundle bundle;

    private Handler mHandler = new Handler();

    public MactingBlackboxAdapter() {
    }

    /**
     * Keeps the caller's list object itself as item. The "hexhive" preferences opened here are the
     * ones LoginActivity fills, and they supply the upload token.
     */
    public MactingBlackboxAdapter(Context context, ArrayList<MatchBlackbox> item, Bundle bundle) {
        this.bundle = bundle;
        this.context = context;
        this.item = item;
        selectedIndex = -1;

        preferences = this.context.getSharedPreferences("hexhive", Context.MODE_PRIVATE);
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.match_blackbox_item, parent, false);

        TextView hwNumber = (TextView) v.findViewById(R.id.matchBlackboxTextView);
        hwNumber.setText(item.get(position).getHwNumber());

        Button addGPS = (Button) v.findViewById(R.id.gpsUploadButton);
        addGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGPSInfo(item.get(position).getHwIDX());
            }
        });

        return v;
    }

    /**
     * The database read runs on the caller's thread, which is the UI thread for a button click.
     * When there are no readings it shows a toast and returns, so no request is sent.
     */
    private void addGPSInfo(final int hwIdx) {

        DBContactHelper helper = new DBContactHelper(context);
        final List<GPSInfo> gpsInfoList = helper.getAllGPSInfo();

        if (gpsInfoList.size() == 0) {
            Toast.makeText(context, R.string.gps_data_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        AsyncTask.execute(new Runnable() {
            public void run() {

                messageGPS = "";
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(SERVER_URL + "/hw/gpsInfo");
                    Log.d(TAG, SERVER_URL + "/hw/gpsInfo");
                    Boolean result = false;

                    // Falls back to an empty string when no token was stored at sign-in.
                    String token = preferences.getString("token", "");

                    // The body takes the form hwIdx=7&gpsInfo=[...]: form-style keys, with the
                    // JSON array's text appended without any encoding.
                    StringBuffer body = new StringBuffer()
                            .append("hwIdx").append("=").append(hwIdx).append("&");

                    JSONArray data = new JSONArray();
                    for(int i=0; i < gpsInfoList.size(); i++) {
                        // Each reading becomes one object holding latitude, longitude, speed,
                        // angle and gpsDate.
                        JSONObject object = new JSONObject();
                        object.put("latitude", gpsInfoList.get(i).getLatitude());
                        object.put("longitude", gpsInfoList.get(i).getLongitude());
                        object.put("speed", gpsInfoList.get(i).getSpeed());
                        object.put("angle", gpsInfoList.get(i).getAngle());

                        // gpsDate uses the pattern yyyy-MM-dd HH:mm:ss in the device's default
                        // time zone, with HH giving hours from 00 to 23.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String regDate = sdf.format(gpsInfoList.get(i).getDateTime());

                        object.put("gpsDate", regDate);
                        data.put(object);
                    }

                    body.append("gpsInfo").append("=").append(data);
                    Log.d(TAG, String.valueOf(data));

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setRequestMethod("POST");
                    // Needed before getOutputStream. That call opens the connection and sends the
                    // body, so the later connect() does nothing more.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("User-Agent", "android_hexcam");
                    connection.setRequestProperty("Authorization", "bearer " + token);

                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // Only status 200 is parsed, and any other status shows the server error
                    // toast.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        InputStreamReader inputReader = new InputStreamReader(in, "UTF-8");
                        JsonReader reader = new JsonReader(inputReader);

                        // Takes result and message from the top-level object and skips every other
                        // key. result stays false when it is missing.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equals("result")) {
                                result = reader.nextBoolean();
                            } else if (name.equals("message")) {
                                messageGPS = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }

                        reader.close();

                        // There are three outcomes: the success toast, the server's own message
                        // when one was sent, or the generic failure toast.
                        if (result == true) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, R.string.cloud_gps_upload_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            if (messageGPS.length() > 0) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, messageGPS, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, R.string.cloud_gps_upload_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (MalformedURLException e) {
                    // A malformed URL only logs and shows no toast, and so does a JSONException
                    // raised while building the array.
                    Log.d(TAG, "MalformedURLException - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (IOException e) {
                    // Network errors, timeouts and malformed response JSON end here with the
                    // upload failure toast.
                    Log.d(TAG, "IOException - " + e.getMessage());

                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.cloud_gps_upload_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on every path, so the connection is released even when writing or
                    // parsing throws.
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Each call builds a new Filter. As with any Android Filter, performFiltering runs on a worker
     * thread and publishResults runs on the UI thread.
     */
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the result. For an empty constraint this is the
                // snapshot list object itself, not a copy.
                item = (ArrayList<MatchBlackbox>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<MatchBlackbox> FilteredArrList = new ArrayList<>();

                // The snapshot is copied from item on first use, and again whenever it is empty.
                // It is not refreshed otherwise, so items added to item later are not seen by the
                // filter.
                if (originalItem == null || originalItem.size() == 0) {
                    originalItem = new ArrayList<>(item);
                }

                if (constraint == null || constraint.length() == 0) {

                    results.count = originalItem.size();
                    results.values = originalItem;

                } else {
                    // Lowercased with the English locale, so case folding does not depend on the
                    // device language.
                    constraint = constraint.toString().toLowerCase(Locale.ENGLISH);

                    // no field is matched yet, so a non-empty constraint yields an empty list
                    for (int i = 0; i < originalItem.size(); i++) {
                    }

                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }
}
