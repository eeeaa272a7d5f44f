/*
 * Shows one list row per mini-app found on disk, each with its name, package, icon and a size
 * breakdown, under a header that totals the SWAN and QuickApp sizes. onCreate wires up the list
 * and its adapter, then calls loadStorage, which hides the list behind a loading view and runs
 * MinAppStorageUtil.loadAllStats on a background thread. That thread sums the per-type totals into
 * swanSize and quickAppSize, swaps in the new items list and posts updateViews to the UI thread,
 * which refills the adapter and the header. A result with request code 1 and RESULT_OK repeats the
 * same load.
 */
package com.lannevel.box.safemode.storage.minapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appbox.baseutils.ImageLoader;
import com.lannevel.box.R;
import com.lannevel.box.safemode.utils.MinAppStorageUtil;
import com.lannevel.box.safemode.utils.MinAppStorageUtil.MinAppStorageStats;
import com.lannevel.box.safemode.utils.StorageUtil;

import java.util.LinkedList;
import java.util.List;

public class MinAppStorageActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Latest scan result. The loader thread replaces it as a whole, and only updateViews on the UI
     * thread copies it into the adapter.
     */
    private List<StorageItem> items;
    private ArrayAdapter<StorageItem> adapter;
    private ListView listView;
    private View loadingView;
    private TextView summaryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new LinkedList<>();

        setContentView(R.layout.storage);
        listView = findViewById(R.id.lv_main);
        loadingView = findViewById(R.id.fl_loading);
        // Resource id 0 is never inflated, because the overridden getView inflates its own row
        // layout. It keeps the row's views in an ItemHolder tag so recycled rows skip
        // findViewById.
        adapter = new ArrayAdapter<StorageItem>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(MinAppStorageActivity.this).inflate(R.layout.minapp_storage_item, parent, false);
                    holder = ItemHolder.bindViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                StorageItem item = getItem(position);
                // A labelled row shows the label plus a type suffix: SWAN items get one suffix and
                // every other type gets the other. Without a label, only the package name is
                // shown.
                if (item.label != null) {
                    holder.name.setText(item.label +
                            (item.stats.type == MinAppStorageStats.MinAppType.SWAN ?
                                    "(百度)" : "快应用"));
                } else {
                    holder.name.setText(item.packageName);
                }
                holder.packageName.setText(item.packageName);
                // Icon order is a ready drawable first (set for QuickApp items from their manifest
                // icon), then an icon path handed to ImageLoader (set for SWAN items), then the
                // system default activity icon.
                if (item.icon != null) {
                    holder.icon.setImageDrawable(item.icon);
                } else if (item.iconPath != null) {
                    ImageLoader.load(holder.icon, item.iconPath);
                } else {
                    holder.icon.setImageDrawable(getPackageManager()
                            .getDefaultActivityIcon());
                }

                // Reads as total=app+data+external, each part formatted by StorageUtil. With app
                // 100, data unset (reads 0) and external 50 bytes, the total part is 150 bytes
                // before formatting.
                String sizeStr = String.format("%s=%s+%s+%s",
                        StorageUtil.formatSize(item.stats.getTotalSize()),
                        StorageUtil.formatSize(item.stats.getAppSize()),
                        StorageUtil.formatSize(item.stats.getDataSize()),
                        StorageUtil.formatSize(item.stats.getExternalSize()));
                holder.storage.setText(sizeStr);

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        summaryView = new TextView(this);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        summaryView.setPadding(10, 10, 10, 10);
        // The header is added as not selectable and takes list position 0, so item click positions
        // are one higher than adapter positions.
        listView.addHeaderView(summaryView, null, false);

        loadStorage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a rescan; other results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadStorage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must be called on the UI thread, since it changes view visibility and clears the adapter
     * before handing the scan to a worker thread.
     */
    private void loadStorage() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        adapter.clear();

        new Thread() {
            @Override
            public void run() {
                // Totals are reset before each scan so that a reload does not add to the previous
                // run's sums.
                swanSize = 0;
                quickAppSize = 0;
                List<StorageItem> loaded = MinAppStorageUtil.loadAllStats();

                // An item whose type is neither SWAN nor QuickApp adds to no total, though it
                // still appears in the list.
                for (StorageItem item : loaded) {
                    if (item.stats.type == MinAppStorageStats.MinAppType.SWAN) {
                        swanSize += item.stats.getTotalSize();
                    } else if (item.stats.type == MinAppStorageStats.MinAppType.QuickApp) {
                        quickAppSize += item.stats.getTotalSize();
                    }
                }
                items.clear();
                items = loaded;
                // Adapter and header changes must happen on the UI thread, so the refresh is
                // posted back rather than run here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });
            }
        }.start();
    }

    /**
     * Written by the loader thread and read by updateViews for the header text.
     */
    long swanSize = 0;
    long quickAppSize = 0;

    @SuppressLint("AnimatorKeep")
    private void updateViews() {
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        // Cleared before addAll so that repeated loads replace rows instead of appending to them.
        adapter.clear();
        adapter.addAll(items);

        // The header shows three labelled lines: the combined total, the SWAN total and the
        // QuickApp total.
        summaryView.setText("总大小：" +
                StorageUtil.formatSize(swanSize + quickAppSize)
                + "\n" + "百度大小：" +
                StorageUtil.formatSize(swanSize)
                + "\n" + "快应用大小：" +
                StorageUtil.formatSize(quickAppSize));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Caches a row's four child views; getView stores it as the row's tag.
     */
    private static class ItemHolder {
        ImageView icon;
        TextView name;
        TextView packageName;
        TextView storage;

        public static ItemHolder bindViews(View view) {
            ItemHolder holder = new ItemHolder();
            holder.icon = view.findViewById(R.id.iv_icon);
            holder.name = view.findViewById(R.id.tv_name);
            holder.packageName = view.findViewById(R.id.tv_packagename);
            holder.storage = view.findViewById(R.id.tv_storage);
            return holder;
        }
    }
}
