package com.ObleVel.biyontterpro.Util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ObleVel.biyontterpro.PageView;

/**
 * Scrolls a page's list to its top on the main thread: what 0 jumps there, what 20 (new stream
 * tweets) slides there in arg1 milliseconds.
 */
public class MyHandler extends Handler {

	private PageView<?, ?> page = null;

	public MyHandler() {
		super(Looper.getMainLooper());
	}

	public void setData(PageView<?, ?> page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		if (page == null || page.listView == null) return;
		if (msg.what == 0) {
			page.listView.setSelection(0);
		} else if (msg.what == 20) {
			page.listView.smoothScrollToPositionFromTop(0, 0, msg.arg1);
		}
	}
}
