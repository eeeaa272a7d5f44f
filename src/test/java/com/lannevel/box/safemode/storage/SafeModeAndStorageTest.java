/*
 * Covers the safe-mode app list and the plugin storage screens under Robolectric. Packages are
 * installed into the shadow package manager. Plugin and mini-app data is written as zero-filled
 * files of known sizes under the app's data directory, so each total shown can be worked out in
 * advance. The safe-mode test follows a row to the delete intent and reloads the fragment. The
 * storage test goes from the plugin list to the detail screen, clears cache, data and the app,
 * then returns a result so the list reloads; the mini-app test sums quick-app and applet storage,
 * the applets listed through a SQLite table.
 */
package com.lannevel.box.safemode.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannevel.box.R;
import com.lannevel.box.safemode.SafeModeFragment;
import com.lannevel.box.safemode.storage.minapp.MinAppStorageActivity;
import com.lannevel.box.safemode.utils.MinAppStorageUtil;
import com.lannevel.box.safemode.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SafeModeAndStorageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The parent of filesDir is the app's own data directory, under which all plugin folders are
     * placed.
     */
    private final File data = new File(app.getFilesDir().getParent());

    @Test
    public void safeModeListsLaunchableUserAppsAndUninstallSendsTheDeleteIntent() throws Exception {
        // Four packages: two launchable user apps, one with no launcher activity and one flagged
        // as system, of which only the first two should be listed.
        install("com.example.game", "Game", 0, true);
        install("com.example.notes", "Notes", 0, true);
        install("com.example.service", "Service", 0, false);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SafeModeFragment fragment = new SafeModeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Loading happens off the main thread, so the test waits for the adapter to fill.
        waitFor(() -> fragment.getListAdapter().getCount() > 0);

        ListAdapter adapter = fragment.getListAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, fragment.getListView());
        assertEquals("Game", text(row, R.id.textView1));
        // The version shows as versionName(versionCode), here 1.3 and 13 as set by install.
        assertEquals("1.3(13)", text(row, R.id.textView2));
        assertEquals("com.example.game", text(row, R.id.textView));

        // The row's button opens an alert whose negative button is the one that sends the delete
        // intent.
        row.findViewById(R.id.button3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());

        // the system removes it; a view made again lists each app installed now once
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        // Detaching and attaching rebuilds the fragment's view, which reloads the list into the
        // same adapter object, so the reference taken earlier sees the new count.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // A count other than 2 means the reload has finished; exactly 1 shows the removed app is
        // gone and notes is not listed twice.
        waitFor(() -> adapter.getCount() != 2);
        assertEquals(1, adapter.getCount());
        assertEquals("com.example.notes", text(adapter.getView(0, null, fragment.getListView()), R.id.textView));
    }

    @Test
    public void storageListsPluginsBySizeAndTheDetailClearsDataCacheAndUninstalls() throws Exception {
        // The big plugin gets 30000 bytes of app, 10000 of data and 5000 of cache; the small
        // plugin has 2000 bytes of app only.
        write(new File(data, "plugin/app/com.plugin.big/base.apk"), 30000);
        write(new File(data, "plugin/data/com.plugin.big/files/save"), 10000);
        write(new File(data, "plugin/data/com.plugin.big/cache/tmp"), 5000);
        write(new File(data, "plugin/app/com.plugin.small/base.apk"), 2000);
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class).setup();
        StorageActivity storage = controller.get();
        ListView list = storage.findViewById(R.id.lv_main);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // the chart's header, then this app and the two plugins, the largest first
        assertEquals(4, list.getCount());
        // plugins sums rows 1 to 3, this app's row included, to match the chart's label below; big
        // and small record the row of each plugin.
        long plugins = 0;
        int big = -1;
        int small = -1;
        for (int i = 1; i < list.getCount(); i++) {
            StorageItem item = (StorageItem) list.getItemAtPosition(i);
            plugins += item.stats.getTotalSize();
            if (i > 1) {
                // No row may be larger than the one above it, so the list is sorted by descending
                // size.
                assertFalse(item.stats.isLargerThan(((StorageItem) list.getItemAtPosition(i - 1)).stats));
            }
            big = "com.plugin.big".equals(item.packageName) ? i : big;
            small = "com.plugin.small".equals(item.packageName) ? i : small;
        }
        assertTrue(big < small);
        // The big plugin totals 30000 + 10000 + 5000 = 45000.
        assertEquals(45000, ((StorageItem) list.getItemAtPosition(big)).stats.getTotalSize());
        // Advancing the looper clock two seconds runs any delayed chart work before its label is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StoragePieChart chart = storage.findViewById(R.id.spc_main);
        // The chart's second child is the plugin label.
        assertEquals("插件：" + StorageUtil.formatSize(plugins), ((TextView) chart.getChildAt(1)).getText().toString());
        // the header keeps the chart's 260dp, so the pie above the legend has room
        assertEquals(260 * app.getResources().getDisplayMetrics().density, chart.getHeight(), 1);

        // The detail screen opens for a result, which lets the list reload once it returns.
        list.performItemClick(list.getChildAt(0), big, big);
        Intent open = shadowOf(storage).getNextStartedActivityForResult().intent;
        ActivityController<StorageDetailActivity> detailController = Robolectric.buildActivity(StorageDetailActivity.class, open).setup();
        StorageDetailActivity detail = detailController.get();
        // Here tv_total reads 40000, the 30000 of app plus the 10000 of data without the 5000 of
        // cache, while the list showed 45000.
        waitFor(() -> StorageUtil.formatSize(5000).equals(text(detail, R.id.tv_cache)));
        assertEquals(StorageUtil.formatSize(40000), text(detail, R.id.tv_total));
        assertEquals(StorageUtil.formatSize(30000), text(detail, R.id.tv_app));
        assertEquals(StorageUtil.formatSize(10000), text(detail, R.id.tv_data));

        // Clearing the cache asks for no confirmation and sets RESULT_OK, the result the list
        // reloads on.
        detail.findViewById(R.id.btn_eraseCache).performClick();
        waitFor(() -> "0B".equals(text(detail, R.id.tv_cache)));
        assertFalse(new File(data, "plugin/data/com.plugin.big/cache/tmp").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        detail.findViewById(R.id.btn_eraseData).performClick();
        // Clearing data and uninstalling both ask first; the helper presses the positive button.
        confirmLatestDialog();
        waitFor(() -> "0B".equals(text(detail, R.id.tv_data)));
        assertFalse(new File(data, "plugin/data/com.plugin.big/files/save").exists());

        detail.findViewById(R.id.btn_uninstall).performClick();
        confirmLatestDialog();
        waitFor(detail::isFinishing);
        // Uninstalling removes the plugin's app folder and finishes the detail screen.
        assertFalse(new File(data, "plugin/app/com.plugin.big").exists());

        // back on the list, which reloads without the plugin
        shadowOf(storage).receiveResult(open, Activity.RESULT_OK, null);
        // The result is delivered by hand, after which the list holds the header, this app and the
        // small plugin.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
    }

    @Test
    public void miniAppStorageTotalsQuickAppsAndSwanApps() throws Exception {
        // A quick app keeps its manifest and code in app_resource, its database in app_database
        // and its cache in a single file under cache.
        File hap = new File(data, "plugin/data/org.hapjs.mockup");
        File manifest = new File(hap, "app_resource/com.quick.a/manifest.json");
        manifest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(manifest)) {
            out.write("{\"package\":\"com.quick.a\",\"name\":\"Quick A\",\"icon\":\"icon.png\"}".getBytes("UTF-8"));
        }
        write(new File(hap, "app_resource/com.quick.a/main.js"), 1000);
        write(new File(hap, "app_database/com.quick.a/db"), 500);
        write(new File(hap, "cache/com.quick.a"), 200);
        // Its total is the manifest's length plus 1000 + 500 + 200 = 1700 bytes of other files.
        long quickApp = manifest.length() + 1700;
        // without the SWAN runtime's database the quick apps still list
        assertEquals(1, MinAppStorageUtil.loadAllStats().size());

        File swan = new File(data, "plugin/data/com.baidu.swan");
        // The applet takes 3000 bytes in its zip and 700 in its unpacked folder, 3700 together.
        write(new File(swan, "files/aiapps_zip/swanA.aiapps"), 3000);
        write(new File(swan, "files/aiapps_folder/swanA/page.js"), 700);
        new File(swan, "databases").mkdirs();
        // The applet is listed from a swan_app row keyed by the app_key swanA, and its icon path
        // points to no file, so the row must still show without an icon.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(swan, "databases/ai_apps_pms.db"), null);
        db.execSQL("CREATE TABLE swan_app (app_key TEXT, app_name TEXT, icon_url TEXT)");
        db.execSQL("INSERT INTO swan_app VALUES (?, ?, ?)", new Object[]{"swanA", "Swan A", "/missing/icon.png"});
        db.close();

        MinAppStorageActivity activity = Robolectric.buildActivity(MinAppStorageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_main);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Row 0 is a summary text: the grand total, then the applet total of 3700, then the quick
        // app total.
        assertEquals("总大小：" + StorageUtil.formatSize(quickApp + 3700) + "\n百度大小：" + StorageUtil.formatSize(3700)
                + "\n快应用大小：" + StorageUtil.formatSize(quickApp),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Three rows in all: the summary, then the applet, then the quick app.
        assertEquals(3, list.getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Swan A(百度)", text(first, R.id.tv_name));
        // The storage line reads as total = zip + folder + a third part, which is 0B here.
        assertEquals(StorageUtil.formatSize(3700) + "=" + StorageUtil.formatSize(3000) + "+" + StorageUtil.formatSize(700)
                + "+0B", text(first, R.id.tv_storage));
        assertEquals("Quick A快应用", text(list.getAdapter().getView(2, null, list), R.id.tv_name));
    }

    /**
     * Each package gets version 1.3 (13); launchable ones also get a MAIN/LAUNCHER activity named
     * after the package plus .Main, which is what separates them from the service package.
     */
    private void install(String packageName, String label, int flags, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.3";
        info.versionCode = 13;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static void confirmLatestDialog() {
        // The cast is to the AndroidX AlertDialog, so this fails if a screen shows a platform
        // dialog instead.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Creates the parent folders and fills the file with zeros, so its length is exactly the given
     * byte count and sizes add up predictably.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Up to 500 rounds of main-looper idling and 20 ms sleeps, about ten seconds, before the final
     * assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
