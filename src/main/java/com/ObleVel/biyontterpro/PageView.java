/*
 * Bundles everything for one timeline page: its saved PageData, its ListStatus (which getMode and
 * setMode pass through to) and the view objects. The list view, adapter, footer and stream start
 * as null and are attached later by the code that builds the page.
 */
package com.ObleVel.biyontterpro;

import android.view.View;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

/** タイムライン一枚分: データ、設定、ビュー、ストリーム */
public class PageView<T, A> {

	public PageData<T> pageData;
	public ListStatus listStatus;
	public ListView listView = null;
	public A adapter = null;
	public View footer = null;
	public Stream stream = null;
	/** チェックされた行(ステータスID順ではなくチェック順) */
	public Map<Long, T> checkedmap = new LinkedHashMap<Long, T>();
	/** 読み込みを始めたか */
	private boolean isLoadTimeline = false;

	/**
	 * Starts with an empty PageData and a default ListStatus.
	 */
	public PageView() {
		this(new PageData<T>(), new ListStatus());
	}

	public PageView(PageData<T> pageData, ListStatus listStatus) {
		this.pageData = pageData;
		this.listStatus = listStatus;
	}

	public int getMode() {
		return listStatus.getMode();
	}

	public boolean setMode(int mode) {
		return listStatus.setMode(mode);
	}

	public void setTimelineLoadFinished(boolean flag) {
		isLoadTimeline = flag;
	}

	public boolean getIsLoadTimeline() {
		return isLoadTimeline;
	}
}
