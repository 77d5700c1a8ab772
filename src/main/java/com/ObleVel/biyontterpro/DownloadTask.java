/*
 * Loads images off the UI thread and pastes them into views. getImageTask keeps one task per URL
 * in running and starts it only on the first request; later requests just add their view as a
 * target. doInBackground calls getBitmap, then onPostExecute frees the URL and pastes the result
 * into each target that passes its screen-name check.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.HttpClient;
import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.MediaImageCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * アイコンやサムネイルを裏で読んでImageViewに貼る。メモリ、SQLite、HTTPの順に探し、
 * 同じURLを読んでいる間に来た依頼はそのタスクの終わりを待つので、一つのURLは一度だけ読む。
 */
public class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

	/** 貼り先 */
	private static class Target {
		final ImageView image;
		final TextView text;
		final String screenName;
		final boolean isCheck;

		Target(ImageView image, TextView text, String screenName, boolean isCheck) {
			this.image = image;
			this.text = text;
			this.screenName = screenName;
			this.isCheck = isCheck;
		}
	}

	/** 読み込み中のURLとそのタスク。UIスレッドだけが触る */
	private static final HashMap<String, DownloadTask> running = new HashMap<String, DownloadTask>();

	private final Context context;
	private final String url;
	private final boolean isMemoryOnly;
	private final boolean isMedia;
	private final ArrayList<Target> targets = new ArrayList<Target>();

	private DownloadTask(Context context, String url, boolean isMemoryOnly, boolean isMedia) {
		this.context = context.getApplicationContext();
		this.url = url;
		this.isMemoryOnly = isMemoryOnly;
		this.isMedia = isMedia;
	}

	/**
	 * urlの画像をimageに貼る(UIスレッドから呼ぶ)。
	 *
	 * @param textView
	 *            画像の持ち主の名前を示すビュー
	 * @param isCheck
	 *            trueなら届いたときtextViewがまだscreenNameを含む場合だけ貼る(使い回した行やポップアップに他人の画像を貼らない)
	 * @param isMemoryOnly
	 *            trueならSQLiteキャッシュに書かずメモリだけに置く(RTした人のアイコン、ポップアップ)
	 * @param isMedia
	 *            サムネイルならtrue(MediaImageCache)、アイコンならfalse(ImageCache)
	 */
	public static void getImageTask(Context context, String url, ImageView image, TextView textView,
			String screenName, boolean isCheck, boolean isMemoryOnly, boolean isMedia) {
		DownloadTask task = running.get(url);
		if (task == null) {
			task = new DownloadTask(context, url, isMemoryOnly, isMedia);
			// The URL stays registered until onPostExecute, so any request for it made in the
			// meantime joins this task instead of downloading again.
			running.put(url, task);
			task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
		// Targets are read in onPostExecute on the UI thread, so a view added here is pasted as
		// long as its URL is still in running.
		task.targets.add(new Target(image, textView, screenName, isCheck));
	}

	/**
	 * メモリ、SQLite(キャッシュ時間内)、HTTPの順に探し、見つけた画像をキャッシュに入れて返す。裏スレッドで呼ぶ。
	 *
	 * @return 読めなければnull
	 */
	public static Bitmap getBitmap(Context context, String url, boolean isMemoryOnly, boolean isMedia) {
		Bitmap image = isMedia ? MediaImageCache.getImage(url) : ImageCache.getImage(url);
		// A memory hit returns at once, without touching SQLite or the network.
		if (image != null) return image;
		try {
			image = ImageDatabaseAdapter.getSingleton(context).getImage(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// HTTP is tried only when the database had no usable entry or threw.
		if (image == null) {
			try {
				image = HttpClient.getImage(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image == null) return null;
			// Only images fresh from HTTP are written to SQLite; one read back from SQLite is not
			// written again.
			if (!isMemoryOnly) {
				try {
					ImageDatabaseAdapter.getSingleton(context).setImage(url, image);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every image found in SQLite or over HTTP goes into the memory cache chosen by isMedia,
		// so the next lookup for it ends at the first check.
		if (isMedia) {
			MediaImageCache.setImage(url, image);
		} else {
			ImageCache.setImage(url, image);
		}
		return image;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return getBitmap(context, url, isMemoryOnly, isMedia);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The URL is freed before anything is pasted, so a later request starts a new task, which
		// then finds the image in memory.
		running.remove(url);
		// 読めなければ呼び出し側が置いたプレースホルダのまま
		if (result == null) return;
		for (Target t : targets) {
			// Example: a recycled row whose text now names another user skips the paste when
			// isCheck is set.
			if (!t.isCheck || t.text.getText().toString().contains(t.screenName)) {
				t.image.setImageBitmap(result);
			}
		}
	}
}
