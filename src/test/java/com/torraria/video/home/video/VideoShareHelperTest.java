/*
 * Exercises VideoShareHelper.shareVideo through the popup it opens: each test builds a video from
 * JSON, opens the popup, taps one button and checks the result. The results checked are the WeChat
 * entry intent and its scene, the clipboard link, which buttons show, and the download flow. The
 * download flow covers the permission request, the progress dialog, the saved file and the share
 * chooser. A local BackendServer records the app's calls and can have its answers replaced.
 * waitUntil pumps the main looper while real time passes, so work on other threads can post back.
 */
package com.torraria.video.home.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.lannevel.box.misc.file.FileUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torraria.video.home.video.bean.SmallVideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 17: sharing a video to WeChat, copying its link and downloading it. */
@RunWith(RobolectricTestRunner.class)
public class VideoShareHelperTest {

    /**
     * Robolectric's application; its shadow records popups, started activities and granted
     * permissions, which the tests read.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown; tests assert on its recorded calls and
        // override single endpoints with on().
        backend = BackendServer.start();
        // The download test reads this activity's shadow for the chooser and the permission
        // request, so the helper's download work has to land on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null when the test opened no popup; a popup left showing is closed before the backend
        // stops.
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
        backend.stop();
    }

    /**
     * At most 500 rounds, each advancing the looper 20 ms and sleeping 20 ms, about ten seconds of
     * each; a condition still false then fails the final assertion.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // FileDownloader hands its callbacks to the main thread with a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives download and HTTP threads time to run before the looper is
            // pumped again.
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The id is pasted into the JSON unescaped, so it must not contain quotes; video("v2", false)
     * parses {"_id":"v2","title":"Noodles","can_download":false}.
     */
    private static SmallVideoEntity video(String id, boolean canDownload) {
        return new Gson().fromJson("{\"_id\":\"" + id + "\",\"title\":\"Noodles\",\"can_download\":" + canDownload + "}",
                SmallVideoEntity.class);
    }

    /** Opens the share popup for the video and lets its slide-in end. */
    private View openSharePopup(SmallVideoEntity video) throws InterruptedException {
        // The previous popup is remembered because a test may open the panel twice; the wait must
        // see a new window, not the one already dismissed.
        PopupWindow before = shadowOf(application).getLatestPopupWindow();
        VideoShareHelper.shareVideo(video);
        waitUntil(() -> shadowOf(application).getLatestPopupWindow() != before
                && shadowOf(application).getLatestPopupWindow().isShowing());
        // One second of looper time lets the slide-in animation finish before buttons are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(application).getLatestPopupWindow().getContentView();
    }

    /** Taps a share button and lets the popup slide out. */
    private void tap(View popup, int button) {
        popup.findViewById(button).performClick();
        // One second lets the slide-out end, so callers can assert the popup is no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the SCENE extra of the intent started after the tap, or -1 if the extra is missing;
     * it first checks that the popup closed and that the intent targets WXEntryActivity.
     */
    private int sharedScene(View popup, int button) throws InterruptedException {
        tap(popup, button);
        assertFalse(shadowOf(application).getLatestPopupWindow().isShowing());
        Intent answer = shadowOf(application).getNextStartedActivity();
        // The entry activity is named by string, so the check holds without referencing its class.
        assertEquals(new ComponentName(application, "com.lannevel.box.wxapi.WXEntryActivity"), answer.getComponent());
        return answer.getIntExtra(WXAPIFactory.SCENE, -1);
    }

    @Test
    public void sharesToAWeChatChatAndToTheMoments() throws InterruptedException {
        // Each share needs a fresh popup because a tap closes it; share_to_wx maps to the chat
        // scene and share_to_pyq to the Moments scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sharedScene(openSharePopup(video("v1", true)), R.id.share_to_wx));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sharedScene(openSharePopup(video("v1", true)), R.id.share_to_pyq));
        // Stats go out asynchronously; exactly two click_share_video events whose params mention
        // one of the two button ids must arrive, one per tap.
        waitUntil(() -> backend.calls("stats/event").stream()
                .filter(call -> "click_share_video".equals(call.params.get("event")))
                .map(call -> call.params.get("params"))
                .filter(params -> params.contains("share_to_wx") || params.contains("share_to_pyq"))
                .count() == 2);
    }

    @Test
    public void copyLinkPutsTheVideosShareLinkOnTheClipboard() throws InterruptedException {
        tap(openSharePopup(video("v7", true)), R.id.share_to_url);

        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link combines the fixed share host, the video id and AccountManager's current user
        // id; it is compared as a Uri, so the clip item must carry a Uri rather than plain text.
        assertEquals(Uri.parse("http://api.example/share/video?from=app&video_id=v7&user_id="
                        + AccountManager.getInstance().getUserId()),
                clipboard.getPrimaryClip().getItemAt(0).getUri());
    }

    @Test
    public void aVideoThatMayNotBeDownloadedOffersNoDownload() throws InterruptedException {
        View popup = openSharePopup(video("v2", false));

        // can_download false hides the download button while copy-link stays visible.
        assertEquals(View.GONE, popup.findViewById(R.id.share_to_local).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.share_to_url).getVisibility());
    }

    @Test
    public void downloadSavesTheVideoWithProgressAndOffersTheShareChooser() throws Exception {
        // Granted permissions plus mounted storage let the download pass its checks; the last test
        // omits both and sees a permission request instead.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android binds FileDownloader's download service when asked; Robolectric needs its binder.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(application, FileDownloadService.SeparateProcessService.class)));

        tap(openSharePopup(video("v3", true)), R.id.share_to_local);
        // The static dialog is read right after the tap and must already be showing, before any
        // network work ends.
        VideoProgressDialog dialog = DownloadAsyncTask.progressDialog;
        assertTrue(dialog.isShowing());

        ShadowActivity shadowActivity = shadowOf(activity);
        // The chooser starting on the activity marks the end of the download.
        waitUntil(() -> shadowActivity.peekNextStartedActivity() != null);
        assertEquals("v3", backend.calls("content/video/share_url").get(0).params.get("video_id"));
        assertFalse(dialog.isShowing());
        // The file name comes from FileUtil.getFileName on the backend's video URL for v3; equal
        // length with the bundled sample shows the whole file was written.
        File saved = new File(FileUtil.getDownloadDir(),
                FileUtil.getFileName(backend.url() + "/videos/sample.mp4?video_id=v3"));
        assertTrue(saved.isFile());
        assertEquals(new File(getClass().getResource("/backend/videos/sample.mp4").toURI()).length(), saved.length());

        Intent chooser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("file://" + saved.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadOfAVideoWithoutAFileLinkSaysSo() throws InterruptedException {
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A successful answer with an empty share_url must produce the data-error toast and close
        // the progress dialog.
        backend.on("content/video/share_url", call -> "{\"code\":0,\"data\":{\"share_url\":\"\"}}");

        tap(openSharePopup(video("v5", true)), R.id.share_to_local);

        waitUntil(() -> "数据错误不能进行下载".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DownloadAsyncTask.progressDialog.isShowing());
    }

    @Test
    public void downloadWithoutStoragePermissionAsksForIt() throws InterruptedException {
        // With nothing granted, both storage permissions are requested and share_url is never
        // called.
        tap(openSharePopup(video("v4", true)), R.id.share_to_local);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertTrue(backend.calls("content/video/share_url").isEmpty());
    }
}
