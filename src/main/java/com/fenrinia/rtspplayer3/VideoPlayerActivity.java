/*
 * Plays the media at getUri through an IjkMediaPlayer held by MediaPlayerWrapper and draws it onto
 * the surface that the VR library hands over in createVRLibrary. InitVideoPlayer sets up the
 * wrapper, attaches the prepared, size, error and completion listeners, and opens the uri. Each
 * restart path calls it and then prepare, and the prepared listener ends the busy indicator that
 * InitVideo and InitVideoPlay raise. Errors and end of stream both show the error toast, destroy
 * the wrapper and leave the screen. Snapshots and recordings go to HexHive folders on external
 * storage under timestamped names.
 */
package com.fenrinia.rtspplayer3;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Toast;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerActivity extends MD360PlayerActivity {
    private MediaPlayerWrapper mMediaPlayerWrapper = new MediaPlayerWrapper();

    private Uri uri;                        //동영상 데이터 경로 uri
    private boolean resumedOnce = false;        // set after the first resume; later resumes restart the video

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitVideoPlayer();
    }

    private void InitVideoPlayer() {
        try{
            mMediaPlayerWrapper.init();
        // The restart paths raise showBusy; this listener clears it once the media is prepared and
        // tells the VR library about the new player.
        mMediaPlayerWrapper.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                cancelBusy();
                if (getVRLibrary() != null) {
                    getVRLibrary().notifyPlayerChanged();
                }
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                // Passes the decoded frame size to the VR library so its texture matches the
                // video.
                getVRLibrary().onTextureResize(width, height);
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.d("HexCam", "error listener what " + String.valueOf(what) + " extra " + String.valueOf(extra));
                Toast.makeText(VideoPlayerActivity.this, R.string.hexcam_get_video_error, Toast.LENGTH_SHORT).show();
                mMediaPlayerWrapper.destroy();
                errorRTSP = true;
                onBackPressed();
                return false;
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Reaching the end shows the same error message as a failure, then the player is
                // torn down and the screen closed.
                Toast.makeText(VideoPlayerActivity.this, R.string.hexcam_get_video_error, Toast.LENGTH_SHORT).show();
                mMediaPlayerWrapper.destroy();
                onBackPressed();
            }
        });
        // With no uri the listeners are still attached, but nothing is opened.
        uri = getUri();
        if (uri != null) {
            mMediaPlayerWrapper.openRemoteFile(uri.toString());
        }
        }
        catch (Exception ex){
            // Any exception during setup or opening is logged and shown as a toast, and the
            // activity stays open.
            Log.d("HexCam","InitVideoPlayer : " + ex.getMessage());
            Toast.makeText(VideoPlayerActivity.this, R.string.hexcam_get_video_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning true reports each touch as handled here.
        event.getAction();
        return true;
    }

    @Override
    protected MDVRLibrary createVRLibrary() {
        // Pinch zoom runs from 1.0 to 2.5 and starts unzoomed; barrel distortion starts off with a
        // scale of 0.95.
        return MDVRLibrary.with(this)
                .displayMode(101)
                .interactiveMode(2)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        // Without a wrapper or player the surface is dropped silently; a null
                        // surface closes the screen, and any other surface receives the video.
                        if (mMediaPlayerWrapper == null) {
                            return;
                        }
                        if (mMediaPlayerWrapper.getPlayer() == null) {
                            return;
                        }
                        if (surface == null) {
                            onBackPressed();
                        } else {
                            mMediaPlayerWrapper.getPlayer().setSurface(surface);
                        }
                    }
                })
                .directorFactory(new DirectorFactory())
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // The motion mode is shown by name; any other mode is shown as its number.
                        String tip = mode == MDVRLibrary.INTERACTIVE_MODE_MOTION
                                ? "onNotSupport:MOTION" : "onNotSupport:" + mode;
                        Toast.makeText(VideoPlayerActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .listenGesture(new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent e) {
                    }
                })
                .pinchEnabled(true)
                .pinchConfig(new MDPinchConfig()
                        .setMin(1.0f)
                        .setMax(2.5f)
                        .setDefaultValue(1.0f))
                .barrelDistortionConfig(new BarrelDistortionConfig()
                        .setDefaultEnabled(false).setScale(0.95f))
                .build(R.id.gl_view);
    }

    private static class DirectorFactory extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            // Index 1 gets the eye at (3, 0.9) with the default pitch; every other index uses the
            // same eye turned 180 degrees in pitch.
            if(index == 1) {
                return MD360Director.builder().setEyeX(3).setEyeY(0.9F).build();
            } else {
                return MD360Director.builder().setEyeX(3).setEyeY(0.9F).setPitch(180F).build();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayerWrapper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses here; the rebuild happens in onResume.
        mMediaPlayerWrapper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMediaPlayerWrapper.getPlayer() != null) {
            // onCreate already opened the media, so the first resume only sets the flag and each
            // later resume rebuilds playback through InitVideo; with no player, resumes are not
            // counted at all.
            if(resumedOnce){
                InitVideo();
            }
            resumedOnce = true;
        }
        
    }

    @Override
    protected void InitVideoPlay() {
        showBusy();
        mMediaPlayerWrapper.pause();
        mMediaPlayerWrapper.destroy();
        InitVideoPlayer();
        mMediaPlayerWrapper.prepare();
    }

    /**
     * Public twin of InitVideoPlay, used by onResume.
     */
    public void InitVideo() {
        showBusy();
        mMediaPlayerWrapper.pause();
        mMediaPlayerWrapper.destroy();
        InitVideoPlayer();

        mMediaPlayerWrapper.prepare();
    }

    @Override
    protected void playVideo() {
        // Unlike InitVideo, it neither shows the busy indicator nor tears anything down first;
        // stopVideo is the path that stops and destroys.
        InitVideoPlayer();
        mMediaPlayerWrapper.prepare();
    }

    @Override
    protected void stopVideo() {
        mMediaPlayerWrapper.stop();
        mMediaPlayerWrapper.destroy();
    }

    @Override
    protected boolean isPlay() { return mMediaPlayerWrapper.playingCheck(); }

    @Override
    public void switchInteractiveMode(int mode) {
        super.switchInteractiveMode(mode);
    }

    @Override
    protected boolean snapshotPicture() { //현재 프레임 이미지 파일로 저장
        boolean saved = false;
        // Runs only while playing. The bitmap is sized to the current video frame and filled by
        // getCurrentFrame, whose result decides whether anything is written.
        if(mMediaPlayerWrapper.playingCheck()) {
            Bitmap bmp = Bitmap.createBitmap(mMediaPlayerWrapper.getPlayer().getVideoWidth(), mMediaPlayerWrapper.getPlayer().getVideoHeight(), Bitmap.Config.ARGB_8888);
            saved = mMediaPlayerWrapper.getPlayer().getCurrentFrame(bmp);
            if (saved) {

                FileOutputStream out = null;
                try {

                    String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String strPathPicture = strPath + "/HexHive/Pictures/";
                    // The name is the local time to the second, so two snapshots within one second
                    // get the same name and the later one replaces the earlier.
                    String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

                    File file = new File(strPathPicture);
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                    out = new FileOutputStream(strPathPicture + filename);
                    // Writes JPEG at quality 100; any open or write failure makes the method
                    // report false.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (FileNotFoundException fne) {
                    Log.e("FileNotFoundException", fne.getMessage());
                    saved = false;
                } catch (IOException e) {
                    Log.e("IOException", e.getMessage());
                    saved = false;
                }
            }
        }
        return saved;
    }
    @Override
    protected void startRecord() {
        // With no player, starting a recording does nothing.
        if (mMediaPlayerWrapper.getPlayer() != null) {
            String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String strPathMovie = strPath + "/HexHive/Movies/";
            // Recordings are named hexcam_ plus the same fourteen-digit timestamp and written as
            // MP4 under HexHive/Movies.
            String filename = "hexcam_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
            File file = new File(strPathMovie);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            filename = strPathMovie + filename;
            mMediaPlayerWrapper.getPlayer().startRecord(filename);
        }
    }

    @Override
    protected void stopRecord() {
        if (mMediaPlayerWrapper.getPlayer() != null) {
            mMediaPlayerWrapper.getPlayer().stopRecord();
        }
    }

    @Override
    protected boolean isRecord() {
        boolean recording = false;
        if (mMediaPlayerWrapper.getPlayer() != null) {
            // Only a native value of 1 reads as recording; any other value, or no player, gives
            // false.
            int nValue = mMediaPlayerWrapper.getPlayer().isRecord();
            if (nValue == 1) {
                recording = true;
            } else if (nValue == 0) {
                recording = false;
            }
        }
        return recording;
    }
}
