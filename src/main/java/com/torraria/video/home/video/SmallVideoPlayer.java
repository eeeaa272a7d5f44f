/*
 * Provides a looping video view on the JZVideoPlayerStandard base. The layout supplies a full-view
 * touch layer and a start button, and their click handlers pause, resume or start playback through
 * the library's static controls. A tap on the touch layer can only pause. The start button
 * toggles, and before resuming or starting a non-local source without Wi-Fi it may show a one-time
 * data-usage toast. Playback begins only while the static isVideoVisible flag is true, and each
 * completion sets the same URL up again and restarts it, so the video repeats. When the video size
 * is known, a scaled size is computed for the shared texture view and a MessageEvent is posted on
 * the default EventBus.
 */
package com.torraria.video.home.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.NetworkUtils;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.message.MessageEvent;
import com.torraria.video.home.HomeActivity;
import com.torraria.video.home.video.bean.SmallVideoEntity;

import java.util.HashMap;

/**
 * Video player view built on JZVideoPlayerStandard that loops its video and
 * toggles play/pause through a touch layer and a start button.
 */
public class SmallVideoPlayer extends JZVideoPlayerStandard {

    /**
     * Static, so one shown tip counts for every instance of this class; showWifiDialog sets it to
     * true before building the toast.
     */
    public static boolean wifiTipShown;
    /**
     * Shared by all instances; startVideo returns without doing anything while it is false, so it
     * must be true before playback can begin.
     */
    public static boolean isVideoVisible;
    private RelativeLayout touchHelpLayout;
    /**
     * Shown while playback is paused or while the fullscreen branch of startVideo prepares, and
     * hidden once playback starts.
     */
    public LinearLayout startLayout;
    public SmallVideoEntity dataSourceEntity;
    /**
     * Incremented once per finished playthrough in onAutoCompletion and never reset in this class,
     * so it counts loops since the view was created.
     */
    public int autoCompletionCount = 0;

