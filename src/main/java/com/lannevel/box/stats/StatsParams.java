/*
 * Builds the common parameter map of an event from five optional strings.
 */
package com.lannevel.box.stats;

import java.util.HashMap;

/** The common parameters of an event; null ones are left out. */
public class StatsParams {

    public static HashMap<String, String> buildParams(String page, String module, String type, String position, String extra) {
        HashMap<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "module", module);
        put(params, "type", type);
        put(params, "position", position);
        put(params, "extra", extra);
        return params;
    }

    private static void put(HashMap<String, String> params, String key, String value) {
        // Skipping nulls keeps the key out entirely, so the map holds only the parameters that
        // were given and never a null value.
        if (value != null) {
            params.put(key, value);
        }
    }
}
