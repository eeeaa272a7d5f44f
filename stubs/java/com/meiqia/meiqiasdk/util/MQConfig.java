/*
 * Stand-in for the Meiqia customer-service SDK's MQConfig (the SDK is not served): a(callback)
 * sets the callback that the conversation screen tells of its lifecycle.
 */
package com.meiqia.meiqiasdk.util;

import com.meiqia.meiqiasdk.a.b;

public class MQConfig {

    private static b lifecycleCallback;

    public static void a(b callback) {
        lifecycleCallback = callback;
    }

    public static b callback() {
        return lifecycleCallback;
    }
}
