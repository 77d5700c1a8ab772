/*
 * Shows a tweet and the chain of statuses it replies to. loadRows seeds the first row. Each row
 * added through addRow calls next, which fetches the status named by the row's reply id and adds
 * it through the callback. The chain therefore grows one fetch at a time and stops at a reply id
 * of -1 or a null result. Subclasses override loadRows to fill the list another way.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.Util.ShowTweetStatus;
import com.ObleVel.biyontterpro.settings.MySettings;

/**
 * The reply chain of a tweet (extras STATUS, the status id, and ACCOUNTID, the account's index):
 * the tweet from the holder's list, then each status it replies to, fetched one by one. Rows act
 * like timeline rows.
 */
public class ShowConversation extends Activity {

	protected final Activity activity = this;
	protected final PageView<TwitterStatus, TwitterAdapter> userPage = new PageView<TwitterStatus, TwitterAdapter>();
	protected MyTwitterData mdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the layout is inflated
		// with it.
		mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		// Accounts are read from storage only when the holder has none. If reading fails, the
		// screen closes before any layout is set.
		if (mdata.twitterArray.size() == 0 && !mdata.twitterArray.readTwitterArray(activity)) {
			Toast.makeText(activity, "LoadMissing≡(　εX)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.conversation);
		userPage.pageData.listTwitter = mdata.twitterArray.getIndexTwitterUser(getIntent().getIntExtra(
				"ACCOUNTID", mdata.twitterArray.getArrayDefaultPosition()));
		// When the ACCOUNTID index gives no user, the default account is used to fetch the chain.
		if (userPage.pageData.listTwitter == null) {
			userPage.pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
		}
		userPage.listView = (ListView) findViewById(R.id.conversation_list);
		userPage.adapter = new TwitterAdapter(activity, R.layout.twitter_row, userPage.pageData.list,
				mdata.twitterArray);
		userPage.listView.setAdapter(userPage.adapter);
		// The last argument is true only when this screen is a ReadAfterActivity.
		mOnItemClickListener2 listener = new mOnItemClickListener2(activity, mdata.twitterArray, userPage,
				this instanceof ReadAfterActivity);
		userPage.listView.setOnItemClickListener(listener);
		userPage.listView.setOnItemLongClickListener(listener);
		userPage.listView.setOnTouchListener(new mOntouchListener2(activity, userPage, null));
		loadRows();
	}

	/** The first row comes from the holder's list when it is there, else it is fetched too. */
	protected void loadRows() {
		// The value is -1 when STATUS is missing, and next treats -1 as nothing to fetch.
		long id = getIntent().getLongExtra("STATUS", -1);
		if (mdata.arraylist != null) {
			for (TwitterStatus ts : mdata.arraylist) {
				if (ts.getStatusId() == id) {
					addRow(ts);
					return;
				}
			}
		}
		next(id);
	}

	private void addRow(TwitterStatus ts) {
		userPage.pageData.list.add(ts);
		userPage.adapter.notifyDataSetChanged();
		next(ts.getReplyId());
	}

	private void next(long id) {
		if (id == -1) return;
		new ShowTweetStatus(activity, id, userPage.pageData.listTwitter, new ShowTweetStatus.StatusGetCallBack() {
			@Override
			public void getTweet(twitter4j.Status status) {
				if (status != null) {
					addRow(new MakeTwitterStatus(activity).GetTwitterStatus(status, activity,
							userPage.pageData.listTwitter.userId.longValue(), true));
				}
			}
		}, false).execute();
	}
}
