/*
 * Shows the default account's direct messages in a pull-to-refresh list. onCreate applies the
 * theme and loads accounts from storage when none are held, finishing if that fails. It then
 * stores the default screen name in preferences, attaches the adapter and footer, and starts a
 * GetDirectMessageTask. Later fetches start on pull-down and from UserScrollListener when
 * scrolling nears the end; each hands the same adapter and footer to the task. The option menu's
 * single item closes the activity.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.ObleVel.biyontterpro.Listener.DirectMessageOnItemClickListener;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;

import twitter4j.DirectMessage;

public final class MyDirectMessageActivity extends Activity {
	
	/**
	 * Lets the anonymous and inner listeners pass this activity without qualifying it.
	 */
	private final Activity activity = this;
	private TwitterArray twitterArray;
	private static final String SAVESCREENNAME = "DirectMessageName";
	private RefreshableListView listView;
	private ArrayList<DirectMessage> DmList = null;
	private DirectMessageAdapter adapter;
	private MyTwitterData mdata;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mdata = TwitterHolder.getInstance(activity);
		// The theme is applied before super.onCreate and setContentView so the views below are
		// built with it.
		mdata.setTheme(activity, MySettings.isTheme_white(activity));// テーマを設定
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces by
		// throwing.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		twitterArray = mdata.twitterArray;

		// Accounts are read from storage only when none are held in memory; on failure the
		// activity finishes and returns so nothing below runs.
		if (twitterArray.size() == 0) {
			if (!twitterArray.readTwitterArray(activity)) {
				finish();
				return;
			}
			Biyooooon.readExp(activity);
		}

		listView = new RefreshableListView(this);
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshableListView listView) {
				// Pull-down refresh passes the list view and true to the task, unlike the first
				// load in onCreate.
				new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(),adapter, listView, footerView, true).execute();
			}
		});

		setContentView(listView);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String name = sp.getString(SAVESCREENNAME, "");
		if (name == null)
			name = new String();

		// The check is a substring test: a stored "abc_x" already contains "abc", so nothing is
		// written for that default name.
		if (name.contains(twitterArray.getDefaultScreenName()) == false) {
			sp.edit().putString(SAVESCREENNAME, twitterArray.getDefaultScreenName()).commit();
		}

		if (DmList == null)
			DmList = new ArrayList<DirectMessage>();

		adapter = new DirectMessageAdapter(activity, R.layout.directmessage_row, DmList);
		
		// The footer is added before setAdapter, an order that older ListView versions require.
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_row, null);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		
		// The last argument to the task depends on whether the list already holds messages.
		if(DmList.size() > 0)
			new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(),adapter, footerView, true).execute();
	    else
	    	new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(),adapter, footerView, false).execute();

		listView.setOnItemClickListener(new DirectMessageOnItemClickListener(activity, twitterArray, adapter, footerView));
		listView.setOnScrollListener(new UserScrollListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// メニュー設定
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the Back entry handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.Back).setIcon(
				R.drawable.reply);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case 0:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * リスナークラス
	 * 
	 */
	public class UserScrollListener implements AbsListView.OnScrollListener {
		/**
		 * count and pagingBlocked throttle paging; a 3 s timer resets count.
		 */
		private int count = 0;
		private boolean pagingBlocked = false;

		private synchronized int getCount() {
			return count;
		}

		private synchronized void addCount() {
			count++;
		}

		private synchronized void initCount() {
			count = 0;
		}

		/** スクロール状態が変化 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/** スクロール中 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Loads the next page when the last visible row is within 8 of the end, no load is
			// running, paging is enabled, the list holds at least 20 rows and paging is not blocked.
			if (((totalItemCount - 8) <= (firstVisibleItem + visibleItemCount))
					&& GetDirectMessageTask.isRunning(1, false) == false
					&& MySettings.isNext(activity) == true
					&& totalItemCount >= 20 && pagingBlocked == false) {// 見えるとこが8行残ったらつぎひょうじする||つぎひょうじtrue

				// Traced: the first trigger sets count to 1 and starts a 3 s timer that resets it;
				// the second and third raise it to 2 and 3; a fourth before the reset blocks
				// paging for 30 s. Every trigger that reaches here, the blocking one included,
				// still starts a fetch below.
				if (getCount() == 0) {
					addCount();
					new CountDownTimer(1000 * 3, 1000 * 3) {
						@Override
						public void onFinish() {
							initCount();
						}

						@Override
						public void onTick(long millisUntilFinished) {/* none */
						}
					}.start();
				} else if (getCount() < 3) {
					addCount();
				} else {
					pagingBlocked = true;
					new CountDownTimer(1000 * 30, 1000 * 30) {
						@Override
						public void onFinish() {
							pagingBlocked = false;
						}

						@Override
						public void onTick(long millisUntilFinished) {/* none */
						}
					}.start();
				}

				// Fetches the next page with the list view and false, where pull-down refresh
				// passes true.
				new GetDirectMessageTask(activity, twitterArray.getDefaultTwitter(),adapter, listView, footerView, false).execute();

			}
		}
	}
}
