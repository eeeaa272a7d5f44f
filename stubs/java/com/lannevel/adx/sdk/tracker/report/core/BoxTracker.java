// Stand-in for the adx ad SDK's com.lannevel.adx.sdk.tracker.report.core.BoxTracker: the parameters
// sent with every SDK report.
package com.lannevel.adx.sdk.tracker.report.core;

import java.util.HashMap;
import java.util.Map;

public class BoxTracker {
    private static final Map<String, String> globalParams = new HashMap<>();

    public static Map<String, String> getGlobalParams() {
        return globalParams;
    }
}
