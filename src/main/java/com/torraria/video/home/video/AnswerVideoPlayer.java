/*
 * Plays the quiz video in a JZVideoPlayerStandard subclass backed by IjkVideoPlayer, with an
 * overlay (startLayout) that is shown while paused and hidden while playing. Taps on the overlay
 * or the touch area pause it, and the overlay tap also resumes or restarts it, as restartVideo
 * does. Playback starts only while the static isVideoVisible is true. Each automatic completion
 * re-runs setUp and startVideo, so the clip loops. It also fits the texture to the view, shows a
 * mobile-data toast at most once per process, mutes the player unless AppConfig.bgmFlag is "d",
 * and keeps the bottom progress bar hidden.
 */
package com.torraria.video.home.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.appbox.baseutils.ImageLoader;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.appbox.baseutils.StringUtil;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.misc.ActivityTracker;
import com.torraria.video.cheat.IjkVideoPlayer;
import com.torraria.video.home.video.bean.SmallVideoEntity;

import java.util.HashMap;
import java.util.Objects;

/**
 * Description:答题视频播放
 */
public class AnswerVideoPlayer extends JZVideoPlayerStandard {


    /**
     * Incremented once per automatic completion. It is not reset anywhere in this class.
     */
    public int completionCount = 0;

    /**
     * Found in init. pauseVideo, restartVideo and the state callbacks use it without a null check.
     */
    public LinearLayout startLayout;

    private String imgUrl;

    /**
     * Static, so once set true it suppresses the data toast for every instance until the process
     * ends.
     */
    public static boolean isWifiTipShown = false;
    /**
     * 视频可视
     */
    public static boolean isVideoVisible = false;
    /**
     * Its click listener only pauses; it never resumes.
     */
    private RelativeLayout touchHelpLayout;
    public SmallVideoEntity dataSourceEntity;

    /**
     * Does nothing when offline, and pauses only when isPlayingState is true.
     */
    public void pauseVideo() {
        Logger.info("JiaoZiVideoPlayer", "onPause");
        if (!NetworkUtils.isConnected(getContext())) {
            return;
        }
        if (isPlayingState()) {
            startLayout.setVisibility(VISIBLE);
            try {
                JZVideoPlayer.goOnPlayOnPause();
            } catch (Exception e) {
                Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
            }
        }
    }

    public void restartVideo() {
        Logger.info("JiaoZiVideoPlayer", "onReStart currentState " + currentState);
        startLayout.setVisibility(GONE);
        // URLs starting with "file" or "/" count as local and skip the tip. Otherwise the tip
        // needs both no Wi-Fi and WIFI_TIP_DIALOG_SHOWED false.
        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
            showWifiDialog();
        }
        // A paused player resumes in place. Any other state goes through startVideo, which still
        // honours isVideoVisible.
        if (currentState == CURRENT_STATE_PAUSE) {
            try {
                JZVideoPlayer.goOnPlayOnResume();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            startVideo();
        }
    }

