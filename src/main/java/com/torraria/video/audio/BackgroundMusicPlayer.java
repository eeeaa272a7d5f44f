package com.torraria.video.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.appbox.baseutils.Logger;

/**
 * The quiz screens' sounds: a looping background track (loopPlayer) and one-shot effects. The
 * main instance plays the usual track; the secondary one a screen's second track.
 */
public class BackgroundMusicPlayer {

    private static final BackgroundMusicPlayer instance = new BackgroundMusicPlayer();
    private static final BackgroundMusicPlayer secondaryInstance = new BackgroundMusicPlayer();

    public final MediaPlayer loopPlayer = new MediaPlayer();
    private int loopRes;
    private MediaPlayer effectPlayer;

    public static BackgroundMusicPlayer getInstance() {
        return instance;
    }

    public static BackgroundMusicPlayer getSecondaryInstance() {
        return secondaryInstance;
    }

    /** Plays the raw resource in a loop; the same track, stopped, goes on where it stopped. */
    public synchronized void playLooping(Context context, int rawRes) {
        try {
            if (loopRes != rawRes) {
                loopPlayer.reset();
                setSource(loopPlayer, context, rawRes);
                loopPlayer.setLooping(true);
                loopPlayer.prepare();
                loopRes = rawRes;
            }
            if (!loopPlayer.isPlaying()) {
                loopPlayer.start();
            }
        } catch (Exception e) {
            loopRes = 0;
            Logger.e("BackgroundMusicPlayer", e);
        }
    }

    /** Plays the raw resource once, over the background track. */
    public synchronized void play(Context context, int rawRes) {
        try {
            if (effectPlayer == null) {
                effectPlayer = new MediaPlayer();
            }
            effectPlayer.reset();
            setSource(effectPlayer, context, rawRes);
            effectPlayer.prepare();
            effectPlayer.start();
        } catch (Exception e) {
            Logger.e("BackgroundMusicPlayer", e);
        }
    }

    /** Stops the background track where it is. */
    public synchronized void stop() {
        try {
            if (loopPlayer.isPlaying()) {
                loopPlayer.pause();
            }
        } catch (IllegalStateException e) {
            Logger.e("BackgroundMusicPlayer", e);
        }
    }

    /** Frees the decoders; a later play starts afresh. */
    public synchronized void release() {
        loopPlayer.reset();
        loopRes = 0;
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
    }

    private static void setSource(MediaPlayer player, Context context, int rawRes) throws Exception {
        try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawRes)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }
}
