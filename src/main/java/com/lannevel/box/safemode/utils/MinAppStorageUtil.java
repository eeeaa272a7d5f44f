/*
 * Finds mini-apps of two kinds, QuickApp and SWAN, by scanning fixed directories under the app's
 * plugin data folders, and measures how many bytes each one uses. Each scanner lists candidate
 * package names from directory entries, builds a MinAppStorageStats per name by summing the sizes
 * of path templates with <pkg> filled in, and returns them sorted by ascending total. loadAllStats
 * merges both lists into StorageItem rows, attaches names and icons read from each quick app's
 * manifest.json or from the SWAN database, and sorts the merged list largest first. The path
 * templates are built once, in static initializers, when a scanner class is first used.
 */
package com.lannevel.box.safemode.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.appbox.baseutils.Logger;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.safemode.storage.minapp.StorageItem;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MinAppStorageUtil {

    public static class QuickAppStorageScanner {

        /**
         * Templates in which <pkg> is replaced by the package name: resourcePaths feed appSize,
         * dataPaths feed dataSize and externalPaths feed externalSize.
         */
        static ArrayList<String> resourcePaths = new ArrayList<>();
        static ArrayList<String> dataPaths = new ArrayList<>();
        static ArrayList<String> externalPaths = new ArrayList<>();

        static {
            String basePath = BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/org.hapjs.mockup/";
            resourcePaths.add(basePath + "app_resource/<pkg>");
            dataPaths.add(basePath + "app_database/<pkg>");
            dataPaths.add(basePath + "app_webview_<pkg>");
            dataPaths.add(basePath + "cache/<pkg>");
            dataPaths.add(basePath + "cache/webview_<pkg>");
            dataPaths.add(basePath + "files/<pkg>");
            dataPaths.add(basePath + "app_pref/<pkg>");
            dataPaths.add(basePath + "app_signature/<pkg>");
            // External paths are added only when the external files directory is available at
            // class load. Otherwise the list stays empty and externalSize stays 0 for every
            // QuickApp.
            if (BaseApplication.getContext().getExternalFilesDir(null) != null) {
                String externBasePath = BaseApplication.getContext().getExternalFilesDir(null).getParent() + "/ps/org.hapjs.mockup/Android/data/org" +
                        ".hapjs.mockup/";
                externalPaths.add(externBasePath + "files/<pkg>");
                externalPaths.add(externBasePath + "cache/<pkg>");
            }
        }

        /**
         * Returns null only when an exception escapes the scan. A package with none of the paths
         * on disk still yields stats with all three sizes at 0.
         */
        public static MinAppStorageStats loadStats(String packageName) {
            try {
                MinAppStorageStats stats = new MinAppStorageStats();
                stats.packageName = packageName;
                stats.type = MinAppStorageStats.MinAppType.QuickApp;
                // Set to 0 rather than left at the -1 unset marker, so the += sums below start
                // from zero.
                stats.appSize = stats.dataSize = stats.externalSize = 0;

                // replaceAll fills every <pkg> slot; for example, app_resource/<pkg> for package
                // com.example.demo becomes app_resource/com.example.demo. Missing paths are
                // skipped, directories are measured through StorageUtil.getSize and plain files by
                // their length.
                for (String resPath : resourcePaths) {
                    File resourceFile = new File(resPath.replaceAll("<pkg>", packageName));
                    if (!resourceFile.exists()) {
                        continue;
                    } else if (resourceFile.isDirectory()) {
                        BigInteger resSize = StorageUtil.getSize(resourceFile.getAbsoluteFile());
                        stats.appSize += resSize.longValue();
                    } else if (resourceFile.isFile()) {
                        stats.appSize += resourceFile.length();
                    }
                }

                // Same exists/directory/file rule, summed into dataSize across all seven data
                // templates.
                for (String dataPath : dataPaths) {
                    File dataFile = new File(dataPath.replaceAll("<pkg>", packageName));
                    if (!dataFile.exists()) {
                        continue;
                    } else if (dataFile.isDirectory()) {
                        BigInteger dataSize = StorageUtil.getSize(dataFile.getAbsoluteFile());
                        stats.dataSize += dataSize.longValue();
                    } else if (dataFile.isFile()) {
                        stats.dataSize += dataFile.length();
                    }
                }

                for (String externPath : externalPaths) {
                    File externFile = new File(externPath.replaceAll("<pkg>", packageName));
                    if (!externFile.exists()) {
                        continue;
                    } else if (externFile.isDirectory()) {
                        BigInteger externSize = StorageUtil.getSize(externFile.getAbsoluteFile());
                        stats.externalSize += externSize.longValue();
                    } else if (externFile.isFile()) {
                        stats.externalSize += externFile.length();
                    }
                }

                return stats;
            } catch (Exception e) {
                Logger.log(e);
            }
            return null;
        }

        /**
         * Candidate names are the entry names directly under app_resource and app_database. The
         * HashSet keeps a package present in both only once, so it is scanned once.
         */
        public static HashSet<String> listPackageNames() {
            HashSet<String> pkgNames = new HashSet<>();
            // packages with resources
            File resourcesDir = new File(BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/org.hapjs.mockup/app_resource/");
            if (resourcesDir.exists() && resourcesDir.isDirectory()) {
                File[] subDirs = resourcesDir.listFiles();
                // listFiles returns null on an I/O error, which is treated as having no entries.
                if (subDirs != null) {
                    for (File dir : subDirs) {
                        pkgNames.add(dir.getName());
                    }
                }
            }

            // packages with databases
            File appdataDir = new File(BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/org.hapjs.mockup/app_database/");
            if (appdataDir.exists() && appdataDir.isDirectory()) {
                File[] subDirs = appdataDir.listFiles();
                if (subDirs != null) {
                    for (File dir : subDirs) {
                        pkgNames.add(dir.getName());
                    }
                }
            }

            return pkgNames;
        }

        /**
         * A package whose loadStats returns null is left out. If listing throws, the stats
         * gathered so far are still sorted and returned.
         */
        public static LinkedList<MinAppStorageStats> listStats() {
            LinkedList<MinAppStorageStats> allStats = new LinkedList<>();
            try {
                HashSet<String> pkgNames = listPackageNames();
                for (String pkgName : pkgNames) {
                    MinAppStorageStats stat = loadStats(pkgName);
                    if (stat != null) {
                        allStats.add(stat);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            // Ascending by total: the comparator returns 1 when s1 is larger, so the largest
            // package ends up last, and equal totals compare as 0.
            Collections.sort(allStats, new Comparator<MinAppStorageStats>() {
                @Override
                public int compare(MinAppStorageStats s1, MinAppStorageStats s2) {
                    return s1.isLargerThan(s2) ? 1 : s2.isLargerThan(s1) ? -1 : 0;
                }
            });

            return allStats;
        }
    }

    public static class SwanStorageScanner {

        /**
         * appZipPaths feed appSize and appFolderPaths feed dataSize. The single external entry is
         * a shared base directory with no <pkg> slot.
         */
        static ArrayList<String> appZipPaths = new ArrayList<>();
        static ArrayList<String> appFolderPaths = new ArrayList<>();
        static ArrayList<String> externalPaths = new ArrayList<>();

        static {
            String basePath = BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/com.baidu.swan/";
            appZipPaths.add(basePath + "files/aiapps_zip/<pkg>.aiapps");
            appZipPaths.add(basePath + "files/aigames_zip/<pkg>.aigames");
            appFolderPaths.add(basePath + "files/aiapps_folder/<pkg>");
            appFolderPaths.add(basePath + "files/aigames_folder/<pkg>");
            if (BaseApplication.getContext().getExternalFilesDir(null) != null) {
                String externBasePath = BaseApplication.getContext().getExternalFilesDir(null).getParent() + "/ps/com.baidu.swan/Android/data/com.baidu.swan/";
                externalPaths.add(externBasePath);
            }
        }

        public static MinAppStorageStats loadStats(String packageName) {
            try {
                MinAppStorageStats stats = new MinAppStorageStats();
                stats.packageName = packageName;
                stats.type = MinAppStorageStats.MinAppType.SWAN;
                stats.appSize = stats.dataSize = stats.externalSize = 0;

                for (String resPath : appZipPaths) {
                    File resourceFile = new File(resPath.replaceAll("<pkg>", packageName));
                    if (!resourceFile.exists()) {
                        continue;
                    } else if (resourceFile.isDirectory()) {
                        BigInteger resSize = StorageUtil.getSize(resourceFile.getAbsoluteFile());
                        stats.appSize += resSize.longValue();
                    } else if (resourceFile.isFile()) {
                        stats.appSize += resourceFile.length();
                    }
                }

                for (String dataPath : appFolderPaths) {
                    File dataFile = new File(dataPath.replaceAll("<pkg>", packageName));
                    if (!dataFile.exists()) {
                        continue;
                    } else if (dataFile.isDirectory()) {
                        BigInteger dataSize = StorageUtil.getSize(dataFile.getAbsoluteFile());
                        stats.dataSize += dataSize.longValue();
                    } else if (dataFile.isFile()) {
                        stats.dataSize += dataFile.length();
                    }
                }

                // The external base has no <pkg> slot, so replaceAll leaves it unchanged. When it
                // is a directory, the package's share comes from StorageUtil.getPackageSize; a
                // plain file at that path adds nothing.
                for (String externPath : externalPaths) {
                    File externFile = new File(externPath.replaceAll("<pkg>", packageName));
                    if (!externFile.exists()) {
                        continue;
                    } else if (externFile.isDirectory()) {
                        BigInteger externSize = StorageUtil.getPackageSize(externFile, packageName);
                        stats.externalSize += externSize.longValue();
                    }
                }

                return stats;
            } catch (Exception e) {
                Logger.log(e);
            }
            return null;
        }

        /**
         * Names come from the entries in the app and game zip folders, with the .aiapps or
         * .aigames text removed, so abc.aiapps gives abc. A name found in both folders is kept
         * once.
         */
        public static HashSet<String> listPackageNames() {
            HashSet<String> pkgNames = new HashSet<>();
            // packaged apps
            File resourcesDir = new File(BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/com.baidu.swan/files/aiapps_zip/");
            if (resourcesDir.exists() && resourcesDir.isDirectory()) {
                File[] subDirs = resourcesDir.listFiles();
                if (subDirs != null) {
                    for (File dir : subDirs) {
                        pkgNames.add(dir.getName().replace(".aiapps", ""));
                    }
                }
            }

            // packaged games
            File appdataDir = new File(BaseApplication.getContext().getFilesDir().getParent()
                    + "/plugin/data/com.baidu.swan/files/aigames_zip/");
            if (appdataDir.exists() && appdataDir.isDirectory()) {
                File[] subDirs = appdataDir.listFiles();
                if (subDirs != null) {
                    for (File dir : subDirs) {
                        pkgNames.add(dir.getName().replace(".aigames", ""));
                    }
                }
            }

            return pkgNames;
        }

        /**
         * Same null filtering, error handling and ascending sort as the QuickApp version.
         */
        public static LinkedList<MinAppStorageStats> listStats() {
            LinkedList<MinAppStorageStats> allStats = new LinkedList<>();
            try {
                HashSet<String> pkgNames = listPackageNames();
                for (String pkgName : pkgNames) {
                    MinAppStorageStats stat = loadStats(pkgName);
                    if (stat != null) {
                        allStats.add(stat);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            Collections.sort(allStats, new Comparator<MinAppStorageStats>() {
                @Override
                public int compare(MinAppStorageStats s1, MinAppStorageStats s2) {
                    return s1.isLargerThan(s2) ? 1 : s2.isLargerThan(s1) ? -1 : 0;
                }
            });

            return allStats;
        }
    }

    public static class MinAppStorageStats {
        public String packageName;
        public MinAppType type;
        // -1 marks a size that was never set
        private long appSize = -1;
        private long dataSize = -1;
        private long externalSize = -1;

        /**
         * Unset parts count as 0, so appSize 100, dataSize -1 and externalSize 50 give a total of
         * 150.
         */
        public long getTotalSize() {
            return getAppSize() + getDataSize() + getExternalSize();
        }

        /**
         * Strictly greater, so for two stats with equal totals neither is larger than the other,
         * and the sorts treat them as equal.
         */
        public boolean isLargerThan(MinAppStorageStats stats) {
            return getTotalSize() > stats.getTotalSize();
        }

        public long getAppSize() {
            return appSize == -1 ? 0 : appSize;
        }

        public long getDataSize() {
            return dataSize == -1 ? 0 : dataSize;
        }

        public long getExternalSize() {
            return externalSize == -1 ? 0 : externalSize;
        }

        public enum MinAppType {
            None,
            QuickApp,
            SWAN
        }
    }

    /**
     * Name and icon location for one mini-app, keyed by package name in the maps built from the
     * SWAN database and the quick-app manifests.
     */
    public static class AppInfo {
        public String packageName;
        public String name;
        public Uri iconUri;

        public AppInfo(String packageName, String name, Uri iconUri) {
            this.packageName = packageName;
            this.name = name;
            this.iconUri = iconUri;
        }
    }

    /**
     * Builds QuickApp rows first and SWAN rows after. The stable Collections.sort then puts the
     * largest totals first, and ties keep that build order.
     */
    public static List<StorageItem> loadAllStats() {
        List<StorageItem> items = new LinkedList<>();

        List<MinAppStorageStats> quickAppStats = QuickAppStorageScanner.listStats();
        HashMap<String, AppInfo> quickAppInfos = loadQuickAppInfo();
        for (MinAppStorageStats stat : quickAppStats) {
            StorageItem item = new StorageItem();
            item.packageName = stat.packageName;
            item.stats = stat;

            // The manifest map is keyed by the manifest's package field, while the lookup uses the
            // scanned directory name. With no match, the row gets the package name as its label
            // and no icon, so the list shows the default icon.
            AppInfo info = quickAppInfos.get(item.packageName);
            if (info != null) {
                item.label = info.name;
                // createFromPath yields null when the file cannot be decoded, and the row then
                // falls back to the default icon as well.
                item.icon = BitmapDrawable.createFromPath(info.iconUri.getPath());
            } else {
                try {
                    item.icon = null;
                    item.label = stat.packageName;
                } catch (Exception e) {
                }
            }

            items.add(item);
        }

        List<MinAppStorageStats> swanStats = SwanStorageScanner.listStats();
        HashMap<String, AppInfo> swanAppInfos = loadSwanAppInfo();
        for (MinAppStorageStats stat : swanStats) {
            StorageItem item = new StorageItem();
            item.packageName = stat.packageName;
            item.stats = stat;

            try {
                AppInfo info = swanAppInfos.get(item.packageName);
                if (info != null) {
                    item.label = info.name;
                    // SWAN icons stay as a URI string for ImageLoader instead of being decoded
                    // here.
                    item.iconPath = info.iconUri.toString();
                } else {
                    item.icon = null;
                    item.label = item.packageName;
                }
            } catch (Exception e) {
            }

            items.add(item);
        }

        Collections.sort(items, new Comparator<StorageItem>() {
            @Override
            public int compare(StorageItem s1, StorageItem s2) {
                // Reversed from the scanners' comparator: it returns -1 when s1 is larger, which
                // gives descending totals.
                return s1.stats.isLargerThan(s2.stats) ? -1 : s2.stats.isLargerThan(s1.stats) ? 1 : 0;
            }
        });

        return items;
    }

    /**
     * Returns an empty map when the database file is absent. Otherwise every row of swan_app maps
     * app_key to its name and parsed icon_url, and a later row with the same key replaces an
     * earlier one.
     */
    public static HashMap<String, AppInfo> loadSwanAppInfo() {
        File dbFile = new File(BaseApplication.getContext().getFilesDir().getParent()
                        + "/plugin/data/com.baidu.swan/databases/ai_apps_pms.db");
        if (!dbFile.exists()) {
            return new HashMap<>();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        Cursor cursor = db.query("swan_app",
                new String[]{"app_key", "app_name", "icon_url"},
                null, null, null, null, null);

        // A capacity of twice the row count keeps the map under the default load factor while it
        // fills, so it does not resize.
        HashMap<String, AppInfo> items = new HashMap<>(cursor.getCount() * 2);
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            String name = cursor.getString(1);
            String iconUrl = cursor.getString(2);
            AppInfo info = new AppInfo(key, name, Uri.parse(iconUrl));
            items.put(key, info);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Each entry under app_resource is read as a quick-app folder whose manifest.json gives the
     * package, name and icon. A missing manifest, or one lacking any of those keys, is skipped.
     */
    public static HashMap<String, AppInfo> loadQuickAppInfo() {
        File dir = new File(BaseApplication.getContext().getFilesDir().getParent()
                + "/plugin/data/org.hapjs.mockup/app_resource/");
        HashMap<String, AppInfo> infos = new HashMap<>(16);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // A null listFiles result is replaced by an empty array, so the loop simply does
            // nothing.
            for (File file : files == null ? new File[0] : files) {
                String manifestContent = readFile(new File(file, "manifest.json"));
                // Null means there is no manifest. An unreadable one comes back as an empty
                // string, which the JSON parser rejects, so the catch below skips it.
                if (manifestContent == null) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(manifestContent);
                    String packageName = json.getString("package");
                    String name = json.getString("name");
                    // The icon field is taken relative to the app folder, so folder
                    // .../app_resource/abc with icon logo.png gives .../app_resource/abc/logo.png.
                    Uri iconUri = Uri.fromFile(new File(file.getAbsolutePath() + "/" + json.getString("icon")));
                    AppInfo info = new AppInfo(packageName, name, iconUri);
                    infos.put(packageName, info);
                } catch (JSONException e) {
                }
            }
        }
        return infos;
    }

    /**
     * Returns the whole file decoded as UTF-8. It returns null when the file does not exist, and
     * an empty string when opening or reading throws.
     */
    private static String readFile(File file) {
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
        return null;
    }
}
