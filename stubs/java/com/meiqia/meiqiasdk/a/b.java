/*
 * Stand-in for the Meiqia customer-service SDK's conversation lifecycle callback (obfuscated as
 * com.meiqia.meiqiasdk.a.b; the SDK is not served). The conversation screen calls:
 * a(activity, state) on create, b(activity) on start, c(activity) on resume, d(activity) on
 * pause, a(activity) on stop, b(activity, state) on saving its state and e(activity) on destroy.
 */
package com.meiqia.meiqiasdk.a;

import android.os.Bundle;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public interface b {

    void a(MQConversationActivity activity, Bundle savedInstanceState);

    void b(MQConversationActivity activity);

    void c(MQConversationActivity activity);

    void d(MQConversationActivity activity);

    void a(MQConversationActivity activity);

    void b(MQConversationActivity activity, Bundle outState);

    void e(MQConversationActivity activity);
}
