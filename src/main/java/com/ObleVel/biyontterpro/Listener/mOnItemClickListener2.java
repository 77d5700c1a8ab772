package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterButtonActions;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.GetTweetItemView;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

/**
 * Tap and long press on a timeline row. The zone (left or right quarter, else centre) picks the
 * action set in MySettings; action 0 opens the tweet menu, others go to
 * TwitterButtonActions.numActions. A tap on the footer loads older rows.
 */
public class mOnItemClickListener2 implements AdapterView.OnItemClickListener, MyOnItemLongClickListener {

	private final Activity activity;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	/** あとで読む画面か (the tweet menu leaves out "read later") */
	private final boolean readAfter;
	private GetTweetItemView tweetItemView;
	private boolean leftTouch = false, rightTouch = false;
	/** x of the last touch-down, for the long press zone */
	private float downX = 0;
	private int oneLeft, oneRight, oneCenter, longLeft, longRight, longCenter;
	private boolean doubleTap, doubleTapMenu;
	/** Double tap: the row tapped first, within 350 ms */
	private TwitterStatus tapped = null;
	private CountDownTimer doubleTimer = null;

	public mOnItemClickListener2(Activity activity, TwitterArray twitterArray,
			PageView<TwitterStatus, TwitterAdapter> userPage, boolean readAfter) {
		this.activity = activity;
		this.userPage = userPage;
		this.readAfter = readAfter;
		resetTweetItem();
	}

	/** Reads the tap settings and the tweet menu again (after Settings). */
	public void resetTweetItem() {
		tweetItemView = new GetTweetItemView(activity, userPage, readAfter);
		oneLeft = MySettings.isOneLeft(activity);
		oneRight = MySettings.isOneRight(activity);
		oneCenter = MySettings.isOneCenter(activity);
		longLeft = MySettings.isLongLeft(activity);
		longRight = MySettings.isLongRight(activity);
		longCenter = MySettings.isLongCenter(activity);
		doubleTap = MySettings.isDoubleTap(activity);
		doubleTapMenu = MySettings.isDoubleTapWithMenu(activity);
	}

	public synchronized void setLeftTouch(boolean leftTouch) {
		this.leftTouch = leftTouch;
	}

	public synchronized void setRightTouch(boolean rightTouch) {
		this.rightTouch = rightTouch;
	}

	@Override
	public void setMotionEvent(MotionEvent event) {
		// Only x is kept: the platform recycles the event object.
		downX = event.getX();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= userPage.adapter.getCount()) {
			if (userPage.getMode() != 80) {
				MyScrollListener2.loadOlder(activity, userPage);
			}
			return;
		}
		final TwitterStatus item = userPage.adapter.getItem(position);
		int selector;
		synchronized (this) {
			selector = leftTouch ? oneLeft : rightTouch ? oneRight : oneCenter;
		}
		if (!doubleTap) {
			onAction(item, selector);
			return;
		}
		// With double tap on, a second tap on the same row within 350 ms runs the action; when
		// the time runs out the menu opens if that setting is on.
		if (doubleTimer != null) {
			doubleTimer.cancel();
		}
		if (item == tapped) {
			tapped = null;
			onAction(item, selector);
		} else {
			tapped = item;
			doubleTimer = new CountDownTimer(350L, 350L) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					tapped = null;
					if (doubleTapMenu && !tweetItemView.isDialogShow()) {
						tweetItemView.show(item);
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= userPage.adapter.getCount()) {
			return false;
		}
		int border = parent.getWidth() >> 2;
		onAction(userPage.adapter.getItem(position), downX < border ? longLeft
				: downX > parent.getWidth() - border ? longRight : longCenter);
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
		return true;
	}

	/**
	 * Selector 0 opens the tweet menu. Any other runs on the tweet plus all checked tweets, and
	 * clears the checks unless it is 17 (check).
	 */
	private void onAction(TwitterStatus item, int selector) {
		try {
			if (selector == 0) {
				tweetItemView.show(item);
				return;
			}
			if (!userPage.checkedmap.containsValue(item)) {
				userPage.checkedmap.put(item.getStatusId(), item);
			}
			ArrayList<TwitterStatus> arrayList = new ArrayList<TwitterStatus>(userPage.checkedmap.values());
			new TwitterButtonActions(activity).numActions(selector, userPage, item, userPage.adapter, arrayList);
			if (selector != 17) {
				for (TwitterStatus ts : userPage.checkedmap.values()) {
					ts.setIsChecked(false);
				}
				userPage.checkedmap.clear();
			}
			userPage.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
