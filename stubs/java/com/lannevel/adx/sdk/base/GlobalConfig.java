// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.base.GlobalConfig: the host app's package name.
package com.lannevel.adx.sdk.base;

import android.content.Context;

public class GlobalConfig {
    public static String getPackName(Context context) {
        return context.getPackageName();
    }
}
