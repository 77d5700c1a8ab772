/*
 * Loads an account's profile icon on a background thread. It puts the icon on the main screen's
 * account button and, when the setting allows, on the inline post box. The user is taken from
 * UserCache first and fetched with showUser otherwise. The icon then goes through
 * DownloadTask.getBitmap, and onPostExecute applies it on the main thread.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DownloadTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.User;

/** アカウントのアイコンをメイン画面のアカウントボタンとインライン投稿欄に貼る */
public class ImageTask extends AsyncTask<Void, Void, Bitmap> {

	private final Activity activity;
	private TwitterUser user;

	public ImageTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * userのアイコンを裏で読んで貼る。
	 *
	 * @param isToast
	 *            trueならアカウント名をトーストで示す(投稿欄のアカウントを切り替えたとき)
	 */
	public void LoadMyUserImage(TwitterUser user, boolean isToast) {
		this.user = user;
		if (isToast) {
			Toast.makeText(activity, "@" + user.screenName, Toast.LENGTH_SHORT).show();
		}
		// Runs on the shared thread pool. Like any AsyncTask, an instance can be executed only
		// once, so each load needs a new ImageTask.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			User u = UserCache.isUser(user.userId) ? UserCache.getUser(user.userId) : user.twitter.showUser(user.userId);
			// Stores the user in UserCache even when it came from there.
			UserCache.setUser(u);
			// 行のアイコンと同じURLにしてキャッシュを共有する
			String url = MySettings.isIconQuality(activity) ? u.getBiggerProfileImageURLHttps() : u.getProfileImageURLHttps();
			return DownloadTask.getBitmap(activity, url, false, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) return;
		ImageView button = (ImageView) activity.findViewById(R.id.imageButton_myspace);
		// Each view is looked up by id, so a layout that lacks one of them simply skips it.
		if (button != null) button.setImageBitmap(result);
		ImageView box = (ImageView) activity.findViewById(R.id.Mania_imageButton_user);
		if (box != null && MySettings.isExtremeUserIcon(activity)) box.setImageBitmap(result);
	}
}
