package com.lannevel.box.safemode.utils;

import android.os.Environment;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.misc.file.FileUtil;

import java.io.File;
import java.math.BigInteger;

/** Sizes of files and folders, and the used and total space of the device's storage. */
public class StorageUtil {

    public static class SpaceInfo {
        public long used;
        public long total;
    }

    public static String formatSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    /** The volume of the app's data. */
    public static SpaceInfo getInternalSpace() {
        return space(BaseApplication.getContext().getFilesDir());
    }

    /** The shared external volume, or null when it is not mounted. */
    public static SpaceInfo getExternalSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return space(Environment.getExternalStorageDirectory());
    }

    private static SpaceInfo space(File dir) {
        SpaceInfo info = new SpaceInfo();
        info.total = dir.getTotalSpace();
        info.used = info.total - dir.getFreeSpace();
        return info;
    }

    /** The bytes of a file, or of all files under a folder. */
    public static BigInteger getSize(File file) {
        if (file.isFile()) {
            return BigInteger.valueOf(file.length());
        }
        BigInteger size = BigInteger.ZERO;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size = size.add(getSize(child));
            }
        }
        return size;
    }

    /** The bytes of the entries under dir whose names hold packageName, at any depth. */
    public static BigInteger getPackageSize(File dir, String packageName) {
        BigInteger size = BigInteger.ZERO;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().contains(packageName)) {
                    size = size.add(getSize(child));
                } else if (child.isDirectory()) {
                    size = size.add(getPackageSize(child, packageName));
                }
            }
        }
        return size;
    }
}
