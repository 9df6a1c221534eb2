/*
 * Plays a recording from the app's movie folder with IjkMediaPlayer and lets the user switch
 * between up to three video tracks. onCreate reads the file's first 2 KB as a spaced hex string,
 * counts codec tag matches to decide how many channel buttons to show, and stores the first RMC
 * GPS sentence it finds through DBContactHelper. initPlayer then prepares the player
 * asynchronously and starts a background thread (run) that polls position and duration every 300
 * ms. UI changes coming from player callbacks and that thread are posted through mHandler.
 * onDestroy stops that thread before releasing the player.
 */
package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class CloudVideoPlayActivity extends Activity implements SurfaceHolder.Callback, Runnable  {

    /**
     * Besides marking the selected channel, these values are passed unchanged to deselectTrack and
     * selectTrack as track indices.
     */
    private static final int CAMERA_FRONT = 0;
    private static final int CAMERA_REAR = 1;
    private static final int CAMERA_3CH = 2;
    /**
     * The track shown now; the channel listeners assign it only after videoTrackChange has used
     * the old value to deselect.
     */
    private int playTrack = CAMERA_FRONT;
    /**
     * Stays 3 when the file is missing or unreadable, and 3 matches no branch of the button
     * mapping, so no channel button is shown.
     */
    private int cameraCount = 3;

    /**
     * Built once when the class loads; onCreate creates the folder if it is absent.
     */
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HexHive/Movies/";

    private Uri uri;

    /* view */
    private SurfaceHolder surfaceHolder;
    private volatile IjkMediaPlayer mediaPlayer;
    private SurfaceView surfaceView0;
    private Button channelButton0, channelButton1, channelButton2;
    private Toolbar toolbar;

    private ImageView videoControl;
    private TextView videoPlayTimeTextView;
    private TextView videoTotalTimeTextView;
    private boolean firstLoad = true;
    /**
     * Read by the progress thread on each pass; onDestroy clears it to end that loop.
     */
    private volatile boolean nowView = true;
    /**
     * Set by onPause when it pauses playback, and consumed by the next play click, which then
     * reselects the current track.
     */
    private boolean pauseFlag = false;
    private Thread progressTimer;
    private SeekBar seekBar;
    /**
     * Duration in milliseconds, refreshed on every poll because it is 0 until the player is
     * prepared.
     */
    private long playTime;

    FrameLayout progressBarHolder;
    FrameLayout progressBarHolder2;

    AlphaAnimation inAnimation;

    /**
     * Toggles play and pause and swaps the icon. After a pause made by onPause,
     * videoTrackChange(playTrack, playTrack) deselects and reselects the same track, and it
     * restores the correct button highlight that onPause reset to the first channel.
     */
    private View.OnClickListener videoControll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                videoControl.setImageResource(R.drawable.baseline_play_arrow_black_48);
            } else {
                mediaPlayer.start();
                videoControl.setImageResource(R.drawable.baseline_pause_black_48);
                if (pauseFlag) {
                    videoTrackChange(playTrack, playTrack);
                    pauseFlag = false;
                }
            }
        }
    };

    public void run() {
        // This loop ends when onDestroy clears nowView or nulls the player. It polls every 300 ms
        // on a background thread; the play time text is set on the main thread.
        while (mediaPlayer != null && nowView) {
            try {
                Thread.sleep(300);
                int currentPosition = (int) mediaPlayer.getCurrentPosition();
                playTime = mediaPlayer.getDuration();
                seekBar.setMax((int) playTime);
                if (mediaPlayer.isPlaying()) {
                    // Position is rounded up to whole seconds and capped at the total. For
                    // example, 125,001 ms gives 126 seconds, shown as "2:06".
                    double current = Math.ceil(currentPosition/1000.0);
                    double total = Math.ceil(playTime/1000.0);
                    if (current > total) current = total;
                    int minute = (int) Math.floor(current / 60);
                    int second = (int) Math.floor(current % 60);
                    final String playTimeText = String.format("%d:%02d", minute, second);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayTimeTextView.setText(playTimeText);
                        }
                    });
                    // The two-argument setProgress animates the thumb toward the new position.
                    seekBar.setProgress(currentPosition, true);
                }
            } catch (Exception e) {
                // Catching everything keeps the loop running across exceptions; the interrupt
                // from onDestroy ends the sleep here, and the loop then sees nowView cleared.
                e.printStackTrace();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_video_player);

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

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Returning true consumes every touch, so the bar shows progress but cannot be dragged.
        // This is also why the change listener below stays empty.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        progressBarHolder = findViewById(R.id.progressBarHolder);
        progressBarHolder2 = findViewById(R.id.progressBarHolder2);

        // Both overlays swallow touches, so the controls underneath cannot be used while the busy
        // indicator is shown.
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

        videoPlayTimeTextView = (TextView) findViewById(R.id.videoPlayTimeTextView);
        videoTotalTimeTextView = (TextView) findViewById(R.id.videoTotalTimeTextView);

        showBusy();

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            onBackPressed();
        }

        String fileName = extras.getString("fileName");

        File path = new File(VIDEO_PATH);
        if(!path.isDirectory()) {
            path.mkdirs();
        }

        /*
            TODO 만약 권한이나 파일 존재 여부 없을때 재생하지 않아야 함.
        */

        uri = Uri.parse(VIDEO_PATH + fileName);


        FileInputStream fs1 = null;
        try {

            // Only the first read of up to 2048 bytes is scanned. If the file is shorter, the rest
            // of the buffer stays zero, and zeros match none of the patterns.
            File video = new File(uri.getPath());
            if ( video.exists() && video.canRead() ) {

                //파일 채널 수 확인
                fs1 = new FileInputStream(video);
                int cntCheckRange = 2048; //try at 2KB
                byte[] cntCheckBuf = new byte[cntCheckRange];
                fs1.read(cntCheckBuf, 0, cntCheckBuf.length);

                // Each byte becomes two lowercase hex digits plus a space. Because the search
                // patterns have spaces at the same offsets, a match can only start on a byte
                // boundary.
                String cntCheckHex = byteArrayToHex(cntCheckBuf);

                cameraCount = 0;
                String searchH265 = "68 32 36 35"; // "h265"
                String searchHevc = "68 65 76 63"; // "hevc"
                int lastIndex = 0;
                // Counts every occurrence. Moving lastIndex one character past each hit keeps
                // indexOf from finding the same place again. The second tag is counted only when
                // the first never appears.
                while ( lastIndex != -1 ) {
                    lastIndex = cntCheckHex.indexOf(searchH265, lastIndex);
                    if ( lastIndex != -1 ){
                        lastIndex ++;
                        cameraCount ++;
                    }
                }
                if ( cameraCount == 0 ) {
                    lastIndex = 0;
                    while ( lastIndex != -1 ) {
                        lastIndex = cntCheckHex.indexOf(searchHevc, lastIndex);
                        if ( lastIndex != -1 ){
                            lastIndex ++;
                            cameraCount ++;
                        }
                    }
                }

                // The sentence runs from the first "$GNRMC" (or "$GPRMC" if there is none) up to
                // the first CRLF after it.
                int startGPSIndex = -1;
                String searchStartGPS1 = "24 47 4e 52 4d 43"; // $GNRMC
                String searchStartGPS2 = "24 47 50 52 4d 43"; // $GPRMC
                String searchEndGPS = "0d 0a"; // CRLF

                startGPSIndex = cntCheckHex.indexOf(searchStartGPS1);
                if ( startGPSIndex == -1 ) {
                    startGPSIndex = cntCheckHex.indexOf(searchStartGPS2);
                }
                // When no start marker was found, indexOf treats the -1 start as 0. The check
                // below still rejects that case because it requires a found start.
                int endGPSIndex = cntCheckHex.indexOf(searchEndGPS, startGPSIndex);
                if ( startGPSIndex != -1 && endGPSIndex != -1  ) {
                    //GPS 정보 파싱..
                    String GPSHex = cntCheckHex.substring(startGPSIndex, endGPSIndex);
                    byte[] nmeaArr = hexStringToByteArray(GPSHex.replaceAll(" ", ""));
                    new DBContactHelper(this).addGPSInfo(parseGPSData(new String(nmeaArr, StandardCharsets.UTF_8)));
                }

            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            if(e.getMessage() != null) {
                Log.d("HexCam", e.getMessage());
            }
            e.printStackTrace();
            Toast.makeText(this, R.string.download_file_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } finally {
            // The stream is closed on every path, also when the header scan throws.
            try {
                if (fs1 != null) fs1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        channelButton0 = (Button) findViewById(R.id.channelButton0);
        channelButton1 = (Button) findViewById(R.id.channelButton1);
        channelButton2 = (Button) findViewById(R.id.channelButton2);
        channelButton0.setBackground(this.getResources().getDrawable(R.drawable.button_wifi));
        channelButton1.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
        channelButton2.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));

        channelButton0.setVisibility(View.GONE);
        channelButton1.setVisibility(View.GONE);
        channelButton2.setVisibility(View.GONE);

        // Only the counts 2, 4 and 6 show buttons, one button for every two matches. Any other
        // count, including 0, leaves all three hidden.
        if ( cameraCount == 2 ) {
            channelButton0.setVisibility(View.VISIBLE);

        } else if ( cameraCount == 4 ) {
            channelButton0.setVisibility(View.VISIBLE);
            channelButton1.setVisibility(View.VISIBLE);

        } else if ( cameraCount == 6 ) {
            channelButton0.setVisibility(View.VISIBLE);
            channelButton1.setVisibility(View.VISIBLE);
            channelButton2.setVisibility(View.VISIBLE);
        }

        // Each listener fires on every touch event (down, move, up). The equality guard makes
        // repeats do nothing, and returning false lets the button's normal touch handling
        // continue.
        channelButton0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playTrack == CAMERA_FRONT) return false;
                videoTrackChange(playTrack, CAMERA_FRONT);
                playTrack = CAMERA_FRONT;
                return false;
            }
        });
        channelButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playTrack == CAMERA_REAR) return false;
                videoTrackChange(playTrack, CAMERA_REAR);
                playTrack = CAMERA_REAR;
                return false;
            }
        });
        channelButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playTrack == CAMERA_3CH) return false;
                videoTrackChange(playTrack, CAMERA_3CH);
                playTrack = CAMERA_3CH;
                return false;
            }
        });

        surfaceView0 = (SurfaceView) findViewById(R.id.cloudVideoView0);

        // This must come after surfaceView0 is assigned, because it registers the surface callback
        // and starts the player.
        InitVideoPlayer(); // initialize video plays

        videoControl = (ImageView) findViewById(R.id.videoControll);

        surfaceView0.setOnClickListener(videoControll);
        videoControl.setOnClickListener(videoControll);
    }

    /**
     * nowView is cleared and the progress thread has ended before the player is stopped and
     * released, so the thread never calls into a released player.
     */
    protected void onDestroy() {
        nowView = false;
        if (progressTimer != null) {
            progressTimer.interrupt();
            try {
                progressTimer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            // Nulling the field makes getTrackInfo return null afterward.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void InitVideoPlayer() {

        surfaceHolder = surfaceView0.getHolder();
        surfaceHolder.addCallback(this);

        initPlayer();
    }

    private void initPlayer() {
        // The player is created before the surface exists; surfaceCreated attaches the display
        // when the surface is ready.
        mediaPlayer = new IjkMediaPlayer();

        // These ijkplayer options turn on MediaCodec decoding for all video and turn off its
        // automatic rotation and resolution-change handling.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);

        // The listener returns false and only resets the icon to play, posted through mHandler so
        // the view is changed on the main thread.
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d("HexCam", "Player onError "+String.valueOf(what) + " // " + String.valueOf(extra));

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoControl.setImageResource(R.drawable.baseline_play_arrow_black_48);
                    }
                });

                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoControl.setImageResource(R.drawable.baseline_play_arrow_black_48);
                    }
                });

            }
        });

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Seconds are rounded up, as for the position. For example, 61,900 ms gives 62
                // seconds, shown as "1:02".
                double tot = Math.ceil(iMediaPlayer.getDuration()/1000.0);
                int minute = (int) Math.floor(tot / 60);
                int second = (int) Math.floor(tot % 60);
                videoTotalTimeTextView.setText(String.format("%d:%02d", minute, second));
            }
        });

        String path = uri.getPath();

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; the total time is filled in later by onPrepared.
            mediaPlayer.prepareAsync();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoControl.setImageResource(R.drawable.baseline_pause_black_48);
                }
            });

            surfaceView0.setZOrderMediaOverlay(true);
            surfaceView0.setZOrderOnTop(true);

            // The progress thread starts right after preparation begins, so its first polls can
            // see a duration of 0.
            progressTimer = new Thread(this);
            progressTimer.start();
            seekBar.setVisibility(View.VISIBLE);

            // cancelBusy sits inside the try, so if setDataSource or prepareAsync throws, the busy
            // overlay stays visible and only a log line is written.
            cancelBusy();

        } catch (Exception e) {
            Log.e("HexCam", "surface view error : " + e.getMessage());
        }
    }

    /**
     * Returns null once onDestroy has released the player; otherwise it returns the player's track
     * list.
     */
    public ITrackInfo[] getTrackInfo(){
        if (mediaPlayer == null) {
            return null;
        }
        return mediaPlayer.getTrackInfo();
    }

    /**
     * Deselects the old track, resets all three buttons to the inactive drawable, highlights the
     * button for newTrack, then selects newTrack. A newTrack outside the three constants leaves
     * every button inactive.
     */
    private void videoTrackChange(int oldTrack, int newTrack) {
        mediaPlayer.deselectTrack(oldTrack);
        channelButton0.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
        channelButton1.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
        channelButton2.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
        if ( newTrack == CAMERA_FRONT ) {
            channelButton0.setBackground(this.getResources().getDrawable(R.drawable.button_wifi));
        } else if ( newTrack == CAMERA_REAR ) {
            channelButton1.setBackground(this.getResources().getDrawable(R.drawable.button_wifi));
        } else if ( newTrack == CAMERA_3CH ) {
            channelButton2.setBackground(this.getResources().getDrawable(R.drawable.button_wifi));
        }
        surfaceHolder.addCallback(this);
        mediaPlayer.selectTrack(newTrack);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        int playerWidth = surfaceView0.getWidth();
        int playerHeight = surfaceView0.getHeight();

        // The fixed size is applied only on the first surface creation. Later creations only
        // reattach the player to the new holder.
        if (firstLoad) {
            surfaceView0.getHolder().setFixedSize(playerWidth, playerWidth); // FIX HEIGHT!
            firstLoad = false;
        }
        mediaPlayer.setDisplay(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) { }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        // Only a playing player is paused. In that case the buttons revert to the first-channel
        // highlight and pauseFlag is set so the next play click reselects playTrack.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            videoControl.setImageResource(R.drawable.baseline_play_arrow_black_48);
            mediaPlayer.pause();
            channelButton0.setBackground(this.getResources().getDrawable(R.drawable.button_wifi));
            channelButton1.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
            channelButton2.setBackground(this.getResources().getDrawable(R.drawable.button_disconnect_wifi));
            pauseFlag = true;
        }
    }

    public void cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
        progressBarHolder2.setVisibility(View.GONE);
    }

    public void showBusy() {
        // One animation object is shared by both overlays, fading them in over 200 ms.
        inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);
        progressBarHolder2.setAnimation(inAnimation);
        progressBarHolder2.setVisibility(View.VISIBLE);
    }

    /**
     * For example, the bytes 0x0d and 0x0a become "0d 0a ", three characters per byte.
     */
    String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for(final byte b: a)
            sb.append(String.format("%02x ", b&0xff));
        return sb.toString();
    }

    /**
     * Expects an even number of hex digits with no separators, the first digit of each pair giving
     * the high nibble. For example, "0d0a" gives {13, 10}. An odd length throws when charAt(i+1)
     * runs past the end.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    private static String hexToASCII(String hexValue)
    {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2)
        {
            if ((i + 2) <= hexValue.length()) {
                output.append(Integer.parseInt(hexValue.substring(i, i + 2), 16));
            }
        }
        System.out.println(output.toString());
        return output.toString();
    }

    private GPSInfo parseGPSData (String nmea) {
        //파싱하려는GPS데이터 :  $GNRMC,033502.080,V,4512.3456,N,01023.4567,E,0.11,208.08,090420,0.60,W,S,V*02
        //['$GNRMC'] : NMEA문장 ID
        //['033502.080'] : UTC 시간, hhmmss(시분초) 형식  (03시 35분 02초; 080은 Decimal을 의미)
        //['V'] : 상태(V=Navigation receiver warning(데이터 신뢰 불가), A=Valid(데이터 신뢰 가능))
        //['4512.3456'] : 위도 (45도 12.3456분)
        //['N'] : 남위/북위  (N=북위, S=남위)
        //['01023.4567'] : 경도 (10도 23.4567분)
        //['E'] : 동경/서경  (E=동경, W=서경)
        //['0.11'] : 속도(도Knot, 절; 1노트 = 1해리/시간 = 1.852km/시간)
        //['208.08'] : 트랙 or 방위
        //['090420'] : 날짜, DDMMYY 형식 (20년 04월 09일)
        //['0.60'] : 지자기 편차
        //['W'] : 지자기 편차 방향 (W=서쪽, E=동쪽
        //['S'] : Mode  ('A':Autonomous (자율):  자력 판단 (위성 이용 아님), 'D':Differential(차등):  위성 이용, 'E':Estimated (추정, 표시기능 장치 제한):  기타 위성, 'N':Not Valid (유효하지 않음):  위치를 확신하지 않음, 'R':Restricted 접근 제한:  오직 군사용 등)
        //['V'] : 신호 무결성 (Signal integrity B=Beta, S=Safe, C=Caution, U=Unsafe, V=Navigation receiver warning)  (commercial receiver는 S 또는 V만 전송\)
        //['*02'] : 데이터 무결성을 위한 sum값; ! 또는 $ 뒤부터 * 앞까지의 문자를 XOR한 값

        String[] gpsInfo = nmea.split(",");

        // Fields are set only after every step succeeds, so any parse error returns this object
        // with no values set.
        GPSInfo info = new GPSInfo();

        try {
            // Sentences with 13 comma-separated fields or more (NMEA 4.1 adds a 14th) are parsed.
            // Otherwise an empty GPSInfo is returned.
            if (gpsInfo.length >= 13) {
                //날짜 변경
                String dateStr = String.format(Locale.US, "%d-%d-%d %d:%d:%d",
                        Integer.parseInt(gpsInfo[9].substring(4, 6)) + 2000, //YY
                        Integer.parseInt(gpsInfo[9].substring(2, 4)), //MM
                        Integer.parseInt(gpsInfo[9].substring(0, 2)), //DD
                        Integer.parseInt(gpsInfo[1].substring(0, 2)), //hh
                        Integer.parseInt(gpsInfo[1].substring(2, 4)), //mm
                        Integer.parseInt(gpsInfo[1].substring(4, 6))  //ss
                );

                SimpleDateFormat frm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The NMEA time is UTC, so parsing in GMT yields the correct instant.
                frm.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = frm.parse(dateStr);

                //위도 변경
                String[] upperLatitude = gpsInfo[3].split("\\.");
                // ddmm.mmmm is converted to decimal degrees. For example, 4512.3456 gives 45 + (12
                // + 0.3456) / 60, which is about 45.2058. South and west make the value negative.
                float latitude = Integer.parseInt(upperLatitude[0].substring(0, upperLatitude[0].length() - 2)) + (Float.parseFloat(upperLatitude[0].substring(upperLatitude[0].length() - 2)) + Float.parseFloat("0." + upperLatitude[1])) / 60;

                //경도 변경
                String[] upperLongitude = gpsInfo[5].split("\\.");
                // Same conversion as latitude, with three degree digits. For example, 01023.4567
                // gives 10 + 23.4567 / 60, which is about 10.3909. A value without a dot makes
                // index 1 of the split throw, and the catch then returns the empty object.
                float longitude = Integer.parseInt(upperLongitude[0].substring(0, upperLongitude[0].length() - 2)) + (Float.parseFloat(upperLongitude[0].substring(upperLongitude[0].length() - 2)) + Float.parseFloat("0." + upperLongitude[1])) / 60;
                if ( gpsInfo[4].equals("S") ) latitude = -latitude;
                if ( gpsInfo[6].equals("W") ) longitude = -longitude;

                // knots to km/h
                float speed = 0;
                // One knot is 1.852 km/h. An empty field leaves the speed at 0.
                if ( gpsInfo[7].length() > 0 ) speed = Float.parseFloat(gpsInfo[7]) * 1.852f;

                //각도
                float angle = 0;
                // The course field is kept in degrees as given; an empty field leaves it at 0.
                if ( gpsInfo[8].length() > 0 ) angle = Float.parseFloat(gpsInfo[8]);

                info.setDateTime(date);
                info.setLatitude (latitude);
                info.setLongitude (longitude);
                info.setSpeed (speed);
                info.setAngle (angle);

            }
        } catch (Exception e) {
            Log.e("HexCam", e.getMessage());
        }
        return info;
    }

    /**
     * Created while the activity is constructed on the main thread, so every post made through it
     * runs on the UI thread, including posts from the progress thread and from player callbacks.
     */
    private Handler mHandler = new Handler();
}
