/*
 * Shows the app name with the installed versionName and returns a result whose ISRESTART extra
 * says whether the restart button was pressed. The theme is applied before super.onCreate, and a
 * false result is set first so that leaving any other way still reports one.
 */
package com.ObleVel.biyontterpro.licence;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.settings.MySettings;

/**
 * About (request code 12): the app's version and the licences of the libraries it ships with.
 * Its button returns ISRESTART, on which the main screen finishes.
 */
public class AboutActivity extends Activity {

	public static final String ISRESTART = "ISRESTART";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for the views to use it.
		TwitterHolder.getInstance(this).setTheme(this, MySettings.isTheme_white(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name shows "?" instead of failing.
			version = "?";
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " ver." + version);
		findViewById(R.id.about_restart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(ISRESTART, true));
				finish();
			}
		});
		// This default result covers leaving with the back key; the button replaces it with true.
		setResult(RESULT_OK, new Intent().putExtra(ISRESTART, false));
	}
}
