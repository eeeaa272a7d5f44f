package com.torraria.video.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    // The application (BaseApplication) has started the ad SDK through AdManager.initSdk.
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks append labels here so that tests can assert both which callbacks fired and in what
     * order. JUnit builds a new instance for each test, so each test starts with this list empty.
     */
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedAdLoadsIntoAContainerAtTheExpressSize() {
        // setupFeed is given the activity before loadFeedAd is called. The ad view is then
        // attached to a container that is the activity's content, which is needed for isShown to
        // be true.
        AdManager.getInstance().setupFeed(activity);
        UnionFeedAd feedAd = AdManager.getInstance().loadFeedAd();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        container.addView(feedAd.getView());
        feedAd.render();
        idle();

        assertTrue(feedAd.getView().isShown());
        // The rendered width is the screen width minus 40 pixels, so on a screen 320 pixels wide
        // the ad view measures 280.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - 40, feedAd.getView().getWidth());
    }

    @Test
    public void splashShowsInTheContainerAndReportsTimeOver() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdManager.getInstance().loadSplashAd(container, new AdManager.SplashAdCallback() {
            @Override
            public void onSkip() {
                events.add("skip");
            }

            @Override
            public void onTimeout() {
                events.add("timeout");
            }

            @Override
            public void onTimeOver() {
                events.add("timeOver");
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onShow() {
                events.add("show");
            }
        });
        idle();
        // Draining the looper without advancing time fires only onShow, and the splash view
        // becomes the container's first child.
        assertEquals(List.of("show"), events);
        assertTrue(container.getChildAt(0).isShown());

        // Moving the clock on three seconds lets the splash run out. It reports onTimeOver, and
        // none of skip, timeout or error fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("show", "timeOver"), events);
    }

    private AdManager.RewardAdCallback recordingRewardCallback() {
        return new AdManager.RewardAdCallback() {
            @Override
            public void onError(String ty) {
                events.add("error " + ty);
            }

            @Override
            public void onClose(String ty, boolean isRewardVerify) {
                events.add("close " + ty + " " + isRewardVerify);
            }

            @Override
            public void onVideoComplete(String ty) {
                events.add("complete " + ty);
            }

            @Override
            public void onShow(String ty) {
                events.add("show " + ty);
            }
        };
    }

    @Test
    public void rewardVideoPlaysOnTheCurrentActivityAndReportsTheReward() {
        // No activity is passed in; the video still appears as a dialog. The string "double" comes
        // back as ty in every callback.
        AdManager.getInstance().showRewardVideo(recordingRewardCallback(), AdManager.getRewardSlotId(), "double");
        idle();
        assertEquals(List.of("show double"), events);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds the order is show, then complete, then close with isRewardVerify
        // true, and by then the dialog is no longer showing.
        assertEquals(List.of("show double", "complete double", "close double true"), events);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skippedRewardVideoClosesWithoutReward() {
        AdManager.getInstance().showRewardVideo(recordingRewardCallback(), AdManager.getRewardSlotId(), "revive");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the view labelled "close" before the clock advances skips the video.
        // onVideoComplete therefore never fires, and onClose reports false.
        findByText(dialog.getWindow().getDecorView(), "close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("show revive", "close revive false"), events);
    }

    @Test
    public void drawVideoAdsLoadAndTheirPositionsComeFromTheAdxSlotConfig() {
        int slot = AdManager.getFullScreenSlotId();
        // The config lists slots under data.as. A stored position of 4 is returned unchanged,
        // while 12 comes back as 3, so getAdPosition does not pass every stored value through.
        setAdxConfig("{\"data\":{\"as\":[{\"slot_id\":" + slot + ",\"position\":4}]}}");
        assertEquals(4, AdManager.getAdPosition(slot));
        setAdxConfig("{\"data\":{\"as\":[{\"slot_id\":" + slot + ",\"position\":12}]}}");
        assertEquals(3, AdManager.getAdPosition(slot));

        final List<UnionDrawVideoAd> loaded = new ArrayList<>();
        AdManager.loadDrawVideoAds(new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onLoad(List<UnionDrawVideoAd> list) {
                loaded.addAll(list);
            }
        });
        idle();
        // Three ads load for the full-screen slot, and the error callback records nothing.
        assertEquals(3, loaded.size());

        final View[] rendered = new View[1];
        // Setting an interaction listener and then draining the looper is enough for
        // onRenderSuccess to hand back a rendered view.
        loaded.get(0).setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered[0] = view;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onAdClick(View view, int interactionType) {
            }

            @Override
            public void onAdShow(View view, int interactionType) {
            }
        });
        idle();
        assertNotNull(rendered[0]);
        assertTrue(events.isEmpty());
    }

    private static void setAdxConfig(String json) {
        // The JSON is stored under liquid_ad_config, and updateConfig is called after each write
        // so that AdxManager holds the new config before getAdPosition is asked.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putString("liquid_ad_config", json);
        AdxManager.get().updateConfig();
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals the string, and
     * returns null if none matches. Buttons are TextViews, so their labels are found too.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
