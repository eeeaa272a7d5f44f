package com.torraria.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appbox.baseutils.Logger;
import com.torraria.video.cheat.Flashlight;
import com.torraria.video.cheat.NotificationUtils;

/**
 * Handles the buttons of the ongoing notification (NotificationUtils registers it): the
 * flashlight button toggles the torch and updates its icon; every other button opens the home
 * screen with the button's action.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("NotificationReceiver", "onReceive " + action);
        if (action == null) {
            return;
        }
        if ("action_open_lighting".equals(action)) {
            if (Flashlight.isTorchOn()) {
                Flashlight.turnOff();
            } else {
                Flashlight.turnOn();
            }
            NotificationUtils.updateNotificationImage(action);
            return;
        }
        // As HomeActivity.startMainActivity(context, action) does.
        Intent home = new Intent();
        home.setClassName(context, "com.torraria.video.home.HomeActivity");
        home.putExtra("action", action);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
