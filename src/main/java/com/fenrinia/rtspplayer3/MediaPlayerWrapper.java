/*
 * Wraps one IjkMediaPlayer with a small state machine: IDLE, then PREPARING after prepareAsync,
 * then PREPARED in onPrepared. init replaces the player, openRemoteFile sets the source and
 * prepares, onPrepared starts playback and then tells the outside listener, and stop returns to
 * IDLE so prepare can run again. destroy releases the player and also resets the state, and
 * onDestroy and init both go through it.
 */
package com.fenrinia.rtspplayer3;

import android.util.Log;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds the live view's player: playback starts as soon as the player is prepared, and a player
 * is prepared only once until it is stopped.
 */
public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {
    private static final String TAG = "HexCam";

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PREPARED = 2;

    private IjkMediaPlayer mPlayer;
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    /**
     * prepare acts only in IDLE, which blocks a second prepareAsync while one is pending or
     * already done.
     */
    private int mStatus = STATUS_IDLE;

    /** Replaces any previous player with a new one. */
    public void init() {
        destroy();
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(this);
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public IjkMediaPlayer getPlayer() {
        return mPlayer;
    }

    public void openRemoteFile(String url) {
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            // A bad source is only logged; the state stays IDLE and prepare is not attempted.
            Log.d(TAG, "openRemoteFile : " + e.getMessage());
            return;
        }
        prepare();
    }

    public void prepare() {
        if (mPlayer == null || mStatus != STATUS_IDLE) {
            return;
        }
        try {
            mPlayer.prepareAsync();
            // The state changes only after prepareAsync returns; if it throws
            // IllegalStateException the state stays IDLE.
            mStatus = STATUS_PREPARING;
        } catch (IllegalStateException e) {
            Log.d(TAG, "prepare : " + e.getMessage());
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mStatus = STATUS_PREPARED;
        // Playback starts before the outside listener runs, so that listener sees a player that is
        // already playing.
        mp.start();
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mp);
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            // Returning to IDLE lets prepare run again on the same player and source without a new
            // setDataSource call.
            mStatus = STATUS_IDLE;
        }
    }

    public void destroy() {
        if (mPlayer != null) {
            // The surface is detached before release so the released player no longer holds it.
            mPlayer.setSurface(null);
            mPlayer.release();
            mPlayer = null;
        }
        mStatus = STATUS_IDLE;
    }

    public void onDestroy() {
        destroy();
    }

    public boolean playingCheck() {
        return mPlayer != null && mPlayer.isPlaying();
    }
}
