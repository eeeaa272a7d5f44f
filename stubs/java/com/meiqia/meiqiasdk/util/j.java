/*
 * Stand-in for the Meiqia customer-service SDK's conversation intent builder (obfuscated as
 * com.meiqia.meiqiasdk.util.j; the SDK is not served): a(appKey), a(clientInfo),
 * b(updatedClientInfo), b(group), a(rule), then a() builds the Intent that starts
 * MQConversationActivity.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.core.MQScheduleRule;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class j {

    private final Intent intent;

    public j(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
    }

    public j a(String appKey) {
        intent.putExtra(MQConversationActivity.EXTRA_APP_KEY, appKey);
        return this;
    }

    public j a(HashMap<String, String> clientInfo) {
        intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public j b(HashMap<String, String> clientInfo) {
        intent.putExtra(MQConversationActivity.EXTRA_UPDATE_CLIENT_INFO, clientInfo);
        return this;
    }

    public j b(String group) {
        intent.putExtra(MQConversationActivity.EXTRA_GROUP, group);
        return this;
    }

    public j a(MQScheduleRule rule) {
        intent.putExtra(MQConversationActivity.EXTRA_SCHEDULE_RULE, rule.name());
        return this;
    }

    public Intent a() {
        return intent;
    }
}
