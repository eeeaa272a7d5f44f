/*
 * Shows a web page in an X5 WebView, with a title bar, a back button and a hidden share button.
 * start builds the intent that onCreate reads. onCreate installs the JS bridge with this activity
 * as its callback, then loads the URL after the requested delay. Through those callbacks the page
 * can show the share button, hide the back button and follow account changes, which reload it.
 */
package com.lannevel.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.misc.WxApiHolder;
import com.lannevel.box.webjs.WebJsBridge;
import com.lannevel.box.webjs.WebJsCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web page in the X5 WebView. Extras: "url", "title" for the title bar,
 * "key_title_color_black" for a black title, "delayTime" in ms before the page loads, and "from"
 * where the page was opened.
 */
public class X5WebViewActivity extends AppCompatActivity implements WebJsCallback, AccountManager.AccountStateListener {

    /** The name under which the page reaches the app's JS bridge (window.local_obj). */
    public static final String JS_INTERFACE_NAME = "local_obj";

    /** Lets a starter add its own extras to the intent. */
    public interface IntentBuilder {
        /**
         * Called after "url" is already set, so a starter can add extras and could also overwrite
         * the URL.
         */
        void configure(Intent intent);
    }

    private WebView webView;
    private View shareButton;
    private View backButton;
    private WebJsBridge jsBridge;

    public static void startWebViewActivity(Context context, String url, IntentBuilder builder) {
        start(context, X5WebViewActivity.class, url, builder);
    }

    /**
     * A null context starts nothing. A context that is not an Activity, such as the application,
     * gets FLAG_ACTIVITY_NEW_TASK, which Android requires for starting an activity from outside
     * one. The page parameter lets subclasses reuse this with their own class.
     */
    static void start(Context context, Class<? extends X5WebViewActivity> page, String url, IntentBuilder builder) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, page);
        intent.putExtra("url", url);
        if (builder != null) {
            builder.configure(intent);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        final Intent intent = getIntent();
        TextView title = findViewById(R.id.x5_title);
        title.setText(intent.getStringExtra("title"));
        // Without the extra the title is white.
        title.setTextColor(intent.getBooleanExtra("key_title_color_black", false) ? Color.BLACK : Color.WHITE);
        backButton = findViewById(R.id.x5_back);
        backButton.setOnClickListener(v -> onBackPressed());
        shareButton = findViewById(R.id.x5_share);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        final String url = intent.getStringExtra("url");
        jsBridge = new WebJsBridge(this, webView, url);
        jsBridge.setCallback(this);
        webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);
        Logger.log("X5WebViewActivity", "open " + url + " from " + intent.getStringExtra("from"));
        // With no URL the bridge is still installed, but nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The load is posted even with no delay, so it runs after onCreate. With delayTime 500 it
        // comes half a second later, and it is dropped if the activity is finishing by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                webView.loadUrl(url);
            }
        }, intent.getIntExtra("delayTime", 0));
    }

    /** Shows the share button, which shares the given page to a WeChat chat (pic stays unused). */
    public void showShareBtn(final String url, final String desc, final String title, final String pic) {
        shareButton.setVisibility(View.VISIBLE);
        // Each call replaces the click listener, so the page from the last call is the one shared.
        shareButton.setOnClickListener(v -> {
            new WxApiHolder(this);
            WxApiHolder.shareWeb(0, this, url, title, desc, null);
        });
    }

    @Override
    public void setTitleImageVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden button takes no space.
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The page wants to know when the user changes: it is loaded again and asks anew. */
    @Override
    public void registerUserInfoListener() {
        AccountManager.getInstance().addListener(this);
    }

    @Override
    public void unRegisterUserInfoListener() {
        AccountManager.getInstance().removeListener(this);
    }

    /**
     * Runs for each account change while registered, and reloads the whole page.
     */
    @Override
    public void accountStateChange() {
        webView.reload();
    }

    @Override
    public void updateAccountInfo() {
    }

    @Override
    public void onBackPressed() {
        // The title bar's back button and the system back both walk the page's history first; only
        // on the first page does the activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Also removed here in case the page never unregisters, so that account changes stop
        // reaching a destroyed WebView.
        AccountManager.getInstance().removeListener(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
