/*
 * Replacement for com.mitetor.library.c of the obfuscated anti-cheat library (not served): the
 * root, emulator and virtual-app checks, done on the files, system properties and installed
 * packages of the device.
 */
package com.mitetor.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

public class c {

    private static final String[] ROOT_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.kingroot.kinguser"
    };

    private static final String[] ROOT_FILES = {
            "/sbin/.magisk", "/data/adb/magisk", "/data/adb/ksu", "/system/app/Superuser.apk",
            "/system/xbin/daemonsu", "/system/etc/init.d/99SuperSUDaemon", "/cache/.disable_magisk"
    };

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/goldfish_pipe"
    };

    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};

    private static final String[] VIRTUAL_HOSTS = {
            "com.lbe.parallel", "com.excelliance.dualaid", "com.parallel.space", "io.va.exposed",
            "com.bly.dkplat", "com.droi.adocker.pro", "com.qihoo.magic", "com.lody.virtual"
    };

    /** Root: a root tool's files, an insecure or debuggable build, or a root manager installed. */
    public static boolean a() {
        for (String file : ROOT_FILES) {
            if (new File(file).exists()) {
                return true;
            }
        }
        if ("0".equals(property("ro.secure")) || "1".equals(property("ro.debuggable"))) {
            return true;
        }
        return installed(ROOT_PACKAGES);
    }

    /** Emulator: qemu files and properties, an emulator's hardware or a generic build; each sign goes to the listener. */
    public static boolean a(Context context, d listener) {
        boolean found = false;
        for (String file : EMULATOR_FILES) {
            if (new File(file).exists()) {
                found = tell(listener, "file " + file);
            }
        }
        if ("1".equals(property("ro.kernel.qemu"))) {
            found = tell(listener, "ro.kernel.qemu=1");
        }
        String hardware = Build.HARDWARE + " " + property("ro.hardware");
        for (String name : EMULATOR_HARDWARE) {
            if (hardware.contains(name)) {
                found = tell(listener, "hardware " + name);
            }
        }
        if (Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk")) {
            found = tell(listener, "build " + Build.FINGERPRINT);
        }
        return found;
    }

    /**
     * Virtual app: the app's files lie under another package's data directory, or a multi-open
     * host's code is mapped into this process; then the listener is called.
     */
    public static void a(String packageName, h listener) {
        boolean found = false;
        Context context = context();
        if (context != null) {
            String dataDir = context.getApplicationInfo().dataDir;
            found = dataDir != null && dataDir.matches("/data/(data|user/\\d+)/[^/]+.*")
                    && !dataDir.matches("/data/(data|user/\\d+)/" + java.util.regex.Pattern.quote(packageName) + "(/.*)?");
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            for (String line; !found && (line = reader.readLine()) != null; ) {
                for (String host : VIRTUAL_HOSTS) {
                    if (line.contains("/" + host)) {
                        found = true;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        if (found && listener != null) {
            listener.a();
        }
    }

    static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    static boolean installed(String[] packages) {
        Context context = context();
        if (context == null) {
            return false;
        }
        for (String name : packages) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    static Context context() {
        try {
            Method current = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) current.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean tell(d listener, String message) {
        if (listener != null) {
            listener.a(message);
        }
        return true;
    }
}
