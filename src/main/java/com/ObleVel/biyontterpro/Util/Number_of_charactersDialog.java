/*
 * Builds a dialog where the user picks a character count from 1 to 139, a less/more comparison and
 * one of four actions, then appends that choice as a NumberOfCharacterData entry to the array kept
 * in SAVEDATA. The spinner listeners only copy the current choice into selectNum, isMore and
 * action, and Positive_OnClickListener reads those fields when OK is pressed. The static
 * readNumFilter, clearNumFilter and removeNumFilter work on the same file. Each path that writes
 * it also sets the resulting array on a TwitterOption, whether or not the write succeeds.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

public class Number_of_charactersDialog {
	/**
	 * Holds the whole filter array as one object, so every change rewrites the full array rather
	 * than a single entry.
	 */
	private final static String SAVEDATA = "BiyonNumberCharacters.dat";

	private final Activity activity;
	private final MyTwitterData mdata;
	/**
	 * These hold the latest spinner choices and keep these defaults until the matching listener
	 * fires; OK saves whatever they hold at that moment.
	 */
	private int selectNum = 0;
	private boolean isMore = false;
	private int action = 0;

	public Number_of_charactersDialog(Activity activity) {
		this.activity = activity;
		this.mdata = TwitterHolder.getInstance(activity);
	}

	public void showDialog() {
		MyAlertDialog mdialog = new MyAlertDialog(this.activity);
		mdialog.setTitle(R.string.number_of_characters);
		// A LinearLayout is horizontal by default, so the five views added below read left to
		// right as one sentence: count, text, less/more, text, action.
		LinearLayout baseLayout = new LinearLayout(this.activity);
		final Spinner countSpinner = new Spinner(this.activity);
		final TextView charactersText = new TextView(this.activity);
		final Spinner moreSpinner = new Spinner(this.activity);
		final TextView thenText = new TextView(this.activity);
		final Spinner actionSpinner = new Spinner(this.activity);
		ArrayAdapter<String> countAdapter = new ArrayAdapter<String>(this.activity,
				android.R.layout.simple_spinner_item);
		countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The entries are the strings 1 to 139, so position p holds p + 1; the listener parses the
		// selected string instead of relying on that offset.
		for (int i = 1; i < 140; i++) {
			countAdapter.add(String.valueOf(i));
		}
		countSpinner.setAdapter(countAdapter);
		countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Spinner spinner = (Spinner) parent;
				selectNum = Integer.parseInt((String) spinner.getSelectedItem());
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ArrayAdapter<String> moreAdapter = new ArrayAdapter<String>(this.activity,
				android.R.layout.simple_spinner_item);
		moreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moreAdapter.add((String) this.activity.getText(R.string.number_of_characters_less));
		moreAdapter.add((String) this.activity.getText(R.string.number_of_characters_more));
		moreSpinner.setAdapter(moreAdapter);
		moreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 1 is the "more" entry and any other position means "less", so the order
				// of moreAdapter's entries decides isMore.
				switch (position) {
				case 1:
					isMore = true;
					break;
				default:
					isMore = false;
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		ArrayAdapter<String> actionAdapter = new ArrayAdapter<String>(this.activity,
				android.R.layout.simple_spinner_item);
		actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionAdapter.add((String) this.activity.getText(R.string.number_of_characters_mute));
		actionAdapter.add((String) this.activity
				.getText(R.string.number_of_characters_Retweet));
		actionAdapter.add((String) this.activity
				.getText(R.string.number_of_characters_Favorite));
		actionAdapter.add((String) this.activity.getText(R.string.number_of_characters_Copy));
		actionSpinner.setAdapter(actionAdapter);
		actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The stored action is the position in actionAdapter, so the order mute, retweet,
				// favorite, copy is part of the saved data. Reordering these entries changes the
				// meaning of filters already on disk.
				action = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		charactersText.setText(this.activity.getText(R.string.number_of_characters_message));
		thenText.setText(this.activity
				.getText(R.string.number_of_characters_message2));
		baseLayout.addView(countSpinner);
		baseLayout.addView(charactersText);
		baseLayout.addView(moreSpinner);
		baseLayout.addView(thenText);
		baseLayout.addView(actionSpinner);
		mdialog.setView(baseLayout);
		mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new Positive_OnClickListener());
		// A null listener lets Cancel close the dialog without touching the saved filters.
		mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				(DialogInterface.OnClickListener) null);
		mdialog.show();
	}

	/**
	 * Casts whatever FileReadWrite returns for SAVEDATA; the OK handler treats a null result as no
	 * saved filters yet.
	 */
	public static NumberOfCharacterData[] readNumFilter(Context context) {
		return (NumberOfCharacterData[]) new FileReadWrite(context)
				.readDataObject(SAVEDATA);
	}

	public static boolean clearNumFilter(Context context, TwitterOption option) {
		// Overwrites the file with null instead of deleting it, clears the option whatever the
		// write result is, and returns that result.
		boolean saved = new FileReadWrite(context).writeDataObject(SAVEDATA, null);
		option.setNumberOfCharacterData(null);
		return saved;
	}

	public static boolean removeNumFilter(Context context, TwitterOption option,
			int removePosition) {
		NumberOfCharacterData[] data = readNumFilter(context);
		// The result is always one slot shorter than the saved array, and the entry at
		// removePosition is the one left out.
		NumberOfCharacterData[] newData = new NumberOfCharacterData[data.length - 1];
		int counter = 0;
		for (int i = 0; i < data.length; i++) {
			// The counter check keeps an out-of-range removePosition from overrunning newData.
			// With 3 saved entries and removePosition 5, newData has 2 slots and gets data[0] and
			// data[1], so the last entry is dropped.
			if (i != removePosition && counter < newData.length) {
				newData[counter] = data[i];
				counter++;
			}
		}
		// The option takes the shortened array before the write, so it holds it even if saving
		// fails.
		option.setNumberOfCharacterData(newData);
		return new FileReadWrite(context).writeDataObject(SAVEDATA, newData);
	}

	/**
	 * Handles OK by building one entry from the current spinner fields, appending it to the stored
	 * array, updating the live TwitterOption and then writing the file, with a toast for the
	 * outcome.
	 */
	class Positive_OnClickListener implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			boolean saved;
			NumberOfCharacterData[] newData;
			NumberOfCharacterData data = new NumberOfCharacterData(selectNum, isMore,
					action);
			FileReadWrite frw = new FileReadWrite(activity);
			// The file is read at click time, so the append starts from whatever is stored then.
			NumberOfCharacterData[] orgData = (NumberOfCharacterData[]) frw.readDataObject(SAVEDATA);
			if (orgData != null) {
				// Old entries keep their order and the new one goes last: two saved filters give a
				// three-slot array with the new filter at index 2.
				newData = new NumberOfCharacterData[orgData.length + 1];
				for (int i = 0; i < orgData.length; i++) {
					newData[i] = orgData[i];
				}
				newData[newData.length - 1] = data;
			} else {
				newData = new NumberOfCharacterData[] { data };
			}
			// The in-memory option takes the new array before the write, so the filter applies
			// even when saving fails.
			mdata.getTwitterOption().setNumberOfCharacterData(newData);
			saved = frw.writeDataObject(SAVEDATA, newData);
			if (saved) {
				Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
