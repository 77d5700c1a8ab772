/*
 * Shows a picker of strings and writes the chosen one into the search drawer's query box. A click
 * copies the list from getList(), which reads the shared hashtag list unless a subclass overrides
 * it. If the copy is empty, a short toast appears and nothing else happens. Otherwise each string
 * becomes one dialog row, and picking a row writes that string into editText_sliding and closes
 * the dialog.
 */
package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;

import java.util.ArrayList;

/** Hashtag picker of the search drawer: the tags seen in loaded tweets fill the query box. */
public class MyHashButtonOnClickListener implements View.OnClickListener {

	/** The picked text goes into the search drawer's query box (the only mode). */
	public static final int SEARCH = 0;

	protected final Activity activity;
	private final WrappingSlidingDrawer drawer;

	public MyHashButtonOnClickListener(Activity activity, PageView<TwitterStatus, TwitterAdapter> userPage,
			int mode, WrappingSlidingDrawer drawer) {
		this.activity = activity;
		this.drawer = drawer;
	}

	/** 候補の一覧(新しい順) */
	protected ArrayList<String> getList() {
		return TwitterHolder.getInstance(activity).hashTag;
	}

	@Override
	public void onClick(View v) {
		// The copy stays fixed while the dialog is open, so a click's position still matches the
		// row built from it even if the shared list changes meanwhile.
		final ArrayList<String> list = new ArrayList<String>(getList());
		if (list.isEmpty()) {
			Toast.makeText(activity, "Nothing\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(activity);
		// The button's own label ("#Tags", "History") titles the picker.
		dialog.setTitle(((TextView) v).getText());
		ArrayList<DialogStatus> rows = new ArrayList<DialogStatus>();
		for (String str : list) {
			rows.add(new DialogStatus(R.drawable.list, str, 0));
		}
		new MySetDialog(activity).ShowMyDialog(activity, dialog, rows, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditText et = (EditText) drawer.findViewById(R.id.editText_sliding);
				// Rows were added in the copy's order, so position 2 is the third string of the
				// copy.
				et.setText(list.get(position));
				// Moves the cursor to the end of the new text, ready for typing more.
				et.setSelection(et.length());
				dialog.dismiss();
			}
		});
	}
}
