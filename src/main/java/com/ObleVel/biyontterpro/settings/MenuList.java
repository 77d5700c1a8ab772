package com.ObleVel.biyontterpro.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DragnDropAccountActivity;
import com.ObleVel.biyontterpro.MyNotifition;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.Util.SettingBackUpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings hub (request code 11): opens each preference screen and the backup and restore
 * dialogs. Its result tells the main screen: ISRESTART when a setting changed or a restore ran
 * (rows, streams and pages take settings when built), BACKGROUND when the theme changed or a
 * restore ran, ACCOUNT when a restore ran or the accounts screen was opened (the accounts are
 * read again). Leaving it shows or removes the notification shortcuts.
 */
public class MenuList extends ListActivity {

	private static final String[] ROWS = { "Stream", "Timeline", "Tweet", "Timeline actions",
			"Tweet menu", "Backup (export)", "Restore (import)", "Accounts" };
	private static final Class<?>[] SCREENS = { StreamSettings.class, TimelineShowSettings.class,
			TweetSettings.class, TimelineActionsSettings.class, TweetMenuSettings.class };
	/** 開いたときの設定 */
	private Map<String, ?> before;
	private boolean isWhite;
	private boolean isRestore = false;
	/** the accounts screen was opened: the main screen reads the accounts again */
	private boolean isAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isWhite = MySettings.isTheme_white(this);
		TwitterHolder.getInstance(this).setTheme(this, isWhite);
		super.onCreate(savedInstanceState);
		before = new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(this).getAll());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ROWS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position < SCREENS.length) {
			startActivity(new Intent(this, SCREENS[position]));
		} else if (position == SCREENS.length) {
			// SettingBackUpUtil writes into this folder but does not make it.
			new File(Environment.getExternalStorageDirectory(), "TwitterBiyoon").mkdirs();
			new SettingBackUpUtil().showBackupDialog(this);
		} else if (position == ROWS.length - 1) {
			isAccount = true;
			startActivity(new Intent(this, DragnDropAccountActivity.class));
		} else {
			isRestore = true;
			new SettingBackUpUtil().showRestoreDialog(this);
		}
	}

	@Override
	public void finish() {
		new MyNotifition().setNotifitionPost(this, MySettings.isNotifitionPost(this));
		new MyNotifition().setNotifitionTimeline(this, MySettings.isNotifitionTimeline(this));
		setResult(RESULT_OK, new Intent()
				.putExtra("ISRESTART", isRestore
						|| !before.equals(PreferenceManager.getDefaultSharedPreferences(this).getAll()))
				.putExtra("BACKGROUND", isRestore || isWhite != MySettings.isTheme_white(this))
				.putExtra("ACCOUNT", isRestore || isAccount));
		super.finish();
	}
}
