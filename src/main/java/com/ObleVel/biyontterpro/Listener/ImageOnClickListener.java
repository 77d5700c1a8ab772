/*
 * Opens the image dialog for a tapped thumbnail. It hands DialogOfDownloadTask the link to offer
 * and the image URL to load.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;

import com.ObleVel.biyontterpro.DialogOfDownloadTask;
import com.ObleVel.biyontterpro.Util.RegexUtil;

/** サムネイルのタップで画像のダイアログ(DialogOfDownloadTask)を開く */
public class ImageOnClickListener implements View.OnClickListener {

	private final Activity activity;
	private final String original;
	private final String imageUrl;

	/** @param url 画像サービスへのリンク。大きい画像のURLはここから求める */
	public ImageOnClickListener(Activity activity, String url) {
		// The one-argument form keeps the link itself as original and derives the image URL from
		// it with RegexUtil.imageUrlExtractMatchString.
		this(activity, url, RegexUtil.imageUrlExtractMatchString(url, false));
	}

	/**
	 * @param original
	 *            ダイアログのリンクボタンで開くURL
	 * @param imageUrl
	 *            表示する画像のURL
	 */
	public ImageOnClickListener(Activity activity, String original, String imageUrl) {
		this.activity = activity;
		this.original = original;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onClick(View v) {
		// Each tap starts a new task.
		new DialogOfDownloadTask(activity, original).execute(imageUrl);
	}
}
