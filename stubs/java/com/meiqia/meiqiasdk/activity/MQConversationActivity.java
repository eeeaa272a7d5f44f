/*
 * Stand-in for the Meiqia customer-service SDK's conversation screen (a chat service, not
 * rebuilt): it shows the user's name, avatar and group that it was started with, and tells the
 * callback set in MQConfig of each step of its lifecycle.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.core.a_2;
import com.meiqia.meiqiasdk.a.b;
import com.meiqia.meiqiasdk.c.c;
import com.meiqia.meiqiasdk.util.MQConfig;

import java.util.Map;

public class MQConversationActivity extends Activity {

    public static final String EXTRA_APP_KEY = "mq_app_key";
    public static final String EXTRA_CLIENT_INFO = "mq_client_info";
    public static final String EXTRA_UPDATE_CLIENT_INFO = "mq_update_client_info";
    public static final String EXTRA_GROUP = "mq_group";
    public static final String EXTRA_SCHEDULE_RULE = "mq_schedule_rule";

    public TextView nameView;
    public ImageView avatarView;
    public TextView groupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.a(this).open();
        Map<?, ?> info = (Map<?, ?>) getIntent().getSerializableExtra(EXTRA_UPDATE_CLIENT_INFO);
        if (info == null) {
            info = (Map<?, ?>) getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        avatarView = new ImageView(this);
        nameView = new TextView(this);
        groupView = new TextView(this);
        root.addView(avatarView, 96, 96);
        root.addView(nameView);
        root.addView(groupView);
        setContentView(root);
        nameView.setText(info == null || info.get("name") == null ? "" : String.valueOf(info.get("name")));
        String group = getIntent().getStringExtra(EXTRA_GROUP);
        groupView.setText(group == null ? "" : group);
        if (info != null && info.get("avatar") != null) {
            c.loader().display(avatarView, String.valueOf(info.get("avatar")));
        }
        if (callback() != null) callback().a(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callback() != null) callback().b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback() != null) callback().c(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback() != null) callback().d(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callback() != null) callback().a(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callback() != null) callback().b(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback() != null) callback().e(this);
    }

    private static b callback() {
        return MQConfig.callback();
    }
}
