/*
 * Shows a list of menu entries as a two-column grid. The constructor splits the entries so that
 * the first half, rounded up, fills the left column from top to bottom and the rest fill the right
 * column. Each list row holds one left cell and one right cell built from the same row layout, and
 * getView fills both from the two halves at the same index. A cell is left blank when its half is
 * shorter. Cells get sequential ids down the left column and then down the right, and up/down
 * focus follows those ids, so key navigation moves through entries in their original order.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.GetTweetItemView;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public final class TweetMenuAdapter extends ArrayAdapter<DialogStatus> {
	/**
	 * Entries shown in the right column, taken from the second part of the constructor's list.
	 */
	private ArrayList<DialogStatus> r_items = new ArrayList<DialogStatus>();
	/**
	 * Entries shown in the left column; this list is never shorter than r_items.
	 */
	private ArrayList<DialogStatus> l_items = new ArrayList<DialogStatus>();
	private final LayoutInflater inflater;
	private boolean isWhite = true;
	private boolean isShowIcon = true;
	private final GetTweetItemView.MyDialogOnClickListener listener;
	private final int fontSize;
	private final int rowHeight;

	public TweetMenuAdapter(Activity activity , int textViewResourceId, ArrayList<DialogStatus> objects,
			GetTweetItemView.MyDialogOnClickListener listener, int fontSize, boolean isWhite, boolean isShowIcon) {
		super(activity, textViewResourceId, objects);

		// Rounds up so the left column gets the extra entry on odd counts: 5 entries give num 3,
		// so the left column holds entries 0 to 2 and the right holds 3 and 4.
		final int num = ( objects.size() + 1 ) / 2;

		int i;
		for(i=0; i<num; i++){
			l_items.add(objects.get(i));
		}

		for(i=num; i<objects.size(); i++){
			r_items.add(objects.get(i));
		}

		this.listener = listener;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.isWhite = isWhite;
		this.isShowIcon = isShowIcon;
		// Text is drawn two units larger than the size passed in.
		this.fontSize = fontSize + 2;
		// The row height comes from a setting in dip and is converted to pixels for the current
		// screen.
		this.rowHeight = (int)RegexUtil.dip2Px(activity, MySettings.isTweetMenuRowHeight(activity));
	}

	@Override
	public int getCount(){
		// There is one row per left entry, since the left half is at least as long: 5 entries give
		// 3 rows, and the last has an empty right cell.
		return Math.max(r_items.size(), l_items.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
        View v = convertView;
        ViewHolder holder = null;
        DialogStatus litem = null, ritem = null;

        // A missing entry at this row becomes null instead of an exception, and the branches below
        // render a null entry as a blank cell.
        try {
            litem = l_items.get(position);
        }
        catch (IndexOutOfBoundsException e) {}
        try {
            ritem = r_items.get(position);
        }
        catch (IndexOutOfBoundsException e) {}

        if (v == null) {
            View rightView = inflater.inflate(R.layout.dialog_row, null);
            View leftView = inflater.inflate(R.layout.dialog_row, null);

            // leftView is added first, so child 0 is the left cell (ltext) and child 1 is the right
            // cell (rtext). The getChildAt indexes below rely on this order.
            LinearLayout ll = new LinearLayout(getContext());
            ll.addView(leftView);
            ll.addView(rightView);
            ll.setFocusable(false);
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight));

            // Equal weights with zero width split the row into two halves of the same width; the
            // one params object is shared by both cells.
            ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT,0.5f);

            rightView.setLayoutParams(param);
            rightView.setOnClickListener(listener);
            rightView.setOnLongClickListener(listener);
            rightView.setFocusable(true);

            leftView.setLayoutParams(param);
            leftView.setOnClickListener(listener);
            leftView.setOnLongClickListener(listener);
            leftView.setFocusable(true);

            holder = new ViewHolder();

            holder.rtext = (TextView) rightView.findViewById(R.id.dialog_row_bottomtext);
            if(isWhite)
                holder.rtext.setTextColor(Color.WHITE);
            holder.rimageView = (ImageView) rightView.findViewById(R.id.icon_dialog_row);
            // With icons off, any image in the layout is cleared once here, and getView never sets
            // one later.
            if(!isShowIcon)
                holder.rimageView.setImageBitmap(null);
            holder.rLine = (TextView)rightView.findViewById(R.id.textView_dialog_row_Line);

            holder.ltext = (TextView) leftView.findViewById(R.id.dialog_row_bottomtext);
            if(isWhite)
                holder.ltext.setTextColor(Color.WHITE);
            holder.limageView = (ImageView) leftView.findViewById(R.id.icon_dialog_row);
            if(!isShowIcon)
                holder.limageView.setImageBitmap(null);
            holder.lLine = (TextView)leftView.findViewById(R.id.textView_dialog_row_Line);

            // The separator line views are hidden in every row.
            holder.rLine.setVisibility(View.GONE);
            holder.lLine.setVisibility(View.GONE);
            holder.rtext.setTextSize(fontSize);
            holder.ltext.setTextSize(fontSize);

            v = ll;
            // The holder is stored on the row so that a recycled row skips the findViewById
            // lookups.
            v.setTag(holder);
        }
        else {
        	holder = (ViewHolder)v.getTag();
        }


        // The two background drawables swap sides on every other row, which gives a checkerboard
        // pattern.
        if(position % 2 == 0){
            ((LinearLayout)v).getChildAt(0).setBackgroundResource(R.drawable.icon_data);
            ((LinearLayout)v).getChildAt(1).setBackgroundResource(R.drawable.icon_data_item1);

        }else{
            ((LinearLayout)v).getChildAt(0).setBackgroundResource(R.drawable.icon_data_item1);
            ((LinearLayout)v).getChildAt(1).setBackgroundResource(R.drawable.icon_data);
        }

        // Left ids run from 1 to l_items.size() down the column, with focus down at id+1 and focus
        // up at id-1. With 5 entries, row 2 gets id 3, and focus down from it reaches id 4, the
        // top right cell.
        if ( litem != null ) {

            holder.ltext.setText( litem.getText() );

            if(isShowIcon){
                // An image value of -1 leaves the current icon unchanged, and -2 clears it.
                if (litem.getImage() >= 0) {
                    holder.limageView.setImageResource( litem.getImage() );
                }
                else if (litem.getImage() == -2) {
                    holder.limageView.setImageBitmap(null);
                }
            }
            ((LinearLayout)v).getChildAt(0).setId(position+1);
            ((LinearLayout)v).getChildAt(0).setNextFocusDownId(position+2);
            ((LinearLayout)v).getChildAt(0).setNextFocusUpId(position);
        }
        else {
            // An empty cell clears its text and icon, because a recycled row may still show an
            // earlier entry, and it gets the fixed id 100 instead of an id in the entry sequence.
            holder.ltext.setText(new String());
            holder.limageView.setImageBitmap(null);
            ((LinearLayout)v).getChildAt(0).setId(100);
            ((LinearLayout)v).getChildAt(0).setNextFocusDownId(position+2);
            ((LinearLayout)v).getChildAt(0).setNextFocusUpId(position);
        }

        // Right ids continue after the left column: with 3 left entries, right row 0 gets id 4,
        // and its focus up goes to id 3, the bottom left cell.
        if ( ritem != null ) {

            holder.rtext.setText( ritem.getText() );

            if(isShowIcon){
                if (ritem.getImage() >= 0) {
                    holder.rimageView.setImageResource( ritem.getImage() );
                }
                else if (ritem.getImage() == -2) {
                    holder.rimageView.setImageBitmap(null);
                }
            }
            ((LinearLayout)v).getChildAt(1).setId(l_items.size()+position+1);
            ((LinearLayout)v).getChildAt(1).setNextFocusUpId(l_items.size()+position);
            ((LinearLayout)v).getChildAt(1).setNextFocusDownId(l_items.size()+position+2);
        }
        else {
            holder.rtext.setText(new String());
            holder.rimageView.setImageBitmap(null);
            ((LinearLayout)v).getChildAt(1).setId(100);
            ((LinearLayout)v).getChildAt(1).setNextFocusUpId(l_items.size()+position);
            ((LinearLayout)v).getChildAt(1).setNextFocusDownId(l_items.size()+position+2);
        }

        return v;
    }

	/**
	 * Caches each cell's text, icon and line views, so rows reused by the list are refilled
	 * without searching the layout again.
	 */
	public static class ViewHolder {
		private TextView ltext;
		private ImageView limageView;
		private TextView lLine;
		private TextView rtext;
		private ImageView rimageView;
		private TextView rLine;
	}
}
