/*
 * Handles a tap in the mute-rule list. It maps the row's position back to the rule the row was
 * built from and removes that rule from the shared TwitterOption and from the adapter; the last
 * row clears everything instead. The mapping only holds while the map and list sizes still match
 * what the dialog listed.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.MuteClientID;
import com.ObleVel.biyontterpro.MuteNameID;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

/**
 * A tap in the rule list of MuteSettingsDialog removes that rule; the last row clears them all.
 * Rows are in the dialog's order: users, clients, words, length filters, "clear all".
 */
public class MuteOnItemLongClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;
	private final DialogAdapter adapter;
	private final MyAlertDialog dialog;

	public MuteOnItemLongClickListener(Activity activity, DialogAdapter adapter, MyAlertDialog dialog) {
		this.activity = activity;
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TwitterOption option = TwitterHolder.getInstance(activity).getTwitterOption();
		// Clearing also drops the length filters through Number_of_charactersDialog. The dialog is
		// closed because every row it shows is now gone.
		if (position == adapter.getCount() - 1) {
			option.cleanOptionData();
			Number_of_charactersDialog.clearNumFilter(activity, option);
			dialog.dismiss();
		} else {
			int users = option.getMuteUser().size();
			int clients = option.getMuteClient().size();
			int words = option.getMuteWord().size();
			// The maps are read in the order the dialog listed them.
			if (position < users) {
				option.removeMuteUser(new ArrayList<MuteNameID>(option.getMuteUser().values()).get(position));
			} else if (position < users + clients) {
				option.removeMuteClient(new ArrayList<MuteClientID>(option.getMuteClient().values())
						.get(position - users).clientName);
			} else if (position < users + clients + words) {
				option.removeMuteWord(option.getMuteWord().get(position - users - clients));
			} else {
				Number_of_charactersDialog.removeNumFilter(activity, option, position - users - clients - words);
			}
			// The row is removed from the adapter itself rather than the list being rebuilt, so
			// the remaining positions still line up with the shrunken maps.
			adapter.remove(adapter.getItem(position));
			adapter.notifyDataSetChanged();
		}
		// The toast shows for both branches.
		Toast.makeText(activity, "Success\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
	}
}
