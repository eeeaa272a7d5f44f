/*
 * Stand-in for the Meiqia customer-service SDK's manager (obfuscated as com.meiqia.core.a_2; the
 * SDK is not served): a(context) gives the one manager, e() closes the chat service.
 */
package com.meiqia.core;

import android.content.Context;

public class a_2 {

    private static a_2 instance;

    private boolean serviceOpen = true;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Opens the chat service; the conversation screen calls this when it starts. */
    public void open() {
        serviceOpen = true;
    }

    /** Closes the chat service. */
    public void e() {
        serviceOpen = false;
    }

    public boolean isServiceOpen() {
        return serviceOpen;
    }
}
