package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Loads the entries newer than the newest row (since_id) and puts them in front.
 * Counterpart of AddTimeline2.
 */
public class FrontOfAddTimeline2 extends AsyncTask<Void, Void, ArrayList<TwitterStatus>> {

	private final Activity activity;
	private final MyTwitterData mdata;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	/** 新しいツイートを入れる位置(ここにある行より新しいものを読む) */
	private final int position;
	/** since_id (-1は指定なし) */
	private long sinceId = -1;
	private boolean limitFlag = false;

	public FrontOfAddTimeline2(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage) {
		this(activity, userPage, 0);
	}

	/** @param position index of the newest row already held; newer entries go in before it */
	public FrontOfAddTimeline2(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage, int position) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
		this.userPage = userPage;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setFooter(true);
		// The list is read here, on the UI thread. A retweet row is paged by its retweet id, as in
		// AddTimeline2.
		if (position < userPage.pageData.list.size()) {
			TwitterStatus ts = userPage.pageData.list.get(position);
			sinceId = ts.getRetweet() ? ts.getRetweetId() : ts.getStatusId();
		}
	}

	@Override
	protected ArrayList<TwitterStatus> doInBackground(Void... params) {
		ArrayList<TwitterStatus> list = new ArrayList<TwitterStatus>();
		// The History page (80), and 50, fetch nothing.
		if (userPage.getMode() == 50 || userPage.getMode() == 80) {
			return list;
		}
		ResponseList<twitter4j.Status> twlist = null;
		MakeTwitterStatus mts = new MakeTwitterStatus(activity);
		// The page's own account, or the default account when the page has none.
		TwitterUser user = userPage.pageData.listTwitter;
		if (user == null || user.twitter == null) {
			user = mdata.twitterArray.getDefaultTwitterUser();
		}
		Paging pg = new Paging();
		pg.setCount(MySettings.isTweetSize(activity));
		if (sinceId > 0) {
			pg.setSinceId(sinceId);
		}
		try {
			Twitter twitter = user.twitter;
			switch (userPage.getMode()) {
			case 10: // List
				twlist = twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
				break;
			case 20: // Mention
				twlist = twitter.getMentionsTimeline(pg);
				break;
			case 40: // UserTweet
				twlist = twitter.getUserTimeline(userPage.pageData.targetId, pg);
				break;
			case 60: // Favorite
				twlist = twitter.getFavorites(userPage.pageData.targetId, pg);
				break;
			case 70: // Search
				Query query = new Query(userPage.pageData.searchString);
				if (sinceId > 0) {
					query.setSinceId(sinceId);
				}
				for (twitter4j.Status status : twitter.search(query).getTweets()) {
					TwitterStatus ts = mts.GetTwitterStatus(status, userPage.pageData.searchString, user.userId, activity);
					if (!mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode())) {
						list.add(ts);
					}
				}
				return list;
			default: // Home
				twlist = twitter.getHomeTimeline(pg);
				break;
			}
			for (twitter4j.Status status : twlist) {
				TwitterStatus ts = mts.GetTwitterStatus(status, activity, user.userId, true);
				// If the mute check throws, the status is kept, as in GetTimeline2.
				try {
					if (mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, ts, false, userPage.getMode())) {
						continue;
					}
				} catch (Exception e) { }
				list.add(ts);
			}
		} catch (TwitterException e) {
			if (e.exceededRateLimitation()) {
				limitFlag = true;
			}
			return null;
		} catch (Exception e) {
			Log.v("TweetTimeline", "Timeline list error!");
			// Statuses converted before the error are still put in front.
			if (list.size() > 0) {
				return list;
			}
			return null;
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<TwitterStatus> result) {
		if (result == null) {
			if (limitFlag) {
				Toast.makeText(activity, "RateLimit\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Timeline\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u305f\u3088\u3063\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				// Entries the stream already put in are skipped. The new ones keep their order
				// (newest first) in front of the row they are newer than.
				ArrayList<TwitterStatus> list = userPage.pageData.list;
				int index = Math.min(position, list.size());
				int added = 0;
				for (TwitterStatus ts : result) {
					if (!list.contains(ts)) {
						list.add(index + added++, ts);
					}
				}
				if (added > 0 && userPage.adapter != null) {
					// The row on screen stays where it was when the new rows come in above it.
					int first = userPage.listView != null ? userPage.listView.getFirstVisiblePosition() : -1;
					View top = first >= 0 ? userPage.listView.getChildAt(0) : null;
					userPage.adapter.notifyDataSetChanged();
					if (top != null && first >= index) {
						userPage.listView.setSelectionFromTop(first + added, top.getTop());
					}
				}
			} catch (Exception e) {
			}
		}
		if (userPage.listView instanceof RefreshableListView) {
			((RefreshableListView) userPage.listView).completeRefreshing();
		}
		setFooter(false);
	}

	/** フッターの読込表示 */
	private void setFooter(boolean busy) {
		if (userPage.footer != null) {
			((ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer))
					.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
			((TextView) userPage.footer.findViewById(R.id.fut_bottomtext))
					.setText(busy ? R.string.footer_busy : R.string.footer);
		}
	}
}
