package com.torraria.video.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.lannevel.box.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabIndexManagerTest {

    /**
     * Flattens each tab to "key:name" so that one list assertion checks both order and labels.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (TabIndexManager.TabItem item : TabIndexManager.getTabItems()) {
            names.add(item.navigationKey + ":" + item.navigationName);
        }
        return names;
    }

    /**
     * Loops at most 500 times, sleeping 20 ms each, until the backend has seen the expected number
     * of requests and the HTTP client has no running call. Each pass idles the main looper so
     * posted callbacks can apply the result. The count is then asserted exactly, so an extra
     * request also fails.
     */
    private static void waitFor(BackendServer backend, int calls) throws InterruptedException {
        for (int i = 0; i < 500 && (backend.calls("navigation_config").size() < calls
                || RetrofitHttpManager.getClient().dispatcher().runningCallsCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(calls, backend.calls("navigation_config").size());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsComeFromTheAssetThenTheCachedFileWhenTheServerFailsThenFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start();
        try {
            // A null answer makes the server reply 404, so the request fails.
            backend.on("navigation_config", call -> null);
            TabIndexManager.requestTabConfig();
            waitFor(backend, 1);
            assertEquals(List.of("key_answer_page:答题", "key_h5_page:娱乐", "key_task_page:任务", "key_my_page:我的"), names());

            // The indices are out of order and one entry has forbid 1. The expected result is
            // therefore sorted by index, with the forbidden task tab dropped.
            try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("TabIndexConfig.txt"))) {
                out.write(("[{\"index\":1,\"navigation_key\":\"key_my_page\",\"navigation_name\":\"Me\"},"
                        + "{\"index\":0,\"navigation_key\":\"key_answer_page\",\"navigation_name\":\"Quiz\"},"
                        + "{\"index\":2,\"forbid\":1,\"navigation_key\":\"key_task_page\",\"navigation_name\":\"Tasks\"}]")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // The handler still returns null, so this request fails again and the cached file must
            // be what is used.
            TabIndexManager.requestTabConfig();
            waitFor(backend, 2);
            assertEquals(List.of("key_answer_page:Quiz", "key_my_page:Me"), names());

            // The new server has no null handler and answers from its data file. Its call log
            // starts empty, so the wait expects one call.
            backend = restart(backend);
            TabIndexManager.requestTabConfig();
            waitFor(backend, 1);
            assertEquals(List.of("key_answer_page:猜美食", "key_h5_page:抽奖", "key_task_page:任务", "key_my_page:我的"), names());
            File cached = app.getFileStreamPath("TabIndexConfig.txt");
            assertTrue(new String(java.nio.file.Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("猜美食"));
            assertTrue(SpUtils.getString("tab_config", "config", "").contains("navigation_list"));
        } finally {
            backend.stop();
        }
    }

    /**
     * stop() clears the server setting before start() points it at the new port.
     */
    private static BackendServer restart(BackendServer backend) throws Exception {
        backend.stop();
        return BackendServer.start();
    }
}
