/*
 * Adapts IjkMediaPlayer to JZMediaInterface. prepare builds and configures a fresh player on a
 * dedicated HandlerThread, and the control methods forward to that player only when it exists.
 * State lives in the player, playerThread and playerHandler fields of the shared instance, and
 * setup reads dataSourceObjects and currentDataSource inherited from JZMediaInterface. Until the
 * posted setup has run, controls do nothing and getters return 0 or false. The UI is told the
 * source is ready by onPrepared for audio URLs and by the rendering-start event in onInfo for
 * video.
 */
package com.torraria.video.cheat;

import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.appbox.baseutils.Logger;
import com.lannevel.box.config.AppConfig;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Drives an IjkMediaPlayer on its own handler thread and reposts every player callback through
 * JZMediaManager.instance().mainThreadHandler to JZVideoPlayerManager.getCurrentJzvd().
 */
public class IjkVideoPlayer extends JZMediaInterface implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "JZIjkMediaPlayer";

    /**
     * getInstance creates this lazily without locking. prepare's setup mutes through
     * getInstance().setVolume, so the mute reaches this shared instance's player.
     */
    public static IjkVideoPlayer instance;
    /**
     * This is assigned on playerThread inside the posted runnable. Right after prepare returns it
     * can still be null, because release cleared it and the runnable has not run yet.
     */
    IjkMediaPlayer player;
    public HandlerThread playerThread;
    public Handler playerHandler;

    public static IjkVideoPlayer getInstance() {
        if (instance == null) {
            instance = new IjkVideoPlayer();
        }
        return instance;
    }

    @Override
    public void start() {
        Logger.log(TAG, "start");
        // Every control method checks for null because player is only set once the posted setup
        // runnable has run.
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void prepare() {
        Logger.log(TAG, "prepare");
        // Any previous player is released and its thread quit first. Each prepare then starts a
        // fresh HandlerThread and creates and configures the new player on it.
        release();
        playerThread = new HandlerThread("JZVD");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    player = new IjkMediaPlayer();
                    // vpnPkg is fixed to the first literal it is compared with, so this branch
                    // runs on every prepare, and the new player is muted unless AppConfig.bgmFlag
                    // equals "d".
                    String vpnPkg = "com.suppose.gourmet";
                    if (Objects.equals(vpnPkg, "com.suppose.gourmet")
                            || Objects.equals(vpnPkg, "com.draw.guess")) {
                        Logger.log("BGMFlag", AppConfig.bgmFlag);
                        if (!Objects.equals(AppConfig.bgmFlag, "d")) {
                            getInstance().setVolume(0f, 0f);
                        }
                    }
                    //播放器参数
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234); // RV32
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 0);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
                    // probesize is 1024 * 10 = 10240 bytes.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 10);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
                    // max-buffer-size is 1024 * 1024 = 1048576 bytes.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);

                    // Listeners are attached before setDataSource and prepareAsync, so no callback
                    // from loading is missed.
                    player.setOnPreparedListener(IjkVideoPlayer.this);
                    player.setOnCompletionListener(IjkVideoPlayer.this);
                    player.setOnBufferingUpdateListener(IjkVideoPlayer.this);
                    player.setScreenOnWhilePlaying(true);
                    player.setOnSeekCompleteListener(IjkVideoPlayer.this);
                    player.setOnErrorListener(IjkVideoPlayer.this);
                    player.setOnInfoListener(IjkVideoPlayer.this);
                    player.setOnVideoSizeChangedListener(IjkVideoPlayer.this);
                    // dataSourceObjects is read by position: index 1 must be a Boolean looping flag, and index 2
                    // the map passed to setDataSource. Shorter arrays skip these steps.
                    if (dataSourceObjects.length > 1) {
                        // A null or non-Boolean value at index 1 throws here, and the catch below
                        // then skips the rest of the setup.
                        player.setLooping((Boolean) dataSourceObjects[1]);
                    }
                    // Invoked through reflection with currentDataSource.toString() as the source. The map argument
                    // is null when dataSourceObjects has no third element.
                    Method method = IjkMediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
                    if (dataSourceObjects.length > 2) {
                        method.invoke(player, currentDataSource.toString(), dataSourceObjects[2]);
                    } else {
                        method.invoke(player, currentDataSource.toString(), null);
                    }
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC); //STREAM_MUSIC
                    player.setScreenOnWhilePlaying(true);
                    // prepareAsync returns at once; onPrepared is called later, when the source is
                    // ready.
                    player.prepareAsync();

                    // Each prepare wraps a new Surface around JZMediaManager.textureView. Any setup exception
                    // is only printed and leaves the player partly configured.
                    player.setSurface(new Surface(JZMediaManager.textureView.getSurfaceTexture()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pause() {
        Logger.log(TAG, "pause");
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        Logger.log(TAG, "isPlaying");
        // Returns false while no player exists, for example before the setup runnable has run.
        return player == null ? false : player.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        try {
            Logger.log(TAG, "seekTo:" + time);
            if (player != null) {
                // An IllegalStateException from the player is printed and ignored.
                player.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        Logger.log(TAG, "release");
        // player is set to null after release, so later control calls do nothing. The thread is
        // quit, but playerThread keeps referring to it until the next prepare replaces it.
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerThread != null) {
            playerThread.quit();
        }
    }

    @Override
    public long getCurrentPosition() {
        Logger.log(TAG, "getCurrentPosition()");
        if (player != null) {
            // Both position and duration are 0 while no player exists.
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        Logger.log(TAG, "getDuration()");
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.log(TAG, "setSurface()");
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void onPrepared(final IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onPrepared()");
        // Playback starts as soon as the source is prepared, whatever state the JZ player is in.
        iMediaPlayer.start();

        // Only a source whose lowercased URL contains mp3 or wav notifies the UI here; "Song.MP3"
        // matches, and so does a path like /mp3s/clip.mp4. Video sources wait for rendering start
        // in onInfo, since audio never renders a frame.
        if (currentDataSource.toString().toLowerCase().contains("mp3")
                || currentDataSource.toString().toLowerCase().contains("wav")) {
            // 音频
            JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                        JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                    }
                }
            });
        }


    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onCompletion()");
        // JZVideoPlayerManager.getCurrentJzvd() is checked when the posted runnable runs, not when the callback arrives, since it
        // may change in between.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onAutoCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
        Logger.log(TAG, "onBufferingUpdate()");
        // percent is final so the posted runnable can capture it; the UI receives it later on the
        // main thread.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onSeekComplete()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
                }
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.log(TAG, "onError:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onError(what, extra);
                }
            }
        });
        // Returns true to tell the player the error has been handled here.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.log(TAG, "onInfo:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    // Rendering start counts as prepared only while the current JZ player is in
                    // one of the two preparing states. Other info codes are passed through
                    // unchanged.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PREPARING ||
                                JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PREPARING_CHANGING_URL) {
                            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                        }
                    } else {
                        JZVideoPlayerManager.getCurrentJzvd().onInfo(what, extra);
                    }
                }
            }
        });
        // Returns false for every info code.
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, final int width, final int height, int sarNum, int sarDen) {
        Logger.log("videoSize", "onVideoSizeChanged:width=" + width + "height=" + height + "i2=" + sarNum + "i3=" + sarDen);
        // Width and height are read from the player's getters, not from the arguments, and stored
        // on JZMediaManager before posting, so onVideoSizeChanged on the main thread finds them
        // already set.
        JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
                }
            }
        });
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }
}
