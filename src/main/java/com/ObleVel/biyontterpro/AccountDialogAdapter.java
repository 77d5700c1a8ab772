package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.ImageCache;
import com.ObleVel.biyontterpro.Util.UserCache;

/**
 * The accounts of a TwitterArray as rows (layout dialog_row): icon, screen name, a green line when
 * the account is selected for the Select mode, the default account shaded and in bold.
 */
public class AccountDialogAdapter extends ArrayAdapter<TwitterUser> {

	private final Activity activity;
	private final int layout;
	private final TwitterArray twitterArray;
	private final boolean isWhite;

	/** isWhite: white text, for dark backgrounds */
	public AccountDialogAdapter(Activity activity, int layout, TwitterArray twitterArray, boolean isWhite) {
		super(activity, layout, twitterArray);
		this.activity = activity;
		this.layout = layout;
		this.twitterArray = twitterArray;
		this.isWhite = isWhite;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = activity.getLayoutInflater().inflate(layout, parent, false);
		}
		TwitterUser user = getItem(position);
		TextView text = (TextView) v.findViewById(R.id.dialog_row_bottomtext);
		ImageView icon = (ImageView) v.findViewById(R.id.icon_dialog_row);
		String name = user.screenName == null ? "..." : user.screenName;
		text.setText("@" + name);
		if (isWhite) text.setTextColor(Color.WHITE);
		boolean isDefault = position == twitterArray.getArrayDefaultPosition();
		text.setTypeface(isDefault ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		v.setBackgroundColor(isDefault ? DialogAdapter.CURRENT : Color.TRANSPARENT);
		v.findViewById(R.id.textView_dialog_row_Line).setBackgroundColor(
				Boolean.TRUE.equals(user.isSelect) ? 0xFF3CC35A : Color.TRANSPARENT);
		// the icon of the account's user when a loaded tweet brought it
		String url = UserCache.isUser(user.userId) ? UserCache.getUser(user.userId).getProfileImageURL() : null;
		if (url == null) {
			icon.setImageResource(R.drawable.user);
		} else if (ImageCache.isImage(url)) {
			icon.setImageBitmap(ImageCache.getImage(url));
		} else {
			icon.setImageResource(R.drawable.update_row);
			DownloadTask.getImageTask(activity, url, icon, text, name, true, false, false);
		}
		return v;
	}
}
