/*
 * Lists the cloud videos available to the user in per-day sections, downloads a tapped video into
 * a local folder or opens it for playback when it is already there, and lets the user register
 * devices through a dialog. Requests to the server run on background threads and carry a bearer
 * token read from the "hexhive" preferences. Results come back through mHandler, which is created
 * on the main thread, so the lists behind both adapters are only changed there. A request that
 * finishes or hits an I/O error posts cancelBusy, which hides the overlay that showBusy put up
 * before the request began. A download runs in a DownloadFile task, and the tapped row is held in
 * downloadVideo so it can be marked as downloaded when the task finishes.
 */
package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.JsonReader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CloudVideoListActivity extends Activity {
    /**
     * Base address for all four requests; each method appends its own path, such as "/video/list"
     * or "/hw/matching".
     */
    private static final String SERVER_URL = "http://cloud-video.example";

    private static final String TAG = "HexCam";

    // Preference
    private SharedPreferences preferences;

    // Create a new Handler
    private Handler mHandler;

    private Toolbar toolbar;
    private ListView cloudVideoListView;

    // Video list
    private ArrayList<VideoList> cloudVideoList;
    /**
     * Holds a reference to cloudVideoList, which mixes VideoSection header rows and VideoFile
     * rows, so that list is refilled in place rather than replaced.
     */
    private VideoFileAdapter cloudVideoAdapter;

    private ArrayList<MatchBlackbox>  matchBlackbox;
    /**
     * Built once and handed to every device dialog that is opened, so each new dialog shows the
     * last list that getDeviceList loaded.
     */
    private MactingBlackboxAdapter matchingBlackboxAdapter;

    // Animation effect
    AlphaAnimation inAnimation;

    FrameLayout progressBarHolder;
    FrameLayout progressBarHolder2;
    private ProgressDialog progressDialog;

    private ImageButton deviceAddButton;

    private AlertDialog cloudDeviceAlertDialog;
    /**
     * Computed once, when the class loads, from the external storage root. A list entry counts as
     * downloaded only if a file with the same name exists here.
     */
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HexHive/Movies/";

    /**
     * Static and shared. The background thread in addDevice writes it, and a toast runnable posted
     * afterwards reads it. It is reset to "" at the start of each add so that a message from an
     * earlier call is not shown again.
     */
    private static String messageDeviceAdd = "";
    /**
     * The row that the running download belongs to. It is set on item click just before
     * startDownload so that doInBackground can flag this row on success.
     */
    private VideoFile downloadVideo;
    /**
     * Kept in a field so that the Cancel button in the progress dialog can reach the running task.
     */
    public DownloadFile downloadFileTask;

    /** Called when the activity is created **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_video_list);

        mHandler = new Handler();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        progressBarHolder2 = (FrameLayout) findViewById(R.id.progressBarHolder2);

        // Returning true consumes every touch, so while the overlay is visible, taps do not reach
        // the list underneath.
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

        // Video List
        cloudVideoListView = (ListView) findViewById(R.id.cloudVideoList);
        cloudVideoList = new ArrayList<VideoList>();

        // Adapt file list to ListView
        cloudVideoAdapter = new VideoFileAdapter(this, cloudVideoList, savedInstanceState);
        cloudVideoListView.setAdapter(cloudVideoAdapter);

        cloudVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section header rows have no file behind them, so clicks on them do nothing.
                if(cloudVideoAdapter != null && !cloudVideoAdapter.isSection(position)) {
                    VideoFile videoFile = cloudVideoAdapter.getVideoFileInfo(position);
                    // The flag was set when the list was built, or later by a successful download.
                    if (videoFile.isDownload() == true) {
                        Intent intent = new Intent(CloudVideoListActivity.this, CloudVideoPlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fileName", videoFile.getFileName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        downloadVideo = videoFile;
                        startDownload(videoFile.getFileName());
                    }
                }
            }
        });

        matchBlackbox = new ArrayList<MatchBlackbox>();
        matchingBlackboxAdapter = new MactingBlackboxAdapter(this, matchBlackbox, savedInstanceState);

        preferences = getSharedPreferences("hexhive", MODE_PRIVATE);

        // Device add button
        deviceAddButton = (ImageButton)findViewById(R.id.deviceAddToolbarButton);
        deviceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(CloudVideoListActivity.this);
                View dialog = inflater.inflate(R.layout.cloud_device_add, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(CloudVideoListActivity.this, R.style.MyDialogTheme2);
                builder.setView(dialog);

                ImageView closeButton = (ImageView)dialog.findViewById(R.id.cloudDeviceClose);
                final EditText deviceNumberEditText = (EditText)dialog.findViewById(R.id.cloudDeviceAdd);
                ListView matchingDeviceList = (ListView)dialog.findViewById(R.id.matcingDeviceList);
                Button deviceAddButton = (Button)dialog.findViewById(R.id.cloudDeviceAddButton);

                // This shared adapter is filled by the getDeviceList call made a few lines below.
                matchingDeviceList.setAdapter(matchingBlackboxAdapter);


                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cloudDeviceAlertDialog != null)
                            cloudDeviceAlertDialog.dismiss();
                    }
                });

                deviceAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String deviceNumber = deviceNumberEditText.getText().toString();
                        // An empty number is rejected here, with a toast and no request.
                        if(deviceNumber.length() == 0) {
                            Toast.makeText(CloudVideoListActivity.this, R.string.cloud_device_number_empty, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The overlay is hidden again by the cancelBusy that addDevice posts
                            // when its request ends.
                            showBusy();
                            addDevice(deviceNumber);
                        }
                    }
                });
                // The device list is reloaded each time the dialog opens. No showBusy comes before
                // it, so the cancelBusy it posts just hides an overlay that is already hidden.
                getDeviceList();

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // Kept in a field so that the close button's listener, created above, can dismiss
                // it.
                cloudDeviceAlertDialog = builder.create();
                cloudDeviceAlertDialog.show();
            }
        });

        // The overlay shows at once, and the list request starts 300 ms later on the main thread.
        // getVideoList hides the overlay when its request ends.
        showBusy();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getVideoList();
            }
        }, 300);
    }

    /**
     * An AsyncTask can be executed only once, so each download click creates a new task.
     */
    private void startDownload(String fileName) {
        downloadFileTask = new DownloadFile();
        downloadFileTask.execute(fileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a GET to the matching endpoint and parses a JSON object whose "deviceList" array holds
     * one object per device. Only the listed keys are read, and any other key is skipped. The
     * parsed devices replace the dialog's list on the main thread.
     */
    public void getDeviceList() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try{
                    URL url = new URL(SERVER_URL + "/hw/matching");

                    String token = preferences.getString("token", "");
                    preferences.getStringSet("deviceList", null);

                    // The list is filled here and handed to the adapter's list on the main thread.
                    final ArrayList<MatchBlackbox> devices = new ArrayList<MatchBlackbox>();

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30 * 1000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "android_hexcam");
                    // With no stored token, the header becomes "bearer " followed by nothing.
                    conn.setRequestProperty("Authorization", "bearer " + token);
                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                        JsonReader reader = new JsonReader(isr);

                        reader.beginObject();
                        while(reader.hasNext()) {
                            String name = reader.nextName();
                            if(name.equals("result")) {
                                boolean result = reader.nextBoolean();
                                // The break stops reading any later keys, yet the list is still
                                // posted below. A false result that comes before "deviceList"
                                // therefore empties the dialog list.
                                if (result == false) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CloudVideoListActivity.this, R.string.cloud_file_list_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                }
                            }
                            else if(name.equals("deviceList")) {
                                reader.beginArray();
                                while(reader.hasNext()) {
                                    reader.beginObject();
                                    // A key missing from an entry leaves its default of 0 or "" in
                                    // the MatchBlackbox.
                                    int id = 0, userId = 0, hwId = 0;
                                    String email = "", number = "";
                                    while(reader.hasNext()) {
                                        String str = reader.nextName();
                                        if(str.equals("id")) {
                                            id = reader.nextInt();
                                        }
                                        else if(str.equals("userId")) {
                                            userId = reader.nextInt();
                                        }
                                        else if(str.equals("hwId")) {
                                            hwId = reader.nextInt();
                                        }
                                        else if(str.equals("email")) {
                                            email = reader.nextString();
                                        }
                                        else if(str.equals("number")) {
                                            number = reader.nextString();
                                        }
                                        else if(str.equals("regDate")) {
                                            reader.nextString();        // ignore
                                        }
                                        else {
                                            reader.skipValue();
                                        }
                                    }
                                    MatchBlackbox matchingBlackbox = new MatchBlackbox(id, hwId, userId, email, number);
                                    devices.add(matchingBlackbox);
                                    reader.endObject();
                                }
                                reader.endArray();
                            }
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.close();

                        // The contents are replaced in place because the adapter holds this same
                        // matchBlackbox object.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                matchBlackbox.clear();
                                matchBlackbox.addAll(devices);
                                matchingBlackboxAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                    else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CloudVideoListActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Posted on both the HTTP 200 path and the error-status path.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(MalformedURLException e) {
                    Log.d(TAG, "MalformedURLException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /** Cloud video file list **/
    public void getVideoList() {
        // Create URL
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try{
                    // Sends a GET for the video file names. Each name is turned into a VideoFile
                    // row, and a VideoSection header row goes before the first file of each new
                    // day key.
                    URL url = new URL(SERVER_URL + "/video/list");

                    String token = preferences.getString("token", "");

                    // The list is filled here and handed to the adapter's list on the main thread.
                    final ArrayList<VideoList> videos = new ArrayList<VideoList>();

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30 * 1000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "android_hexcam");
                    conn.setRequestProperty("Authorization", "bearer " + token);
                    conn.connect();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                        JsonReader reader = new JsonReader(isr);

                        reader.beginObject();
                        while(reader.hasNext()) {
                            String name = reader.nextName();
                            if(name.equals("result")) {
                                boolean result = reader.nextBoolean();
                                // The list is only posted from the "fileList" branch, so a false
                                // result that comes first leaves the list on screen unchanged.
                                if (result == false) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CloudVideoListActivity.this, R.string.cloud_file_list_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                }
                            }
                            else if(name.equals("fileList")) {
                                reader.beginArray();
                                // Holds the last section key. A header is added only when the key
                                // changes, so grouping follows the order the server sends: two
                                // runs of the same key that are not next to each other get two
                                // headers.
                                String prev="";
                                while(reader.hasNext()) {
                                    String fileName = reader.nextString();
                                    // The name is split on "_", "-", ":" and ".". For example
                                    // "a_b_c_d.mp4" gives a, b, c, d, mp4, and its section key is
                                    // "a-b-c".
                                    String[] tsplit = fileName.split("_|-|:|\\.");
                                    // A name with fewer than three tokens throws
                                    // ArrayIndexOutOfBoundsException. The general Exception
                                    // handler catches it, hides the overlay, and posts no list.
                                    String date = tsplit[0] + "-" +tsplit[1] + "-" + tsplit[2];

                                    if(!prev.equals(date)) {
                                        videos.add(new VideoSection(date));
                                        prev = date;
                                    }
                                    VideoFile videoFile = new VideoFile(fileName);
                                    // The folder is created if absent, before its files are
                                    // checked.
                                    File videoFolder = new File(VIDEO_PATH);
                                    if(!videoFolder.isDirectory())
                                        videoFolder.mkdirs();
                                    // A row is marked downloaded only if its name resolves inside
                                    // VIDEO_PATH and that file exists. A name like "../x.mp4" is
                                    // always false.
                                    videoFile.setDownload(isInVideoFolder(fileName) && (new File(VIDEO_PATH + fileName)).exists());
                                    videos.add(videoFile);
                                }
                                reader.endArray();

                                // Build our ListView
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cloudVideoList.clear();
                                        cloudVideoList.addAll(videos);
                                        if(cloudVideoAdapter != null) {
                                            cloudVideoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.close();
                    }
                    else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CloudVideoListActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(MalformedURLException e) {
                    Log.d(TAG, "MalformedURLException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(Exception e) {
                    Log.d(TAG, "Exception - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /**
     * Sends the device number as a POST. On a 200 response it shows the server's message or a
     * fallback toast, and on success it also subscribes to the device's messaging topic. Either
     * way it then reloads the device list.
     */
    private void addDevice(final String deviceNumber) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                messageDeviceAdd = "";
                HttpURLConnection conn = null;
                try{
                    URL url = new URL(SERVER_URL + "/hw/matching");
                    Log.d(TAG, SERVER_URL + "/hw/matching");
                    String token = preferences.getString("token", "");

                    StringBuffer requestData = new StringBuffer();
                    // The body is the single pair "deviceNumber=" followed by the number as typed,
                    // written as UTF-8.
                    requestData.append("deviceNumber").append("=").append(deviceNumber);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30 * 1000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    // setDoOutput is needed before a body can be written. getOutputStream opens
                    // the connection, so the connect call that follows has no further effect.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("User-Agent", "android_hexcam");
                    conn.setRequestProperty("Authorization", "bearer " + token);

                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(requestData.toString().getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Stays false when the response has no "result" key, which takes the
                        // failure path.
                        Boolean result = false;
                        InputStream inputStream = conn.getInputStream();
                        InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                        JsonReader reader = new JsonReader(streamReader);

                        reader.beginObject();
                        while(reader.hasNext()) {
                            String title = reader.nextName();
                            if(title.equals("result")) {
                                result = reader.nextBoolean();
                            }
                            else if(title.equals("message")) {
                                messageDeviceAdd = reader.nextString();
                            }
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.close();

                        if (result == false) {
                            // The server's own message is shown when one was sent; otherwise the
                            // generic add-error string is used.
                            if (messageDeviceAdd.length() > 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CloudVideoListActivity.this, messageDeviceAdd, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CloudVideoListActivity.this, R.string.cloud_device_add_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        else {
                            // 블랙박스 등록에 성공하면 블랙박스의 Topic 메시지를 등록한다
                            FirebaseMessaging.getInstance().subscribeToTopic(deviceNumber);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CloudVideoListActivity.this, R.string.cloud_device_add_complete, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // 블랙박스 등록 여부를 상관하지 않고 다시 장치 리스트 요청
                        getDeviceList();
                    }
                    else {
                        // On a status other than 200, the device list is not reloaded.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CloudVideoListActivity.this, R.string.cloud_server_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(MalformedURLException e) {
                    Log.d(TAG, "MalformedURLException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                catch(IOException e) {
                    Log.d(TAG, "IOException - " + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelBusy();
                        }
                    });
                }
                finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator added to the
     * base stops a sibling folder whose name starts the same from passing. "a.mp4" gives true and
     * "../a.mp4" gives false. An I/O error while resolving also gives false.
     */
    private static boolean isInVideoFolder(String fileName) {
        try {
            String base = new File(VIDEO_PATH).getCanonicalPath() + File.separator;
            return new File(VIDEO_PATH + fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Touches views, so it must run on the main thread; background code reaches it through
     * mHandler.post.
     */
    public void  cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
        progressBarHolder2.setVisibility(View.GONE);
    }

    /**
     * Both holders share one 200 ms fade-in animation, created anew on each call.
     */
    public void showBusy() {
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);

        progressBarHolder2.setAnimation(inAnimation);
        progressBarHolder2.setVisibility(View.VISIBLE);
    }

    /**
     * onPreExecute shows a horizontal progress dialog on the main thread. doInBackground streams
     * the file to VIDEO_PATH and publishes percentages, which onProgressUpdate applies to the
     * dialog. It returns a message string that onPostExecute shows in a toast.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String fileName;
        /**
         * folder and fileName are set only inside doInBackground. The Cancel button reads them to
         * delete a partly written file.
         */
        private String folder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CloudVideoListActivity.this, R.style.ProgressDialogTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be closed with back or an outside tap, so the Cancel button is the
            // only way to stop the download from the screen.
            progressDialog.setCancelable(false);
            // A null format hides the count text, leaving only the percentage.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setTitle(R.string.download);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    File file = new File(folder + fileName);
                    if(file.exists()) {
                        if (file.delete())
                            Log.d(TAG, "remove file success");
                        else
                            Log.d(TAG, "remove file fail");
                    }

                    dialogInterface.dismiss();
                    // Once cancel is called, AsyncTask runs onCancelled instead of onPostExecute,
                    // so no result toast appears; the dialog was dismissed just above. The copy
                    // loop notices isCancelled and stops.
                    downloadFileTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The name is checked before any request. Throwing here falls into the catch
                // below, so the task returns the error message.
                if (!isInVideoFolder(params[0]))
                    throw new IOException("Invalid file name: " + params[0]);

                // download the file
                URL url = new URL(SERVER_URL + "/video/download?fileName=" + params[0]);
                // This connection is used only to read the content length. The bytes come from
                // url.openStream below, which opens a second connection.
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                fileName = params[0];
                folder = VIDEO_PATH;
                File dir = new File(folder);
                if(!dir.exists())
                    dir.mkdirs();

                // Any existing file with the same name is overwritten.
                output = new FileOutputStream(folder + fileName);
                byte data[] = new byte[1024];

                long total = 0;

                // The cancel check comes before the write, so when cancelled, the chunk just read
                // is dropped and the loop ends.
                while((count = input.read(data)) != -1) {
                    if(isCancelled())
                        break;
                    // total is a long, so total * 100 does not overflow on large files. For
                    // example, 512 bytes read of 2048 publishes "25".
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The row is flagged only when the loop reached end of stream without being
                // cancelled.
                if(downloadVideo != null && !isCancelled())
                    downloadVideo.setDownload(true);

                // Any exception skips this return and falls through to the error message at the
                // end.
                return getResources().getString(R.string.cloud_file_download_completed);
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            } finally {
                // Closing again after a completed download does nothing.
                try {
                    // On the success path the streams are already closed. These calls matter when
                    // an exception left them open.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException - " + e.getMessage());
                }
            }
            return getResources().getString(R.string.cloud_file_download_error);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Parses the percentage string passed to publishProgress in doInBackground.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            Toast.makeText(CloudVideoListActivity.this, message, Toast.LENGTH_SHORT).show();
            // Lets the list redraw so that a newly downloaded row now opens playback when tapped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(cloudVideoAdapter != null) {
                        cloudVideoAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
