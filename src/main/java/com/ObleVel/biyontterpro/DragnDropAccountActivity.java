package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.Collections;

import twitter4j.auth.AccessToken;

/**
 * The accounts screen. ISNEWACCOUNT goes straight to TwitterOauth; TWITTEROAUTH (with ACCESS,
 * ACCESSSECRET, CONSUMER, CONSUMERSECRET from TwitterOauth) adds the account and restarts the main
 * screen. Otherwise it lists the accounts (BiyontterSaveTwitterData.dat): tap one to move it up or
 * down, to remove it or to make it the sub account; the button adds another through TwitterOauth.
 */
public class DragnDropAccountActivity extends Activity implements AdapterView.OnItemClickListener {

	private final Activity activity = this;
	private TwitterArray twitterArray;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent.getBooleanExtra("ISNEWACCOUNT", false)) {
			startActivity(new Intent(activity, TwitterOauth.class));
			finish();
			return;
		}
		twitterArray = mdata.twitterArray;
		if (twitterArray.size() == 0) twitterArray.readTwitterArray(activity);
		setContentView(R.layout.dragndrop_account);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.account_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.account_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, TwitterOauth.class));
			}
		});
		showList();
		if (intent.getBooleanExtra("TWITTEROAUTH", false)) {
			// The profile is fetched and the array saved before the callback runs.
			twitterArray.addAccessToken(new AccessToken(intent.getStringExtra("ACCESS"),
					intent.getStringExtra("ACCESSSECRET")), activity, new TwitterArray.AccountAddCallBack() {
				@Override
				public void callback() {
					startActivity(new Intent(activity, TwitterProjectActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}, intent.getStringExtra("CONSUMER"), intent.getStringExtra("CONSUMERSECRET"));
		}
	}

	private void showList() {
		adapter.clear();
		for (int i = 0; i < twitterArray.size(); i++) {
			adapter.add("@" + twitterArray.getIndexScreenName(i)
					+ (i == twitterArray.getArrayDefaultPosition() ? " (Main)" : "")
					+ (i == twitterArray.getSubAccountPosition() ? " (Sub)" : ""));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(activity).setTitle(adapter.getItem(position))
				.setItems(new String[] { "Up", "Down", "Remove", "Sub account" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 3) {
							// The sub account posts from the inline box when the chosen one is rate-limited.
							twitterArray.setSubAccountPosition(position);
							twitterArray.writeTwitterArray(activity);
						} else if (which == 2) {
							remove(position);
						} else {
							move(position, which == 0 ? position - 1 : position + 1);
						}
						showList();
					}
				}).show();
	}

	/** Swaps two accounts; the main and sub account marks follow them. setDefaultNum saves. */
	private void move(int from, int to) {
		if (to < 0 || to >= twitterArray.size()) return;
		Collections.swap(twitterArray, from, to);
		int def = twitterArray.getArrayDefaultPosition();
		int sub = twitterArray.getSubAccountPosition();
		twitterArray.setSubAccountPosition(sub == from ? to : sub == to ? from : sub);
		twitterArray.setDefaultNum(activity, def == from ? to : def == to ? from : def);
	}

	private void remove(int position) {
		int def = twitterArray.getArrayDefaultPosition();
		int sub = twitterArray.getSubAccountPosition();
		twitterArray.setSubAccountPosition(sub == position ? -1 : sub > position ? sub - 1 : sub);
		twitterArray.removeTwitter(activity, position);
		if (def > position || def >= twitterArray.size()) {
			twitterArray.setDefaultNum(activity, Math.max(def - 1, 0));
		}
	}
}
