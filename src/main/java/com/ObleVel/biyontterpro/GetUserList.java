/*
 * Fetches one batch of users and appends them to a UserAdapter. The batch is the accounts a user
 * follows, that user's followers, the retweeters of a status, or the authors of a user's
 * favorites. A static flag marks a load in progress from onPreExecute until onPostExecute, so
 * callers can check getflag before starting another. Paging for following and followers is kept in
 * the UserListStatus cursors, so repeated runs continue where the last batch ended. The adapter's
 * row count, taken before the run, decides whether to restart from the first page.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import twitter4j.Friendship;
import twitter4j.PagableResponseList;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.User;

/** UserListを読み込むタスククラス(フォロ/フォロワ獲得) */
public class GetUserList extends AsyncTask<Integer, Void, ArrayList<UserStatus>> {

	/** 現在の読込中か(イベントでの二重読込対策) */
	private static boolean getnow = false;
	/** 指定UserAdapter */
	private UserAdapter adapter;
	/** 指定PageView (/DM) */
	private final PageView<UserStatus, UserAdapter> userPage;
	/** TwitterID */
	private Twitter twitter = null;
	/** リスト作成時追加の場合に使用するユーザIDをセット */
	private long targetId;
	/** 呼び出されたActivity */
	private final Activity activity;
	/** UserListStatus */
	private UserListStatus uls;
	/** 追加する予定の位置 */
	private int position; 

	/** リスト追加 コンストラクタ
	 * @param activity activity
	 * @param userPage PageView
	 * @param uls UserListStatus
	 */
	public GetUserList(Activity activity, PageView<UserStatus, UserAdapter> userPage, UserListStatus uls){
		this.activity = activity;
		this.userPage = userPage;
		// Every request goes through the default account.
		this.twitter = TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter();
		this.uls = uls;
		adapter = userPage.adapter;
	}

	/** リスト作成時追加 コンストラクタ
	 * @param activity activity
	 * @param adapter UserAdapter
	 * @param userId target id
	 * @param uls UserListStatus
	 */
	public GetUserList(Activity activity, UserAdapter adapter, long userId, UserListStatus uls) {
		this.activity = activity;
		this.adapter = adapter;
		this.twitter = TwitterHolder.getInstance(activity).twitterArray.getDefaultTwitter();
		this.targetId = userId;
		this.uls = uls;
		// Without a page view there is no footer to update; the footer steps check for this.
		userPage = null;
	}

	/** AsyncTask実行中だったらtrue */
	public static boolean getflag() {
		return getnow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Taken before any rows are added, so doInBackground can tell whether this is the first
		// page.
		position = adapter.getCount();
		getnow = true;
		//ヘッダーアニメーションセット
		activity.setProgressBarIndeterminateVisibility(true);
		if (userPage != null && userPage.footer != null) {
			ProgressBar pg = (ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer);
			TextView tx = (TextView) userPage.footer.findViewById(R.id.fut_bottomtext);
			pg.setVisibility(ProgressBar.VISIBLE);
			tx.setText(R.string.footer_busy);
		}
	}

	/**
	 * @param mode 0=following 1=follower 2=retweet 3=favponi
	 */
	@Override
	protected ArrayList<UserStatus> doInBackground(Integer... mode) {
		ArrayList<UserStatus> list = new ArrayList<UserStatus>();
		// With no screen name set, the cached friend and follower id arrays are cleared.
		if (uls.getScreenName() == null) {
			uls.setFriendids(null);
			uls.setFollowids(null);
		}
		switch (mode[0]) {
		//following
		case 0:	
			try{
				// An empty adapter restarts from cursor -1, the first page in Twitter cursor
				// paging; otherwise the cursor saved by the previous run continues the listing.
				if(position == 0) {
					uls.setFriendsCursor(-1L);
				}
				PagableResponseList<User> frs = twitter.getFriendsList(uls.getScreenName(), uls.getFriendsCursor());
				// Saving the next cursor lets the following run fetch the next page.
				uls.setFriendsCursor(frs.getNextCursor());
				for (User fr : frs) {
					list.add(new UserStatus(fr));
				}
			} catch (Exception e) {
				Log.v("TweetTimeline", "Timeline list error!");
				return null;
			}
			break;
		case 1:
			try{
				if(position == 0) {
					uls.setFollowersCursor(-1L);
				}
				PagableResponseList<User> foers = twitter.getFollowersList(uls.getScreenName(), uls.getFollowersCursor());
				uls.setFollowersCursor(foers.getNextCursor());
				for (User foer : foers) {
					list.add(new UserStatus(foer));
				}
			} catch (Exception e) {
				Log.v("TweetTimeline", "Timeline list error!");
				return null;
			}
			break;
		case 2:
			try{
				//RT
				ResponseList<twitter4j.Status> retweetList = twitter.getRetweets(targetId);
				long[] idList = new long[retweetList.size()];
				for(int i = 0; i < retweetList.size(); i++) {
					idList[i] = retweetList.get(i).getUser().getId();
				}
				ResponseList<Friendship> rfs = twitter.lookupFriendships(idList);
				for (int i = 0; i < retweetList.size(); i++) {
					User ru = retweetList.get(i).getUser();
					list.add(new UserStatus(ru, rfs.get(i)));
				}
			} catch (Exception e) {
				Log.v("TweetTimeline", "Timeline list error! retweet");
				return null;
			}
			break;
		case 3:
			try{	
				//FAV
				ResponseList<twitter4j.Status> fList = twitter.getFavorites(targetId);
				long[] idList = new long[fList.size()];
				for(int i = 0; i < fList.size(); i++) {
					idList[i] = fList.get(i).getUser().getId();
				}
				// One author may stand behind several favorites, and the lookup answers once per
				// user, so each row takes the friendship with its author's id.
				ResponseList<Friendship> ffs = twitter.lookupFriendships(idList);
				for (int i = 0; i < fList.size(); i++) {
					User fu = fList.get(i).getUser();
					for (Friendship f : ffs) {
						if (f.getId() == fu.getId()) {
							list.add(new UserStatus(fu, f));
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.v("TweetTimeline", "Timeline list error! favorite");
				return null;
			}
			break;
		}
		// A mode matching no case returns an empty list.
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<UserStatus> result) {
		if (result != null) {
			// Rows are appended after the existing ones, keeping earlier pages in place.
			for (UserStatus ts: result) {
				adapter.addListLast(ts);
			}
			adapter.notifyDataSetChanged();
			//ヘッダーアニメーションセット
			activity.setProgressBarIndeterminateVisibility(false);
			if (userPage != null && userPage.footer != null) {
				ProgressBar pg = (ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer);
				TextView tx = (TextView) userPage.footer.findViewById(R.id.fut_bottomtext);
				pg.setVisibility(ProgressBar.INVISIBLE);
				tx.setText(R.string.footer);
			}
			getnow = false;
		} else {
			// A null result means the request failed; the adapter is left unchanged.
			Toast.makeText(activity, "Timelineの取得に失敗したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
			if (userPage != null && userPage.footer != null) {
				ProgressBar pg = (ProgressBar) userPage.footer.findViewById(R.id.progressBar_footer);
				TextView tx = (TextView) userPage.footer.findViewById(R.id.fut_bottomtext);
				pg.setVisibility(ProgressBar.INVISIBLE);
				tx.setText(R.string.footer);
			}
			activity.setProgressBarIndeterminateVisibility(false);
			getnow = false;
		}
	}
}
