/*
 * Fetches, off the main thread, the relationship between each account in a TwitterArray and one
 * target user, while a spinner dialog is shown. onPreExecute shows the dialog, doInBackground
 * calls showFriendship once per account, and onPostExecute hands the collected list to the
 * callback and then closes the dialog.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterUser;

import java.util.ArrayList;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public class ShowAllAccountsRelationship extends AsyncTask<Void, Void, ArrayList<Relationship>> {

	/**
	 * 待機ダイアログ
	 */
	private ProgressDialog mWaitDialog = null;

	/**
	 * コールバックを定義しているコンテキスト
	 */
	private final Context context;

	/**
	 * コールバック
	 */
	private final CallBack callBack;

	/**
	 * アカウントの配列
	 */
	private final TwitterArray twitterArray;

	/**
	 * ターゲットID
	 */
	private final long targetId;

	/**
	 * @param context
	 *            コンテキスト
	 * @param twitterArray
	 *            Twitterの配列
	 * @param targetId
	 *            ターゲットのID
	 * @param callBack
	 *            コールバック
	 */

	public ShowAllAccountsRelationship(Context context,
			TwitterArray twitterArray, long targetId, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		this.twitterArray = twitterArray;
		this.targetId = targetId;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is built only once per task instance, and touches outside it do not close it,
		// so it stays up until onPostExecute dismisses it.
		if (mWaitDialog == null) {
			mWaitDialog = new ProgressDialog(context);
			mWaitDialog.setCanceledOnTouchOutside(false);
			mWaitDialog.setMessage("Loading...");
			mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitDialog.show();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ArrayList<Relationship> doInBackground(Void... params) {
		ArrayList<Relationship> rlist = new ArrayList<Relationship>();
		// An account whose request throws TwitterException is only logged and left out. The list
		// can then be shorter than twitterArray, so its positions need not line up with the
		// accounts. For example, with three accounts where the second fails, the list holds two
		// entries.
		for (TwitterUser user : twitterArray) {
			try {
				rlist.add(user.twitter.showFriendship(user.userId, targetId));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return rlist;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(ArrayList<Relationship> al) {
		super.onPostExecute(al);

		if (al != null) {
			// The callback runs before the dialog is dismissed, and a null callback is allowed.
			if (callBack != null)
				callBack.OnGetRelationship(al);

			if (mWaitDialog != null)
				mWaitDialog.dismiss();
		}
	}

	/**
	 * Implemented by the caller to receive the relationships once the background work has
	 * finished.
	 */
	public interface CallBack {

		/**
		 * @param rArray
		 *            Relationshipの配列
		 */
		public void OnGetRelationship(ArrayList<Relationship> rArray);
	}
}
