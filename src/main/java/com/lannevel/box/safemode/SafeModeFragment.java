/*
 * Lists the user apps on the device that have a launcher entry, sorted by label, and lets each row
 * start a system uninstall. onViewCreated marks the view ready, attaches the adapter and calls
 * refresh, which runs loadApps. loadApps queries PackageManager in an AsyncTask and hands the
 * result to showApps on the UI thread, which replaces the adapter contents. Both row buttons route
 * through onListItemClick, and the uninstall button there opens a confirmation dialog. The
 * viewReady flag is shared by the UI and background threads and keeps list calls inside the
 * fragment's view lifetime.
 */
package com.lannevel.box.safemode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.lannevel.box.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SafeModeFragment extends ListFragment {
    private ArrayAdapter<ApkItem> adapter;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted runnables run on that thread.
     */
    final Handler handler = new Handler();
    /**
     * True only between onViewCreated and onDestroyView; setListShown and loadApps check it on the
     * UI thread, and queryApps also reads it on the background thread.
     */
    boolean viewReady = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource 0 is never used because getView is overridden and inflates its own
        // row layout.
        adapter = new ArrayAdapter<ApkItem>(getActivity(), 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Without a view holder, each bind repeats every findViewById on the recycled
                // view.
                View view = convertView;

                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.safemode_apk_item, null);
                }
                ApkItem info = getItem(position);
                ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(info.icon);
                ((TextView) view.findViewById(R.id.textView1)).setText(info.label);
                ((TextView) view.findViewById(R.id.textView2)).setText(String.format("%s(%s)", info.versionName, info.versionCode));
                TextView packageName = view.findViewById(R.id.textView);
                packageName.setText(String.format("%s", info.packageInfo.packageName));
                packageName.setVisibility(View.VISIBLE);


                TextView button3 = view.findViewById(R.id.button3);
                button3.setText("卸载");
                // Both buttons pass themselves as v, so onListItemClick tells them apart by view
                // id; position is captured per bind, so a recycled view always reports its current
                // row.
                button3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onListItemClick(getListView(), v, position, getItemId(position));
                    }
                });

                TextView button2 = view.findViewById(R.id.button2);
                try {
                    if (info.installing) {
                        button2.setText("安装中ing");
                    } else {
                        button2.setText("等待初始化服务");
                    }
                } catch (Exception ex) {
                    button2.setText("安装1");
                }
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onListItemClick(getListView(), v, position, getItemId(position));
                    }
                });
                return view;
            }
        };
    }

    /**
     * The destructive choice sits on the negative button and the neutral button only dismisses;
     * the confirmed choice hands off to the system uninstaller through ACTION_DELETE, and the list
     * is not reloaded afterwards.
     */
    private void showUninstallDialog(final ApkItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("警告，你确定要从系统中卸载么？");
        builder.setMessage("警告，你确定要卸载" + item.label + "么？");
        builder.setNegativeButton("卸载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // For example, a package named com.example.app gives the URI
                // "package:com.example.app".
                Uri packageURI = Uri.parse("package:" + item.packageInfo.packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            }
        });
        builder.setNeutralButton("取消", null);
        builder.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before setListShown and refresh below, because both return early while it is
        // false.
        viewReady = true;
        setListAdapter(adapter);
        setEmptyText("没有在系统中找到apk");
        setListShown(false);
        // With no item click listener, onListItemClick is reached only through the two row
        // buttons.
        getListView().setOnItemClickListener(null);
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super tears the view down, so a runnable posted earlier or a late
        // AsyncTask result does not reach the destroyed list container.
        viewReady = false;
        super.onDestroyView();
    }

    /**
     * ListFragment's own setListShown needs the list container built for the view; this override
     * drops any call made outside the view's lifetime.
     */
    @Override
    public void setListShown(boolean shown) {
        if (viewReady) {
            super.setListShown(shown);
        }
    }

    private void refresh() {
        loadApps();
    }


    private void loadApps() {
        // The posted call runs after this method returns, which is after onPreExecute has already
        // run synchronously inside execute(). The list area therefore reappears with the loading
        // empty text while the query is still running.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setListShown(true);
            }
        });
        // With no view, only the posted runnable runs, and the setListShown override makes that a
        // no-op.
        if (!viewReady) {
            return;
        }

        (new AsyncTask<Void, String, List<ApkItem>>() {
            @Override
            protected List<ApkItem> doInBackground(Void... params) {
                return queryApps(params);
            }

            @Override
            protected void onPostExecute(List<ApkItem> items) {
                showApps(items);
            }

            @Override
            protected void onPreExecute() {
                setEmptyText("正在加载...");
                setListShownNoAnimation(false);
                super.onPreExecute();
            }

            @NonNull
            protected List<ApkItem> queryApps(Void... params) {
                List<ApkItem> items = new ArrayList<>();

                // Runs on the background thread, where getActivity() returns null once the
                // fragment is detached; then nothing is listed.
                FragmentActivity host = getActivity();
                if (host == null) {
                    return items;
                }
                final PackageManager pm = host.getPackageManager();

                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo pack : packages) {
                    if (pack == null) {
                        continue;
                    }
                    try {
                        // The host is fetched again for each package; once the fragment detaches,
                        // the loop breaks and keeps only the items gathered so far.
                        FragmentActivity act = getActivity();
                        if (act != null) {
                            String packageName = act.getPackageName();
                            if (TextUtils.equals(pack.packageName, packageName)) {
                                continue;
                            }

                            // Skips preinstalled system apps and also system apps that have been
                            // updated.
                            if (((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((pack.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                                continue;
                            }
                            // Once the view is destroyed, every remaining package is skipped, so a
                            // late result comes back empty.
                            if (pack == null || !viewReady) {
                                continue;
                            }
                            // Only packages with a launcher entry are listed.
                            Intent launchIntent = pm.getLaunchIntentForPackage(pack.packageName);
                            if (launchIntent == null) {
                                continue;
                            }

                            ApkItem item = new ApkItem(pm, pack, pack.applicationInfo.publicSourceDir);
                            items.add(item);
                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure on one package is logged and skips only that package, so the
                        // scan continues.
                        ex.printStackTrace();
                        continue;
                    }
                }
                Collections.sort(items, new Comparator<ApkItem>() {
                    @Override
                    public int compare(ApkItem o1, ApkItem o2) {
                        return compareItems(o1, o2);
                    }

                    public int compareItems(ApkItem lhs, ApkItem rhs) {
                        // Orders labels by the default locale's collation rules rather than by raw
                        // character codes.
                        return Collator.getInstance().compare(lhs.label, rhs.label);
                    }
                });
                return items;
            }

            // Each completed load replaces the rows already shown, so the list holds the apps
            // installed now.
            protected void showApps(List<ApkItem> items) {
                // onPostExecute runs this on the UI thread, so the adapter is changed only from
                // that thread.
                adapter.clear();
                adapter.addAll(items);
                // When the fragment is not visible, the adapter still receives the new rows, but
                // the empty text and list state are left unchanged.
                if (isVisible()) {
                    setEmptyText("没有在系统中找到apk");
                    setListShown(true);
                }
            }

        }).execute();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position comes from the button's captured row, so it indexes the adapter directly.
        ApkItem info = adapter.getItem(position);
        if (v.getId() == R.id.button2) {
            // While the item is installing, a button2 tap returns without doing anything.
            if (info.installing) {
                return;
            }
        } else if (v.getId() == R.id.button3) {
            this.showUninstallDialog(info);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
