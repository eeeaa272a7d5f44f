/*
 * Checks that CustomerService.openChat starts the chat activity from whichever activity is
 * current, passing the account's nickname and avatar as client info and the group name on to the
 * chat screen. Once the chat activity has been driven through its lifecycle to destroy, the test
 * scans the BackendServer's stats/event calls for a use_mq_time event with type 0 and a
 * non-negative duration.
 */
package com.lannevel.box.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lannevel.box.account.AccountManager;
import com.lannevel.box.backend.BackendServer;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void openChatStartsTheConversationFromTheCurrentActivityAndTracksItsDuration() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            // openChat takes no context, so the activity set up here is the one it must start
            // from, and the intent is read from this activity's shadow.
            Activity current = Robolectric.buildActivity(Activity.class).setup().get();
            CustomerService.openChat("vip");

            Intent intent = shadowOf(current).getNextStartedActivity();
            assertEquals(MQConversationActivity.class.getName(), intent.getComponent().getClassName());
            // Client info arrives as a serializable map extra; name and avatar are compared with
            // AccountManager's values rather than fixed strings.
            Map<?, ?> info = (Map<?, ?>) intent.getSerializableExtra(MQConversationActivity.EXTRA_CLIENT_INFO);
            assertEquals(AccountManager.getInstance().getNickName(), info.get("name"));
            assertEquals(AccountManager.getInstance().getAvatar(), info.get("avatar"));

            ActivityController<MQConversationActivity> chat = Robolectric.buildActivity(MQConversationActivity.class, intent).setup();
            assertEquals("vip", chat.get().groupView.getText().toString());
            String name = AccountManager.getInstance().getNickName();
            // A null nickname must show as an empty string in the chat header.
            assertEquals(name == null ? "" : name, chat.get().nameView.getText().toString());
            // Ending the chat is what sends the duration event looked for below.
            chat.pause().stop().destroy();

            JSONObject closed = null;
            // The event is posted in the background, so each round idles the main looper, waits 20
            // ms and rescans every stats/event call, parsing the params value as its own JSON
            // string.
            for (int i = 0; i < 500 && closed == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                for (BackendServer.Call call : backend.calls("stats/event")) {
                    JSONObject params = new JSONObject(call.params.get("params"));
                    if ("use_mq_time".equals(call.params.get("event")) && "0".equals(params.optString("type"))) {
                        closed = params;
                    }
                }
            }
            assertTrue(closed != null && Long.parseLong(closed.getString("duration")) >= 0);
        } finally {
            backend.stop();
        }
    }
}
