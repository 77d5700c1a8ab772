/*
 * Loads one page of statuses for a page view on a background thread and merges them into that
 * page's list. onPreExecute shows the footer spinner and, when isDialog is set, a blocking
 * progress dialog. doInBackground picks the request from the page mode, converts each status and
 * drops muted ones. onPostExecute merges or replaces the page list, reports failures with a toast,
 * and resets the footer, pull-to-refresh state and dialog. When the page data carries its own
 * listTwitter account, that account is used for the requests and the own-user id instead of the
 * one passed in.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/** Timeline加載類 */
public class GetTimeline2 extends AsyncTask<Long, Void, ArrayList<TwitterStatus>> {

	/** 指定されたPageView (/DM) */
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	/** 再読込ユーザーデータ TwitterID */
	private final Twitter twitter;
	/** Twitterデータ */
	private final MyTwitterData mdata;
	/** このタスクを呼び出したActivity */
	private final Activity activity;
	/** ダイアログで待機か */
	private final boolean isDialog;
	/** 再読込設定か */
	private final boolean isRefresh;
	/** リミット */
	private boolean limitFlag = false;
	/** 待機ダイアログ */
	private ProgressDialog waitDialog;

	/** TL読込タスクのコンストラクタ
	 * @param activity This
	 * @param twitter Twitter Account
	 * @param userPage PageView
	 * @param isDialog isDialog (1st?)
	 * @param isRefresh IsRefresh */
	public GetTimeline2(Activity activity, Twitter twitter, PageView<TwitterStatus, TwitterAdapter> userPage,
						boolean isDialog, boolean isRefresh) {
		this.twitter = twitter;
		this.activity = activity;
		this.userPage = userPage;
		this.isDialog = isDialog;
		this.isRefresh = isRefresh;
		// Shared Twitter data, used for the default account, its user id and the mute check.
		mdata = TwitterHolder.getInstance(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//フッター画像処理
		if (userPage.footer != null) {
			// The footer may lack either view; the resulting null pointer is swallowed so loading
			// still starts.
			try {
				ProgressBar pg = (ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer);
				TextView tx = (TextView) userPage.footer.findViewById(R.id.fut_bottomtext);
				pg.setVisibility(ProgressBar.VISIBLE);
				tx.setText(R.string.footer_busy);
			} catch (NullPointerException npe) { }
		}
		if (isDialog) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}
	}

