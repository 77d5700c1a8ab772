package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ObleVel.biyontterpro.settings.MySettings;

/**
 * ストリーミングAPI用
 * 
 */
public final class StreamToast {

	/**
	 * タグ
	 */
	protected static final String TAG = "TOAST";

	/**
	 * Serviceのインスタンス
	 */
	private ToastService mService = null;

	/**
	 * サービス接続用
	 */
	private ServiceConnection conn = new ServiceConnection() {

		// Runs some time after bindService returns. Until then mService is null and makeToast
		// drops its toasts.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			mService = ((ToastService.ToastServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "onServiceDisConnected");
			mService = null;
		}
	};

	/**
	 * コンテキスト
	 */
	private final Activity activity;

	/**
	 * @param act
	 *            アクティビティ
	 */
	public StreamToast(Activity act) {
		activity = act;
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), ToastService.class);
		// The icon size is converted with dip2Px and cut to 90%, truncated to int. For example, 48
		// gives 43. ToastService.onBind reads it as ICONSIZE.
		intent.putExtra("ICONSIZE", (int) (RegexUtil.dip2Px(activity,MySettings.isIconSize(activity)) * 0.9));
		activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * トーストを作ります。
	 * 
	 * @param imageUrl
	 *            画像のURL
	 * @param color
	 *            文字色
	 * @param title
	 *            タイトルの文字列
	 * @param text
	 *            本文の文字列
	 * @param name
	 *            画像取得用の名前
	 * @param isLong
	 *            表示時間を長めにするか
	 */
	public final void makeToast(String imageUrl, int color, String title,
			CharSequence text, String name, boolean isLong) {
		if (mService != null) {
			mService.addNotifition(imageUrl, color, title, text, name, isLong);
		}
	}

	/**
	 * アクティビティが終わる際に呼び出してください
	 */
	public void stop() {
		// Unbinds before stopping the service. Clearing mService makes later makeToast calls do
		// nothing.
		activity.unbindService(conn);
		if (mService != null)
			mService.stopSelf();
		mService = null;
	}

}
