/*
 * Stand-in for ijkplayer's IjkMediaPlayer, a native renderer whose build with recording and frame
 * capture is not served. It decodes nothing and opens no connection: it keeps its data source and
 * options and walks through a player's states (prepareAsync answers with onPrepared and the frame
 * size on the main thread, and starts unless the player option start-on-prepared is 0; start,
 * pause, stop, release). A local MP4 file's duration is read from its mvhd box; the position moves
 * with the uptime clock while started, and reaching the duration completes the playback. Its
 * frame has a fixed size and one plain colour, and while it records it writes the file that
 * startRecord names.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int FRAME_COLOR = 0xFF1E3A5F;
    private static final int BOX_MOOV = 0x6d6f6f76;
    private static final int BOX_MVHD = 0x6d766864;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, END }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private volatile State state = State.IDLE;
    private volatile long duration;
    /** The position when last started or paused, and the uptime at which it was last started. */
    private volatile long position;
    private volatile long startedAt;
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

    /** Reaching the duration ends the playback and tells the completion listener. */
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            position = duration;
            state = State.COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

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
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) {
                    return;
                }
                state = State.PREPARED;
                duration = mp4Duration(dataSource);
                Long startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (startOnPrepared == null || startOnPrepared != 0) {
                    start();
                }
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
        if (state == State.COMPLETED) {
            position = 0;
            state = State.PAUSED;
        }
        if (state == State.PREPARED || state == State.PAUSED) {
            startedAt = SystemClock.uptimeMillis();
            state = State.STARTED;
            if (duration > 0) {
                handler.postAtTime(completion, startedAt + duration - position);
            }
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            position = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        stopRecord();
        handler.removeCallbacks(completion);
        if (state != State.IDLE && state != State.END) {
            state = State.STOPPED;
        }
    }

    public void release() {
        stopRecord();
        handler.removeCallbacks(completion);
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
        return duration;
    }

    public long getCurrentPosition() {
        if (state != State.STARTED) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** The duration that a local MP4 file's mvhd box gives, in milliseconds; 0 for a stream or a file without one. */
    private static long mp4Duration(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return mvhdDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    /** Walks the boxes from start to end, into moov, and reads the timescale and duration of mvhd. */
    private static long mvhdDuration(RandomAccessFile in, long start, long end) throws IOException {
        for (long at = start; at + 8 <= end; ) {
            in.seek(at);
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || size > end - at) {
                return 0;
            }
            if (type == BOX_MOOV) {
                return mvhdDuration(in, at + header, at + size);
            }
            if (type == BOX_MVHD) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return timescale == 0 ? 0 : length * 1000 / timescale;
            }
            at += size;
        }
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
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED;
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
