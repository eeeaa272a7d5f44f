/*
 * Stand-in for the Meiqia customer-service SDK's default image loader (obfuscated as
 * com.meiqia.meiqiasdk.c.b; the SDK is not served): the conversation screen shows the avatar
 * through it.
 */
package com.meiqia.meiqiasdk.c;

import android.widget.ImageView;

import com.appbox.baseutils.ImageLoader;

public class b {

    public void display(ImageView view, String url) {
        ImageLoader.load(view, url);
    }
}
