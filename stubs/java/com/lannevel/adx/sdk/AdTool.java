// Stand-in for the maker's adx ad SDK entry point, com.lannevel.adx.sdk.AdTool (an ad service, not
// rebuilt): holds the context and debug flag the union SDK starts it with, and hands out AdxManager.
package com.lannevel.adx.sdk;

import android.content.Context;

public class AdTool {
    private static final AdTool adTool = new AdTool();
    private Context context;
    private boolean debug;

    public static AdTool getAdTool() {
        return adTool;
    }

    public void init(Context context, boolean debug) {
        this.context = context == null ? null : context.getApplicationContext();
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public AdxManager getAdxManager() {
        return AdxManager.get();
    }
}
