/*
 * Posts the given text with a fixed hashtag appended, off the main thread, and on success shows
 * the experience value in a toast and records it through Biyooooon.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;

import twitter4j.Twitter;

/**
 * テスト（エクスペリエンスポイント獲得）
 * 
 */
public class TestTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * twitter4jのインスタンス
	 */
	private Twitter twitter;

	public TestTask(Context context, Twitter twitter) {
		this.context = context;
		this.twitter = twitter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... args) {
		try {
			// Only the first argument is used, so execute must be given at least one string. Any
			// exception, including a missing argument, counts as a failure.
			twitter.updateStatus(args[0] + " #びよーん");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// The toast shows the value from returnExp(SENDEN). writeExp is called only after a
			// successful post.
			int exp = Biyooooon.returnExp(Biyooooon.SENDEN);
			Toast.makeText(context, String.format("≡(　ε:)びよ～ん(%d)", exp), Toast.LENGTH_SHORT).show();
			Biyooooon.writeExp(context);
		} else {
			Toast.makeText(context, "失敗≡(　ε:)", Toast.LENGTH_SHORT).show();
		}
	}
}