    @Override
    public void startVideo() {
        try {
            Logger.info("JiaoZiVideoPlayer", "startVideo isVideoVisible " + isVideoVisible + " currentScreen ");
            // This static gate also blocks the restart in onAutoCompletion and restartVideo while
            // the video is off screen.
            if (!isVideoVisible) {
                return;
            }
            // In the tiny window the player is set up here step by step, and the overlay is shown
            // rather than hidden.
            if (currentScreen == SCREEN_WINDOW_TINY) {
                initTextureView();
                addTextureView();
                AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Requests transient audio focus on the music stream for the tiny-window start.
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Keeps the screen on while this path plays.
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                startLayout.setVisibility(VISIBLE);
            } else {
                super.startVideo();
                startLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            // Start failures are logged and tracked as "u_player_error" with the exception message
            // as "extra".
            Logger.error("JiaoZiVideoPlayer", "startVideo error:" + e.getMessage());
            HashMap<String, String> params = new HashMap<>();
            params.put("what", "startVideo");
            params.put("extra", e.getMessage());
            EventTracker.track("u_player_error", params);
        }
    }

    public AnswerVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Left empty, so requests to switch to the tiny window do nothing.
     */
    @Override
    public void startWindowTiny() {

    }

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // This layout must hold the rl_touch_help, ll_start and thumb views that init looks up.
        return R.layout.jz_redanswer_video_layout;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // The Ijk media interface is set before any view lookups.
            setMediaInterface(IjkVideoPlayer.getInstance());
            touchHelpLayout = findViewById(R.id.rl_touch_help);
            startLayout = findViewById(R.id.ll_start);
            thumbImageView = findViewById(R.id.thumb);
            // The thumbnail is stretched to fill the player.
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            touchHelpLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected(getContext())) {
                        return;
                    }
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        try {
                            JZVideoPlayer.goOnPlayOnPause();
                        } catch (Exception e) {
                            Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                        }
                    }
                }
            });
            // Pauses when playing; otherwise hides the overlay and resumes or starts, in the same
            // steps as restartVideo.
            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected(getContext())) {
                        return;
                    }
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        try {
                            JZVideoPlayer.goOnPlayOnPause();
                        } catch (Exception e) {
                            Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                        }
                    } else {
                        startLayout.setVisibility(GONE);
                        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                                !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                                !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                        }
                        if (currentState == CURRENT_STATE_PAUSE) {
                            try {
                                JZVideoPlayer.goOnPlayOnResume();
                            } catch (Exception e) {
                                Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                            }
                        } else {
                            startVideo();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Failures are only logged, and views assigned after the failing step stay unset.
            Logger.info("JiaoZiVideoPlayer", "init error:" + e.getMessage());
        }
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // A null or empty URL is stored but leaves the current thumbnail unchanged.
        if (StringUtil.isNotEmpty(this.imgUrl)) {
            ImageLoader.load(thumbImageView, this.imgUrl);
        }

    }


    @Override
    public void onVideoSizeChanged() {
        try {
            Logger.info("videoSize", "onVideoSizeChanged");
            // Without a texture view, nothing is resized.
            if (JZMediaManager.textureView != null) {
                // A rotation of 0 leaves the texture rotation untouched.
                if (this.videoRotation != 0) {
                    JZMediaManager.textureView.setRotation(videoRotation);

                }
                int videoWidth = JZMediaManager.instance().currentVideoWidth;
                int videoHeight = JZMediaManager.instance().currentVideoHeight;
                int screenHeight = getHeight();
                int screenWidth = getWidth();

                Logger.info("videoSize", "onVideoSizeChanged screenHeight" + screenHeight);
                Logger.info("videoSize", "onVideoSizeChanged screenWidth" + screenWidth);
                int playWidth;
                int playHeight;
                // These are integer pixels. For example, videoWidth 1920, videoHeight 1080 and a
                // view width of 1080 give 1080 × 607 (1166400 / 1920, truncated). A zero divisor
                // throws ArithmeticException, which the catch logs.
                if (videoWidth >= screenWidth) {
                    playWidth = screenWidth;
                    playHeight = videoHeight * screenWidth / videoWidth;
                } else if (videoHeight >= screenHeight) {
                    // For example, a 720 × 2000 video in a 1080 × 1920 view takes this branch and
                    // gives 691 × 1920 (1382400 / 2000, truncated).
                    playWidth = videoWidth * screenHeight / videoHeight;
                    playHeight = screenHeight;
                } else {
                    // A video smaller than the view on both sides is scaled to the full view
                    // width. For example, 540 × 960 in 1080 × 1920 gives 1080 × 1920.
                    playWidth = screenWidth;
                    playHeight = videoHeight * screenWidth / videoWidth;
                }
                Logger.info("videoSize", "onVideoSizeChanged playWidth" + playWidth);
                Logger.info("videoSize", "onVideoSizeChanged playHeight" + playHeight);
                JZMediaManager.textureView.setVideoSize(playWidth, playHeight);

            }
        } catch (Exception e) {
            Logger.error("JiaoZiVideoPlayer", "onVideoSizeChanged error:" + e.getMessage());
        }
    }


    /**
     * A raw state of -1 also counts as playing, so taps and pauseVideo act on it too.
     */
    private boolean isPlayingState() {
        Logger.info("bobge", "currentState:" + currentState);
        return currentState == CURRENT_STATE_PLAYING || currentState == -1;
    }


    @Override
    public void onAutoCompletion() {
        Logger.info("JiaoZiVideoPlayer", "onAutoCompletion: currentScreen " + currentScreen + imgUrl + "mImgUrl");
        // The thumbnail is hidden so it does not cover the video between loops.
        thumbImageView.setVisibility(GONE);
        completionCount++;
        // The tiny window marks completion itself and stays tiny. Other screens use the base
        // completion and are set up as a normal window. Both then call startVideo, which replays
        // the clip when it is visible.
        if (currentScreen == SCREEN_WINDOW_TINY) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_TINY);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL);
        }
        startVideo();
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);

    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // Logs only when the base handler did not switch the state to error.
        if (currentState != CURRENT_STATE_ERROR) {
            Logger.error("JiaoZiVideoPlayer", "SmallVideoPlayer Error:" + what + "" + " extra:" + extra);
        }
    }

    @Override
    public void showWifiDialog() {
        try {
            // Wi-Fi or a dialog the library already showed skips the toast. After that, the static
            // flag allows the toast only once.
            if (JZUtils.isWifiConnected(getContext())
                    || WIFI_TIP_DIALOG_SHOWED
            ) {
                return;
            }
            if (isWifiTipShown) return;
            isWifiTipShown = true;
            // The toast uses the application context, but its view is inflated from the tracked
            // activity.
            Toast toast = new Toast(BaseApplication.getContext());
            View view = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.video_net_tips, null);

            TextView desc = view.findViewById(R.id.tv_desc);
            desc.setText("当前非wifi环境，请注意流量消耗");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Logger.info("JiaoZiVideoPlayer", "showWifiDialog error:" + e.getMessage());
        }
    }

    public void setDataSourceEntity(SmallVideoEntity dataSourceEntity) {
        this.dataSourceEntity = dataSourceEntity;
    }

    @Override
    public void onInfo(int what, int extra) {
        // No super call, so info events are only logged.
        Logger.info("JiaoZiVideoPlayer", "onInfo what - " + what + " extra - " + extra);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The overlay is hidden whenever playback actually begins.
        startLayout.setVisibility(GONE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The first comparison is between identical literals, so this block always runs.
        if (Objects.equals("com.suppose.gourmet", "com.suppose.gourmet") || Objects.equals("com.suppose.gourmet", "com.draw.guess")) {
            Logger.info("BGMFlag", AppConfig.bgmFlag);
            if (!Objects.equals(AppConfig.bgmFlag, "d")) {
                // Both channels are set to 0, muting the player unless bgmFlag equals "d".
                IjkVideoPlayer.getInstance().setVolume(0.0F, 0.0F);
            }
        }

    }


    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // The bar is hidden after the base class sets visibilities, so it stays hidden whatever
        // the base chose.
        bottomProgressBar.setVisibility(GONE);
    }


    @Override
    public void setBufferProgress(int bufferProgress) {
        // No super call, so buffer progress is never shown and the bar is re-hidden on each
        // update.
        bottomProgressBar.setVisibility(GONE);
    }


}
