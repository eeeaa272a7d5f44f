/*
 * Collects device and process checks that flag suspicious runtime environments, and reports their
 * results to EventTracker. Each check is a static method that answers true or false, and most of
 * them turn exceptions into false. isCheatingEnvironment combines a flag that startVirtualApkCheck
 * sets asynchronously with memory-map, installed-package and files-directory checks, so
 * startVirtualApkCheck has to run first for that flag to count. reportStatus gathers the root,
 * emulator, environment, hook and ADB checks together with accessibility data from
 * AccessibilityStateHelper, which startVirtualApkCheck initializes, and sends them as one
 * cheating_user_status event.
 */
package com.torraria.video.cheat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;

import com.appbox.baseutils.Logger;
import com.mitetor.library.c;
import com.mitetor.library.d;
import com.mitetor.library.f;
import com.mitetor.library.h;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.stats.EventTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheatingCheckUtils {

    /**
     * hasRootFiles returns true if any one of these paths exists. The scan stops at the first path
     * it finds, so the order only affects speed.
     */
    private static final String[] rootPaths = {
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };

    private static boolean enabled = true;
    /**
     * Only the callback registered in startVirtualApkCheck sets this to true, and nothing here
     * resets it. isCheatingEnvironment reads it before any other check.
     */
    private static boolean runningInVirtualApk;
    /**
     * checkProcMapsForVirtualApp matches these names as plain substrings against every line of
     * /proc/self/maps.
     */
    static List<String> virtualAppPackages = new ArrayList<>();

    static {
        virtualAppPackages.add("com.droi.adocker.pro");
        virtualAppPackages.add("com.bly.dkplat");
    }

    /**
     * 在 /proc/self/maps 中查找多开容器的包名, 找到则说明运行在虚拟进程中。
     */
    public static boolean checkProcMapsForVirtualApp() {
        BufferedReader reader = null;
        try {
            // Each maps line describes one mapped region and ends with its backing path, so code
            // loaded from a container package shows its name there. The first line that contains
            // any listed name returns true.
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String packageName : virtualAppPackages) {
                    if (line.contains(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A read failure counts as no evidence, so the method answers false instead of
            // propagating the exception.
            e.printStackTrace();
            return false;
        } finally {
            // This runs on every exit, including the early return true, so the maps file is closed
            // in each case.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * 已安装应用中与本应用包名相同的不止一个时, 视为多开。
     */
    public static boolean hasDuplicateInstalledPackage(Context context) {
        if (context == null) {
            return false;
        }

        // Any exception from the package manager falls through to the final return false.
        try {
            String packageName = context.getPackageName();
            List<PackageInfo> installs = context.getPackageManager().getInstalledPackages(0);
            // Counts exact package-name matches. A normal install gives 1; two or more entries
            // with the same name (for example counter = 2) return true.
            int counter = 0;

            for (PackageInfo installPkg : installs) {
                if (packageName.equals(installPkg.packageName)) {
                    counter++;
                }
            }

            if (counter > 1) {
                return true;
            }

        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * checkFilesDir accepts only these exact filesDir paths, in both the /data/data and the
     * /data/user/0 form.
     */
    static List<String> allowedDirs = new ArrayList<>();

    static {
        allowedDirs.add("/data/data/com.suppose.gourmet/files");
        allowedDirs.add("/data/user/0/com.suppose.gourmet/files");
    }

    private static boolean checkFilesDir() {
        String filesDir = BaseApplication.getContext().getFilesDir().getPath();
        Logger.log("CheatingCheckUtils", "filesDir=" + filesDir);
        // The match is an exact string comparison. Any other path is flagged, for example one
        // under /data/user/10 for a secondary user, or one with a trailing slash.
        boolean checkDir = !allowedDirs.contains(filesDir);
        if (checkDir) {
            Logger.log("CheatingCheckUtils", "checkDir=true");
            HashMap<String, String> evt = new HashMap<>();
            evt.put("filesDir", filesDir);
            // The flagged path is sent as a cheating_check_files event before the method returns,
            // so every failing call sends one event.
            EventTracker.track("cheating_check_files", evt);
            return true;
        }
        return false;
    }

    /**
     * 检查开发者usb调试
     */
    public static boolean isAdbEnabled() {
        // Reads ADB_ENABLED with a default of 0, so a missing setting counts as disabled; any
        // positive value counts as enabled.
        return Settings.Secure.getInt(BaseApplication.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
    }

    private static boolean hasRootFiles() {
        for (String path : rootPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Besides the listed files, a build whose Build.TAGS contains test-keys also counts as
        // rooted. Null tags count as not rooted.
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public static boolean isRooted() {
        // c.a() is evaluated first; hasRootFiles runs only when c.a() returns false.
        return c.a() || hasRootFiles();
    }


    public static Boolean isEmulator(Context context) {
        // The anonymous d has an empty a(String) body, so messages passed to it are discarded. The
        // light-sensor check runs only when c.a returns false, and the result is a boxed Boolean.
        return c.a(context, new d() {
            @Override
            public void a(String message) {
            }
        })
                //光传感器
                || lacksLightSensor(context);
    }

    /**
     * 没有光传感器时视为模拟器
     */
    private static Boolean lacksLightSensor(Context context) {
        // A null SensorManager makes getDefaultSensor throw, and the catch turns that into false,
        // so a missing sensor service does not mark the device as an emulator.
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor == null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCheatingEnvironment() {
        // The checks short-circuit in this order. checkFilesDir, which also sends an event, runs
        // only when every earlier check returned false.
        return runningInVirtualApk ||
                // 多开容器
                checkProcMapsForVirtualApp() ||
                // 重名app
                hasDuplicateInstalledPackage(BaseApplication.getContext()) ||
                // 数据目录
                checkFilesDir()
                ;
    }


    public static void reportStatus() {
        try {
            // Values are stored as strings built by concatenation, such as "true". The
            // isRunningInVirtualApk key holds the whole isCheatingEnvironment() result, not just
            // the runningInVirtualApk flag.
            HashMap<String, String> evt = new HashMap<>();

            evt.put("isRoot", "" + CheatingCheckUtils.isRooted());
            evt.put("isEmulator", "" + CheatingCheckUtils.isEmulator(BaseApplication.getContext()));
            evt.put("isRunningInVirtualApk", "" + CheatingCheckUtils.isCheatingEnvironment());
            evt.put("isXposedExistAndDisableIt", "" + CheatingCheckUtils.isXposedActive());
            evt.put("isHook", "" + CheatingCheckUtils.isHooked(BaseApplication.getContext()));
            evt.put("serviceInfo", AccessibilityStateHelper.getInstance().getEnabledServicesString());
            evt.put("serviceCounts", "" + AccessibilityStateHelper.getInstance().getEnabledServiceCount());
            evt.put("isUserUsbDebug", "" + CheatingCheckUtils.isAdbEnabled());

            // This log line calls every check a second time, so checkFilesDir can send its own
            // event twice in one report.
            Logger.log("bobge", "isRoot=" + CheatingCheckUtils.isRooted() + " isEmulator" + isEmulator(BaseApplication.getContext()) + " isRunningInVirtualApk=" + isCheatingEnvironment() +
                    " isXposedExistAndDisableIt=" + isXposedActive() + " isHook=" + isHooked(BaseApplication.getContext()) + "isUserUsbDebug=" + isAdbEnabled() + "serviceCounts=" + AccessibilityStateHelper.getInstance().getEnabledServiceCount());
            // Any exception thrown while building the map or logging skips this call, so that
            // report sends no event.
            EventTracker.track("cheating_user_status", evt);
        } catch (Exception e) {

        }
    }

    public static void startVirtualApkCheck() {
        try {
            // Registers an h callback for the app's own package name; once it fires,
            // runningInVirtualApk stays true for the rest of the process. AccessibilityStateHelper
            // is initialized afterwards, so an exception from c.a also skips the init whose data
            // reportStatus reads.
            c.a(BaseApplication.getContext().getPackageName(), new h() {
                @Override
                public void a() {
                    runningInVirtualApk = true;
                    Logger.log("checkIsRunningInVirtualApk", "" + runningInVirtualApk);
                }
            });
            AccessibilityStateHelper.getInstance().init(BaseApplication.getContext());
        } catch (Exception ignored) {

        }
    }

    public static boolean isXposedActive() {
        try {
            // Any exception from f.a().c() is swallowed and reported as false.
            return f.a().c();
        } catch (Exception ignored) {

        }

        return false;
    }


    public static boolean isHooked(Context context) {
        // Joins three independent checks with short-circuit or, in this order: installed packages,
        // loaded libraries, then the current call stack.
        return hasHookApp(context) || hasHookLibraryLoaded() || hasHookStackTrace();
    }

    /**
     * 判断安装包黑名单
     */
    private static boolean hasHookApp(Context context) {
        // Walks every installed application and returns true on an exact package-name match with
        // either of the two listed packages.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo appInfo = packages.get(i);
            //Xposed
            if (appInfo.packageName.equals("de.robv.android.xposed.installer")) {
                return true;
            }
            //Substrate
            if (appInfo.packageName.equals("com.saurik.substrate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断进程内存中加载的library是否在黑名单中
     */
    private static boolean hasHookLibraryLoaded() {
        try {
            Set<String> libraries = new HashSet<>();
            // Builds the maps path from this process's own pid, which is the same file that
            // checkProcMapsForVirtualApp reads as /proc/self/maps.
            String mapsFile = "/proc/" + android.os.Process.myPid() + "/maps"; //进程内存映射
            BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
            String line;
            while ((line = reader.readLine()) != null) {//忽略掉非 so 或 jar 模块
                // Keeps only lines ending in .so or .jar and takes the text after the last space
                // as the file path. The set drops repeats when one library is mapped into several
                // regions.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    libraries.add(line.substring(line.lastIndexOf(" ") + 1));
                }
            }
            reader.close();

            // Paths are matched by substring, so a path that contains either marker anywhere
            // counts.
            for (String library : libraries) {
                if (library.contains("com.saurik.substrate")) {
                    return true;
                }
                if (library.contains("XposedBridge.jar")) {
                    return true;
                }
            }

        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 通过Exception的Stack trace判断:
     * <p>
     * 检测StackTrace中是否存在Xposed或者Cydia这些特殊的类名。
     */
    private static boolean hasHookStackTrace() {
        try {
            // The exception is thrown and caught at once only to capture the current call stack
            // for inspection.
            throw new Exception("findhook");
        } catch (Exception e) {
            // Each ZygoteInit frame raises the count, and the second one returns true immediately.
            int zygoteInitCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    if (zygoteInitCount == 2) {
                        return true;
                    }
                }
                // Specific class and method pairs are matched exactly, and any one of them on the
                // stack returns true.
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") && stackTraceElement.getMethodName().equals("invoked")) {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("main")) {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    return true;
                }
            }
            return false;
        }
    }
}
