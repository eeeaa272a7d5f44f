/*
 * Downloads a video from a URL into the app's download directory, then registers it with the media
 * scanner and opens a share chooser aimed at one fixed target activity. execute() runs
 * doInBackground on a worker thread, and that only calls startDownload. startDownload builds a
 * FileDownloader task and starts it, so the background method returns null at once while the
 * transfer goes on under the library's listener. The listener drives the static progressDialog
 * shared with VideoShareHelper: progress() updates or creates it, and completed() and error()
 * dismiss and clear it. completed() then calls scanAndShare with the savePath that startDownload
 * stored.
 */
package com.torraria.video.home.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.file.FileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadAsyncTask extends AsyncTask< Integer, Object, String > {

    /**
     * Absolute path of the target file. startDownload sets it before the task starts and
     * completed() reads it, so it stays null when the URL was empty and no task was created.
     */
    private String savePath;

    /**
     * Read only in scanAndShare, which uses its application context for the media scan; when it is
     * null, scanning and sharing are skipped.
     */
    private Context context;

    private String url;

    /**
     * Shared with VideoShareHelper, which creates and shows it before executing the task. Only one
     * dialog exists at a time across all tasks. progress() creates one only when this is null;
     * completed() and error() clear it, so it does not hold the activity after the download.
     */
    public static VideoProgressDialog progressDialog; //创建更新进度条的进度对话框

    /**
     * Runs on the AsyncTask worker thread and passes its arguments along unread; the null result
     * comes back immediately, long before the file transfer ends.
     */
    @Override
    protected String doInBackground(Integer... integers) {

        return downloadInBackground(integers);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {

        showProgress((Integer[]) values);
    }

    /**
     * Only stores the URL; nothing is downloaded until execute() reaches doInBackground.
     */
    public DownloadAsyncTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * 要在后台线程中处理的代码
     */
    protected String downloadInBackground(Integer... integers) {
        Logger.d("DownLoadAsyncTask", "doInBackground");
        startDownload(url);
        return null;
    }

    /**
     * 在调用publishProgress()之后被调用，在ui线程中执行
     */
    protected void showProgress(Integer... integers) {
        super.onProgressUpdate(integers);
        // Reads integers[0], so at least one value must be passed or an
        // ArrayIndexOutOfBoundsException is thrown.
        Logger.d("DownLoadAsyncTask", "onProgressUpdate=" + integers[0].intValue());

    }

    /**
     * 此方法在ui线程中执行
     * 会在后台线程执行前调用
     */
    @Override
    protected void onPreExecute() {
        Logger.d("DownLoadAsyncTask", "onPreExecute");
        super.onPreExecute();
    }

    private boolean enabled = true;
    /**
     * Holds the started FileDownloader task; assigned only when the URL is non-empty.
     */
    private BaseDownloadTask downloadTask;

    private void startDownload(String url) {
        String downloadDir = FileUtil.getDownloadDir();
        // With a null or empty URL no task is created and savePath stays null. This runs on the
        // task's worker thread, which has no Looper, so the dialog is closed and the toast shown
        // from the main thread.
        if (StringUtil.isEmpty(url)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(BaseApplication.getHostContext(), "数据错误不能进行下载", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The target name comes from FileUtil.getFileName(url), so two URLs that map to the same
        // name write to the same path.
        File file = new File(downloadDir, FileUtil.getFileName(url));
        savePath = file.getAbsolutePath();
        // In setPath, false marks the path as a file rather than a directory.
        // setMinIntervalUpdateSpeed(40) sets the minimum gap in milliseconds between speed
        // updates. The listener field receives every state callback of this task.
        downloadTask = FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath(), false)
                .setMinIntervalUpdateSpeed(40)
                .setListener(listener);
        // start() returns without waiting, so startDownload and doInBackground finish while the
        // transfer continues; progress and the outcome arrive only through listener.
        downloadTask.start();
    }

    private FileDownloadListener listener = new FileDownloadListener() {
        // Only logs; the dialog is not touched until the first progress callback.
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("DownLoadAsyncTask", "downloadMP4 FileDownloadListener pending" + soFarBytes);
            boolean isMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();//判断是否在主线程
            Logger.d("DownLoadAsyncTask", "getMainLooper=" + isMainThread);

        }

        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("DownLoadAsyncTask", "downloadMP4 FileDownloadListener progress" + soFarBytes);
            boolean isMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();//判断是否在主线程
            Logger.d("DownLoadAsyncTask", "getMainLooper=" + isMainThread);

            String textHint = FileUtil.formatFileSize(totalBytes) + "保存中";
            Logger.d("DownLoadAsyncTask", "textHint=" + textHint);
            // A non-cancelable dialog is created on the activity ActivityTracker reports as
            // current only when the field is null, for example when VideoShareHelper did not
            // create one first.
            if (progressDialog == null) {
                progressDialog = new VideoProgressDialog(ActivityTracker.getInstance().getActivity(), R.style.BaseDialog, false);
                progressDialog.show();
            }

            if (null != progressDialog) {

                progressDialog.setMessage(textHint);
                // 用long计算，避免大文件时溢出
                int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                // Example: 30000000 of 120000000 bytes gives 3000000000 / 120000000 = 25, whereas
                // 30000000 * 100 in int would pass Integer.MAX_VALUE. An unknown size (totalBytes
                // 0 or less) shows 0. Reaching 100 makes setProgress dismiss the dialog, but the
                // field stays set until completed() clears it.
                progressDialog.setProgress(progress);
            }
        }

        // Clears the shared dialog before scanAndShare, so the next download starts with
        // progressDialog null.
        protected void completed(BaseDownloadTask task) {
            Logger.d("DownLoadAsyncTask", "downloadMP4 FileDownloadListener completed");
            boolean isMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();//判断是否在主线程
            Logger.d("DownLoadAsyncTask", "getMainLooper=" + isMainThread);
            if (null != progressDialog) {

                progressDialog.dismiss();
                progressDialog = null;
            }
            scanAndShare(savePath);
        }

        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("DownLoadAsyncTask", "downloadMP4 FileDownloadListener paused");
        }

        // Only closes and clears the dialog; no toast is shown and savePath is left as it was.
        protected void error(BaseDownloadTask task, Throwable e) {
            Logger.d("DownLoadAsyncTask", "downloadMP4 FileDownloadListener error");
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {
            Logger.w("downloadMP4 FileDownloadListener warn");
        }
    };

    /**
     * @param filePath 下载完成的文件路径
     */
    private void scanAndShare(String filePath) {
        // Any exception from the scan, the toast, URI building or starting the chooser is caught
        // and only logged; for example, a null tracked activity ends the share silently.
        try {
            if (context == null) {
                return;
            }
            // Null MIME types let the scanner infer the type from the extension, and the null
            // callback means sharing does not wait for the scan to finish.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
            Toast.makeText(BaseApplication.getContext(), "视频已保存至DCIM/Camera相册中", Toast.LENGTH_LONG).show();
            File file = new File(filePath);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Uri uri = Uri.parse("file://" + file.toString());
            //uri,从sdcard读取
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");//分享的图片或者视频类型
            ActivityTracker.getInstance().getActivity().startActivity(Intent.createChooser(intent, "分享视频"));


        } catch (Exception e) {
            Logger.d("DownLoadAsyncTask", "updateCamera error:" + e.getMessage());
            return;
        }
    }

}
