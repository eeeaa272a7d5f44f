/*
 * Runs UpdateChecker.checkUpdate against a local BackendServer, passing a different channel in
 * each test. Stable brings no dialog, beta a suggested update and legacy a forced one. The
 * suggested path downloads through FileDownloader into the external cache and starts an install
 * intent through the file provider. The forced path keeps its dialog open on back and finishes the
 * activity from the left button. setUp builds a fresh activity and wires the downloader's service
 * by hand.
 */
package com.lannevel.box.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lannevel.box.R;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.common.FileProviderConfig;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system binds FileDownloader's download service (declared in its manifest) for the app.
        Class<?> service = FileDownloadService.SeparateProcessService.class;
        // The service is built and created directly, and the binder from its onBind is registered,
        // so a bindService call for that component connects to this instance.
        FileDownloadService instance = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                instance.onBind(new Intent(app, service)));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Unlike a bare idle(), idleFor moves the main looper's clock 20 ms each round, so delayed
     * tasks come due; after 500 rounds it fails with a plain timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // FileDownloader hands its callbacks to the main thread in timed batches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void noUpdateShowsNoDialog() throws Exception {
        UpdateChecker.getInstance().checkUpdate(activity, "stable");
        // Seeing the request is not enough, because the reply is handled later; the sleep and the
        // looper drain let it finish before the test checks that no dialog appeared.
        waitFor(() -> !backend.calls("app_update").isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stable", backend.calls("app_update").get(0).params.get("channel"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void suggestedUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        UpdateChecker.getInstance().checkUpdate(activity, "beta");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本2.0：更多美食题目", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());

        dialog.findViewById(R.id.btn_right).performClick();
        // The right button dismisses the dialog before the download runs.
        assertFalse(dialog.isShowing());
        // A one-element array lets the lambda store the intent it polls for, since captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer reads the APK through a content URI, which it can open only with this read
        // grant.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is the file provider's authority followed by the update path and the file name
        // box-2.0.apk, the file the download wrote into the external cache.
        assertEquals("content://" + FileProviderConfig.fileAuthority + "/update/box-2.0.apk", install[0].getData().toString());
        // Reading the bytes back confirms the downloaded content itself, not just that the file
        // exists.
        String apk = new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "box-2.0.apk").toPath()), StandardCharsets.UTF_8);
        assertTrue(apk.startsWith("Stand-in update package (box 2.0)"));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        UpdateChecker.getInstance().checkUpdate(activity, "legacy");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前版本已停用，请升级到2.0", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());

        // Back presses are ignored for a forced update, so the dialog stays showing.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The left button leaves the app instead.
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
