/*
 * Builds and posts the app's status-bar notifications using the application-wide
 * ApplicationBase.instance context. buildNotification only returns a configured builder for the
 * caller to post. The progress, chat, searching and match methods each build and post under their
 * own fixed id, so repeating a call replaces that notification in place, and cancelNotification
 * with the same id removes it. The chat, searching and match methods share one lazily created
 * static builder and set title, text, ticker, icons, ongoing, auto-cancel and content intent on it
 * again each time.
 */
package com.elvoria.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.view.activity.MainTabActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

public final class NotificationHelper {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Nothing is posted here; the caller must build the result and pass it to the
     * NotificationManager. Because it is not ongoing and auto-cancels, the user can swipe it away,
     * and tapping it removes it.
     */
    public static NotificationCompat.Builder buildNotification(String title,
            String text, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationBase.instance);
        builder.setSmallIcon(R.drawable.lp_notice_logo);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(BitmapFactory.decodeResource(ApplicationBase.instance.getResources(), R.drawable.lp_logo80));
        builder.setContentInfo("");
        builder.setContentIntent(intent);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setLights(0xff0000, 200, 200);
        return builder;
    }

    /* 设置进度条 */
    public static NotificationCompat.Builder showProgressNotification(String title,
            String text, int progress) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                ApplicationBase.instance);
        builder.setSmallIcon(R.drawable.lp_notice_logo);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(BitmapFactory
                .decodeResource(ApplicationBase.instance.getResources(), R.drawable.lp_logo80));
        // Progress appears only as content-info text; for example, 42 shows "42%". No progress bar
        // is set on the builder.
        builder.setContentInfo(progress + "%");
        builder.setWhen(System.currentTimeMillis());
        Intent clickToIntent = new Intent(ApplicationBase.instance, MainTabActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent already issued
        // and replaces its extras, rather than creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationBase.instance, 0,
                clickToIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Ongoing and not auto-cancelling, so the user cannot dismiss it. It stays until
        // cancelNotification is called with the id used in notify below.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setLights(0xff0000, 200, 200);

        // 发送通知
        NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = builder.build();
        n.defaults = Notification.DEFAULT_LIGHTS; // 默认指示灯
        // Sets the icon directly on the built notification, replacing the small icon given to the
        // builder.
        n.icon = R.drawable.lp_logo40;

        // With a fixed id, each call updates the same progress notification instead of stacking
        // new ones.
        mNotificationManager.notify(100003, n);

        // The returned builder has already been posted, so changes made to it show only after it
        // is built and notified again.
        return builder;
    }

    /** 取消通知 */
    public static void cancelNotification(int notifyId) {
        // Any exception while reaching the manager or cancelling is printed and otherwise ignored.
        try {
            final NotificationManager manager = (NotificationManager)
                    ApplicationBase.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notifyId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by showChatNotification, showSearchingNotification and showMatchNotification, and
     * created on whichever of them runs first.
     */
    static NotificationCompat.Builder builder = null;

    public static void showChatNotification(String calltime, Bitmap imageBitmap, String userid)
    {
        if (builder == null)
            builder = new NotificationCompat.Builder(ApplicationBase.instance);

        builder.setSmallIcon(R.drawable.lp_notice_logo);
        builder.setContentTitle("正在嗨聊中..");
        builder.setTicker("正在嗨聊中..");
        builder.setContentText(calltime);
        // A null bitmap falls back to the app icon drawable.
        builder.setLargeIcon(imageBitmap == null ? BitmapFactory
                .decodeResource(ApplicationBase.instance.getResources(), R.drawable.elvoria_icon) : imageBitmap);
        builder.setOngoing(true);
        builder.setAutoCancel(true);

        Intent contentIntent = new Intent(ApplicationBase.instance, NewChatActivity.class);
        // The id is carried as the "userid" extra. FLAG_UPDATE_CURRENT below replaces that extra
        // on an existing PendingIntent for this activity, so tapping opens the most recently
        // posted user.
        contentIntent.putExtra("userid", userid);
        PendingIntent pi = PendingIntent.getActivity(ApplicationBase.instance, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification n = builder.build();
        // Assigning instead of OR-ing replaces the flags the builder computed. The built
        // notification carries only FLAG_ONGOING_EVENT, so the auto-cancel set on the builder does
        // not reach it.
        n.flags = Notification.FLAG_ONGOING_EVENT;
        n.icon = R.drawable.lp_logo40;

        NotificationHelper.getNotificationManager(ApplicationBase.instance)
                .notify(123456789, n);
    }

    public static void showSearchingNotification(String contact)
    {
        if (builder == null)
            builder = new NotificationCompat.Builder(ApplicationBase.instance);

        builder.setSmallIcon(R.drawable.lp_notice_logo);
        builder.setContentTitle("品恋提示您");
        builder.setContentText(contact);
        builder.setTicker(contact);
        builder.setLargeIcon(BitmapFactory
                .decodeResource(ApplicationBase.instance.getResources(), R.drawable.elvoria_icon));
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        Intent contentIntent = new Intent(ApplicationBase.instance, BoySearchingActivity.class);
        // Needed because the activity is started from the application context, outside any
        // existing task.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ApplicationBase.instance, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification n = builder.build();
        n.defaults = 18;
        // OR-ing keeps the builder's flags and adds auto-cancel and ongoing. Tapping removes the
        // notification even though the builder set auto-cancel to false.
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        n.icon = R.drawable.lp_logo40;
        getNotificationManager(ApplicationBase.instance).notify(261, n);
    }

    /**
     * Same as showSearchingNotification, except it opens MainTabActivity and posts under its own
     * id, so both notifications can be shown at once.
     */
    public static void showMatchNotification(String contact) {
        if (builder == null)
            builder = new NotificationCompat.Builder(ApplicationBase.instance);

        builder.setSmallIcon(R.drawable.lp_notice_logo);
        builder.setContentTitle("品恋提示您");
        builder.setContentText(contact);
        builder.setTicker(contact);
        builder.setLargeIcon(BitmapFactory
                .decodeResource(ApplicationBase.instance.getResources(), R.drawable.elvoria_icon));
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        Intent contentIntent = new Intent(ApplicationBase.instance, MainTabActivity.class);
        // SINGLE_TOP lets a MainTabActivity already at the top of the task receive the intent
        // instead of a new copy being created.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ApplicationBase.instance, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification n = builder.build();
        n.defaults = 18;
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        n.icon = R.drawable.lp_logo40;
        getNotificationManager(ApplicationBase.instance).notify(20150528, n);
    }
}
