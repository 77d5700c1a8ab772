package com.ObleVel.biyontterpro.Listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the account dialog's item listener where a tap went down: the left quarter of the list
 * selects or unselects the account, the right quarter opens its profile.
 */
public class MyOnTouchListener implements View.OnTouchListener {

	private final mySpaceButtonOnClickListener.MySpaceDialogOnClickListener listener;

	public MyOnTouchListener(mySpaceButtonOnClickListener.MySpaceDialogOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int quarter = v.getWidth() / 4;
			listener.setLeft(event.getX() < quarter);
			listener.setRight(event.getX() > v.getWidth() - quarter);
		}
		return false;
	}
}
