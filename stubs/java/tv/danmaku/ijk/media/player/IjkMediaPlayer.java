/*
 * Stand-in for ijkplayer's IjkMediaPlayer, a native renderer whose build with recording and frame
 * capture is not served. It decodes nothing and opens no connection: it keeps its data source and
 * options and walks through a player's states (prepareAsync answers with onPrepared and the frame
 * size on the main thread; start, pause, stop, release). Its frame has a fixed size and one plain
 * colour, and while it records it writes the file that startRecord names.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int FRAME_COLOR = 0xFF1E3A5F;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, END }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private State state = State.IDLE;
    private String dataSource;
    private Surface surface;
    private SurfaceHolder display;
    private boolean screenOnWhilePlaying;
    private int selectedTrack = -1;
    private FileOutputStream recording;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) {
                    return;
                }
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, FRAME_WIDTH, FRAME_HEIGHT, 1, 1);
                }
            }
        });
    }

    @Override
    public void start() {
        if (state == State.PREPARED || state == State.PAUSED || state == State.STARTED) {
            state = State.STARTED;
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            state = State.PAUSED;
        }
    }

    public void stop() {
        stopRecord();
        if (state != State.IDLE && state != State.END) {
            state = State.STOPPED;
        }
    }

    public void release() {
        stopRecord();
        state = State.END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onVideoSizeChangedListener = null;
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public int getVideoWidth() {
        return hasFrame() ? FRAME_WIDTH : 0;
    }

    public int getVideoHeight() {
        return hasFrame() ? FRAME_HEIGHT : 0;
    }

    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public void selectTrack(int track) {
        selectedTrack = track;
    }

    public void deselectTrack(int track) {
        if (selectedTrack == track) {
            selectedTrack = -1;
        }
    }

    /** Starts writing the given file while playing; isRecord then reports 1. */
    public void startRecord(String path) {
        if (!isPlaying() || recording != null) {
            return;
        }
        try {
            recording = new FileOutputStream(path);
        } catch (IOException e) {
            recording = null;
        }
    }

    public void stopRecord() {
        if (recording == null) {
            return;
        }
        try {
            recording.close();
        } catch (IOException ignored) {
        }
        recording = null;
    }

    public int isRecord() {
        return recording != null ? 1 : 0;
    }

    /** Fills the bitmap with the frame's colour; there is a frame only once prepared. */
    public boolean getCurrentFrame(Bitmap bitmap) {
        if (!hasFrame()) {
            return false;
        }
        bitmap.eraseColor(FRAME_COLOR);
        return true;
    }

    private boolean hasFrame() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
