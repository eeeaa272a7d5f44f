/*
 * One storage row: package name, optional label and icon, and its storage stats.
 */
package com.lannevel.box.safemode.storage;

import android.graphics.drawable.Drawable;

import com.lannevel.box.safemode.utils.AppStorageUtils;

public class StorageItem {
    String packageName;
    Drawable icon;
    CharSequence label;
    AppStorageUtils.AppStorageStats stats;

}
