/*
 * A launch screen that asks for privacy consent on first run, then opens HomeActivity either
 * directly or after a splash ad. onCreate sets the layout, starts the config and account requests,
 * and calls showPrivacyDialogIfNeeded, which leads to initData once consent is stored or was
 * already given. initData queues a 5-second fallback message and, 500 ms later, asks AdManager to
 * load the splash ad into rootView. The ad callbacks and the fallback all end in jumpToHome.
 * splashHandled and clearing the shared handler stop the fallback once the ad has shown or failed.
 */
package com.lannevel.box;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.stats.StatsParams;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.misc.MarketMode;
import com.torraria.video.ads.AdHandler;
import com.torraria.video.ads.AdManager;
import com.torraria.video.home.HomeActivity;
import com.torraria.video.tab.TabIndexManager;

public class WelcomeActivity extends AppBoxBaseActivity implements AdHandler.MessageListener{

    private static final String TAG = "WelcomeActivityTag";

    private AdHandler handler;
    private RelativeLayout rootView;
    private Dialog privacyDialog;
    /**
     * Set once the splash ad has shown or failed; handleMsg checks it so the 5-second fallback
     * does nothing after that.
     */
    private boolean splashHandled = false;

    public WelcomeActivity() {
        // The handler gets this activity as its MessageListener, and handleMsg receives message 1.
        this.handler = new AdHandler(this);
    }

    private void showPrivacyDialogIfNeeded() {
        boolean isFirst = SpUtils.getBoolean("file_user_data", "is_first_enter", true);
        if (isFirst) {
            // A one-element array lets both anonymous listeners share a mutable flag. Cancel sets
            // it before dismissing, so onDismiss then skips saving consent and skips initData.
            final boolean[] cancelled = new boolean[]{false};
            this.privacyDialog = DialogHelper.createOpenInfoDialog(this, new DialogHelper.CancelCallback() {
                @Override
                public void onCancel() {
                    cancelled[0] = true;
                    if (privacyDialog != null) {
                        privacyDialog.dismiss();
                    }
                    WelcomeActivity.this.finish();
                }
            });
            // Any dismissal other than cancel counts as acceptance. It stores false so later
            // launches skip the dialog, then continues to initData.
            this.privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!cancelled[0]) {
                        SpUtils.putBoolean("file_user_data", "is_first_enter", false);
                        WelcomeActivity.this.initData();
                    }
                }
            });
            this.privacyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes back-key events with no repeat, so a normal back press cannot
                    // dismiss the dialog and be taken as acceptance.
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });
            EventTracker.track("b_provicy_show", StatsParams.buildParams(null, null, null, null, null));
            this.privacyDialog.show();
        } else {
            this.initData();
        }
    }

    private void initData() {
        Logger.log(TAG, "initData");
        // Only acts if a dialog was created; when reached from onDismiss, the dialog is already
        // dismissed.
        if (this.privacyDialog != null) {
            this.privacyDialog.dismiss();
        }
        if (AppConfig.shouldSkipSplash()) {
            this.jumpToHome();
        } else {
            AdManager.getInstance().setupFeed(this);
            // Fallback: go home if the splash ad has not taken over within 5 seconds
            this.handler.sendEmptyMessageDelayed(1, 5000L);
            // The splash load is posted on the same handler, so onDestroy also cancels it if the
            // screen closes within 500 ms.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().loadSplashAd(WelcomeActivity.this.rootView, new AdManager.SplashAdCallback() {
                        @Override
                        public void onSkip() {
                            WelcomeActivity.this.jumpToHome();
                        }

                        @Override
                        public void onTimeout() {
                            WelcomeActivity.this.jumpToHome();
                        }

                        @Override
                        public void onTimeOver() {
                            WelcomeActivity.this.jumpToHome();
                        }

                        @Override
                        public void onError() {
                            // Clears the pending fallback and marks the splash handled before
                            // leaving, so message 1 cannot start HomeActivity a second time.
                            WelcomeActivity.this.handler.removeCallbacksAndMessages(null);
                            WelcomeActivity.this.splashHandled = true;
                            WelcomeActivity.this.jumpToHome();
                        }

                        @Override
                        public void onShow() {
                            // With the ad on screen, the fallback is cancelled; from here only the
                            // skip, timeout or time-over callbacks lead home.
                            WelcomeActivity.this.handler.removeCallbacksAndMessages(null);
                            WelcomeActivity.this.splashHandled = true;
                        }
                    });
                }
            }, 500L);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        this.setContentView(R.layout.activity_welcome);
        this.rootView = this.findViewById(R.id.root_view);
        this.initModules();
    }

    private void initModules() {
        // These requests run before the privacy check, so they start whether or not consent is
        // later given.
        TabIndexManager.requestTabConfig();
        AppConfig.load();
        AppConfig.refresh(null);
        MarketMode.requestMarketConfig();
        AccountManager.getInstance().initialize();
        this.showPrivacyDialogIfNeeded();
    }

    private void jumpToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        this.startActivity(intent);
        // Finishing removes the welcome screen, so back from HomeActivity does not return here.
        this.finish();
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1 is the fallback queued in initData; it is ignored once the splash ad has shown
        // or failed.
        if (msg.what == 1 && !this.splashHandled) {
            Logger.log(TAG, "jump to plugin main activity");
            this.jumpToHome();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending fallback and splash load so neither can start HomeActivity after
        // this screen is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getPageName() {
        // The fixed page name this screen returns to the base activity.
        return "p_splash";
    }
}
