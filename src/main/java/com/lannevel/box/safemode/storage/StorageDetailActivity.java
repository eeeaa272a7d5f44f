/*
 * Shows the storage breakdown of the package named by the "packageName" extra and offers to clear
 * its data, clear its cache or uninstall it. loadDetails hides the content, then on a worker
 * thread it runs an optional action and reads fresh stats into info. bindDetails then fills the
 * views on the UI thread. Each button's action is passed to loadDetails as that Runnable, so the
 * work runs off the UI thread and the screen reloads afterwards. setResult(RESULT_OK) tells the
 * launching StorageActivity to reload its list.
 */
package com.lannevel.box.safemode.storage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevel.box.R;
import com.lannevel.box.safemode.utils.AppStorageUtils;
import com.lannevel.box.safemode.utils.StorageUtil;

public class StorageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private String packageName;
    /**
     * Written by the worker thread in loadDetails, then read by bindDetails and confirmUninstall;
     * it stays null until the first load has finished.
     */
    StorageItem info;
    private View contentView;
    private View loadingView;
    private ImageView iconView;
    private TextView nameView;
    private TextView totalView;
    private TextView appView;
    private TextView dataView;
    private TextView cacheView;
    private Button eraseDataButton;
    private Button eraseCacheButton;
    private Button uninstallButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("packageName");
        }
        // A missing extra closes the screen before any views are set up.
        if (packageName == null) {
            finish();
            return;
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.storage_detail);

        contentView = findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.fl_loading);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        totalView = findViewById(R.id.tv_total);
        appView = findViewById(R.id.tv_app);
        dataView = findViewById(R.id.tv_data);
        cacheView = findViewById(R.id.tv_cache);
        eraseDataButton = findViewById(R.id.btn_eraseData);
        eraseCacheButton = findViewById(R.id.btn_eraseCache);
        uninstallButton = findViewById(R.id.btn_uninstall);

        eraseDataButton.setOnClickListener(this);
        eraseCacheButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the numbers are fresh each time the screen returns to the
        // foreground.
        loadDetails(null);
    }

    private void loadDetails(final Runnable action) {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // The action runs first on this worker thread, so the stats read next already
                // reflect the cleared cache or data.
                if (action != null) {
                    action.run();
                }
                // After the uninstall action calls finish(), this check skips reading stats for
                // the removed package.
                if (isFinishing()) {
                    return;
                }
                StorageItem info = new StorageItem();
                // Only the package name and stats are filled in here, so bindDetails falls back to
                // the package name and the default icon when label or icon is null.
                AppStorageUtils.AppStorageStats storage = AppStorageUtils.getStats(packageName);
                info.packageName = storage.packageName;
                info.stats = storage;

                StorageDetailActivity.this.info = info;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        bindDetails();
                    }
                });
            }
        }.start();
    }

    private void bindDetails() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        // Stats that are unavailable, for example for a package that no longer exists, close the
        // screen.
        if (info == null || info.stats.isUnavailable()) {
            finish();
            return;
        }
        if (info.label != null) {
            nameView.setText(info.label);
        } else {
            nameView.setText(info.packageName);
        }
        if (info.icon != null) {
            iconView.setImageDrawable(info.icon);
        } else {
            iconView.setImageDrawable(getPackageManager().getDefaultActivityIcon());
        }

        AppStorageUtils.AppStorageStats storage = info.stats;

        // Cache is counted only in its own line. For example, with total 120, cache 20, code 30,
        // external code 0, data 80 and external data 10, the screen shows total 100, app 30, data
        // 70 and cache 20.
        long total = storage.getTotalSize() - storage.getCacheSize();
        long app = storage.getCodeSize() + storage.getExternalCodeSize();
        long data = storage.getDataSize() + storage.getExternalDataSize() - storage.getCacheSize();
        long cache = storage.getCacheSize();

        totalView.setText(StorageUtil.formatSize(total));
        appView.setText(StorageUtil.formatSize(app));
        dataView.setText(StorageUtil.formatSize(data));
        cacheView.setText(StorageUtil.formatSize(cache));

        // Data is always erasable when unrestricted. When restricted, the button depends on
        // isDataEmpty if label or icon is missing, and otherwise on whether getDataSize is zero.
        if (!storage.isDataRestricted()) {
            eraseDataButton.setEnabled(true);
        } else {
            if (info.label == null || info.icon == null) {
                if (storage.isDataEmpty()) {
                    eraseDataButton.setEnabled(false);
                } else {
                    eraseDataButton.setEnabled(true);
                }
            } else {
                if (storage.getDataSize() == 0) {
                    eraseDataButton.setEnabled(false);
                } else {
                    eraseDataButton.setEnabled(true);
                }
            }
        }

        if (!storage.isCacheEmpty()) {
            eraseCacheButton.setEnabled(true);
        } else {
            eraseCacheButton.setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eraseData:
                confirmEraseData();
                break;
            case R.id.btn_eraseCache:
                // Clearing the cache needs no confirmation, and the clear runs on loadDetails'
                // worker thread before the reload.
                loadDetails(new Runnable() {

                    @Override
                    public void run() {
                        AppStorageUtils.clearCache(packageName);
                        // RESULT_OK makes StorageActivity reload when this screen closes.
                        setResult(RESULT_OK);
                    }
                });
                break;
            case R.id.btn_uninstall:
                confirmUninstall();
                break;
        }
    }

    private void confirmEraseData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要删除应用数据吗?");
        builder.setMessage("系统会永久删除此应用的所有数据。删除的内容包括所有文件、帐户、聊天记录等。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDetails(new Runnable() {

                    @Override
                    public void run() {
                        AppStorageUtils.clearData(packageName, true);
                        setResult(RESULT_OK);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void confirmUninstall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Label and icon come from the last load and may be null, since loadDetails does not fill
        // them.
        builder.setTitle(info.label);
        builder.setIcon(info.icon);

        builder.setMessage("要卸载此应用吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDetails(new Runnable() {

                    @Override
                    public void run() {
                        final ConditionVariable cond = new ConditionVariable();
                        final int[] result = {
                                0
                        };
                        result[0] = AppStorageUtils.uninstall(packageName) ? 1 : 0;
                        cond.open();
                        cond.block();
                        // Both calls run on the worker thread; once finish() has run, the
                        // isFinishing check in loadDetails skips the reload.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
