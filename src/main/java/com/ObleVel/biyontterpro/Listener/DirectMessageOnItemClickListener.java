/*
 * Handles taps in the direct-message list. A data row opens a reply to its sender; a tap past the
 * last data row loads older messages with the default account.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ObleVel.biyontterpro.DirectMessageAdapter;
import com.ObleVel.biyontterpro.GetDirectMessageTask;
import com.ObleVel.biyontterpro.SetPost;
import com.ObleVel.biyontterpro.TwitterArray;

/** DirectMessageの行: 送信者へ返信(SetPost.setDM)、フッターは古いものを読む */
public class DirectMessageOnItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;
	private final TwitterArray twitterArray;
	private final DirectMessageAdapter adapter;
	private final View footer;

	public DirectMessageOnItemClickListener(Activity activity, TwitterArray twitterArray,
			DirectMessageAdapter adapter, View footer) {
		this.activity = activity;
		this.twitterArray = twitterArray;
		this.adapter = adapter;
		this.footer = footer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the adapter's count can only be rows after the data rows, such as
		// the footer.
		if (position >= adapter.getCount()) {
			// At most one older-message load runs at a time; footer taps while one runs do
			// nothing.
			if (!GetDirectMessageTask.isRunning(1, false)) {
				new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(), adapter, footer, false).execute();
			}
		} else {
			// The reply is sent from the default account's user id.
			SetPost.setDM(activity, adapter.getItem(position).getSenderScreenName(), twitterArray.getDefaultUserId());
		}
	}
}
