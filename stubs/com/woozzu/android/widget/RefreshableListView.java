/*
 * Stand-in for the third-party com.woozzu.android.widget.RefreshableListView, which no
 * registry serves: a ListView that calls its OnRefreshListener when pulled down from the top.
 * It adds no header row, so list positions stay those of the adapter and footers.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private final int pull;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRefreshListener listener;
	private boolean enabled = true;
	private boolean refreshing = false;
	private float downY = -1;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		pull = (int) (60 * density);
		paint.setColor(Color.GRAY);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** false turns pulling off */
	public void setIsEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void completeRefreshing() {
		refreshing = false;
		setPullTop(0);
	}

	private void setPullTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (enabled && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean atTop = getFirstVisiblePosition() == 0
						&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
				downY = atTop ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) setPullTop(Math.max(0, (int) (ev.getY() - downY) / 2));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && getPaddingTop() >= pull && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setPullTop(pull);
					if (listener != null) listener.onRefresh(this);
				} else {
					setPullTop(0);
				}
				downY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = getPaddingTop();
		if (top > 0) {
			String text = refreshing ? "Loading..." : top >= pull ? "Release to refresh" : "Pull to refresh";
			canvas.drawText(text, getWidth() / 2f, top / 2f + paint.getTextSize() / 2, paint);
		}
	}
}
