/*
 * Builds and posts an ongoing status-bar notification that cannot be cleared, uses a custom layout
 * whose buttons send broadcasts, and registers the receiver for those broadcasts.
 * createNotification must run first, because it fills the static notificationManager and
 * notificationBuilder that updateNotificationImage and both remove methods check and reuse.
 * updateNotificationImage redraws the flashlight icon from the torch state and reposts under the
 * same id 1, so it replaces the shown notification instead of adding one.
 */
package com.torraria.video.cheat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import com.appbox.baseutils.Logger;
import com.lannevel.box.R;
import com.torraria.video.receiver.NotificationReceiver;

public class NotificationUtils {

    // 通知管理器
    private static NotificationManager notificationManager;
    /**
     * Kept so that later updates can rebuild the notification with the same content and settings.
     */
    private static Notification.Builder notificationBuilder;
    /**
     * Set once the receiver has been registered, so registration happens at most once.
     */
    private static boolean receiverRegistered;
    private static NotificationReceiver notificationReceiver;
    private static int pendingCount;

    /**
     * Creates a new manager and builder on every call, posts under id 1 so a repeat call replaces
     * the earlier notification, registers the click receiver the first time only, and returns the
     * built notification.
     */
    public static Notification createNotification(Context context) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder  = new Notification.Builder(context);
        // Android 8.0 and later need a channel. Channel "1" is created with no sound, and creating
        // it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "清理快捷工具", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel); // 生成channel
            notificationBuilder.setChannelId("1");
        }
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        // Implicit broadcast actions; registerNotificationReceiver filters on these same strings,
        // so both lists must change together.
        Intent homeIntent = new Intent("action_start_home");
        Intent lightingIntent = new Intent("action_open_lighting");
        Intent quickIntent = new Intent("action_quick");
        Intent cleanIntent = new Intent("action_clean");
        Intent wxIntent = new Intent("action_wx");
        Intent videoIntent = new Intent("action_video");


        // Each button gets a broadcast PendingIntent. Two calls with the same request code and an
        // equal intent yield the same PendingIntent, which FLAG_UPDATE_CURRENT then refreshes.
        // FLAG_IMMUTABLE stops the intent from being changed by whoever fires it and is required
        // when targeting Android 12 or later.
        bigView.setOnClickPendingIntent(R.id.lay_home, PendingIntent.getBroadcast(context, 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        bigView.setOnClickPendingIntent(R.id.lay_task, PendingIntent.getBroadcast(context, 5, videoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        bigView.setOnClickPendingIntent(R.id.lay_joy, PendingIntent.getBroadcast(context, 2, quickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        bigView.setOnClickPendingIntent(R.id.lay_me, PendingIntent.getBroadcast(context, 2, quickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        bigView.setOnClickPendingIntent(R.id.lay_lighting, PendingIntent.getBroadcast(context, 6, lightingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        notificationBuilder.setContent(bigView);
        notificationBuilder.setContent(bigView);
        notificationBuilder.setSmallIcon(R.drawable.wx_logo);
        notificationBuilder.setAutoCancel(false);
        // Ongoing, together with the flags set after build, keeps the user from swiping the
        // notification away.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        // Lollipop and later use the two-argument setSound with audio attributes; older versions
        // only have the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSound(null,null);
        } else {
            notificationBuilder.setSound(null);
        }
        Notification notification = notificationBuilder.build();
        // Plain assignment overwrites whatever flags build() set, leaving only ongoing and
        // no-clear.
        notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);
        registerNotificationReceiver(context);
        return notification;
    }



    /**
     * Only the first call builds and registers the receiver, because notificationReceiver stays
     * non-null afterwards. The receiver is registered on the context passed in, so it is tied to
     * that context.
     */
    private static void registerNotificationReceiver(Context context) {
        if (notificationReceiver == null) {
            // 注册广播接收器，用于监听通知栏点击事件
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_start_home");
            filter.addAction("action_open_lighting");
            filter.addAction("action_clean");
            filter.addAction("action_quick");
            filter.addAction("action_wx");
            filter.addAction("action_video");
            notificationReceiver = new NotificationReceiver();
            if (!receiverRegistered) {
                receiverRegistered = true;
                context.registerReceiver(notificationReceiver, filter);
                Logger.debug("NotificationUtils", "registerNotificationReceiver-------------");
            }
        }
    }

    /**
     * Does nothing until createNotification has run. Only the flashlight action has an effect: it
     * picks the lit or unlit icon from Flashlight.isTorchOn and reposts under id 1. Every other
     * action is ignored.
     */
    public static void updateNotificationImage(String action) {
        if (notificationManager != null && notificationBuilder != null) {
            switch (action){
                case "action_open_lighting":
                    RemoteViews bigView = notificationBuilder.build().contentView;
                    if(Flashlight.isTorchOn()){
                        bigView.setImageViewResource(R.id.img_lighting, R.drawable.ic_notification_lighting);
                    }else{
                        bigView.setImageViewResource(R.id.img_lighting, R.drawable.ic_notification_light);
                    }
                    notificationManager.notify(1, notificationBuilder.build());
                    break;
                case "action_start_home":
                    break;
                default:
                    break;
            }

        }

    }
    /**
     * Cancels notification id 1001. Before createNotification has set the manager this does
     * nothing, and cancelling an id that is not showing has no effect.
     */
    public static void removeCleanGarbageNotification() {


        Logger.debug("NotificationUtils", "removeCleanGarbageNotification---------------showCleanGarbageNotificationId");
        if (notificationManager != null) {
            notificationManager.cancel(1001);
        }
    }

    /**
     * Cancels notification id 1002, under the same rules as removeCleanGarbageNotification.
     */
    public static void removeCleanRamNotification() {
        Logger.debug("NotificationUtils", "removeCleanGarbageNotification---------------showCleanRamNotificationId");
        if (notificationManager != null) {
            notificationManager.cancel(1002);
        }
    }
}
