/*
 * Opens the chat SDK's conversation screen for the signed-in user and records usage events around
 * it. Profile data comes from AccountManager, the launching activity from ActivityTracker and the
 * SDK app id from GlobalConfig. A lifecycle callback registered after the launch measures how long
 * the chat stayed open.
 */
package com.lannevel.box.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appbox.baseutils.GlobalConfig;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.stats.EventTracker;
import com.meiqia.core.MQScheduleRule;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.c.c;
import com.meiqia.meiqiasdk.util.MQConfig;

import java.util.HashMap;

public class CustomerService {

    public static String redirectGroup = "";
    public static String groupId = "";

    /**
     * Precondition: ActivityTracker must hold a live activity, because its getActivity result is
     * passed to the builder and then used directly to start the chat.
     */
    public static void openChat(String groupName) {

        HashMap<String, String> track = new HashMap<>();
        // Type 1 marks the opening event; the callback below sends type 0 together with a
        // duration.
        track.put("type", "1");
        EventTracker.track("use_mq_time", track);

        c.a(new com.meiqia.meiqiasdk.c.b());
        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", AccountManager.getInstance().getNickName());
        clientInfo.put("avatar", AccountManager.getInstance().getAvatar());
        clientInfo.put("gender", "".equals(AccountManager.getInstance().getGender()) ? "" : "woman".equals(AccountManager.getInstance().getGender()) ? "" : "");

        String appId = GlobalConfig.getInstance().getMeiqiaId();
        // An empty or null groupName builds the plain intent; otherwise the group name and the
        // redirect-group schedule rule are added as well.
        Intent intent = TextUtils.isEmpty(groupName)
                ? new com.meiqia.meiqiasdk.util.j(ActivityTracker.getInstance().getActivity())
                .a(appId)
                .a(clientInfo)
                .b(clientInfo)
                .a() : new com.meiqia.meiqiasdk.util.j(ActivityTracker.getInstance().getActivity())
                .a(appId)
                .a(clientInfo)
                .b(clientInfo)
                .b(groupName)
                .a(MQScheduleRule.REDIRECT_GROUP).a();
        ActivityTracker.getInstance().getActivity().startActivity(intent);

        // Captured after startActivity and before the callback is registered; the anonymous
        // callback reads it later as a final local.
        final long startTime = System.currentTimeMillis();
        MQConfig.a(new com.meiqia.meiqiasdk.a.b() {

            @Override
            public void a(MQConversationActivity activity, Bundle savedInstanceState) {

                EventTracker.track("use_mq_on_create", null);
            }

            @Override
            public void b(MQConversationActivity activity) {

            }

            @Override
            public void b(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void c(MQConversationActivity activity) {

            }

            @Override
            public void d(MQConversationActivity activity) {

            }

            @Override
            public void a(MQConversationActivity activity) {

            }

            @Override
            public void e(MQConversationActivity activity) {
                // Example: opened at 10000 ms and this callback running at 70000 ms gives a
                // duration string of 60000.
                long dur = System.currentTimeMillis() - startTime;
                // 统计聊天界面开启多久
                HashMap<String, String> track = new HashMap<>();
                track.put("duration", String.valueOf(dur));
                track.put("type", "0");
                EventTracker.track("use_mq_time", track);

                com.meiqia.core.a_2.a(activity).e();
                EventTracker.track("use_mq_on_destroy", null);
            }

        });
    }
}
