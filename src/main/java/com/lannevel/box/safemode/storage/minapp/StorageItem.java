/*
 * Holds one list row: the mini-app's package, an optional display label, either an icon drawable
 * or an icon path, and its size stats.
 */
package com.lannevel.box.safemode.storage.minapp;

import android.graphics.drawable.Drawable;

import com.lannevel.box.safemode.utils.MinAppStorageUtil;

public class StorageItem {
    public String packageName;
    public CharSequence label;
    public Drawable icon;
    public String iconPath;
    public MinAppStorageUtil.MinAppStorageStats stats;
}