	@Override
	protected ArrayList<TwitterStatus> doInBackground(Long... p1) {
		ArrayList<TwitterStatus> list = new ArrayList<TwitterStatus>();
		ResponseList<twitter4j.Status> twlist = null;
		QueryResult queryResult = null;
		Paging pg = new Paging();
		// Page size comes from the user's setting; only the timeline calls use this Paging, and
		// the search request does not.
		pg.setCount(MySettings.isTweetSize(activity));
		try {
			// Mode numbers: 10 list, 20 mentions, 40 user tweets, 60 favorites, 70 search; 50 and
			// 80 make no request, and every other value loads the home timeline.
			switch (userPage.getMode()) {
			case 20: // Mention
				if (userPage.pageData.listTwitter != null) {
					twlist = userPage.pageData.listTwitter.twitter.getMentionsTimeline(pg);
				} else {
					twlist = twitter.getMentionsTimeline(pg);
				}
				break;
			case 40: // UserTweet
				if (userPage.pageData.listTwitter != null) {
					twlist = userPage.pageData.listTwitter.twitter.getUserTimeline(userPage.pageData.targetId, pg);
				} else {
					twlist = twitter.getUserTimeline(userPage.pageData.targetId, pg);
				}
				break;
			case 50:
			case 80:
				break;
			case 60: // Favorite
				if (userPage.pageData.listTwitter != null) {
					twlist = userPage.pageData.listTwitter.twitter.getFavorites(userPage.pageData.targetId, pg);
				} else {
					// Favorites and search without a page account go through the default account
					// rather than the twitter field.
					twlist = mdata.twitterArray.getDefaultTwitter().getFavorites(userPage.pageData.targetId, pg);
				}
				break;
			case 70: // Search
				Query query = new Query(userPage.pageData.searchString);
				if (userPage.pageData.listTwitter != null) {
					queryResult = userPage.pageData.listTwitter.twitter.search(query);
				} else {
					queryResult = mdata.twitterArray.getDefaultTwitter().search(query);
				}
				break;
			case 10: // List
				if (userPage.pageData.listTwitter != null) {
					twlist = userPage.pageData.listTwitter.twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
				} else {
					twlist = twitter.getUserListStatuses(userPage.listStatus.userList.getId(), pg);
				}
				break;
			default:
				if (userPage.pageData.listTwitter != null) {
					twlist = userPage.pageData.listTwitter.twitter.getHomeTimeline(pg);
				} else {
					twlist = twitter.getHomeTimeline(pg);
				}
				break;
			}
			MakeTwitterStatus mts = new MakeTwitterStatus(activity);
			long myId;
			if (userPage.pageData.listTwitter != null) {
				myId = userPage.pageData.listTwitter.userId;
			} else {
				myId = mdata.twitterArray.getDefaultUserId();
			}
			// Search results arrive as a QueryResult rather than a ResponseList, so mode 70 takes
			// its own conversion path.
			if (userPage.getMode() != 70) {
				for (twitter4j.Status status : twlist) {
					TwitterStatus tmpStatus = mts.GetTwitterStatus(status, activity,  myId, true);
					// If the mute check throws, the status is kept rather than dropped.
					try {
						if (mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, tmpStatus, false, userPage.getMode()) ) {
							continue;
						}
					} catch (Exception e) { }
					list.add(tmpStatus);
				}
			} else {
				// An exception here ends the loop but keeps the statuses already added, since list
				// is still returned below.
				try {
					List<twitter4j.Status> tweets = queryResult.getTweets();
					for (twitter4j.Status status : tweets) {
						TwitterStatus tmpStatus = mts.GetTwitterStatus(status, userPage.pageData.searchString, myId, activity);
						if (!mdata.getTwitterOption().judgeMute(activity, userPage, mdata.twitterArray, tmpStatus, false, userPage.getMode()) ) 
							list.add(tmpStatus);
					}
				} catch (Exception e) { }
			}
		} catch (TwitterException e) {
			// Rate-limit failures are flagged so onPostExecute can show a distinct toast; any
			// Twitter error discards partial results.
			if (e.exceededRateLimitation()) {
				limitFlag = true;
			}
			return null;
		} catch (Exception e) {
			// Other failures, such as a conversion error midway, keep the statuses converted so
			// far.
			Log.v("TweetTimeline", "Timeline list error!");
			// 途中まで取得できた分は返す
			if (list != null && list.size() > 0) {
				return list;
			}
			return null;
		}
		return list;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPostExecute(ArrayList<TwitterStatus> result) {
		if (result != null) {
			try {
				if (!isDialog) {
					// On a non-dialog load, results already in the list are dropped wherever they
					// stand. Those before the first of them are newer than the list and go to its
					// front; the rest are appended below. Example: list holds A,B and result is
					// C,A,B: A and B are removed and C goes in front of A.
					int first = -1;
					// Walking from the end keeps lower indices stable while removing, so first
					// ends as the original index of the earliest duplicate. With list A,B and
					// result C,D,A,E, A is removed and first is 2, so C and D go to the front and
					// E is appended, giving C,D,A,B,E. If nothing overlaps, first stays -1 and
					// everything is appended.
					for (int i = result.size() - 1; i >= 0; i--) {
						if (userPage.pageData.list.indexOf(result.get(i)) != -1) {
							result.remove(i);
							first = i;
						}
					}
					if (first > 0) {
						userPage.pageData.list.addAll(0, result.subList(0, first));
						result.subList(0, first).clear();
					}
				} else {
					// A dialog load replaces the page contents entirely.
					userPage.pageData.list.clear();
				}
				for(TwitterStatus ts: result){
					userPage.pageData.list.add(ts);
				}
				userPage.adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		} else {
			// A null result means the fetch failed; limitFlag tells a rate limit apart from other
			// errors.
			if (limitFlag) {
				Toast.makeText(activity, "RateLimit≡(　εX)", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Timelineの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
			}
		}
		RefreshableListView rlv = (RefreshableListView) userPage.listView;
		// Pull-to-refresh is only closed for refresh loads.
		if (isRefresh && rlv != null) {
			if (userPage.listView instanceof RefreshableListView) {
				rlv.completeRefreshing();
			}
		}
		// The footer and dialog are reset whether the load succeeded or failed, because the
		// earlier try only covers the merge.
		if (userPage.footer != null) {
			try {
				ProgressBar pg = (ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer);
				TextView tx = (TextView) userPage.footer.findViewById(R.id.fut_bottomtext);
				pg.setVisibility(ProgressBar.INVISIBLE);
				tx.setText(R.string.footer);
			} catch (NullPointerException npe) { }
		}
		// The not-found toast appears only when a result list exists but holds nothing after the
		// merge above.
		if (userPage.getMode() == 70 && result != null && result.size() == 0) {
			try {
				Toast.makeText(activity, String.format("\"%s\"は見つかりませんでした", userPage.pageData.searchString), Toast.LENGTH_LONG).show();
			} catch (NullPointerException npe) {
				Toast.makeText(activity, "検索Error!≡(　εX)", Toast.LENGTH_LONG).show();
			}
		}
		if (isDialog) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			waitDialog = null;
		}
	}
}
