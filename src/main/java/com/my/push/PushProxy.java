/*
 * Reports whether the app may post notifications, using a NotificationManagerCompat built from the
 * given context or, by default, the current Unity activity.
 */
package com.my.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class PushProxy {
	public PushProxy(){
		this(UnityPlayer.currentActivity);
	}
    public PushProxy(Context context){
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
    }

    private NotificationManagerCompat mNotificationManagerCompat;


	// 通知栏权限是否打开
	public boolean ArePushNotificationsEnabled(){
		// The manager is created once in the constructor, and each call reads the current setting.
		return mNotificationManagerCompat.areNotificationsEnabled();
	}
}
