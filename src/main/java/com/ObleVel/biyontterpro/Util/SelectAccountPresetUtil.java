package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterUser;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.Preset;

import java.util.ArrayList;

/**
 * Presets of the accounts selected for the Select action mode, kept in the private file
 * BiyonSelectAccountPreset.dat. readData always gives back the same list, so the lists a caller
 * holds follow what is created and deleted.
 */
public class SelectAccountPresetUtil {

	private static final String FILE = "BiyonSelectAccountPreset.dat";
	private final Activity activity;
	private final ArrayList<Preset> presets = new ArrayList<Preset>();

	public SelectAccountPresetUtil(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Preset> readData() {
		ArrayList<Preset> data = (ArrayList<Preset>) new FileReadWrite(activity).readDataObject(FILE);
		presets.clear();
		if (data != null) presets.addAll(data);
		return presets;
	}

	/**
	 * Asks a name and saves the accounts selected now as a preset; its row goes in before the
	 * adapter's last row (CreatePreset).
	 */
	public void createPreset(final TwitterArray twitterArray, final DialogAdapter adapter) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		String names = "";
		for (TwitterUser user : twitterArray) {
			if (Boolean.TRUE.equals(user.isSelect)) {
				ids.add(user.userId);
				names += (names.length() == 0 ? "" : ",") + user.screenName;
			}
		}
		final EditText et = new EditText(activity);
		et.setText(names);
		final MyAlertDialog dialog = new MyAlertDialog(activity);
		dialog.setTitle("CreatePreset");
		dialog.setView(et);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String name = et.getText().toString();
				readData().add(new Preset(name, ids));
				if (new FileReadWrite(activity).writeDataObject(FILE, presets)) {
					adapter.insert(new DialogStatus(R.drawable.copy, name, 3), adapter.getCount() - 1);
					Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	/** Selects exactly the preset's accounts and saves the accounts */
	public void applyPreset(Preset preset, TwitterArray twitterArray) {
		for (TwitterUser user : twitterArray) {
			user.isSelect = preset.userIds.contains(user.userId);
		}
		twitterArray.writeTwitterArray(activity);
	}

	/** Removes the preset from list and saves the list; true when saved */
	public boolean deletePreset(ArrayList<Preset> list, Preset preset) {
		list.remove(preset);
		return new FileReadWrite(activity).writeDataObject(FILE, list);
	}
}
