package com.lannevel.box.x5Webview;

import android.content.Context;

/**
 * The invite (share) page: the web page of X5WebViewActivity, opened by the home screen's share
 * view and its guide with the invite URL.
 */
public class X5WebViewShareActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, IntentBuilder builder) {
        start(context, X5WebViewShareActivity.class, url, builder);
    }
}
