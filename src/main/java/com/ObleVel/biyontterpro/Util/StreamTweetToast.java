/*
 * Binds to ToastTweetService and forwards tweets to it for display as a floating popup. The tweet
 * given to the constructor is kept and shown once the binding connects. Later makeToast calls
 * reach the service only while it is connected, and stop closes the popup and unbinds.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ObleVel.biyontterpro.TwitterStatus;

public final class StreamTweetToast {

	/**
	 * タグ
	 */
	protected static final String TAG = "TOAST2";

	/**
	 * Serviceのインスタンス
	 */
	private ToastTweetService mService = null;
	/**
	 * コンテキスト
	 */
	private final Context context;

	/**
	 * Holds the constructor's tweet until onServiceConnected can hand it to the service.
	 */
	private TwitterStatus firstitem = null;
	/**
	 * サービス接続用
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			mService = ((ToastTweetService.ToastTweetServiceBinder) service)
					.getService();
			// Binding callbacks arrive later on the main thread, after the constructor has
			// returned, so firstitem is already set here even though it is assigned after
			// bindService.
			if (mService != null && firstitem != null)
				mService.addNotifition(firstitem);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "onServiceDisConnected");
			mService = null;
		}
	};

	public StreamTweetToast(Context context, TwitterStatus item) {
		this.context = context;
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),
				ToastTweetService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		firstitem = item;
	}

	/**
	 * トーストを作ります。
	 * 
	 * @param item
	 *            表示するツイート
	 */
	public final void makeToast(TwitterStatus item) {
		// Tweets passed before the service has connected are dropped, not queued.
		if (mService != null) {
			mService.addNotifition(item);

		}
	}

	/**
	 * アクティビティが終わる際に呼び出してください
	 */
	public void stop() {
		// Before the service has connected there is no popup to dismiss, but the binding is still
		// released.
		if (mService != null) {
			mService.dismiss();
		}
		context.unbindService(conn);
	}

}
