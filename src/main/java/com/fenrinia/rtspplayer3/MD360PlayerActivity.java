/*
 * Base activity for the live view: onCreate inflates md360_player, shows the busy overlay, asks
 * the subclass for its VR library through createVRLibrary and wires the play/stop, snapshot and
 * record buttons to abstract hooks that the subclass implements. The activity's resume, pause and
 * destroy callbacks are forwarded to that library. startVideo launches VideoPlayerActivity with
 * the stream Uri as intent data and the Network as an extra, and getUri reads the data back. The
 * overlay stays visible from onCreate until cancelBusy is called.
 */
package com.fenrinia.rtspplayer3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;

/**
 * Live view base: owns the VR library that the subclass builds on gl_view, the busy overlay and
 * the play/stop, snapshot and record controls, which call the subclass's player hooks.
 */
public abstract class MD360PlayerActivity extends Activity {
    /**
     * Key under which startVideo stores the Network extra; any code reading it must use the same
     * key.
     */
    private static final String EXTRA_NETWORK = "network";

    private MDVRLibrary mVRLibrary;
    private FrameLayout progressBarHolder;
    private Button playStopButton;
    private Button recordButton;

    /** Set by the subclass when the stream fails; the next play then restarts the stream. */
    protected boolean errorRTSP = false;

    public static void startVideo(Context context, Uri uri, Network network) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_NETWORK, network);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md360_player);

        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
        // The overlay is shown before the subclass builds its library and stays until cancelBusy
        // is called.
        showBusy();

        // Runs after setContentView, so the subclass can find its views in the inflated layout;
        // the result feeds the lifecycle forwards below and getVRLibrary.
        mVRLibrary = createVRLibrary();

        playStopButton = (Button) findViewById(R.id.playStopButton);
        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop path: the label changes to play and the method returns before either
                // restart branch can run.
                if (isPlay()) {
                    stopVideo();
                    playStopButton.setText(R.string.play);
                    return;
                }
                // After a stream error the flag is cleared and the whole stream is rebuilt through
                // InitVideoPlay; otherwise the existing player is started again with playVideo
                // behind the busy overlay.
                if (errorRTSP) {
                    errorRTSP = false;
                    InitVideoPlay();
                } else {
                    showBusy();
                    playVideo();
                }
                // The label changes to stop at once, before playback has actually begun.
                playStopButton.setText(R.string.stop);
            }
        });

        findViewById(R.id.snapshotButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from snapshotPicture chooses between the saved and failed toast
                // texts.
                Toast.makeText(MD360PlayerActivity.this,
                        snapshotPicture() ? R.string.snapshot_saved : R.string.snapshot_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });

        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecord()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                // The label is read from isRecord after the toggle, so if startRecord doesn't
                // begin a recording the button still shows record_start.
                recordButton.setText(isRecord() ? R.string.record_stop : R.string.record_start);
            }
        });
    }

    protected abstract MDVRLibrary createVRLibrary();

    public MDVRLibrary getVRLibrary() {
        return mVRLibrary;
    }

    public Uri getUri() {
        return getIntent().getData();
    }

    /**
     * Passes this activity as the context the library needs to switch mode.
     */
    public void switchInteractiveMode(int mode) {
        mVRLibrary.switchInteractiveMode(this, mode);
    }

    protected abstract void InitVideoPlay();

    protected abstract void playVideo();

    protected abstract void stopVideo();

    protected abstract boolean isPlay();

    protected abstract boolean snapshotPicture();

    protected abstract void startRecord();

    protected abstract void stopRecord();

    protected abstract boolean isRecord();

    /**
     * Fades the overlay in over 200 ms; cancelBusy hides it at once with no animation.
     */
    public void showBusy() {
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(200);
        progressBarHolder.setAnimation(inAnimation);
        progressBarHolder.setVisibility(View.VISIBLE);
    }

    public void cancelBusy() {
        progressBarHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the library resumes and pauses along with the activity.
        mVRLibrary.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVRLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The library is torn down after the activity's own onDestroy.
        mVRLibrary.onDestroy();
    }
}
