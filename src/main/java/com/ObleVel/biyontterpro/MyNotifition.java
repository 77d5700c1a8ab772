/*
 * Puts up or takes down two notifications that the user cannot clear: one opens TwitterPost and
 * the other TwitterProjectActivity. Each method uses a string resource id as the notification id,
 * so its cancel branch removes the one its show branch posted. Each method returns false only when
 * an exception is caught.
 */
package com.ObleVel.biyontterpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class MyNotifition {

	/** 通知を出す・消す */
	public boolean setNotifitionPost(Context context, boolean isShow ) {
		// Stays true unless an exception is caught below.
		boolean ret = true;
		try {
			if (isShow) {
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// 遷移先を設定する
				Intent intent = new Intent(context, TwitterPost.class);
				// ステータスバーに表示するアイコン, 文字列, タイミング
				Notification notification = new Notification(R.drawable.post,
						"≡(\u3000ε:)≡(\u3000ε:)", System.currentTimeMillis());
				// メッセージ消去時でも消去されない
				notification.flags = Notification.FLAG_NO_CLEAR;
				// Request code 0 and no flags; tapping the notification launches the activity
				// named in the intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notification.setLatestEventInfo(context.getApplicationContext(),
						"Post≡(\u3000ε:)",
						"タップでTweet画面を開く(っ'ヮ'c)", pendingIntent);
				// Posting again with the same id replaces the earlier notification instead of
				// adding a second one.
				manager.notify(R.string.app_name_tweet, notification);
			} else {
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels by the same id used when posting.
				manager.cancel(R.string.app_name_tweet);
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/** 通知を出す・消す */
	public boolean setNotifitionTimeline(Context context, boolean isShow ) {
		boolean ret = true;
		try {
			if (isShow) {
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// 遷移先を設定する
				Intent intent = new Intent(context, TwitterProjectActivity.class);
				// ステータスバーに表示するアイコン, 文字列, タイミング
				Notification notification = new Notification(R.drawable.icon,
						"≡(\u3000ε:)≡(\u3000ε:)", System.currentTimeMillis());
				// メッセージ消去時でも消去されない
				notification.flags = Notification.FLAG_NO_CLEAR;
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notification.setLatestEventInfo(context.getApplicationContext(),
						"TimeLine≡(\u3000ε:)",
						"タップでTimeLineを開く(っ'ヮ'c)", pendingIntent);
				// The timeline notification has its own id, so it and the post notification can be
				// shown and removed independently.
				manager.notify(R.string.app_name, notification);
			} else {
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(R.string.app_name);
			}
		} catch (Exception e) {
			// Any failure, in the cancel branch as well, is reported only as false.
			ret = false;
		}
		return ret;
	}
}
