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

import cn.jzvd.a_2;
import cn.jzvd.b;
import cn.jzvd.f;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Drives an IjkMediaPlayer on its own handler thread and reposts every player callback through
 * b.a().k to f.c().
 */
public class IjkVideoPlayer extends a_2 implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "JZIjkMediaPlayer";

    /**
     * Lazily created with no synchronisation; prepare also reaches it through getInstance.
     */
    public static IjkVideoPlayer instance;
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
    public void a() {
        Logger.log(TAG, "start");
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void b() {
        Logger.log(TAG, "prepare");
        // Any previous player is released first. Each prepare then starts a fresh HandlerThread
        // and creates and configures the new player on it.
        e();
        playerThread = new HandlerThread("JZVD");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    player = new IjkMediaPlayer();
                    // vpnPkg is a constant equal to the first compared name, so this branch always
                    // runs. It mutes the new player unless bgmFlag is "d".
                    String vpnPkg = "com.suppose.gourmet";
                    if (Objects.equals(vpnPkg, "com.suppose.gourmet")
                            || Objects.equals(vpnPkg, "com.draw.guess")) {
                        Logger.log("BGMFlag", AppConfig.bgmFlag);
                        if (!Objects.equals(AppConfig.bgmFlag, "d")) {
                            // Both channels are set to zero before any option or data source is
                            // applied.
                            getInstance().a(0f, 0f);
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
                    // 1024 * 10 = 10240 bytes of input examined to detect the format.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 10);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
                    // 1024 * 1024 = 1,048,576 bytes.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);

                    player.setOnPreparedListener(IjkVideoPlayer.this);
                    player.setOnCompletionListener(IjkVideoPlayer.this);
                    player.setOnBufferingUpdateListener(IjkVideoPlayer.this);
                    player.setScreenOnWhilePlaying(true);
                    player.setOnSeekCompleteListener(IjkVideoPlayer.this);
                    player.setOnErrorListener(IjkVideoPlayer.this);
                    player.setOnInfoListener(IjkVideoPlayer.this);
                    player.setOnVideoSizeChangedListener(IjkVideoPlayer.this);
                    // b_3 is read by position: index 1 must be a Boolean looping flag, and index 2
                    // the map passed to setDataSource. Shorter arrays skip these steps.
                    if (b_3.length > 1) {
                        player.setLooping((Boolean) b_3[1]);
                    }
                    // Invoked through reflection with a.toString() as the source. The map argument
                    // is null when b_3 has no third element.
                    Method method = IjkMediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
                    if (b_3.length > 2) {
                        method.invoke(player, a.toString(), b_3[2]);
                    } else {
                        method.invoke(player, a.toString(), null);
                    }
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC); //STREAM_MUSIC
                    player.setScreenOnWhilePlaying(true);
                    // Returns at once; playback starts in onPrepared. The surface is attached only
                    // after preparation has been requested.
                    player.prepareAsync();

                    // Each prepare wraps a new Surface around b.a's texture. Any setup exception
                    // is only printed and leaves the player partly configured.
                    player.setSurface(new Surface(b.a.getSurfaceTexture()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void c() {
        Logger.log(TAG, "pause");
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public boolean d() {
        Logger.log(TAG, "isPlaying");
        return player == null ? false : player.isPlaying();
    }

    @Override
    public void a(long time) {
        try {
            Logger.log(TAG, "seekTo:" + time);
            if (player != null) {
                // The position is narrowed to int before seeking. IllegalStateException from a
                // player in the wrong state is printed and ignored.
                player.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e() {
        Logger.log(TAG, "release");
        if (player != null) {
            player.release();
        }
    }

    @Override
    public long f() {
        Logger.log(TAG, "getCurrentPosition()");
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long g() {
        Logger.log(TAG, "getDuration()");
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public void a(Surface surface) {
        Logger.log(TAG, "setSurface()");
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void a(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void onPrepared(final IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onPrepared()");
        // Playback starts immediately for every source. Only sources whose string contains "mp3"
        // or "wav", in any case, notify onPrepared here; video waits for the rendering-start info
        // in onInfo.
        iMediaPlayer.start();

        if (a.toString().toLowerCase().contains("mp3")
                || a.toString().toLowerCase().contains("wav")) {
            // 音频
            b.a().k.post(new Runnable() {
                @Override
                public void run() {
                    if (f.c() != null) {
                        f.c().onPrepared();
                    }
                }
            });
        }


    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onCompletion()");
        // f.c() is checked when the posted runnable runs, not when the callback arrives, since it
        // may change in between.
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    f.c().onAutoCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
        Logger.log(TAG, "onBufferingUpdate()");
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    f.c().setBufferProgress(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger.log(TAG, "onSeekComplete()");
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    f.c().onSeekComplete();
                }
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.log(TAG, "onError:what=" + what + "extra=" + extra);
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    f.c().onError(what, extra);
                }
            }
        });
        // Returning true marks the error as handled, so the player does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.log(TAG, "onInfo:what=" + what + "extra=" + extra);
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    // Rendering start becomes onPrepared only while currentState is 1 or 2. It is
                    // never forwarded as onInfo; all other codes are.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (f.c().currentState == 1 ||
                                f.c().currentState == 2) {
                            f.c().onPrepared();
                        }
                    } else {
                        f.c().onInfo(what, extra);
                    }
                }
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, final int width, final int height, int sarNum, int sarDen) {
        Logger.log("videoSize", "onVideoSizeChanged:width=" + width + "height=" + height + "i2=" + sarNum + "i3=" + sarDen);
        // The size is read from the player's getters rather than the callback arguments, and
        // stored before the UI is notified.
        b.a().g = iMediaPlayer.getVideoWidth();
        b.a().h = iMediaPlayer.getVideoHeight();
        b.a().k.post(new Runnable() {
            @Override
            public void run() {
                if (f.c() != null) {
                    f.c().onVideoSizeChanged();
                }
            }
        });
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }
}
