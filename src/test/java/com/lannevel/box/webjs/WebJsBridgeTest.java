/*
 * Opens X5WebViewActivity on a URL while a HomeActivity is running on its third tab, then fetches
 * the WebJsBridge object that the page registered under JS_INTERFACE_NAME from the shadow of the
 * android WebView underneath the X5 view. It checks that the bridge reports the client version as
 * a number, and that jumpToHomeTab starts HomeActivity and finishes the page. It also checks that
 * the running home, given that intent, moves its pager back to the first tab.
 */
package com.lannevel.box.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.appbox.baseutils.GlobalConfig;
import com.lannevel.box.R;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.torraria.video.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 28 as far as step 11 joins it: a page of X5WebViewActivity reaches the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

    @Test
    public void pageGetsTheClientVersionAndJumpsToTheQuizTab() throws Exception {
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        running.get().onWindowFocusChanged(true);
        // The pager is moved to index 2 first, so the later read of 0 shows that the new intent
        // moved it and that it did not simply stay at its default.
        running.get().viewPager.setCurrentItem(2, false);
        Intent intent = new Intent().putExtra("url", "http://api.example/h5/index.html");
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView x5 = page.findViewById(R.id.web_view);
        // The bridge is found through the shadow of the view returned by getView, because the X5
        // WebView wraps a platform WebView that holds the registered interfaces.
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) x5.getView()).getJavascriptInterface(X5WebViewActivity.JS_INTERFACE_NAME);

        // The expected value is the dotted version string with its dots removed and then parsed,
        // so a version of "1.2.3" must come back from the bridge as 123.
        assertEquals(Integer.parseInt(GlobalConfig.getInstance().getClientVersion().replace(".", "")), bridge.getClientVersion());

        bridge.jumpToHomeTab();
        // The looper is drained before reading the next started activity so that any work the
        // bridge posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("jump_home_from_x5", home.getStringExtra("from"));
        assertTrue(page.isFinishing());
        // The running home takes the intent (singleTask) and shows the quiz tab.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, page.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
        running.newIntent(home);
        assertEquals(0, running.get().viewPager.getCurrentItem());
    }
}
