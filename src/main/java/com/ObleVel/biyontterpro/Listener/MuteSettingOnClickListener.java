package com.ObleVel.biyontterpro.Listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.MuteNameID;
import com.ObleVel.biyontterpro.PageView;
import com.ObleVel.biyontterpro.TwitterAdapter;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterOption;
import com.ObleVel.biyontterpro.TwitterStatus;
import com.ObleVel.biyontterpro.Util.MuteSettingsDialog;
import com.ObleVel.biyontterpro.Util.Number_of_charactersDialog;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rows of the tweet's mute menu (TwitterButtonActions.setMute): User, Client and Word rows in
 * the order Mute, AutoCopy, AutoFavorite, AutoRetweet, then the length filter and the rule list.
 */
public class MuteSettingOnClickListener implements AdapterView.OnItemClickListener {

	/** Modes of the four rows of each group */
	private static final int[] MODES = { MuteNameID.MUTE, MuteNameID.COPY, MuteNameID.FAVORITE, MuteNameID.RETWEET };

	private final Activity activity;
	private final TwitterStatus ts;
	private final PageView<TwitterStatus, TwitterAdapter> userPage;
	private final MyAlertDialog dialog;

	public MuteSettingOnClickListener(Activity activity, TwitterStatus ts,
			PageView<TwitterStatus, TwitterAdapter> userPage, MyAlertDialog dialog) {
		this.activity = activity;
		this.ts = ts;
		this.userPage = userPage;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		final TwitterOption option = TwitterHolder.getInstance(activity).getTwitterOption();
		final int mode = MODES[position % 4];
		switch (position / 4) {
		case 0: // User
			option.setMuteUser(activity, ts.getUserId(), ts.getScreenName(), userPage.adapter, mode);
			break;
		case 1: // Client
			option.setMuteClient(activity, ts.getVia(), userPage.adapter, mode);
			break;
		case 2: // Word: typed in a box, then confirmed by setMuteWord
			final EditText et = new EditText(activity);
			et.setHint("Word");
			final MyAlertDialog wordDialog = new MyAlertDialog(activity);
			wordDialog.setTitle(((DialogStatus) parent.getItemAtPosition(position)).getText());
			wordDialog.setView(et);
			wordDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					String word = et.getText().toString();
					try {
						// The word is kept as a regular expression; one that does not compile
						// is refused here.
						Pattern.compile(word);
						if (word.length() > 0) {
							option.setMuteWord(activity, word, mode);
						}
					} catch (PatternSyntaxException e) {
						Toast.makeText(activity, "Error\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
					}
				}
			});
			wordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
			wordDialog.show();
			break;
		default:
			if (position == 12) {
				new Number_of_charactersDialog(activity).showDialog();
			} else {
				new MuteSettingsDialog(activity).showDialog();
			}
		}
	}
}
