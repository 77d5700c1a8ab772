package com.ObleVel.biyontterpro.Listener;

import android.view.MotionEvent;
import android.view.View;

import com.ObleVel.biyontterpro.Util.GetTweetItemView;

/**
 * Touch listener of the tweet menu's list. TweetMenuAdapter numbers the right column's cells
 * after the left column's, so a cell's id already tells its item: each touch clears the menu
 * listener's right-side shift, whichever half it lands on.
 */
public class TweetMenuOntouchListener implements View.OnTouchListener {

	private final GetTweetItemView.MyDialogOnClickListener listener;

	public TweetMenuOntouchListener(GetTweetItemView.MyDialogOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) listener.setRightTouch(false);
		return false;
	}
}
