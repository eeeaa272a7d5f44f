/*
 * Shows how much storage each app uses, sorted from largest to smallest, under a pie chart header
 * that splits device storage into system, app and idle parts. loadStorageInfo shows the loading
 * view, then on a worker thread it builds the rows from AppStorageUtils. It adds a row for this
 * app itself, sorts the rows and computes the three sizes. It then calls animateChart on the UI
 * thread, which fills the adapter and animates the chart. Tapping a row opens
 * StorageDetailActivity, and a RESULT_OK from that screen triggers a full reload. The items field
 * and the three size fields are written by the worker and read on the UI thread after
 * runOnUiThread.
 */
package com.lannevel.box.safemode.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevel.box.R;
import com.lannevel.box.safemode.utils.AppStorageUtils;
import com.lannevel.box.safemode.utils.StorageUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StorageActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    StoragePieChart pieChart;
    private ArrayAdapter<StorageItem> adapter;
    /**
     * Replaced wholesale by the worker thread on each load, then copied into the adapter by
     * animateChart.
     */
    private LinkedList<StorageItem> items;
    private View loadingView;
    /**
     * The three sizes are in the same units as AppStorageStats.getTotalSize, because they are
     * computed from those values and from StorageUtil's space figures.
     */
    private long systemSize;
    private long idleSize;
    private long pluginSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new LinkedList<>();
        setContentView(R.layout.storage);
        listView = findViewById(R.id.lv_main);
        loadingView = findViewById(R.id.fl_loading);
        // The layout resource 0 is never used because getView inflates storage_item itself.
        adapter = new ArrayAdapter<StorageItem>(this, 0) {
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // The ViewHolder is kept in the view's tag, so recycled rows skip findViewById.
                ViewHolder vh;
                View v = convertView;
                if (v == null) {
                    v = LayoutInflater.from(StorageActivity.this)
                            .inflate(R.layout.storage_item, parent, false);
                    vh = ViewHolder.from(v);
                    v.setTag(vh);
                } else {
                    vh = (ViewHolder) v.getTag();
                }
                StorageItem info = getItem(position);
                // Rows built from getAllStats get only a package name and stats, so they fall back
                // to showing the package name here. Only this app's own row carries a label.
                if (info.label != null) {
                    vh.name.setText(info.label);
                } else {
                    vh.name.setText(info.packageName);
                }

                // Likewise, only this app's own row has an icon, so the other rows show the
                // default activity icon.
                if (info.icon != null) {
                    vh.icon.setImageDrawable(info.icon);
                } else {
                    PackageManager pm = getPackageManager();
                    vh.icon.setImageDrawable(pm.getDefaultActivityIcon());
                }

                long storage = info.stats.getTotalSize();
                vh.sizeView.setText(StorageUtil.formatSize(storage));

                return v;
            }
        };

        listView.setAdapter(adapter);

        // adding header
        View view = LayoutInflater.from(this).inflate(R.layout.storage_pie,
                null);
        pieChart = view.findViewById(R.id.spc_main);
        // The header is added as not selectable, and it shifts every adapter position by one.
        listView.addHeaderView(view, null, false);
        listView.setOnItemClickListener(this);
        loadStorageInfo();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The header occupies list position 0, so the first app row is position 1, which maps to
        // adapter index 0.
        StorageItem info = adapter.getItem(position - 1);
        if (info != null) {
            // This app's own row opens no detail screen.
            if (TextUtils.equals(info.packageName, getPackageName())) {
                return;
            }
            Intent intent = new Intent(this, StorageDetailActivity.class);
            intent.putExtra("packageName", info.packageName);
            startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StorageDetailActivity sets RESULT_OK after clearing cache or data, or after
        // uninstalling, so the stats are reloaded only when something may have changed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadStorageInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadStorageInfo() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // The adapter is emptied before the worker starts, and it is refilled only in
        // animateChart.
        adapter.clear();
        new Thread() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                List<AppStorageUtils.AppStorageStats> list = AppStorageUtils.getAllStats();
                LinkedList<StorageItem> infos = new LinkedList<StorageItem>();
                for (AppStorageUtils.AppStorageStats storage : list) {
                    StorageItem info = new StorageItem();
                    info.packageName = storage.packageName;
                    info.stats = storage;
                    infos.add(info);
                }
                // This app's row is built separately, with only its total size set in a fresh
                // stats object. addFirst does not keep it first, because the sort below reorders
                // all rows.
                long selfSize = AppStorageUtils.getSelfSize();
                StorageItem info = new StorageItem();
                info.packageName = getPackageName();
                ApplicationInfo applicationInfo = getApplicationInfo();
                try {
                    info.icon = pm.getApplicationIcon(applicationInfo);
                } catch (Exception ignored) {
                    info.icon = pm.getDefaultActivityIcon();
                }
                info.label = pm.getApplicationLabel(applicationInfo);
                AppStorageUtils.AppStorageStats storage = new AppStorageUtils.AppStorageStats();
                storage.setTotalSize(selfSize);
                info.stats = storage;
                infos.addFirst(info);

                items.clear();
                items = infos;
                // Sorts the largest first. If lhs is larger, the result is -1 and lhs comes first;
                // if neither is larger, the result is 0 and their order is kept.
                Collections.sort(items, new Comparator<StorageItem>() {

                    @Override
                    public int compare(StorageItem o1, StorageItem o2) {
                        return compareItems(o1, o2);
                    }

                    public int compareItems(StorageItem lhs, StorageItem rhs) {
                        if (lhs.stats.isLargerThan(rhs.stats)) {
                            return -1;
                        }
                        return rhs.stats.isLargerThan(lhs.stats) ? 1 : 0;
                    }
                });

                StorageUtil.SpaceInfo space = StorageUtil.getInternalSpace();
                StorageUtil.SpaceInfo extra = StorageUtil.getExternalSpace();
                // An external volume that reports the same used and total as internal space is
                // treated as the same storage and dropped, so it is not counted twice. For
                // example, an internal volume of 64 total and 20 used, matched exactly by the
                // external volume, gives a total of 64, not 128.
                if (extra != null) {
                    if (extra.used == space.used && extra.total == space.total) {
                        extra = null;
                    }
                }
                long total = space.total + (extra == null ? 0 : extra.total);
                long used = space.used + (extra == null ? 0 : extra.used);

                long plugin = 0;
                for (StorageItem storageItem : items) {
                    plugin += storageItem.stats.getTotalSize();
                }

                pluginSize = plugin;
                // With a total of 64, 20 used and apps summing to 5, system becomes 15 and idle
                // becomes 64 - 15 - 5 = 44, which equals the unused space.
                systemSize = used - plugin;
                idleSize = total - systemSize - plugin;

                // The views and the adapter may only be touched on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        animateChart();

                    }
                });
            }

        }.start();
    }

    /**
     * ObjectAnimator finds the chart's setSystemWeight, setPluginWeight and setIdleWeight setters
     * by reflection from the property names below.
     */
    @SuppressLint("AnimatorKeep")
    private void animateChart() {
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        adapter.clear();
        adapter.addAll(items);
        // The labels stay cleared while the slices move, and onAnimationEnd sets them once the
        // final values are reached.
        pieChart.setSystemText(null);
        pieChart.setPluginText(null);
        pieChart.setIdleText(null);
        // The chart starts out as a single idle slice. The idle animator then starts from the sum
        // of all three sizes and shrinks while the other two grow from 0; for sizes 15, 5 and 44,
        // the slices run from 0/0/64 to 15/5/44.
        pieChart.setIdleWeight(1);
        pieChart.setSystemWeight(0);
        pieChart.setPluginWeight(0);
        pieChart.invalidate();

        ObjectAnimator systemAni = ObjectAnimator.ofFloat(pieChart,
                "systemWeight", 0, systemSize);
        ObjectAnimator pluginAni = ObjectAnimator.ofFloat(pieChart,
                "pluginWeight", 0, pluginSize);
        ObjectAnimator idleAni = ObjectAnimator.ofFloat(pieChart, "idleWeight",
                systemSize + pluginSize + idleSize, idleSize);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(800);
        set.playTogether(systemAni, pluginAni, idleAni);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pieChart.setSystemText(StorageUtil.formatSize(systemSize));
                pieChart.setPluginText(StorageUtil.formatSize(pluginSize));
                pieChart.setIdleText(StorageUtil.formatSize(idleSize));
            }
        });
        // After a 100 ms delay, all three weights animate together over 800 ms.
        set.setStartDelay(100);
        set.start();
    }

    private static class ViewHolder {
        TextView name;
        TextView sizeView;
        ImageView icon;

        public static ViewHolder from(View v) {
            ViewHolder vh = new ViewHolder();
            vh.icon = v.findViewById(R.id.iv_icon);
            vh.name = v.findViewById(R.id.tv_name);
            vh.sizeView = v.findViewById(R.id.tv_storage);
            return vh;
        }
    }
}
