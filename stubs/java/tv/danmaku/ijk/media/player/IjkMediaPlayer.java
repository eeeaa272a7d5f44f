// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the native video decoder,
// not served and not rebuilt). It decodes nothing: a prepared source is a placeholder clip of
// CLIP_DURATION ms at CLIP_WIDTH x CLIP_HEIGHT whose position follows the clock while playing.
// It reports prepared, size, rendering start, seek complete, completion and a missing source
// (error) through the listeners, on the main looper, and loops when asked to.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final long CLIP_DURATION = 10000;
    public static final int CLIP_WIDTH = 720;
    public static final int CLIP_HEIGHT = 1280;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private String dataSource;
    private boolean looping;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private boolean released;
    private long position;
    private long playingSince;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = CLIP_DURATION;
            playing = false;
            if (looping) {
                position = 0;
                start();
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Options are ignored here; ijkplayer hands each one to its native player to tune the format,
     * codec or player.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * The headers are dropped and only the path is kept; ijkplayer sends them along when it opens
     * the source.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        dataSource = path;
    }

    /**
     * No source is opened or read: any non-empty path prepares on a later main-looper turn as the
     * fixed placeholder clip, and a null or empty path gives onError with what 1 and extra 0.
     */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (dataSource == null || dataSource.isEmpty()) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, CLIP_WIDTH, CLIP_HEIGHT, 1, 1);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || released || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(completion, CLIP_DURATION - position);
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null && !released) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, CLIP_DURATION));
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null && !released) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        if (playing) {
            return Math.min(CLIP_DURATION, position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    public long getDuration() {
        return prepared ? CLIP_DURATION : 0;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? CLIP_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? CLIP_HEIGHT : 0;
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The surface is ignored, so nothing is drawn; ijkplayer renders its decoded frames onto it.
     */
    public void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
