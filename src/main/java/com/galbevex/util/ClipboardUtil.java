/*
 * Copies a string to the system clipboard as a plain-text clip labeled "result", replacing the
 * current clip.
 */
package com.galbevex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.litepal.LitePalApplication;

public class ClipboardUtil {


    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(String data) {
        // Uses the application context from LitePalApplication, so callers need not pass a
        // Context.
        Context context = LitePalApplication.getContext();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData=ClipData.newPlainText("result",data);
        clipboardManager.setPrimaryClip(clipData);
    }

}
