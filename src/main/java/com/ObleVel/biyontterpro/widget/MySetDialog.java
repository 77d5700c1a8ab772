package com.ObleVel.biyontterpro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;

import java.util.ArrayList;

/** Builds and shows the app's common dialogs */
public class MySetDialog {

	private final Activity activity;
	private final AlertDialog dialog;

	public MySetDialog(Activity activity) {
		this.activity = activity;
		this.dialog = new MyAlertDialog(activity);
	}

	/** The dialog the message forms show; unshown until one of them or the caller shows it */
	public AlertDialog getDialog() {
		return dialog;
	}

	/** Shows the rows of list (layout dialog, in list order) in the given dialog */
	public void ShowMyDialog(Activity activity, AlertDialog dialog, ArrayList<DialogStatus> list,
			AdapterView.OnItemClickListener listener) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.listView_dialog);
		listView.setBackgroundResource(TwitterHolder.getInstance(activity).getThemeColor());
		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(new DialogAdapter(activity, R.layout.dialog_row, list));
		listView.setOnItemClickListener(listener);
		dialog.setView(view);
		dialog.show();
	}

	/** OK/Cancel question; a null listener only closes the dialog */
	public void ShowMyDialog(int title, String message, int icon, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		ShowMyDialog(activity.getString(title), message, activity.getString(android.R.string.ok),
				activity.getString(android.R.string.cancel), icon, ok, cancel);
	}

	/** Question with the two given answers; message may be null */
	public void ShowMyDialog(String title, String message, String yes, String no, int icon,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		dialog.setTitle(title);
		dialog.setIcon(icon);
		if (message != null) dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, yes, yesListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, no, noListener);
		dialog.show();
	}

	/** The action-mode picker: blue the main account, red all accounts, green the selected ones */
	public void ShowMyDialog(int title, int icon, DialogInterface.OnClickListener blue,
			DialogInterface.OnClickListener red, DialogInterface.OnClickListener green) {
		dialog.setTitle(title);
		dialog.setIcon(icon);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.account_main), blue);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.account_all), red);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.account_select), green);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.rowd_blue));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.rowd_red));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.rowd_green));
	}
}
