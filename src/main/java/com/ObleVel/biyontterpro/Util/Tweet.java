/*
 * Posts the first string passed to execute with the given Twitter on a background thread, and
 * shows a short toast only when the post throws TwitterException.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/** 一件ツイートするだけのタスク(終了時ツイートなど) */
public class Tweet extends AsyncTask<String, Void, Boolean> {

	private final Context context;
	private final Twitter twitter;

	public Tweet(Context context, Twitter twitter) {
		// Only the application context is kept, so the task holds no Activity while it runs.
		this.context = context.getApplicationContext();
		this.twitter = twitter;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// Only params[0] is posted; any further strings are ignored.
			twitter.updateStatus(params[0]);
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) Toast.makeText(context, "Tweet Failed≡(　εX)", Toast.LENGTH_SHORT).show();
	}
}
