/*
 * Wraps the NotificationManager and builds download notifications. The constructor looks up the
 * system notification service, and buildDownloadNotification returns a builder titled with the
 * given text for the caller to finish and post.
 */
package com.bc.avm.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bc.avm.R;

public class NotificationHandler {
    private Context mContext;
    private Notification.Builder builder;
    private NotificationManager mNotifyManager;
    private Intent intent;
    private Notification notification;

    public NotificationHandler(Context mContext) {
        this.mContext = mContext;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification.Builder buildDownloadNotification(String title) {
        Intent notificationIntent = new Intent();
        // Wraps an empty Intent with request code 0; FLAG_UPDATE_CURRENT makes later calls reuse
        // that same PendingIntent, updating its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android O a notification needs a channel id, so the builder is tied to "channelId";
        // older versions build the same notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_mycontent).setContentTitle(title)
                    .setAutoCancel(true).setChannelId("channelId").setContentIntent(contentIntent);
        } else {
            builder = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_mycontent).setContentTitle(title)
                    .setAutoCancel(true).setContentIntent(contentIntent);
        }
        // The builder is also kept in the field, so each call replaces the one kept before.
        return builder;
    }

    public NotificationManager getmNotifyManager() {
        return mNotifyManager;
    }

    public void setmNotifyManager(NotificationManager mNotifyManager) {
        this.mNotifyManager = mNotifyManager;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

}
