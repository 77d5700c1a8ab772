/*
 * Supplies the timeline list with TwitterStatus rows and hands each row's drawing to a
 * TwitterRowViewMaker built from the activity and the account array. The add and remove methods
 * change the same list object given to ArrayAdapter, and none of them notifies the list, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TwitterAdapter extends ArrayAdapter<TwitterStatus> {
	private final ArrayList<TwitterStatus> items;
	private final TwitterRowViewMaker viewMaker;

	/**
	 * Row tint colors in ARGB; the 0x29 alpha gives about 16 percent opacity.
	 */
	public static final int MINE = Color.parseColor("#2900FF00");
	public static final int RETWEET = Color.parseColor("#29FF0000");
	public static final int MYREPLAY = Color.parseColor("#290000FF");
	public static final int REPLAY = Color.parseColor("#2900FFFF");

	public TwitterAdapter(Activity activity, int textViewResourceId, ArrayList<TwitterStatus> objects, TwitterArray twitterArray) {
		super(activity, textViewResourceId, objects);
		this.items = objects;
		viewMaker = new TwitterRowViewMaker(activity, twitterArray);
	}

	public void addList(TwitterStatus status) {
		// Index 0 puts the status at the top of the list.
		items.add(0, status);
	}

	public void addListLast(TwitterStatus status) {
		items.add(status);
	}

	public void removeListLast(){
		// The list must not be empty; on an empty list this throws IndexOutOfBoundsException.
		items.remove(items.size() - 1);
	}

	public void setChecked(int index, boolean checked){
		// An index outside the list is silently ignored.
		try{
			TwitterStatus ts = items.get(index);
			ts.setIsChecked(checked);
			items.set(index ,ts);
		}catch(Exception e){}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
		return viewMaker.getView(convertView, items.get(position));
	}
}
