/*
 * Keeps one WeChat OpenSDK handle in static state. Constructing a WxApiHolder, directly or through
 * get, creates and registers that handle for the application context. Every share method builds a
 * WXMediaMessage and passes it to send with a scene. The static methods therefore rely on some
 * construction having happened first, since send drops messages while the handle is null. share
 * maps the video share codes onto scenes; the static methods pass their flag through unchanged.
 */
package com.lannevel.box.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app's one WeChat API handle, registered on first use, and shares through it. The
 * share flag of the static methods is the WeChat scene: 0 a chat, 1 the moments, 2 the
 * favourites. share(..) takes the video share codes SHARE_TIMELINE and SHARE_SESSION.
 */
public class WxApiHolder {

    public static final String APP_ID = "wx_appbox";
    public static final int SHARE_TIMELINE = 65537;
    public static final int SHARE_SESSION = 65538;

    private static IWXAPI api;
    private static Context apiContext;

    public WxApiHolder(Context context) {
        synchronized (WxApiHolder.class) {
            // Rebuilds only when no handle exists or the application context changed, so
            // constructing once per activity reuses one registration; the class lock stops two
            // threads from building it at once.
            if (api == null || apiContext != context.getApplicationContext()) {
                apiContext = context.getApplicationContext();
                api = WXAPIFactory.createWXAPI(apiContext, APP_ID, true);
                api.registerApp(APP_ID);
            }
        }
    }

    public static WxApiHolder get(Activity activity) {
        return new WxApiHolder(activity);
    }

    public IWXAPI getApi() {
        return api;
    }

    /** Shares a web page to a chat or, for SHARE_TIMELINE, to the moments. */
    public void share(int type, String url, String title, String description) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        // Any type other than SHARE_TIMELINE, SHARE_SESSION included, goes to a chat.
        send(message, type == SHARE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Sends content as a text message with the given description and no title.
     */
    public static void shareText(int flag, Activity activity, String content, String description) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(content));
        message.description = description;
        send(message, flag);
    }

    public static void shareWeb(int flag, Activity activity, String url, String title, String content, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        send(message, flag);
    }

    /** Loads the image from a file path or a URL, so it must run off the main thread. */
    public static void shareImage(int flag, Activity activity, String imgUrl) {
        Bitmap bitmap = null;
        try {
            // Downloads the URL synchronously with the shared client; a failed status or bytes
            // that don't decode leave bitmap null.
            if (imgUrl != null && imgUrl.startsWith("http")) {
                try (Response response = RetrofitHttpManager.getClient().newCall(new Request.Builder().url(imgUrl).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
            } else if (imgUrl != null) {
                // Any other non-null value is read as a local file path.
                bitmap = BitmapFactory.decodeFile(imgUrl);
            }
        } catch (Exception e) {
            Logger.e("WxApiHolder", e);
        }
        // Null covers every failure above, a null imgUrl included, so the call only logs and sends
        // nothing.
        if (bitmap == null) {
            Logger.log("WxApiHolder", "no image to share: " + imgUrl);
            return;
        }
        send(new WXMediaMessage(new WXImageObject(bitmap)), flag);
    }

    private static void send(WXMediaMessage message, int scene) {
        if (api == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags each request with the time in milliseconds it was sent, after the prefix share.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
