/*
 * Stand-in for the Meiqia customer-service SDK's image holder (obfuscated as
 * com.meiqia.meiqiasdk.c.c; the SDK is not served): a(loader) sets the loader that the
 * conversation screen shows images with.
 */
package com.meiqia.meiqiasdk.c;

public class c {

    private static b loader = new b();

    public static void a(b imageLoader) {
        loader = imageLoader;
    }

    public static b loader() {
        return loader;
    }
}
