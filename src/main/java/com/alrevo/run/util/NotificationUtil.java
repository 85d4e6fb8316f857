/*
 * Creates a notification channel on Android 8.0 and later and points a NotificationCompat builder
 * at it, so notifications still show there. Below API 26 the method does nothing.
 */
package com.alrevo.run.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

/**
 * 在oreo中创建NotificationChannel通知渠道，并给builder设置渠道id
 */
public class NotificationUtil {

    public static void createNotificationChannel(NotificationManager manager, NotificationCompat.Builder builder, String channelId, String channelName) {
        // Empty ids are only logged, and execution continues into channel creation anyway.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
            Log.d("NotifyCompat", "安卓8.0的通知兼容库中 channeId 与 channelName 不能为empty");
        }
        //如果sdk >=26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();//可否绕过，请勿打扰模式
            channel.canShowBadge();//桌面launcher消息角标
            channel.enableLights(true);//闪光
            channel.enableVibration(true);//振动
            channel.setBypassDnd(true);//设置可以绕过 请勿打扰模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
            channel.setLightColor(Color.RED);//指定闪光是的灯光颜色
            channel.getAudioAttributes();//获得消息通知属性
            channel.setVibrationPattern(new long[]{100, 200, 100});//振动的模式
            channel.shouldShowLights();//是否会显示闪光

            // Either target may be null. The channel is registered only when a manager is given,
            // and the builder is tagged only when one is given.
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            if (builder != null) {
                builder.setChannelId(channelId);
            }
        }
    }
}
