/*
 * Fetches the lists owned by the given account on a background thread while a spinner dialog is
 * shown. It then appends them to the caller's ArrayList and, if an adapter was passed, adds one
 * dialog row per list in the same order. On failure the stack trace is printed, nothing is added
 * and the dialog is still dismissed.
 */
package com.ObleVel.biyontterpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import twitter4j.ResponseList;
import twitter4j.UserList;

public class GetUserMakeLists extends AsyncTask<Void, Void,  ResponseList<UserList>> {

	private final DialogAdapter adapter;
	private final TwitterUser twitterUser;
	private Context context;

	private ArrayList<twitter4j.UserList> userArrayList = new ArrayList<UserList>();
	/**待機ダイアログ*/
	private ProgressDialog waitDialog;
	
	/** 自分が作成したリストを取得するタスク */
	public GetUserMakeLists(Context ctx, TwitterUser tu, DialogAdapter ada, ArrayList<UserList> uAL) {
		// The caller's list replaces the empty one from the field initializer, so results land in
		// an object the caller already holds.
		userArrayList = uAL;
		context = ctx;
		adapter = ada;
		twitterUser = tu;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage("Loading...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
	}

	@Override
	protected ResponseList<UserList> doInBackground(Void... p) {
		ResponseList<twitter4j.UserList> userList = null;
		try {
			userList = twitterUser.twitter.getUserLists(twitterUser.twitter.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}

	@Override
	protected void onPostExecute(ResponseList<twitter4j.UserList> result) {
		if (result != null) {
			for (int i = 0; i < result.size(); i++) {
				userArrayList.add(result.get(i));
			}
			if (adapter != null) {
				for (int i = 0; i < result.size(); i++) {
					adapter.add(new DialogStatus(R.drawable.user, result.get(i).getName(), 0));
				}
				adapter.notifyDataSetChanged();
			}
		}
		waitDialog.dismiss();
		waitDialog = null;
	}
}
