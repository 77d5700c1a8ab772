/*
 * Builds and shows a dialog that lists the mute entries held in the shared Twitter option data,
 * one row per entry. Muted users, clients and word patterns are read first, and each entry's mode
 * is mapped to an icon and a text suffix. The number-of-character filters read through
 * Number_of_charactersDialog come next, then a final clear-all row. The rows go into a
 * DialogAdapter inside a ListView, and that view's item-click listener is given both the adapter
 * and the dialog.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.widget.ListView;

import com.ObleVel.biyontterpro.DialogAdapter;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.Listener.MuteOnItemLongClickListener;
import com.ObleVel.biyontterpro.MuteClientID;
import com.ObleVel.biyontterpro.MuteNameID;
import com.ObleVel.biyontterpro.MuteWordID;
import com.ObleVel.biyontterpro.MyTwitterData;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.Collection;

public class MuteSettingsDialog {
	private final Activity activity;
	private final MyTwitterData mdata;

	public MuteSettingsDialog(Activity activity) {
		this.activity=activity;
		mdata=TwitterHolder.getInstance(activity);
	}

	public void showDialog() {
		MyAlertDialog mdialog = new MyAlertDialog(activity);
	    mdialog.setTitle("MuteSettings(タップで解除)");

	    //設定情報を取得して配列に格納
	    ArrayList<DialogStatus> arraylist = new ArrayList<DialogStatus>();
		Collection<MuteNameID> muteName;
		Collection<MuteClientID> muteClient;
		Collection<MuteWordID> muteWord;
		// If reading any of the three collections throws, cleanOptionData is called and all three
		// are read again. If that second read also throws, the method returns without showing any
		// dialog.
		try{
			muteName=mdata.getTwitterOption().getMuteUser().values();
			muteClient=mdata.getTwitterOption().getMuteClient().values();
			muteWord=mdata.getTwitterOption().getMuteWord();
		}catch(Exception e){
			mdata.getTwitterOption().cleanOptionData();
			try {
				muteName=mdata.getTwitterOption().getMuteUser().values();
				muteClient=mdata.getTwitterOption().getMuteClient().values();
				muteWord=mdata.getTwitterOption().getMuteWord();
			} catch (Exception e1) {
				return;
			}
		}

		// Both values are reset at the top of each loop pass. A mode that matches no case keeps
		// the default icon and only the kind suffix. For example, a user "abc" with mode FAVORITE
		// gets the favorite icon and the text "abc:User:Fav".
		int dialognum;
		String text;
	    for(MuteNameID name:muteName){
	    	dialognum=R.drawable.user;
	    	text=name.screenName+":User";
	    	switch(name.mode){
	    	case MuteNameID.MUTE:
	    		text+=":Mute";
	    		break;
	    	case MuteNameID.FAVORITE:
	    		dialognum=R.drawable.favorite;
	    		text+=":Fav";
	    		break;
	    	case MuteNameID.RETWEET:
	    		dialognum=R.drawable.retweet;
	    		text+=":RT";
	    		break;
	    	case MuteNameID.COPY:
	    		dialognum=R.drawable.copy;
	    		text+=":Copy";
	    		break;
	    	}
			// The third DialogStatus argument is 5 for user rows, 7 for client rows, 1 for word
			// rows and 8 for filter rows and the clear-all row.
			arraylist.add(new DialogStatus(dialognum, text, 5));
	    }

	    for(MuteClientID client:muteClient){
	    	dialognum=R.drawable.comv;
	    	text=client.clientName+":Client";
	    	switch(client.mode){
	    	case MuteClientID.MUTE:
	    		text+=":Mute";
	    		break;
	    	case MuteClientID.FAVORITE:
	    		dialognum=R.drawable.favorite;
	    		text+=":Fav";
	    		break;
	    	case MuteClientID.RETWEET:
	    		dialognum=R.drawable.retweet;
	    		text+=":RT";
	    		break;
	    	case MuteClientID.COPY:
	    		dialognum=R.drawable.copy;
	    		text+=":Copy";
	    		break;
	    	}
	    	arraylist.add(new DialogStatus(dialognum, text, 7));
	    }

	    for(MuteWordID word:muteWord){
	    	dialognum=R.drawable.inreply;
	    	// A word row shows the source text of its compiled regex rather than the matched
	    	// words.
	    	text=word.regex.pattern()+":Word";
	    	switch(word.mode){
	    	case MuteClientID.MUTE:
	    		text+=":Mute";
	    		break;
	    	case MuteClientID.FAVORITE:
	    		dialognum=R.drawable.favorite;
	    		text+=":Fav";
	    		break;
	    	case MuteClientID.RETWEET:
	    		text+=":RT";
	    		dialognum=R.drawable.retweet;
	    		break;
	    	case MuteClientID.COPY:
	    		dialognum=R.drawable.copy;
	    		text+=":Copy";
	    		break;
	    	}
	    	arraylist.add(new DialogStatus(dialognum, text, 1));
	    }

	    // A null array is skipped, and so are null slots inside it. isMore true shows "most",
	    // otherwise "less".
	    NumberOfCharacterData data[]=Number_of_charactersDialog.readNumFilter(activity);
	    if(data!=null){
	    	String str;
	    	for (NumberOfCharacterData dt : data) {
				if(dt!=null){
					str=dt.isMore()?"most":"less";
					arraylist.add(new DialogStatus(R.drawable.url2,"Filter:NumberOfCharacter : "+str+" "+dt.getNumber_of_characters(),8));
				}
			}
	    }
	    // The clear-all row is added last, even when no entries were found.
	    arraylist.add(new DialogStatus(R.drawable.delete,"全て解除",8));

	    ListView mlistView = new ListView(activity);
	    DialogAdapter adapter =new DialogAdapter(activity, R.layout.dialog_row, arraylist);
	    mlistView.setAdapter(adapter);
	    mlistView.setDrawingCacheEnabled(false);
	    mlistView.setOnItemClickListener(new MuteOnItemLongClickListener(activity,adapter,mdialog));
	    mdialog.setView(mlistView);
	    mdialog.show();
	}
}
