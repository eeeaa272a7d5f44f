package com.lannevel.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The invite (share) page: the web page of X5WebViewActivity, opened by the home screen's share
 * view and its guide with the invite URL.
 */
public class X5WebViewShareActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, IntentBuilder builder) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, X5WebViewShareActivity.class);
        intent.putExtra("url", url);
        if (builder != null) {
            builder.configure(intent);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
