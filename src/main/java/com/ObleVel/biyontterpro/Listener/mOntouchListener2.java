/*
 * Watches touches on a timeline list. It records whether a tap landed in the left or right quarter
 * of the row, for the item-click listener, and pauses a stream while the finger is down. On down
 * and move events it stops the stream's handler and marks the stream busy. On any other action it
 * sets the side flag, and 1200 ms later run clears the busy flag. Returning false lets the list
 * still deliver its own click and long-click events.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.Stream;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterStatus;

public final class mOntouchListener2 implements View.OnTouchListener, Runnable {

	private static final long DelayMillis = 1200;

	private final mOnItemClickListener2 mOnItemClickListener;
	private final MyOnItemLongClickListener mOnItemLongClickListener;
	private final Stream stream;
	private final boolean streamUsed;

	private final Handler mHandler = new Handler();



	/**
	 * The page's list view must already carry an mOnItemClickListener2 as its item-click listener,
	 * because it is cast here and used on every down event; the long-click listener may be absent.
	 */
	public mOntouchListener2(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage, Stream stream) {
		this.mOnItemClickListener = (mOnItemClickListener2) userPage.listView.getOnItemClickListener();
		this.mOnItemLongClickListener = (MyOnItemLongClickListener) userPage.listView.getOnItemLongClickListener();
		this.stream = stream;
		if (this.stream == null) {
			this.streamUsed = false;
		} else {
			this.streamUsed = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The border is a quarter of the width: for 400 px, x below 100 counts as left and x above
		// 300 counts as right.
		final int border = v.getWidth() >> 2;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.setMotionEvent(event);
			}
			this.mOnItemClickListener.setRightTouch(false);
			this.mOnItemClickListener.setLeftTouch(false);
		// There is no break, so a down event falls through to this stream pause.
		case MotionEvent.ACTION_MOVE:
		if (streamUsed) {
			mHandler.removeCallbacks(this);
			if (stream.getBusyFlag() == false) {
				stream.setBusyFlag(true);
				stream.stopHandler();
			}
		}
		return false;
		}
		if (event.getX() < border) {
			mOnItemClickListener.setLeftTouch(true);
		} else if(event.getX() > v.getWidth() - border) {
			mOnItemClickListener.setRightTouch(true);
		} else {
			mOnItemClickListener.setRightTouch(false);
			mOnItemClickListener.setLeftTouch(false);
		}
		if (streamUsed) {
			mHandler.postDelayed(this, DelayMillis);
		}
		return false;
	}

	@Override
	public void run() {
		stream.setBusyFlag(false);
	}
}
