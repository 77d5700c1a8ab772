/*
 * Loads received direct messages into a DirectMessageAdapter: newer ones (isNew) go to the top,
 * older ones to the bottom. onPreExecute and onPostExecute move a static counter for each
 * direction, so callers can ask isRunning before starting another load. The paging bound comes
 * from the adapter's first or last item. The result is inserted with change notifications held
 * back until a single notifyDataSetChanged.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;

/** 受信したDirectMessageを読むタスク: 新しいものは先頭へ(since_id)、古いものは末尾へ(max_id) */
public class GetDirectMessageTask extends AsyncTask<Void, Void, ResponseList<DirectMessage>> {

	/** 実行中の数 [0]=新しいもの [1]=古いもの */
	private static final int[] running = new int[2];
	private final Activity activity;
	private final Twitter twitter;
	private final DirectMessageAdapter adapter;
	/** 引っ張って更新したリスト(無ければnull) */
	private final RefreshableListView listView;
	private final View footer;
	private final boolean isNew;

	public GetDirectMessageTask(Activity activity, Twitter twitter, DirectMessageAdapter adapter,
			RefreshableListView listView, View footer, boolean isNew) {
		this.activity = activity;
		this.twitter = twitter;
		this.adapter = adapter;
		this.listView = listView;
		this.footer = footer;
		this.isNew = isNew;
	}

	public GetDirectMessageTask(Activity activity, Twitter twitter, DirectMessageAdapter adapter,
			View footer, boolean isNew) {
		this(activity, twitter, adapter, null, footer, isNew);
	}

	/** 新しいもの(isNew)/古いものの読込が num 件以上実行中なら true */
	public static synchronized boolean isRunning(int num, boolean isNew) {
		// Example: isRunning(1, false) is true from the onPreExecute of an older-message load
		// until its onPostExecute.
		return running[isNew ? 0 : 1] >= num;
	}

	private static synchronized void addRunning(boolean isNew, int n) {
		running[isNew ? 0 : 1] += n;
	}

	private void setFooter(boolean busy) {
		if (footer == null) return;
		((ProgressBar) footer.findViewById(R.id.progressBar_footer)).setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
		((TextView) footer.findViewById(R.id.fut_bottomtext)).setText(busy ? R.string.footer_busy : R.string.footer);
	}

	@Override
	protected void onPreExecute() {
		addRunning(isNew, 1);
		setFooter(true);
	}

	@Override
	protected ResponseList<DirectMessage> doInBackground(Void... params) {
		Paging paging = new Paging();
		paging.setCount(MySettings.isTweetSize(activity));
		// With an empty adapter no bound is set, so the newest page is fetched whichever way isNew
		// points.
		int count = adapter.getCount();
		if (count > 0) {
			if (isNew) {
				paging.setSinceId(adapter.getItem(0).getId());
			} else {
				// max_id is inclusive, so the minus one keeps the oldest message shown from coming
				// back: with oldest id 500 the request asks for ids up to 499.
				paging.setMaxId(adapter.getItem(count - 1).getId() - 1);
			}
		}
		try {
			return twitter.getDirectMessages(paging);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ResponseList<DirectMessage> result) {
		// The counter drops before the failure check, so a failed load does not block later ones.
		addRunning(isNew, -1);
		setFooter(false);
		if (isNew && listView != null) listView.completeRefreshing();
		if (result == null) {
			Toast.makeText(activity, "DirectMessageの取得に失敗したよっ≡(　εX)", Toast.LENGTH_SHORT).show();
			return;
		}
		adapter.setNotifyOnChange(false);
		for (int i = 0; i < result.size(); i++) {
			if (isNew) {
				// Inserting each message at index i keeps the response's order above the rows
				// already held.
				adapter.insert(result.get(i), i);
			} else {
				adapter.add(result.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}
}
