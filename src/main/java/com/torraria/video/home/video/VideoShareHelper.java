/*
 * Shows a full-screen share popup for a video and handles its actions: two share modes through
 * WxApiHolder, copying the share link, and, when the video allows it, downloading the file.
 * shareVideo fetches the base share URL from AppConfig and only then builds the popup. Each action
 * plays the slide-out animation, and the popup is dismissed when that animation ends. The download
 * path checks storage permission, shows the shared DownloadAsyncTask.progressDialog, asks the
 * server for the file URL and starts a DownloadAsyncTask with it. popupWindow and the animating
 * flag are static, so one popup and one animation are tracked across all calls.
 */
package com.torraria.video.home.video;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.appbox.baseutils.AppContext;
import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.config.AppConfig;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.AppInfo;
import com.lannevel.box.misc.WxApiHolder;
import com.lannevel.box.misc.permission.PermissionHelper;
import com.lannevel.box.misc.permission.PermissionUtils;
import com.torraria.video.home.video.bean.SmallVideoEntity;

import java.util.HashMap;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class VideoShareHelper {
    /**
     * Kept between calls so showSharePopup can tell whether a popup is already on screen.
     */
    private static PopupWindow popupWindow = null;

    /**
     * True while a slide-in or slide-out runs. Both animate methods return early while it is set,
     * so a tap during the slide-in does not start the slide-out and the popup stays open.
     */
    private static boolean animating = false;

    private static String shareClickTag = "ShareClickItem";

    /**
     * The popup appears only after AppConfig delivers the URL through the callback. The parameters
     * appended later begin with '&', so the result is a valid query only if the base URL already
     * has one.
     */
    public static void shareVideo(final SmallVideoEntity video) {
        AppConfig.fetchShareUrl(new AppConfig.AppConfigCallback() {
            @Override
            public void onResult(String shareUrl) {
                showSharePopup(shareUrl, video);
            }
        });
    }

    private static void showSharePopup(String baseUrl, final SmallVideoEntity video) {
        // While a popup is showing, another call does nothing, so repeated taps do not stack
        // popups.
        if (popupWindow == null || !popupWindow.isShowing()) {
            final View popView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.share_dialog, null);
            // MATCH_PARENT in both directions with focusable true makes the popup cover the
            // window, so taps outside the share panel land on popView and close it.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(ActivityTracker.getInstance().getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            final View shareContent = popView.findViewById(R.id.share_content);
            animateIn(shareContent);
            // Example: base B, video id v1 and user id 42 give B&video_id=v1&user_id=42.
            final String shareUrl = baseUrl + "&video_id=" + video.get_id()
                    + "&user_id=" + AccountManager.getInstance().getUserId();
            Logger.d("share_debug", "shareurl=" + shareUrl);
            popView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut(shareContent);
                }
            });
            // One map is shared by every handler below; each click overwrites share_method before
            // tracking, so an event carries only the latest method.
            final HashMap<String, String> params = new HashMap<>();
            popView.findViewById(R.id.share_to_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut(shareContent);
                    params.put("share_method", "share_to_wx");
                    EventTracker.track("click_share_video", params);
                    // SHARE_SESSION here and SHARE_TIMELINE below pick the two share modes; both
                    // send the same URL, the video title and AppInfo's slogan.
                    WxApiHolder
                        .get(ActivityTracker.getInstance().getActivity())
                        .share(WxApiHolder.SHARE_SESSION, shareUrl, video.getTitle(), AppInfo.getSlogan());
                }
            });
            popView.findViewById(R.id.share_to_pyq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut(shareContent);
                    params.put("share_method", "share_to_pyq");
                    EventTracker.track("click_share_video", params);
                    WxApiHolder.get(ActivityTracker.getInstance().getActivity())
                        .share(WxApiHolder.SHARE_TIMELINE, shareUrl, video.getTitle(), AppInfo.getSlogan());
                }
            });
            popView.findViewById(R.id.share_to_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateOut(shareContent);
                    params.put("share_method", "share_to_url");
                    EventTracker.track("click_share_video", params);
                    ClipboardManager clipboard = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The link is stored as a raw URI clip; "Label" is only the clip's
                    // description.
                    clipboard.setPrimaryClip(ClipData.newRawUri("Label", Uri.parse(shareUrl)));
                    Toast.makeText(BaseApplication.getContext(), ActivityTracker.getInstance().getActivity().getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
                }
            });
            //是否显示下载选项
            if (video.isCan_download()) {
                popView.findViewById(R.id.share_to_local).setVisibility(View.VISIBLE);
                // The download is keyed by the video id, not by the share URL built above.
                popView.findViewById(R.id.share_to_local).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateOut(shareContent);
                        params.put("share_method", "share_to_download");
                        EventTracker.track("click_share_video", params);
                        downloadVideo(video.get_id());
                    }
                });
            } else {
                popView.findViewById(R.id.share_to_local).setVisibility(View.GONE);
            }
        }
    }

    private static void downloadVideo(String videoId) {
        // Without storage permission the method only requests it and returns; nothing here resumes
        // the download, so the user has to tap download again after granting.
        if (!PermissionUtils.hasStoragePermission()) {
            PermissionHelper.with(ActivityTracker.getInstance().getActivity())
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
            return;
        }
        String url = "http://api.example/content/video/share_url" + "?video_id=" + videoId;
        // A showing shared dialog means a download is under way, so a second request is ignored; a
        // dialog that exists but is hidden does not block.
        if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
            return;
        }
        // Created and shown before the request, so DownloadAsyncTask's listener finds it non-null
        // and updates it instead of creating its own.
        DownloadAsyncTask.progressDialog = new VideoProgressDialog(ActivityTracker.getInstance().getActivity(), R.style.BaseDialog, false);
        // The views are not built yet, so this call changes nothing on screen; the bar starts at
        // its layout default until show() runs onCreate.
        DownloadAsyncTask.progressDialog.setProgress(0);
        DownloadAsyncTask.progressDialog.setMessage("正在下载,仅需3s哦");
        DownloadAsyncTask.progressDialog.show();
        final Disposable disposable = RetrofitHttpManager
                .get(url)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        parseResult((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
                            DownloadAsyncTask.progressDialog.dismiss();
                        }
                        Toast.makeText(BaseApplication.getContext(), "网路不稳定，请稍后再试", Toast.LENGTH_LONG).show();
                    }

                    public void parseResult(String result) {
                        try {
                            Logger.d("DownLoadAsyncTask", "downLoadVideoToLocal result=" + result);
                            JSONObject object = new JSONObject(result);
                            // Code 0 leads to the download. Any other code closes the dialog and
                            // shows the server's msg when it is non-empty.
                            if (object.optInt("code") == 0) {//ok
                                JSONObject data = object.optJSONObject("data");
                                if (data == null) {
                                    if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
                                        DownloadAsyncTask.progressDialog.dismiss();
                                    }
                                    return;
                                }
                                // optString gives an empty string when share_url is missing;
                                // DownloadAsyncTask then closes the dialog and shows a toast
                                // instead of downloading.
                                String fileUrl = data.optString("share_url");
                                // The file is written under FileUtil's download directory, so
                                // unmounted storage closes the dialog and starts nothing.
                                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Toast.makeText(BaseApplication.getContext(), "无法操作SD卡", Toast.LENGTH_LONG).show();
                                    if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
                                        DownloadAsyncTask.progressDialog.dismiss();
                                    }
                                    return;
                                }

                                // Gets the application context, so the task holds no activity. The
                                // empty array is enough because doInBackground ignores its
                                // arguments.
                                DownloadAsyncTask downLoadAsyncTask = new DownloadAsyncTask(BaseApplication.getContext(), fileUrl);

                                downLoadAsyncTask.execute(new Integer[0]);

                            } else {
                                if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
                                    DownloadAsyncTask.progressDialog.dismiss();
                                }
                                String msg = object.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // A JSON parse error or any other exception while starting the task
                            // closes the dialog and shows the same network toast as onError.
                            if (DownloadAsyncTask.progressDialog != null && DownloadAsyncTask.progressDialog.isShowing()) {
                                DownloadAsyncTask.progressDialog.dismiss();
                            }
                            Toast.makeText(BaseApplication.getContext(), "网路不稳定，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Attached after execute() returns the Disposable, so any dismissal disposes the HTTP
        // request: the close icon, the dismiss calls above, or setProgress reaching 100. Once
        // DownloadAsyncTask is running, disposing does not stop its file transfer.
        DownloadAsyncTask.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (disposable != null) disposable.dispose();
            }
        });
    }


    private static void animateIn(final View content) {
        // Skipped entirely while another animation runs; the panel then appears without sliding
        // in.
        if (animating) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(ActivityTracker.getInstance().getActivity(), R.anim.tranlate_dialog_in);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                content.clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Set just before startAnimation and cleared in onAnimationEnd, so the flag spans the
        // whole animation.
        animating = true;
        content.startAnimation(anim);
    }

    private static void animateOut(final View content) {
        // During the slide-in a tap returns here without closing the popup, but the click handler
        // that called this still tracks its event and performs its action.
        if (animating) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(ActivityTracker.getInstance().getActivity(), R.anim.tranlate_dialog_out);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                content.clearAnimation();
                // The popup is dismissed only after the slide-out ends, so the panel stays visible
                // while it moves off screen. The field keeps the dismissed instance, and
                // showSharePopup replaces it next time because isShowing() is false.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animating = true;
        content.startAnimation(anim);
    }
}