    public SmallVideoPlayer(Context context) {
        super(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Looks up the touch layer and start button from the layout given by getLayoutId and stretches
     * the thumbnail over the whole view. Any exception, such as a missing view id, is logged at
     * info level and leaves the listeners unset.
     */
    public void init(Context context) {
        super.init(context);
        try {
            touchHelpLayout = findViewById(R.id.rl_touch_help);
            startLayout = findViewById(R.id.ll_start);
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            touchHelpLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the tap does nothing at all.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    // A tap on the touch layer only pauses, and when already paused it does
                    // nothing, leaving resume to the start button. State -1 counts as playing, so
                    // a tap before any state is set also shows the button and calls pause.
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        try {
                            // Static library call; failures are logged rather than thrown into the
                            // click dispatch.
                            JZVideoPlayer.goOnPlayOnPause();
                        } catch (Exception e) {
                            Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                        }
                    }
                }
            });

            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline the button is ignored, so a paused video cannot be resumed from here
                    // without a network.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }
                    // The same button toggles: while playing (or in state -1) it pauses and stays
                    // visible; otherwise it hides and playback continues.
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        try {
                            JZVideoPlayer.goOnPlayOnPause();
                        } catch (Exception e) {
                            Logger.error("JiaoZiVideoPlayer", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                        }
                    } else {
                        startLayout.setVisibility(GONE);
                        // The tip is considered only for non-local sources. Paths starting with
                        // "file" or "/" skip it, as does a true cn.jzvd.JZUtils.isWifiConnected check or
                        // a tip already shown.
                        if (!cn.jzvd.JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") &&
                                !cn.jzvd.JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") &&
                                !cn.jzvd.JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                        }
                        // 5: paused
                        if (currentState == CURRENT_STATE_PAUSE) {
                            // A paused video resumes from its position through the library, while
                            // any other state, such as normal, complete or error, starts playback
                            // through startVideo.
                            JZVideoPlayer.goOnPlayOnResume();
                        } else {
                            startVideo();
                        }
                    }
                }
            });

        } catch (Exception e) {
            Logger.info("JiaoZiVideoPlayer", "init error:" + e.getMessage());
        }
    }

    /**
     * Layout inflated by the base class; it must contain rl_touch_help and ll_start, which init
     * looks up.
     */
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }



    /**
     * Nothing happens while isVideoVisible is false. In fullscreen the preparation is done step by
     * step: the texture view is created and attached, transient audio focus is requested, the
     * screen is kept on, and the shared media manager gets the data source list, current source
     * and list position before the preparing state is entered. Other screens defer to the base
     * start and hide the start button.
     */
    public void startVideo() {
        try {
            Logger.info("bobge", "startVideo");
            Logger.info("PreLoadVideo", getCurrentUrl() + "");
            if (!isVideoVisible) {
                return;
            }
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                initTextureView();
                addTextureView();
                AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                cn.jzvd.JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                cn.jzvd.JZMediaManager.setDataSource(dataSourceObjects);
                cn.jzvd.JZMediaManager.setCurrentDataSource(cn.jzvd.JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                cn.jzvd.JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                // In fullscreen the button stays visible during preparation; onStatePlaying hides
                // it once playback begins.
                startLayout.setVisibility(VISIBLE);
            } else {
                super.startVideo();
                startLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            // Failures are reported as a u_player_error event with what=startVideo and the
            // exception message as extra, instead of being thrown.
            Logger.error("JiaoZiVideoPlayer", "startVideo error:" + e.getMessage());
            HashMap<String, String> map = new HashMap<>();
            map.put("what", "startVideo");
            map.put("extra", e.getMessage());
            EventTracker.track("u_player_error", map);
        }
    }

    /**
     * Left empty, so buffer progress reports from the base class change nothing in this view.
     */
    public void setBufferProgress(int bufferProgress) {
    }

    /**
     * Fits the video into the view by its aspect ratio. For a 1080x1920 view, a 1920x1080 video is
     * wider than the view, so the width is 1080 and the height is 1080*1080/1920 = 607 (integer
     * division). A 720x2000 video is narrower but taller, so the height is 1920 and the width is
     * 1920*720/2000 = 691. A 720x1280 video fits both ways and is scaled up to 1080x1920.
     */
    public void onVideoSizeChanged() {
        try {
            Logger.info("videoSize", "onVideoSizeChanged");
            if (cn.jzvd.JZMediaManager.textureView != null) {

                if (videoRotation != 0) {
                    cn.jzvd.JZMediaManager.textureView.setRotation(videoRotation);
                }
                int videoWidth = cn.jzvd.JZMediaManager.instance().currentVideoWidth;
                int videoHeight = cn.jzvd.JZMediaManager.instance().currentVideoHeight;
                int playHeight, playWidth;
                // View size, not device screen size. A video width of 0 reaching the first or last
                // branch divides by zero; the ArithmeticException is caught and logged, and the
                // texture size is left unchanged.
                int screenHeight = getHeight();
                int screenWidth = getWidth();

                Logger.info("videoSize", "onVideoSizeChanged screenHeight" + screenHeight);
                Logger.info("videoSize", "onVideoSizeChanged screenWidth" + screenWidth);

                if (videoWidth >= screenWidth) {
                    playWidth = screenWidth;
                    playHeight = playWidth * videoHeight / videoWidth;

                } else if (videoHeight >= screenHeight) {
                    playHeight = screenHeight;
                    playWidth = playHeight * videoWidth / videoHeight;
                } else {
                    playWidth = screenWidth;
                    playHeight = playWidth * videoHeight / videoWidth;

                }

                Logger.info("videoSize", "onVideoSizeChanged playWidth" + playWidth);
                Logger.info("videoSize", "onVideoSizeChanged playHeight" + playHeight);
                // Posts 0 when HomeActivity.isVideoHeightBig is true and 1 otherwise, read at this
                // moment and sent before the texture is resized.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(HomeActivity.isVideoHeightBig ? 0 : 1));
                cn.jzvd.JZMediaManager.textureView.setVideoSize(playWidth, playHeight);
            }
        } catch (Exception e) {
            Logger.error("JiaoZiVideoPlayer", "onVideoSizeChanged error:" + e.getMessage());
        }
    }

    // 3: playing, -1: no state yet
    private boolean isPlayingState() {
        Logger.info("bobge", "currentState:"  + currentState);
        return currentState == CURRENT_STATE_PLAYING
                || currentState == -1;
    }

    /**
     * Makes the video loop: each finished playthrough hides the thumbnail, bumps
     * autoCompletionCount, sets the same URL up again in the same screen mode and starts it. The
     * restart goes through startVideo, so it stops if isVideoVisible has turned false. The current
     * URL is cast to String, so it must be one.
     */
    public void onAutoCompletion() {
        thumbImageView.setVisibility(GONE);
        autoCompletionCount += 1;
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            // Fullscreen only marks the state complete instead of running the base completion,
            // then keeps fullscreen mode for the new setUp.
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_NORMAL);
        }
        startVideo();
    }

    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);

    }

    /**
     * The base handler runs first; the error is then logged only if the state did not end up as
     * CURRENT_STATE_ERROR.
     */
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (this.currentState != CURRENT_STATE_ERROR) {
            Logger.error("JiaoZiVideoPlayer", "SmallVideoPlayer Error:" + what + " extra:" + extra);
        }
    }

    public void showWifiDialog() {
        try {
            // These checks repeat the caller's so that direct calls are guarded too.
            // wifiTipShown then allows at most one tip while it stays true.
            if (cn.jzvd.JZUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                return;
            }
            if (wifiTipShown) {
                return;
            }
            // Set before the toast is built, so a failure while building it still counts as shown.
            wifiTipShown = true;

            // The toast uses the application context, while its custom view is inflated from the
            // activity ActivityTracker reports, with no parent root.
            Toast toast = new Toast(BaseApplication.getContext());
            View view = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.video_net_tips, null);
            TextView textView = view.findViewById(R.id.tv_desc);
            textView.setText("当前非wifi环境，请注意流量消耗");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            // Errors are logged at info level and never reach the click handler.
            Logger.info("JiaoZiVideoPlayer", "showWifiDialog error:" + e.getMessage());
        }
    }

    /**
     * Only logs the codes; the base handler is not called.
     */
    public void onInfo(int what, int extra) {
        Logger.info("JiaoZiVideoPlayer", "onInfo what - " + what + " extra - " + extra);

    }

    /**
     * Empty override, so requests for the tiny floating window are ignored.
     */
    public void startWindowTiny() {
        return;
    }

    public void setDataSourceEntity(SmallVideoEntity dataSourceEntity) {
        this.dataSourceEntity = dataSourceEntity;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Hides the start button whenever the player enters the playing state, including after a
        // resume.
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
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // Applied after the base so the bottom progress bar is shown regardless of the bottomPro
        // value passed in.
        bottomProgressBar.setVisibility(VISIBLE);
    }
}
