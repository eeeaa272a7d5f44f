/*
 * Replacement for com.mitetor.library.f of the obfuscated anti-cheat library (not served): the
 * Xposed check (f.a().c()), done on the installed packages, the loaded classes and the call stack.
 */
package com.mitetor.library;

public class f {

    private static final f instance = new f();

    private static final String[] XPOSED_PACKAGES = {
            "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager",
            "io.va.exposed", "com.solohsu.android.edxp.manager"
    };

    public static f a() {
        return instance;
    }

    /** True when an Xposed manager is installed, the Xposed bridge is loaded, or it is on the stack. */
    public boolean c() {
        if (com.mitetor.library.c.installed(XPOSED_PACKAGES)) {
            return true;
        }
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable ignored) {
        }
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (element.getClassName().startsWith("de.robv.android.xposed.")) {
                return true;
            }
        }
        return false;
    }
}
