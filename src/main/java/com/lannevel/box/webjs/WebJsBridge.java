/*
 * Exposes @JavascriptInterface methods that let page scripts in an X5 WebView read account and
 * client details, navigate, share through an external app, copy text, show toasts and report
 * events. Work that touches views or starts activities is posted through the held Activity's
 * runOnUiThread, and each such call is dropped when the weakly held Activity has already been
 * collected. Page calls also write public flags (resumePauseEnabled, interceptorBackEnabled,
 * showBackDialog with its title and message, userInfoListening) that other code can read. A
 * WebJsCallback set through setCallback receives title-image visibility and user-info listener
 * changes, and buildTryCatchInjectJs wraps script meant to be run back in the page.
 */
package com.lannevel.box.webjs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.AppContext;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.misc.ActivityTracker;
import com.lannevel.box.misc.AppInstallUtil;
import com.lannevel.box.misc.WxApiHolder;
import com.lannevel.box.stats.EventTracker;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.torraria.video.home.HomeActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {

    /**
     * Held weakly; every method that needs the Activity re-reads it with get() and skips the work
     * when it returns null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Held strongly and used only by backPage and canBack for history navigation.
     */
    private WebView webView;
    /**
     * Written only by setResumePauseListener; true once the page has asked for pause and resume
     * notifications.
     */
    public boolean resumePauseEnabled = false;
    public String pendingData;
    public String extraData;
    public boolean backEnabled = false;
    // 是否拦截返回键事件
    public boolean interceptorBackEnabled = false;
    // 拦截返回键时是否显示弹框
    public boolean showBackDialog = false;
    /**
     * Filled by setShowBackDialog, defaulting to "" when the key is missing; left unchanged when
     * the JSON fails to parse.
     */
    public String dialogTitle;
    public String dialogMessage;
    /**
     * Set only by the three-argument constructor and null otherwise.
     */
    private String initialUrl;
    /**
     * True from registerUserInfoListener until unRegisterUserInfoListener.
     */
    public boolean userInfoListening = false;
    /**
     * May be null; every forwarding call checks it first, so calls made before setCallback only
     * update the local flags.
     */
    private WebJsCallback callback;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one instead of
     * letting them queue.
     */
    private Toast toast;

    /**
     * Leaves initialUrl null.
     */
    public WebJsBridge(@NonNull Activity context, @NonNull WebView webView) {
        activityRef = new WeakReference<>(context);
        this.webView = webView;
    }

    public WebJsBridge(@NonNull Activity context, @NonNull WebView webView, String initialUrl) {
        activityRef = new WeakReference<>(context);
        this.webView = webView;
        this.initialUrl = initialUrl;
    }

    @JavascriptInterface
    public String getClientInfo() {
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                JSONObject result = new JSONObject();
                result.put("nick_name", AccountManager.getInstance().getNickName());
                result.put("user_id", AccountManager.getInstance().getUserId());
                result.put("device_id", GlobalConfig.getInstance().getDeviceId());
                result.put("yid", AccountManager.getInstance().getYid());
                result.put("support_statistics", true);
                result.put("support_video_reward", true);
                result.put("channel_name", GlobalConfig.getInstance().getChannelName());
                result.put("client_version", GlobalConfig.getInstance().getClientVersion());
                result.put("package_name", GlobalConfig.getInstance().getPackageName());
                Logger.debug("InJavaScriptLocalObj", "getClientInfo  result=" + result.toString());
                return result.toString();
            } else {
                return "user_not_login";
            }
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Turns the dotted version into an int by dropping the dots, e.g. "1.2.10" splits to
     * "1","2","10", joins to "1210" and returns 1210. An empty or non-numeric result, such as
     * "1.0-beta", makes Integer.valueOf throw and returns -1.
     */
    @SuppressWarnings("unused") @JavascriptInterface public int getClientVersion() {
        try {
            String clientVersion = GlobalConfig.getInstance().getClientVersion();
            // The dot is put in a character class because split takes a regex and a bare "." would
            // match every character.
            String[] version = clientVersion.split("[.]");
            String versionResult = "";
            for (int i = 0; i < version.length; i++) {
                versionResult += version[i];
            }
            return Integer.valueOf(versionResult);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void openRewardVideoAd2(String data) {
    }

    @SuppressWarnings("unused") @JavascriptInterface public void startMQ(String type, String shopId) {
        if (activityRef == null) {
            return;
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void startMQ(String type) {
        if (activityRef == null) {
            return;
        }
    }

    /**
     * 启动微信公众号
     *
     * @param gzh
     */
    @SuppressWarnings("unused") @JavascriptInterface @Deprecated public void launchWeixinGZH(String gzh) {
        // Copies gzh to the clipboard, then opens the launcher activity of the external app
        // package named below so the user can paste it there.
        ClipboardManager cmb = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(gzh);
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The start goes through the application context, not an Activity, so the new-task flag is
        // required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        AppContext.get().startActivity(intent);
    }

    @SuppressWarnings("unused") @JavascriptInterface public void gotoShareActivity() {
        if (activityRef == null) {
            return;
        }
        // Opens the share URL held by AccountManager in a new X5WebViewActivity with no extra
        // intent setup.
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    AccountManager accountManager = AccountManager.getInstance();
                    X5WebViewActivity.startWebViewActivity(activity, accountManager.getShareUrl(), null);
                }
            });
        }
    }

    /**
     * Expects JSON like {"page":"x5_webview","url":"..."}; empty input returns at once and
     * malformed JSON is caught and printed. Of the page values compared, only "x5_webview" with a
     * non-empty url acts, by opening that url in a new X5WebViewActivity.
     */
    @SuppressWarnings("unused") @JavascriptInterface public void goToPage(String jsonStr) {
        Logger.print("goToPage json=" + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            final String page = object.optString("page");
            boolean need_login = object.optBoolean("need_login");
            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {

                        // optString yields "" for a missing page key, so no branch matches and
                        // nothing happens.
                        if ("wallet_balance".equals(page)) {
                        } else if ("with_draw_page".equals(page)) {
                        } else if ("go_login".equals(page)) {
                        } else if ("x5_webview".equals(page)) {
                            // 跳转newWebView
                            String x5url = object.optString("url");
                            if (!TextUtils.isEmpty(x5url)) {
                                X5WebViewActivity.startWebViewActivity(activity, x5url, new X5WebViewActivity.IntentBuilder() {
                                    @Override public void configure(Intent intent) {
                                        if (intent != null) {
                                            // The opened activity receives a delayTime extra of
                                            // 400.
                                            intent.putExtra("delayTime", 400);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转主Tab
     */
    @SuppressWarnings("unused") @JavascriptInterface public void jumpToHomeTab() {
        // Starts HomeActivity tagged with from=jump_home_from_x5 and then finishes the current
        // activity, so the web page does not remain behind it.
        Logger.debug("jumpToHomeTab", "----js——call");
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("from", "jump_home_from_x5");
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

    /**
     * 好友分享
     *
     * @param json
     */
    @SuppressWarnings("unused") @JavascriptInterface public void appShare(String json) {
        // The argument is only checked for emptiness; the text actually sent is the first item of
        // the current primary clipboard. If the target app is not installed a toast is shown and
        // nothing is sent, and any failure while reading the clipboard or launching is caught and
        // printed.
        Logger.print("appShare json=" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            boolean weChatInstalled = AppInstallUtil.isAppInstalled(ActivityTracker.getInstance().getActivity(), "com.tencent.mm");
            if (!weChatInstalled) {
                Toast.makeText(BaseApplication.getContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clipboard access and the launch use ActivityTracker's current activity rather than
            // activityRef.
            ClipboardManager manager = (ClipboardManager) ActivityTracker.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = null;
            data = manager.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            String sharedText = item.getText().toString();
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            // An explicit component with ACTION_SEND and text/plain hands the text straight to
            // that app's share screen, skipping the system chooser.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityTracker.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出分享
     */
    @SuppressWarnings("unused") @JavascriptInterface public void showShare(String content) {
        // Reads curl1, des, title and pic from the JSON; if any required value is empty it shows a
        // toast instead of sharing. Otherwise it asks the activity, on the UI thread, to show its
        // share button with these values, which only happens when the activity is an
        // X5WebViewActivity. Malformed JSON is caught and printed.
        Logger.debug("x5WebView", "shareData = " + content);
        try {
            JSONObject shareInfo = new JSONObject(content);
            final String url = shareInfo.optString("curl1");
            final String desc = shareInfo.optString("des");
            final String title = shareInfo.optString("title");
            final String pic = shareInfo.optString("pic");

            if (!StringUtil.isNotEmpty(url) || !StringUtil.isNotEmpty(title) || !StringUtil.isNotEmpty(desc) || !StringUtil.isNotEmpty(title) || !StringUtil.isNotEmpty(pic)) {
                Toast.makeText(AppContext.get(), "分享数据获得异常", Toast.LENGTH_SHORT).show();
            } else {
                final Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (activity instanceof X5WebViewActivity) {
                                ((X5WebViewActivity) activity).showShareBtn(url, desc, title, pic);
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void logout() {
        AccountManager.getInstance().logout(true);
    }

    @SuppressWarnings("unused") @JavascriptInterface public long getUserCoin() {
        // The coin count is read from AccountManager for the log and read again for the return
        // value.
        Logger.debug("getUserCoin", AccountManager.getInstance().getGoldCoins() + "");
        return AccountManager.getInstance().getGoldCoins();
    }

    @SuppressWarnings("unused") @JavascriptInterface public void closePage() {
        // Finishes on whichever thread calls it; backPage calls it from the UI thread.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 网页可回退时回退，否则关闭当前页面
     */
    @SuppressWarnings("unused") @JavascriptInterface public void backPage() {
        // On the UI thread, steps back in the WebView history when possible and otherwise finishes
        // the activity through closePage. Nothing happens when webView is null.
        Logger.print("backPage");
        if (activityRef == null) {
            Logger.print("backPage normalActivity null");
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            closePage();
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断页面是否可以回退
     *
     * @return
     */
    @SuppressWarnings("unused") @JavascriptInterface public boolean canBack() {
        // Returns false when there is no WebView.
        return webView != null ? webView.canGoBack() : false;
    }

    @SuppressWarnings("unused") @JavascriptInterface public void openRewardVideoAd(String data, int type, String url) {

    }

    @SuppressWarnings("unused") @JavascriptInterface public void openRewardVideoAd1(String data) {
        if (activityRef == null) {
            return;
        }
    }

    /**
     * 注册监听器 监听app 的 onPause onResume
     * 非0-需要监听
     * 0-不需要监听
     *
     * @param data
     */
    @SuppressWarnings("unused") @JavascriptInterface public void setResumePauseListener(int data) {
        Logger.debug("InJavaScriptLocalObj", "setResumePauseListener listener=" + data);
        // Any non-zero value enables the listener, e.g. 2 gives true and 0 gives false.
        resumePauseEnabled = data != 0 ? true : false;
    }

    /**
     * Wraps js in a javascript: URL whose try/catch sends errors to console.warn instead of
     * aborting, e.g. "foo()" becomes "javascript:try{foo()}catch(e){console.warn(e)}". The text is
     * joined as-is, so js must be complete statements with balanced braces.
     */
    public static String buildTryCatchInjectJs(String js) {
        Logger.debug("InJavaScriptLocalObj", "buildTryCatchInjectJS js=" + js);
        return "javascript:try{" + js + "}catch(e){console.warn(e)}";
    }


    @SuppressWarnings("unused") public void handleFile(File file) {
    }


    /**
     * 事件上传
     *
     * @param event 事件
     */
    @SuppressWarnings("unused") @JavascriptInterface public void statistics(String event) {
        // Expects {"event_name":"...","param":{...}} and copies every param entry into a string
        // map before passing both to EventTracker.track. A missing param object sends an empty
        // map, a missing event_name sends "", and any parse error is caught and printed.
        Logger.debug("InJavaScriptLocalObj", "statistics json=" + event);
        try {
            JSONObject data = new JSONObject(event);
            String event_name = data.optString("event_name");
            boolean need_td_upload = data.optBoolean("need_td_upload");
            JSONObject firstParams = data.optJSONObject("param");
            HashMap<String, String> map = new HashMap<>();
            if (firstParams != null) {
                Iterator<String> params = firstParams.keys();
                while (params.hasNext()) {
                    String key = params.next();
                    // getString throws for a key whose value is null, which lands in the catch, so
                    // the event is not tracked at all.
                    map.put(key, firstParams.getString(key));
                }
            }
            EventTracker.track(event_name, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示Toast，isLong 为 true 时长时间显示
     *
     * @param data
     */
    @SuppressWarnings("unused") @JavascriptInterface public void showToast(String data, boolean isLong) {
        try {
            // Cancelling the previous toast first makes rapid calls replace each other instead of
            // queueing; any exception is swallowed.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(activityRef.get(), data, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
        }

    }

    /**
     * 添加粘贴板
     *
     * @param data
     */
    @JavascriptInterface public void copyDataToClipboard(String data) {
        // Replaces the primary clip with data as plain text labelled "text"; failures are silently
        // ignored.
        if (AppContext.get() == null) {
            return;
        }
        try {
            Logger.debug("InJavaScriptLocalObj", "copyDataToClipboard:" + data);
            ClipboardManager clipboard = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", data);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void setBackVisible(boolean visible) {
        // Forwards the visibility to the callback on the UI thread, so the callback may touch
        // views; with no callback set it does nothing.
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (callback != null) {
                        callback.setTitleImageVisible(visible);
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void getImageFileToJs(String data) {
        Logger.debug("getImageFileToJs", data);
        if (activityRef == null) {
            return;
        }
    }

    /**
     * 注册监听器 监听app 的 BackEvent
     * true-需要监听
     * false-不需要监听
     *
     * @param data
     */
    @SuppressWarnings("unused") @JavascriptInterface public void setInterceptorBack(boolean data) {
        Logger.debug("InJavaScriptLocalObj", "setInterceptorBack listener=" + data);
        // Stored exactly as given.
        interceptorBackEnabled = data;
    }

    /**
     * 设置返回时是否显示弹框，以及弹框的标题和内容
     *
     * @param data
     */
    @SuppressWarnings("unused") @JavascriptInterface public void setShowBackDialog(String data) {
        // Expects {"isShow":bool,"title":"...","msg":"..."}, with missing keys giving false and
        // "". A parse failure leaves all three fields as they were.
        try {
            JSONObject json = new JSONObject(data);
            showBackDialog = json.optBoolean("isShow", false);
            dialogTitle = json.optString("title", "");
            dialogMessage = json.optString("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回用户提现兑换信息
     *
     * @return
     */
    @SuppressWarnings("unused") @JavascriptInterface public String getCashExchangeInfo() {
        Logger.debug("InJavaScriptLocalObj", "getCashExchangeInfo");
        // Returns the AccountManager field unchanged, which may be null.
        return AccountManager.getInstance().cashExchangeInfo;
    }

    public void setCallback(WebJsCallback callback) {
        // Replaces any earlier callback; passing null stops forwarding.
        this.callback = callback;
    }

    /**
     * web 设置用户登录状态 监听器
     * 用户信息变更,If a user login state change, tell h5 by jsbridge
     */
    @SuppressWarnings("unused") @JavascriptInterface public void registerUserInfoListener() {
        Logger.debug("InJavaScriptLocalObj", "registerUserInfoListener");
        // The flag is set before forwarding, so it records the page's request even when no
        // callback is set.
        userInfoListening = true;
        if (callback != null) {
            callback.registerUserInfoListener();
        }
    }

    /**
     * web 设置用户登录状态 监听器
     * 用户信息变更,If a user login state change, tell h5 by jsbridge
     */
    @SuppressWarnings("unused") @JavascriptInterface public void unRegisterUserInfoListener() {
        Logger.debug("InJavaScriptLocalObj", "registerUserInfoListener");
        // Clears the flag before forwarding, mirroring registerUserInfoListener.
        userInfoListening = false;
        if (callback != null) {
            callback.unRegisterUserInfoListener();
        }
    }

    @SuppressWarnings("unused") @JavascriptInterface public void updateAccount() {

    }

    /**
     * 微信 分享 文字
     *
     * @param flag    0 表示分享到微信好友，1 表示分享到微信朋友圈，2 表示分享到微信收藏
     * @param content
     */
    @SuppressWarnings("unused") @JavascriptInterface public void toWXShareText(final int flag, String content) {
        // Shares content through WxApiHolder on the UI thread with a fixed description string;
        // flag selects the target as documented above. A WxApiHolder is constructed for the
        // activity before each static share call, as in the other share methods.
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    new WxApiHolder(activity);
                    WxApiHolder.shareText(flag, activity, content, "分享说明");
                }
            });
        }
    }

    /**
     * 微信 分享 网页
     *
     * @param flag     0 表示分享到微信好友，1 表示分享到微信朋友圈，2 表示分享到微信收藏
     * @param url      网页链接
     * @param title
     * @param content
     * @param imageUrl 图片链接
     */
    @SuppressWarnings("unused") @JavascriptInterface public void toWXShareWeb(final int flag, final String url, final String title, final
    String content, final String imageUrl) {
        Logger.debug("toWXShareWeb", "flag " + flag);
        Logger.debug("toWXShareWeb", "url " + url);
        Logger.debug("toWXShareWeb", "title " + title);
        Logger.debug("toWXShareWeb", "content " + content);
        Logger.debug("toWXShareWeb", "imgUrl " + imageUrl);
        final Activity activity = activityRef.get();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Records a b_show_share_wx event with no parameters before sharing; the
                    // thumbnail is the app's logo_share resource, decoded again on every call.
                    EventTracker.track("b_show_share_wx", null);
                    new WxApiHolder(activity);
                    WxApiHolder.shareWeb(flag, activity, url, title, content, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo_share));
                }
            });
        }
    }

    /**
     * 微信 分享 图片
     *
     * @param imgUrl 图片路径
     * @param flag   0 表示分享到微信好友，1 表示分享到微信朋友圈，2 表示分享到微信收藏
     */
    @SuppressWarnings("unused") @JavascriptInterface public void toWXShareImg(final String imgUrl, final int flag) {
        // Runs the share on a new background thread rather than the UI thread, and catches and
        // prints any exception there so a failed share does not propagate.
        final Activity activity = activityRef.get();
        if (activity != null) {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        new WxApiHolder(activity);
                        WxApiHolder.shareImage(flag, activity, imgUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
