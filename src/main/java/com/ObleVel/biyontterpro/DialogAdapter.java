package com.ObleVel.biyontterpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

/**
 * The rows of the app's list dialogs and drawers (layout dialog_row), in list order. The tag of a
 * DialogStatus colours the line at the row's left: 0 none, 0xFFFF the current row (also shaded),
 * any other value one colour of LINE.
 */
public class DialogAdapter extends ArrayAdapter<DialogStatus> {

	/** line colours, picked by (tag - 1) % length */
	private static final int[] LINE = { 0xFF3F8FFF, 0xFFFF4D4D, 0xFF3CC35A, 0xFFFFA500,
			0xFFB05CFF, 0xFF00BFBF, 0xFFFFD700, 0xFF999999 };
	/** shade of the current row */
	static final int CURRENT = 0x553F8FFF;
	private final LayoutInflater inflater;
	private final int layout;
	private final int rowHeight;

	public DialogAdapter(Context context, int layout, ArrayList<DialogStatus> objects) {
		super(context, layout, objects);
		this.layout = layout;
		inflater = LayoutInflater.from(context);
		// the "Dialog row height" setting
		rowHeight = (int) RegexUtil.dip2Px(context, MySettings.isAllDialogRowHeight(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layout, parent, false);
			v.setMinimumHeight(rowHeight);
		}
		DialogStatus item = getItem(position);
		((TextView) v.findViewById(R.id.dialog_row_bottomtext)).setText(item.getText());
		if (item.getImage() != -1) {
			((ImageView) v.findViewById(R.id.icon_dialog_row)).setImageResource(item.getImage());
		}
		int tag = item.getColor();
		v.findViewById(R.id.textView_dialog_row_Line).setBackgroundColor(
				tag == 0 ? 0 : tag == 0xFFFF ? LINE[0] : LINE[(Math.abs(tag) - 1) % LINE.length]);
		v.setBackgroundColor(tag == 0xFFFF ? CURRENT : 0);
		return v;
	}
}
