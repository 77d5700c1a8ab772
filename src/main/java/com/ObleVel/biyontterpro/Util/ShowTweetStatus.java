/*
 * Runs one statuses/show request off the main thread and delivers the result on the main thread.
 * onPreExecute optionally opens a spinner, doInBackground picks the account and fetches the
 * status, and onPostExecute closes the spinner before invoking the callback. waitDialog is the
 * only state shared between the steps.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterUser;

/**
 * Fetches one status (statuses/show) with the given account, or the default account when it is
 * null, and hands it to the callback: null when it failed. isDialog shows a spinner meanwhile.
 */
public class ShowTweetStatus extends AsyncTask<Void, Void, twitter4j.Status> {

	/**
	 * Receives the fetched status on the main thread; a failed request delivers null.
	 */
	public interface StatusGetCallBack {
		void getTweet(twitter4j.Status status);
	}

	private final Activity activity;
	private final long id;
	private final TwitterUser user;
	private final StatusGetCallBack callBack;
	private final boolean isDialog;
	/**
	 * Stays null unless isDialog is set, and onPostExecute uses that to decide whether there is
	 * anything to dismiss.
	 */
	private ProgressDialog waitDialog = null;

	public ShowTweetStatus(Activity activity, long id, TwitterUser user, StatusGetCallBack callBack,
			boolean isDialog) {
		this.activity = activity;
		this.id = id;
		this.user = user;
		this.callBack = callBack;
		this.isDialog = isDialog;
	}

	@Override
	protected void onPreExecute() {
		if (isDialog) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}
	}

	@Override
	protected twitter4j.Status doInBackground(Void... params) {
		try {
			// A null user falls back to the default account held by TwitterHolder.
			return (user != null ? user.twitter
					: TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter()).showStatus(id);
		} catch (Exception e) {
			// Any exception, including one from looking up the account, becomes a null result.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(twitter4j.Status result) {
		// Errors from dismiss are ignored so the callback below still runs.
		try {
			if (waitDialog != null) waitDialog.dismiss();
		} catch (Exception e) {
		}
		callBack.getTweet(result);
	}
}
