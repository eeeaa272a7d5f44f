/*
 * Robolectric tests of WelcomeActivity against a local BackendServer: the first-launch consent
 * dialog, the requests made at start-up and the hand-over to HomeActivity after the splash.
 * waitFor alternates advancing the main looper and sleeping the test thread until the condition
 * holds and the Retrofit client has no running calls, so replies coming back on OkHttp threads are
 * posted and handled before any assertion. tearDown logs out, so a login made in one test does not
 * change what the next start-up asks for.
 */
package com.lannevel.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.config.AppConfig;
import com.torraria.video.home.HomeActivity;
import com.torraria.video.tab.TabIndexManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 1-3: consent on the first launch, start-up init, the splash ad and the way home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Started before each test and stopped after it; tests ask it for the calls it received, by
     * path.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout(false);
        backend.stop();
    }

    /**
     * Advances the main looper's clock by the given time, running the tasks and delayed posts that
     * fall due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus 20 ms real sleep, so about 20 seconds of
        // wall time before it fails and lists the calls still running.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean() && RetrofitHttpManager.getClient().dispatcher().runningCallsCount() == 0) {
                return;
            }
            idle(20);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out, running calls: " + RetrofitHttpManager.getClient().dispatcher().runningCalls());
    }

    /**
     * Returns the next started intent only when it targets HomeActivity, otherwise null; peek
     * leaves the intent queued, so repeated checks inside waitFor keep seeing it.
     */
    private static Intent startedHome(ActivityController<WelcomeActivity> welcome) {
        Intent next = shadowOf(welcome.get()).peekNextStartedActivity();
        return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    @Test
    public void consentCancelClosesAcceptGoesHomeAfterTheSplashAndASecondLaunchSkipsIt() throws Exception {
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Cancel finishes the activity and leaves is_first_enter at its default true, so the next
        // launch must ask again.
        consent.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(first.get().isFinishing());
        assertTrue(SpUtils.getBoolean("file_user_data", "is_first_enter", true));

        // The second launch shows a new dialog; OK clears the first-enter flag within 10 ms of
        // looper time.
        ActivityController<WelcomeActivity> second = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != consent && again.isShowing());
        again.findViewById(R.id.dialog_ok).performClick();
        idle(10);
        assertFalse(SpUtils.getBoolean("file_user_data", "is_first_enter", true));
        // The splash ad stand-in shows for 3 s, then times over; home follows.
        idle(1000);
        // One second in, the splash is still up and nothing has been started; home only appears as
        // waitFor lets more time pass, and then the welcome screen finishes.
        assertEquals(null, startedHome(second));
        assertFalse(second.get().isFinishing());
        waitFor(() -> startedHome(second) != null);
        assertTrue(second.get().isFinishing());

        // The third launch must reach home with no further dialog, so the count of shown dialogs
        // stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<WelcomeActivity> third = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> startedHome(third) != null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startUpFetchesTabConfigAppConfigAndTheSavedAccount() throws Exception {
        ActivityController<WelcomeActivity> first = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The tab config is asked for once per process (an earlier start may have had it): the
        // tabs come from the server, the saved file or the asset.
        waitFor(() -> !backend.calls("behaviors/config").isEmpty());
        // Four tabs are expected whichever source supplied them, the H5 address comes from the
        // backend's app config, and with no saved account no user/info request is made.
        assertEquals(4, TabIndexManager.getTabItems().size());
        assertEquals("http://api.example/h5/index.html", AppConfig.h5Url);
        assertTrue(backend.calls("user/info").isEmpty());

        // A logged-in user: the next start asks for the account's balances.
        AccountManager.getInstance().loginWithWeChat("code-1");
        // The login finishes on the network, so waitFor holds until the account reports logged in.
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        String yid = AccountManager.getInstance().getYid();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> !backend.calls("user/info").isEmpty());
        // The new start sends the saved account's yid as the yid parameter of its first user/info
        // call.
        assertEquals(yid, backend.calls("user/info").get(0).params.get("yid"));
        assertNotNull(first.get());
    }
}
