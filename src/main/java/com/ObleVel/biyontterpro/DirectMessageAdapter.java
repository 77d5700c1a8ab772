/*
 * Fills one list row per direct message, reusing the recycled view when one is given. The sender's
 * icon comes from the in-memory ImageCache when it is there. Otherwise a placeholder shows and
 * DownloadTask fetches the icon, pasting it only while the row's top line still contains the
 * sender's screen name.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;

import java.util.ArrayList;

import twitter4j.DirectMessage;

/** DirectMessageの行(icon: 送信者, toptext: 送信者と時間, bottomtext: 本文) */
public class DirectMessageAdapter extends ArrayAdapter<DirectMessage> {

	private final Activity activity;
	private final int layout;

	public DirectMessageAdapter(Activity activity, int layout, ArrayList<DirectMessage> list) {
		super(activity, layout, list);
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(layout, null);
		}
		DirectMessage dm = getItem(position);
		TextView top = (TextView) view.findViewById(R.id.toptext);
		// The top line carries the sender's screen name, which DownloadTask checks before pasting
		// the icon; the time is formatted by ReturnTime.ReturnStrTime.
		top.setText(String.format("%s @%s (%s)", dm.getSender().getName(), dm.getSenderScreenName(),
				ReturnTime.ReturnStrTime(dm.getCreatedAt())));
		((TextView) view.findViewById(R.id.bottomtext)).setText(dm.getText());
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		String url = dm.getSender().getProfileImageURL();
		if (ImageCache.isImage(url)) {
			icon.setImageBitmap(ImageCache.getImage(url));
		} else {
			icon.setImageResource(R.drawable.update_row);
			// The top view and screen name are passed so that a row recycled for another sender
			// before the download ends keeps its own icon.
			DownloadTask.getImageTask(activity, url, icon, top, dm.getSenderScreenName(), true, false, false);
		}
		return view;
	}
}
