package com.ObleVel.biyontterpro.Listener;

import android.view.MotionEvent;
import android.widget.AdapterView;

/** 長押しリスナー: 押した位置(左・中央・右)をタッチリスナーから受け取る */
public interface MyOnItemLongClickListener extends AdapterView.OnItemLongClickListener {

	/** The touch-down event of the press, given by mOntouchListener2. */
	void setMotionEvent(MotionEvent event);
}
