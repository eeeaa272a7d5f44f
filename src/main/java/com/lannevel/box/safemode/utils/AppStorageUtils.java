package com.lannevel.box.safemode.utils;

import android.content.Context;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.misc.file.FileUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Storage of the plugins this app hosts. A plugin's code lies in <data>/plugin/app/<pkg>, its data
 * in <data>/plugin/data/<pkg> (cache in its cache folder; MinAppStorageUtil reads the two mini-app
 * runtimes there), its external data and code in <external>/ps/<pkg>/Android/{data,obb}/<pkg>.
 */
public class AppStorageUtils {

    public static class AppStorageStats {
        public String packageName;
        private long codeSize;
        private long externalCodeSize;
        private long dataSize;
        private long externalDataSize;
        private long cacheSize;
        // -1: the total is the sum of the parts
        private long totalSize = -1;
        private boolean unavailable;
        private boolean dataRestricted;

        public long getTotalSize() {
            return totalSize >= 0 ? totalSize : codeSize + externalCodeSize + dataSize + externalDataSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public boolean isLargerThan(AppStorageStats stats) {
            return getTotalSize() > stats.getTotalSize();
        }

        /** The package is not (or no longer) a plugin here. */
        public boolean isUnavailable() {
            return unavailable;
        }

        public long getCacheSize() {
            return cacheSize;
        }

        public long getCodeSize() {
            return codeSize;
        }

        public long getExternalCodeSize() {
            return externalCodeSize;
        }

        /** Includes the internal cache. */
        public long getDataSize() {
            return dataSize;
        }

        /** Includes the external cache. */
        public long getExternalDataSize() {
            return externalDataSize;
        }

        /** The data folder exists but cannot be listed. */
        public boolean isDataRestricted() {
            return dataRestricted;
        }

        public boolean isDataEmpty() {
            return dataSize + externalDataSize - cacheSize <= 0;
        }

        public boolean isCacheEmpty() {
            return cacheSize == 0;
        }
    }

    private static File pluginDir() {
        return new File(BaseApplication.getContext().getFilesDir().getParent(), "plugin");
    }

    private static File codeDir(String packageName) {
        return new File(pluginDir(), "app/" + packageName);
    }

    private static File dataDir(String packageName) {
        return new File(pluginDir(), "data/" + packageName);
    }

    /** <external>/ps/<pkg>/Android, or null without external storage. */
    private static File externalDir(String packageName) {
        File files = BaseApplication.getContext().getExternalFilesDir(null);
        return files == null ? null : new File(files.getParent(), "ps/" + packageName + "/Android");
    }

    private static long size(File file) {
        return file != null && file.exists() ? StorageUtil.getSize(file).longValue() : 0;
    }

    /** The stats of every plugin with code or data here. */
    public static List<AppStorageStats> getAllStats() {
        TreeSet<String> names = new TreeSet<>();
        for (String folder : new String[]{"app", "data"}) {
            String[] list = new File(pluginDir(), folder).list();
            if (list != null) {
                for (String name : list) {
                    names.add(name);
                }
            }
        }
        List<AppStorageStats> all = new LinkedList<>();
        for (String name : names) {
            all.add(getStats(name));
        }
        return all;
    }

    public static AppStorageStats getStats(String packageName) {
        AppStorageStats stats = new AppStorageStats();
        stats.packageName = packageName;
        File code = codeDir(packageName);
        File data = dataDir(packageName);
        File external = externalDir(packageName);
        stats.unavailable = !code.exists() && !data.exists();
        stats.dataRestricted = data.isDirectory() && data.list() == null;
        stats.codeSize = size(code);
        stats.dataSize = size(data);
        stats.cacheSize = size(new File(data, "cache"));
        if (external != null) {
            File externalData = new File(external, "data/" + packageName);
            stats.externalCodeSize = size(new File(external, "obb/" + packageName));
            stats.externalDataSize = size(externalData);
            stats.cacheSize += size(new File(externalData, "cache"));
        }
        return stats;
    }

    /** This app's own size: its apk and its data, the plugins' folder left out. */
    public static long getSelfSize() {
        Context context = BaseApplication.getContext();
        File dataDir = new File(context.getFilesDir().getParent());
        return size(new File(context.getApplicationInfo().sourceDir)) + size(dataDir) - size(pluginDir());
    }

    public static void clearCache(String packageName) {
        clearFolder(new File(dataDir(packageName), "cache"));
        File external = externalDir(packageName);
        if (external != null) {
            clearFolder(new File(external, "data/" + packageName + "/cache"));
        }
    }

    /** Deletes all the plugin's data, and with includeExternal its external data too. */
    public static void clearData(String packageName, boolean includeExternal) {
        clearFolder(dataDir(packageName));
        File external = externalDir(packageName);
        if (includeExternal && external != null) {
            clearFolder(new File(external, "data/" + packageName));
        }
    }

    /** Removes the plugin's code and all its data; true when nothing of it is left. */
    public static boolean uninstall(String packageName) {
        FileUtil.delete(codeDir(packageName));
        FileUtil.delete(dataDir(packageName));
        File external = externalDir(packageName);
        if (external != null) {
            FileUtil.delete(external.getParentFile());
        }
        return !codeDir(packageName).exists() && !dataDir(packageName).exists();
    }

    private static void clearFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.delete(child);
            }
        }
    }
}
