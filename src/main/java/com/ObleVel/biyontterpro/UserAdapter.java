/*
 * Binds UserStatus items to rows of the given layout. Each row shows the name and screen name, an
 * optional follow marker, the description and the profile icon. The icon comes from the in-memory
 * ImageCache when it is there. Otherwise a placeholder is shown and DownloadTask is asked to fetch
 * the icon into the row's icon view.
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

import twitter4j.User;

/** ユーザ一覧の行(icon, toptext: 名前, bottomtext: 自己紹介) */
public class UserAdapter extends ArrayAdapter<UserStatus> {

	private final Activity activity;
	private final int layout;
	/** 自分がフォローしているかを名前の後に出すか */
	private final boolean showFollow;

	public UserAdapter(Activity activity, int layout, ArrayList<UserStatus> list, boolean showFollow) {
		super(activity, layout, list);
		this.activity = activity;
		this.layout = layout;
		this.showFollow = showFollow;
	}

	/** 末尾に追加 */
	public void addListLast(UserStatus status) {
		add(status);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list passes one, so every field of the row is set again
		// below.
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(layout, null);
		}
		UserStatus item = getItem(position);
		User user = item.getUser();
		TextView top = (TextView) view.findViewById(R.id.toptext);
		// For a followed user named Ann with screen name ann and showFollow true, the top text is
		// "Ann @ann [Follow]". When showFollow is false the marker never appears.
		top.setText(user.getName() + " @" + user.getScreenName()
				+ (showFollow && item.isMyfollow() ? " [Follow]" : ""));
		((TextView) view.findViewById(R.id.bottomtext)).setText(user.getDescription());
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		String url = user.getProfileImageURL();
		if (ImageCache.isImage(url)) {
			icon.setImageBitmap(ImageCache.getImage(url));
		} else {
			// Setting the placeholder first keeps a recycled row from showing the previous user's
			// icon while the download runs.
			icon.setImageResource(R.drawable.update_row);
			DownloadTask.getImageTask(activity, url, icon, top, user.getScreenName(), true, false, false);
		}
		return view;
	}
}
