package com.lannevel.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannevel.box.backend.BackendServer;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.torraria.video.audio.BackgroundMusicPlayer;
import com.torraria.video.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app as its host does, under Robolectric against the backend stand-in.
 * WelcomeActivity shows the privacy dialog, which is accepted; the splash ad stand-in times
 * over; HomeActivity opens on the quiz tab. Prints what each screen shows and saves a PNG of it
 * under target/screens/. Not one of the tests (surefire's default includes do not match it):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        // The host has no audio decoder: each track it is given lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        try {
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog privacy = ShadowDialog.getLatestDialog();
            show("1-welcome-privacy", privacy.getWindow().getDecorView(), welcome.get());

            privacy.findViewById(R.id.dialog_ok).performClick();
            idle(1000);
            show("2-splash-ad", welcome.get().getWindow().getDecorView(), null);

            waitFor(() -> shadowOf(welcome.get()).getNextStartedActivity() != null || welcome.get().isFinishing());
            welcome.pause().stop().destroy();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            home.get().onWindowFocusChanged(true);
            waitFor(() -> home.get().viewPager != null && home.get().findViewById(R.id.recycler_question) != null
                    && ((ViewGroup) home.get().findViewById(R.id.recycler_question)).getChildCount() > 0);
            idle(1000);
            for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing() && dialog != privacy;
                 dialog = ShadowDialog.getLatestDialog()) {
                show("3-home-first-guide", dialog.getWindow().getDecorView(), null);
                dialog.dismiss();
                idle(100);
            }
            show("4-home-quiz-tab", home.get().getWindow().getDecorView(), null);
            System.out.println("Home tab: " + home.get().viewPager.getCurrentItem() + ", music playing: "
                    + BackgroundMusicPlayer.getSecondaryInstance().loopPlayer.isPlaying());
        } finally {
            backend.stop();
        }
    }

    private static void show(String name, View root, Activity behind) throws Exception {
        System.out.println("=== " + name + " ===");
        print(root, "");
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A picture drawn here has no frame clock, so a layout animation (the answers sliding
        // in) would never move on: the picture shows the screen as it is once they are done.
        settle(root);
        idle(100);
        if (behind != null) {
            behind.getWindow().getDecorView().draw(canvas);
        }
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void settle(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getLayoutAnimation() != null) {
                group.setLayoutAnimation(null);
                group.requestLayout();
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                settle(group.getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        // Only what is on the screen: hidden views and the pager's pages beside the current one stay out.
        if (view.getVisibility() != View.VISIBLE || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean() && RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0) {
                return;
            }
            idle(20);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
