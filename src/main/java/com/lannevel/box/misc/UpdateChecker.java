/*
 * Asks a server whether a newer build exists for the given channel, builds a forced or optional
 * update dialog, downloads the package file and opens an installer for it. checkUpdate parses the
 * reply and passes url and fileName to downloadApk, which validates the path, starts a
 * FileDownloader task and records the directory and name in fields. The shared listener's
 * completed callback reads those fields to find the file, so the single instance carries the
 * details of the most recent download request.
 */
package com.lannevel.box.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appbox.baseutils.ActivityHelper;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.common.FileProviderConfig;
import com.lannevel.box.dialog.DialogHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

//在线更新检测
public class UpdateChecker {

    /**
     * Created on the first getInstance call and kept for the process; later calls return the same
     * object.
     */
    private static UpdateChecker instance;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    //检测更新
    public void checkUpdate(final Activity activity, String channel) {
        // The channel is appended to the query without encoding, so it must already be URL-safe.
        RetrofitHttpManager.get("https://update.appserver.example/app_update?package_name=com.suppose.gourmet&channel=" + channel)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.d("checkUpdate onError ");
                    }

                    public void handleResponse(String result) {
                        Logger.d("checkUpdate OnSucceed ", result);
                        // A destroyed activity can't host a dialog, so the reply is dropped;
                        // before API 17 this check is skipped and ActivityHelper.isAlive below is
                        // the remaining check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed()) {
                            return;
                        }
                        try {
                            // getString throws if any of the four keys is missing or null, which
                            // lands in the catch below and builds no dialog.
                            JSONObject jo = new JSONObject(result);
                            final String mode = jo.getString("mode");
                            final String desc = jo.getString("desc");
                            final String fileName = jo.getString("fileName");
                            final String url = jo.getString("url");
                            //强制升级，左按钮退出应用，右按钮安装
                            if (StringUtil.isEqual(mode, "force")) {
                                if (ActivityHelper.isAlive(activity)) {
                                    Dialog dia = DialogHelper.createLeftRightDialog(activity, "", desc, "", "",R.drawable.new_version, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    }, new DialogHelper.OptionCallback() {
                                        @Override
                                        public void onLeftClick() {
                                            activity.finish();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            downloadApk(url, fileName);
                                        }
                                    });
                                    // Both calls are needed: the first ignores taps outside the
                                    // dialog, the second ignores the back key, so the user has to
                                    // pick a button.
                                    dia.setCanceledOnTouchOutside(false);
                                    dia.setCancelable(false);
                                }
                            } else {
                                //非强制升级
                                if (StringUtil.isEqual(mode, "suggest")) {
                                    if (ActivityHelper.isAlive(activity))
                                        DialogHelper.createLeftRightDialog(activity, "", desc, "", "", R.drawable.new_dow, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }, new DialogHelper.OptionCallback() {
                                            @Override
                                            public void onRightClick() {
                                                downloadApk(url, fileName);
                                            }

                                            @Override
                                            public void onLeftClick() {
                                            }
                                        });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Written by downloadApk and read in completed; a second download started before the first
     * finishes replaces them, so completion looks for the newest file.
     */
    private String downloadDir = "";
    private String downloadFileName = "";
    /**
     * One listener serves every download; only completed does more than log.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("checkUpdate FileDownloadListener pending", "" + soFarBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("checkUpdate FileDownloadListener progress", "" + soFarBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logger.d("checkUpdate FileDownloadListener progress");
            File file = new File(downloadDir, downloadFileName);
            // If the file is absent at completion, no installer is opened.
            if (file.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because the activity is started from the application context rather than
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0的文件共享
                    Uri apkUri = FileProvider.getUriForFile(BaseApplication.getHostContext(), FileProviderConfig.fileAuthority, file);//与注册时Mainifest中的保持一致
                    //Granting Temporary Permissions to a URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The content URI plus the temporary read grant lets the installer open a file
                    // inside this app's storage.
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    // Older versions take a plain file URI, with the type guessed from the
                    // extension.
                    intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
                }

                // Handlers are picked in two passes: first the one whose hidden system field reads
                // true, then the first one that doesn't belong to this app.
                List<ResolveInfo> resolveInfoList = BaseApplication.getHostContext().getPackageManager().queryIntentActivities(intent, 0);
                try {
                    // system is not public API, so it is read by reflection; any failure here is
                    // swallowed and leaves the choice to the second pass.
                    Field field = ResolveInfo.class.getDeclaredField("system");
                    field.setAccessible(true);
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        boolean isSystem = false;
                        try {
                            isSystem = (boolean) field.get(resolveInfo);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        if (isSystem) {
                            intent.setPackage(resolveInfo.activityInfo.packageName);
                            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Runs only when the first pass set no package; if this pass also finds
                    // nothing, the intent stays implicit and the system picks a handler.
                    if (intent.getPackage() == null) {
                        for (ResolveInfo resolveInfo : resolveInfoList) {
                            if (!resolveInfo.activityInfo.packageName.equals(BaseApplication.getHostContext().getPackageName())) {
                                intent.setPackage(resolveInfo.activityInfo.packageName);
                                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                Logger.d("checkUpdate FileDownloadListener startActivity");
                BaseApplication.getHostContext().startActivity(intent);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("checkUpdate FileDownloadListener paused");
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.d("checkUpdate FileDownloadListener error");
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logger.d("checkUpdate FileDownloadListener warn");
        }
    };

    //下载升级包
    public void downloadApk(String url, String fileName) {

        String downloadDir = BaseApplication.getHostContext().getExternalCacheDir().getPath();
        // An empty url is refused before any file or task is made.
        if (StringUtil.isEmpty(url)) {
            Toast.makeText(BaseApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(downloadDir, fileName);
        // fileName comes from the server reply, so it must resolve inside downloadDir; a name like
        // ../x.apk would leave it and is refused with the same toast.
        if (!isInsideDir(downloadDir, file)) {
            Toast.makeText(BaseApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
            return;
        }
        // false marks the path as the target file rather than a directory to download into.
        FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath(), false)
                .setMinIntervalUpdateSpeed(40)
                .setListener(downloadListener)
                .start();

        this.downloadDir = downloadDir;
        this.downloadFileName = fileName;
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator stops a sibling with the same prefix from passing: with base
            // /data/cache, /data/cache2/a.apk fails while /data/cache/a.apk passes. Canonical
            // paths resolve .. and symbolic links first, and an IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String getMimeType(File file) {
        String mimeType;
        String name = file.getName();
        // Takes the text after the last dot, in lower case; with no dot, lastIndexOf gives -1 and
        // the whole name is used. Example: Update.APK gives apk. The map returns null for an
        // unknown extension.
        String extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }
}
