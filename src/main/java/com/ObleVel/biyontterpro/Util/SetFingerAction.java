/*
 * Builds or rewrites the text of a compose field from a menu of numbered "finger" presets. The
 * constructor keeps the activity, a TwitterPost.StatusID holder and the target EditText, and
 * copies the pro flag into the static master. showSelectDialog lists the presets, locking those
 * above Biyooooon.getLevel() unless master is set, and a click hands the entry's number to
 * makeFinger. makeFinger switches on that number to replace, append to or transform the field's
 * text, some cases through a second input dialog. settingFinger edits the template that preset 0
 * fills, kept in the default SharedPreferences under FINGER, where preset 6 also keeps its
 * counter.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.DialogStatus;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterPost;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

/**
 * One instance is bound to one activity and one EditText, and its dialogs write straight into that
 * field, so construct it with the field the text should land in.
 */
public final class SetFingerAction {

	private final Activity activity;
	/**
	 * Holder shared with the caller: makeFinger writes Biyooooon.getTmpId() into its statusId
	 * field on every selection, before looking at which preset was chosen.
	 */
	private final TwitterPost.StatusID StatusId;
	/**
	 * Preference key of the user's template for preset 0; settingFinger writes it and makeFinger
	 * reads it, both falling back to R.string.finger_exp when nothing is stored.
	 */
	private static final String FINGER = "TwitterBiyonFingerString";
	/**
	 * Preference key of the counter that preset 6 inserts; an absent value reads as 1, and the
	 * stored value is raised by one after each use.
	 */
	public static final String NUMBIYON = "TwitternumBiyon";
	private final EditText et;
	/**
	 * Key string handed to encryption.encrypt and encryption.decrypt by the encr and decr presets,
	 * so the two presets pair up only while both use this same value.
	 */
	private static final String SEED = "B1y0nTter";

	/**
	 * Each constant below does two jobs: it is the level at which the matching list entry unlocks
	 * and the case label makeFinger switches on. max sits above every other value, so the
	 * non-master placeholder entry that carries it fails the click check unless level reaches
	 * 65535.
	 */
	public static final int max = 65535;
	public static final int hoge = 5;
	public static final int favl = 10;
	public static final int uool = 15;
	public static final int nakal = 20;
	public static final int Random = 25;
	public static final int youseil = 30;
	public static final int kora = 35;
	public static final int komando = 40;
	public static final int biyon = 45;
	public static final int uwaaa = 50;
	public static final int zousyo = 55;
	public static final int kick = 60;
	public static final int sort = 65;
	public static final int usort = 70;
	public static final int aaaa = 75;
	public static final int bomb2 = 80;
	public static final int Reverse = 85;
	public static final int Inc = 90;
	public static final int dec = 95;
	public static final int maru = 100;
	public static final int han = 105;
	public static final int encr = 110;
	public static final int decr = 115;
	public static final int tenten = 120;
	public static final int notkai = 125;
	public static final int renzoku = 130;
	public static final int sensya = 135;
	public static final int tyabu = 140;
	public static final int battery = 145;
	public static final int orei = 150;
	public static final int haka = 155;
	public static final int giza = 160;

	/**
	 * Static, so all instances share it: each constructor call overwrites it with the current pro
	 * flag, and showSelectDialog and makeFinger read whatever the latest call stored.
	 */
	private static boolean master = false;

	public SetFingerAction(Activity con, TwitterPost.StatusID StatusId,
			EditText et) {
		this.activity = con;
		this.StatusId = StatusId;
		this.et = et;
		master = TwitterHolder.getInstance(con).getPro();

	}

	/**
	 * Opens a dialog whose field is prefilled with the stored template, or the default when none
	 * is saved. Ok normalises and stores the text; Cancel leaves the preference as it was.
	 */
	public void settingFinger() {
		final MyAlertDialog mdialog = new MyAlertDialog(this.activity);
		mdialog.setTitle(R.string.finger_message);
		final EditText met = new EditText(this.activity);
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		mdialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input falls back to the default template. A template without "%d"
						// gets "(%d)" appended, so makeFinger always has a slot for the number;
						// any other percent sign stays as typed.
						String str = met.getText().toString();
						if (str == null || str.length() == 0) {
							str = activity.getString(R.string.finger_exp);
						}
						if (str.indexOf("%d") == -1) {
							str += "(%d)";
						}
						sp.edit().putString(FINGER, str).commit();
						Toast.makeText(activity,
								activity.getString(R.string.success),
								Toast.LENGTH_SHORT).show();
					}
				});
		mdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				(DialogInterface.OnClickListener) null);
		mdialog.setView(met);
		// Prefilled after setView and before show, so the user edits the current template rather
		// than an empty box.
		met.setText(sp.getString(FINGER,
				activity.getString(R.string.finger_exp)));
		mdialog.show();
	}

	/**
	 * Builds the menu in a fixed order: entries numbered 0 to 4 and one numbered hoge + 1, always
	 * with their real labels, then one entry per level step from hoge to haka, then the master
	 * entry. A step whose level is not yet reached shows finger_2 formatted with that level, so
	 * its label names the level needed. The dialog and the click handler both index this one list
	 * by position, so list order is display order.
	 */
	public void showSelectDialog() {

		final ArrayList<DialogStatus> mlist = new ArrayList<DialogStatus>();

		// Read once, so the locking shown here and the check in the click handler both use the
		// level as it was when the dialog was built.
		final int level = Biyooooon.getLevel();

		// レベル0
		mlist.add(new DialogStatus(R.drawable.user, activity
				.getString(R.string.finger_fly), 0));
		mlist.add(new DialogStatus(R.drawable.copy, activity
				.getString(R.string.finger_biyon), 1));
		mlist.add(new DialogStatus(R.drawable.url, activity
				.getString(R.string.finger_kankaku), 2));
		mlist.add(new DialogStatus(R.drawable.bomb, activity
				.getString(R.string.finger_boon), 3));
		mlist.add(new DialogStatus(R.drawable.delete, activity
				.getString(R.string.finger_gun), 4));
		// レベル1~5
		mlist.add(new DialogStatus(R.drawable.email, activity
				.getString(R.string.finger_biyonbiyon), hoge + 1));
		// The same lock test repeats for each step: an entry is open when master is true or level
		// has reached its number. For example, level 12 opens hoge and favl but shows uool (15)
		// and every later step as locked.
		if (!master && level < hoge) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), hoge), hoge));
		} else {
			mlist.add(new DialogStatus(R.drawable.comv, activity
					.getString(R.string.finger_1), hoge));
		}

		// レベル5~10
		if (!master && level < favl) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), favl), favl));
		} else {
			mlist.add(new DialogStatus(R.drawable.favorite, activity
					.getText(R.string.finger_3), favl));
		}

		// レベル10~15
		if (!master && level < uool) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), uool), uool));
		} else {
			mlist.add(new DialogStatus(R.drawable.bomb, activity
					.getText(R.string.finger_4), uool));
		}

		// レベル15~20
		if (!master && level < nakal) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), nakal), nakal));
		} else {
			// The unlocked label at nakal formats finger_string with the user's current level, not
			// with nakal, and appends a closing corner bracket.
			mlist.add(new DialogStatus(R.drawable.email,
					(String.format(activity.getResources().getString(
							R.string.finger_string), level) + "」"), nakal));
		}

		// レベル20~25
		if (!master && level < Random) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), Random), Random));
		} else {
			mlist.add(new DialogStatus(R.drawable.url2, activity
					.getText(R.string.finger_6), Random));
		}

		// レベル25~30
		if (!master && level < 30) {
			// The literals 30, 50 and 55 in these steps equal youseil, uwaaa and zousyo, so these
			// entries reach those cases in makeFinger.
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), 30), 30));
		} else {
			mlist.add(new DialogStatus(R.drawable.kai, activity
					.getText(R.string.finger_5), 30));
		}

		// レベル30~35
		if (!master && level < kora) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), kora), kora));
		} else {
			mlist.add(new DialogStatus(R.drawable.retweet, activity
					.getText(R.string.finger_7), kora));
		}

		// レベル35~40
		if (!master && level < komando) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), komando), komando));
		} else {
			mlist.add(new DialogStatus(R.drawable.url, activity
					.getText(R.string.finger_8), komando));
		}

		// レベル40~45
		if (!master && level < biyon) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), biyon), biyon));
		} else {
			mlist.add(new DialogStatus(R.drawable.user, activity
					.getText(R.string.finger_9), biyon));
		}
		// レベル45~50
		if (!master && level < 50) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), 50), 50));
		} else {
			mlist.add(new DialogStatus(R.drawable.inreply, activity
					.getText(R.string.finger_10), 50));
		}

		// レベル50~55
		if (!master && level < 55) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), 55), 55));
		} else {
			mlist.add(new DialogStatus(R.drawable.reply, activity
					.getText(R.string.finger_11), 55));
		}

		// レベル55~60
		if (!master && level < kick) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), kick), kick));
		} else {
			mlist.add(new DialogStatus(R.drawable.reply, activity
					.getText(R.string.finger_12), kick));
		}

		// レベル60~65
		if (!master && level < sort) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), sort), sort));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_13), sort));
		}

		// レベル65~70
		if (!master && level < usort) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), usort), usort));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_14), usort));
		}

		// レベル70~75
		if (!master && level < aaaa) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), aaaa), aaaa));
		} else {
			mlist.add(new DialogStatus(R.drawable.saves, activity
					.getText(R.string.finger_15), aaaa));
		}

		// レベル75~80
		if (!master && level < bomb2) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), bomb2), bomb2));
		} else {
			mlist.add(new DialogStatus(R.drawable.bomb, activity
					.getText(R.string.finger_16), bomb2));
		}

		// レベル80~85
		if (!master && level < Reverse) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), Reverse), Reverse));
		} else {
			mlist.add(new DialogStatus(R.drawable.email, activity
					.getText(R.string.finger_17), Reverse));
		}

		// レベル85~90
		if (!master && level < Inc) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), Inc), Inc));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_18), Inc));
		}

		// レベル90~95
		if (!master && level < dec) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), dec), dec));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_19), dec));
		}

		// レベル95~100
		if (!master && level < maru) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), maru), maru));
		} else {
			mlist.add(new DialogStatus(R.drawable.delete, activity
					.getText(R.string.finger_20), maru));
		}

		// レベル100~105
		if (!master && level < han) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), han), han));
		} else {
			mlist.add(new DialogStatus(R.drawable.retweet, activity
					.getText(R.string.finger_21), han));
		}

		// レベル105~110
		if (!master && level < encr) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), encr), encr));
		} else {
			mlist.add(new DialogStatus(R.drawable.list, activity
					.getText(R.string.finger_22), encr));
		}
		// レベル110~115
		if (!master && level < decr) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), decr), decr));
		} else {
			mlist.add(new DialogStatus(R.drawable.list, activity
					.getText(R.string.finger_23), decr));
		}
		// レベル115~120
		if (!master && level < tenten) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), tenten), tenten));
		} else {
			mlist.add(new DialogStatus(R.drawable.url2, activity
					.getText(R.string.finger_24), tenten));
		}
		// レベル120~125
		if (!master && level < notkai) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), notkai), notkai));
		} else {
			mlist.add(new DialogStatus(R.drawable.delete, activity
					.getText(R.string.finger_25), notkai));
		}
		// レベル125~130
		if (!master && level < renzoku) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), renzoku), renzoku));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_26), renzoku));
		}
		// レベル130~135
		if (!master && level < sensya) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), sensya), sensya));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_27), sensya));
		}

		// レベル135~140
		if (!master && level < tyabu) {
			// These two locked steps show R.drawable.stop instead of R.drawable.media as their
			// icon; the lock rule itself is unchanged.
			mlist.add(new DialogStatus(R.drawable.stop, String.format(
					activity.getString(R.string.finger_2), tyabu), tyabu));
		} else {
			mlist.add(new DialogStatus(R.drawable.copy, activity
					.getText(R.string.finger_28), tyabu));
		}

		// レベル140〜145
		if (!master && level < battery) {
			mlist.add(new DialogStatus(R.drawable.stop, String.format(
					activity.getString(R.string.finger_2), battery), battery));
		} else {
			mlist.add(new DialogStatus(R.drawable.delete, activity
					.getText(R.string.finger_29), battery));
		}

		// レベル145〜150
		if (!master && level < orei) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), orei), orei));
		} else {
			mlist.add(new DialogStatus(R.drawable.bomb, activity
					.getText(R.string.finger_30), orei));
		}

		// レベル150〜155
		if (!master && level < haka) {
			mlist.add(new DialogStatus(R.drawable.media, String.format(
					activity.getString(R.string.finger_2), haka), haka));
		} else {
			mlist.add(new DialogStatus(R.drawable.bomb, activity
					.getText(R.string.finger_31), haka));
		}

		// マスター限定
		if (master) {
			// giza is listed only when master is true; other users get the placeholder numbered
			// max instead, so makeFinger's giza case is reachable only for master users.
			mlist.add(new DialogStatus(R.drawable.user, activity
					.getText(R.string.finger_32), giza));
		} else {
			mlist.add(new DialogStatus(R.drawable.media, activity
					.getText(R.string.finger_master), max));
		}

		// Declared final and built before the listener so the listener can capture it and dismiss
		// it once a preset has run.
		final MyAlertDialog dialog = new MyAlertDialog(activity);
		dialog.setTitle(R.string.finger_title);

		final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For non-master users an entry whose number is above level is refused with a
				// toast and the dialog stays open; otherwise the preset runs and the dialog
				// closes. Entries 0 to 4 pass for any level of 0 or more.
				if ((level < mlist.get(position).getColor()) && !master) {

					Toast.makeText(activity,
							activity.getText(R.string.finger_4),
							Toast.LENGTH_SHORT).show();

				} else {
					makeFinger(mlist.get(position).getColor());
					dialog.dismiss();
				}
			}
		};
		new MySetDialog(activity).ShowMyDialog(activity, dialog, mlist,
				listener);

	}

	// 選択されたフィンガーに応じて入力欄の文字列を作成
	private void makeFinger(final int num) {
		// Reads the screen name, number and status id Biyooooon holds at this moment. Several
		// presets test tmpName for null and then write a fixed message instead of an @-mention.
		final String tmpName = Biyooooon.getTmpScreenName();
		final int tmpNum = Biyooooon.getTmpNum();
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		final String fingerStr = sp.getString(FINGER,
				activity.getText(R.string.finger_exp).toString());
		// Written before the switch, so the caller's StatusID changes on every selection, even
		// when the chosen case only shows a toast or opens another dialog.
		StatusId.statusId = Biyooooon.getTmpId();
		switch (num) {
		// Builds "@name " plus the template with every literal "%d" replaced by tmpNum, then one
		// of four suffixes. For example, a template "a(%d)" with tmpNum 70 gives "a(70)".
		// String.replace is used rather than String.format, so other percent signs in a user
		// template are copied as typed.
		case 0:
			if (tmpName == null) {
				et.setText(activity.getText(R.string.finger_37));
			} else {
				if (StatusId.statusId != -1) {
					// The suffix depends on two tests: with a status id set, tmpNum at or above 64
					// picks finger_33 and below it finger_34; with statusId -1, tmpNum of 0 or
					// more picks finger_35 and a negative one finger_36. The nakal and youseil
					// cases repeat this split.
					if (tmpNum >= 64) {
						et.setText(String.format("@%s ", tmpName)
								+ fingerStr.replace("%d", String.valueOf(tmpNum))
								+ activity.getText(R.string.finger_33));
					} else {
						et.setText(String.format("@%s ", tmpName)
								+ fingerStr.replace("%d", String.valueOf(tmpNum))
								+ activity.getText(R.string.finger_34));
					}
				} else {
					if (tmpNum >= 0) {
						et.setText(String.format("@%s ", tmpName)
								+ fingerStr.replace("%d", String.valueOf(tmpNum))
								+ activity.getText(R.string.finger_35));
					} else {
						et.setText(String.format("@%s ", tmpName)
								+ fingerStr.replace("%d", String.valueOf(tmpNum))
								+ activity.getText(R.string.finger_36));
					}

				}
			}
			break;
		case 1:
			// Replaces the whole field rather than appending; the setting read from MySettings and
			// the length 140 are passed to makeBiyoooon.
			et.setText(Biyooooon.makeBiyoooon(
					MySettings.isBiyon(activity), 140));
			break;
		// Appends to the field; if building the combined text throws, the field is set to the
		// phrase alone. The later appending presets follow this same append-or-replace pattern.
		case 2:
			try {
				et.setText(et.getText()
						+ activity.getText(R.string.finger_38).toString());
			} catch (Exception e) {
				et.setText(activity.getText(R.string.finger_38));
			}
			break;
		case 3:
			final String str = Biyooooon.makeBiyoooon("((", 10)
					+ activity.getText(R.string.finger_39);
			try {
				et.setText(et.getText() + str);
			} catch (Exception e) {
				et.setText(str);
			}
			break;
		case 4:
			if (tmpName == null) {
				et.setText(et.getText() + activity.getString(R.string.sogeki)
						+ activity.getText(R.string.finger_40));
			} else {
				et.setText(et.getText() + activity.getString(R.string.sogeki)
						+ String.format(" @%s ", tmpName));
			}
			break;
		case 5:
			if (tmpName == null) {
				et.setText(activity.getText(R.string.finger_37));
			} else {
				et.setText(String.format("@%s ", tmpName)
						+ activity.getText(R.string.finger_37));
			}
			break;
		case 6:
			// Inserts the stored count between finger_41 and finger_42, then saves count + 1, so
			// the first use shows 1 and stores 2 for the next.
			long biyonnum = sp.getLong(NUMBIYON, 1);
			et.setText(et.getText().toString() + activity.getText(R.string.finger_41)
					+ biyonnum + activity.getText(R.string.finger_42));
			biyonnum++;
			sp.edit().putLong(NUMBIYON, biyonnum).commit();
			break;
			// レベル10
		case favl:
			try {
				et.setText(et.getText().toString() + " "
						+ activity.getText(R.string.finger_43));
			} catch (NullPointerException e) {
				et.setText(activity.getText(R.string.finger_43));
			}

			break;
			// レベル15
		case uool:
			// Six phrases, each passed through makeBiyoooon with 15, are joined after finger_44
			// into one message that is appended.
			String mes = activity.getText(R.string.finger_44)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_45).toString(), 15)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_46).toString(), 15)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_47).toString(), 15)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_48).toString(), 15)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_49).toString(), 15)
					+ Biyooooon.makeBiyoooon(
							activity.getText(R.string.finger_50).toString(), 15);
			try {
				et.setText(et.getText().toString() + mes);
			} catch (NullPointerException e) {
				et.setText(mes);
			}
			break;
		case nakal:
			if (tmpName == null) {
				et.setText(activity.getText(R.string.finger_37));
			} else {
				// Unlike case 0, this template comes from resources and goes through
				// String.format, so its own format specifiers are filled with tmpNum.
				final String finger = activity.getResources().getString(
						R.string.finger_string);
				if (StatusId.statusId != -1) {
					if (tmpNum >= 64) {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_51));
					} else {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_52));
					}
				} else {
					if (tmpNum >= 0) {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_53));

					} else {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_54));

					}

				}
			}
			break;
		case Random:
			// Shuffles the field by random pairwise swaps; it needs at least two characters,
			// otherwise it only shows finger_55 and leaves the text alone.
			String text = et.getText().toString();
			if (text == null || text.length() < 2) {
				Toast.makeText(activity, activity.getText(R.string.finger_55),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// On any exception, text keeps the field's text, and that is written back unchanged.
			try {
				final Random rnd = new Random();
				// Swap count is 5 plus a random value below max(length - 5, 1). For a 12-character
				// text nextInt(7) gives 0 to 6, so 5 to 11 swaps; for 6 characters or fewer the
				// count is always 5.
				final int swaps = rnd.nextInt(Math.max(text.length() - 5, 1))
						+ 5;
				final char[] chars = text.toCharArray();
				for (int i = 0; i < swaps; i++) {
					final int first = rnd.nextInt(chars.length - 1);
					final int end = rnd.nextInt(chars.length - 1);
					if (first != end) {
						final char tmp = chars[first];
						chars[first] = chars[end];
						chars[end] = tmp;
					}
				}
				// The rewriting presets end by turning every "@" into "◎", so the rewritten text
				// carries no @ character.
				text = new String(chars).replaceAll("@", "◎");
			} catch (Exception e) {
			}
			et.setText(text);
			break;
			// レベル30
		case youseil:
			if (tmpName == null) {
				et.setText(activity.getText(R.string.finger_61));
			} else {
				// Same layout as nakal, with finger_56 as the format and finger_57 to finger_60 as
				// suffixes; with no target name the field gets finger_61.
				final String finger = activity.getText(R.string.finger_56)
						.toString();
				if (StatusId.statusId != -1) {
					if (tmpNum >= 64) {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_57));
					} else {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_58));
					}
				} else {
					if (tmpNum >= 0) {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_59));

					} else {
						et.setText(String.format("@%s ", tmpName)
								+ String.format(finger, tmpNum)
								+ activity.getText(R.string.finger_60));
					}
				}
			}
			break;
		case kora:
			try {
				et.setText(et.getText().toString() + " "
						+ activity.getText(R.string.finger_62));
			} catch (NullPointerException e) {
				et.setText(activity.getText(R.string.finger_62));
			}
			break;
		case komando:
			try {
				et.setText(et.getText().toString() + " "
						+ activity.getText(R.string.finger_63));
			} catch (NullPointerException e) {
				et.setText(activity.getText(R.string.finger_63));
			}
			break;
		case biyon:
			String message = activity.getText(R.string.finger_64)
					+ Biyooooon.makeBiyoooon(activity.getText(
							R.string.finger_65).toString(), 50)
					+ activity.getText(R.string.finger_66);
			try {
				et.setText(et.getText().toString() + " " + message);
			} catch (NullPointerException e) {
				et.setText(message);
			}
			break;
		case uwaaa:
			String str_u = activity.getResources().getString(
					R.string.finger_uwaaaa);
			try {
				et.setText(et.getText().toString() + " " + str_u);
			} catch (NullPointerException e) {
				et.setText(str_u);
			}
			break;
		case zousyo:
			try {
				// Doubles the current text before appending finger_67; the fallback writes
				// finger_68, a different string from the one appended.
				et.setText(et.getText().toString() + et.getText().toString()
						+ " " + activity.getText(R.string.finger_67));
			} catch (NullPointerException e) {
				et.setText(activity.getText(R.string.finger_68));
			}
			break;
		case kick:
			if (tmpName == null) {
				et.setText(activity.getText(R.string.finger_70));
			} else {
				// The mention is added without a trailing space, unlike the "@%s " prefix used by
				// the other mention presets.
				et.setText(activity.getText(R.string.finger_69)
						+ String.format("@%s", tmpName));
			}
			break;
		case usort:
		case sort:
			// sort and usort share this code; descending is true only for usort, which flips the
			// comparator. "cab" becomes "abc" with sort and "cba" with usort, ordered by UTF-16
			// code unit.
			final boolean descending = num == usort;
			String st = et.getText().toString();
			if (st == null || st.length() < 2) {
				Toast.makeText(activity, activity.getText(R.string.finger_55),
						Toast.LENGTH_SHORT).show();
				break;
			}
			final ArrayList<Character> charslist = new ArrayList<Character>();
			for (final Character c : st.toCharArray()) {
				charslist.add(c);
			}
			try {
				Collections.sort(charslist, new Comparator<Character>() {
					@Override
					public int compare(Character lhs, Character rhs) {
						return !descending ? lhs.compareTo(rhs) : rhs
								.compareTo(lhs);
					}

				});
				st = new String();
				for (final Character ct : charslist) {
					st = st + ct;
				}
				st = st.replaceAll("@", "◎");
			} catch (Exception e) {
			}
			et.setText(st);
			break;
		case aaaa:
			final String str_a = Biyooooon.makeBiyoooon("ｱｱ", 50)
					+ Biyooooon.makeBiyoooon("ｯｯ", 45)
					+ Biyooooon.makeBiyoooon("!!!", 45);
			try {
				et.setText(et.getText().toString() + str_a);
			} catch (NullPointerException e) {
				et.setText(str_a);
			}
			break;
		case bomb2:
			final Date date = new Date();
			// The pattern uses the default locale and time zone, so weekday and zone names follow
			// the device settings; this preset replaces the field rather than appending.
			final DateFormat df = new SimpleDateFormat("M/dd(EE) HH:mm zz");
			et.setText(df.format(date) + " #" + activity.getText(R.string.time));
			break;
		case Reverse:
			String st_r = et.getText().toString();
			// Needs only one character, unlike sort and Random which need two. "abc" becomes
			// "cba", then any "@" is turned into "◎".
			if (st_r == null || st_r.length() < 1) {
				Toast.makeText(activity, activity.getText(R.string.finger_55),
						Toast.LENGTH_SHORT).show();
				break;
			}
			final ArrayList<Character> charslist_r = new ArrayList<Character>();
			for (final Character c : st_r.toCharArray()) {
				charslist_r.add(c);
			}
			try {
				st_r = new String();
				for (int i = charslist_r.size() - 1; i >= 0; i--) {
					st_r = st_r + charslist_r.get(i);
				}
				st_r = st_r.replaceAll("@", "◎");
			} catch (Exception e) {
			}
			et.setText(st_r);
			break;
		case Inc:
		case dec:
			// Inc adds one to each character code and dec subtracts one; newlines are skipped and
			// so dropped. "ab" becomes "bc" with Inc, and "?" becomes "@" and then "◎" through the
			// replacement below.
			final boolean isDec = num == dec;
			String shifted = et.getText().toString();
			if (shifted == null || shifted.length() < 1) {
				Toast.makeText(activity, activity.getText(R.string.finger_55),
						Toast.LENGTH_SHORT).show();
				break;
			}
			final ArrayList<Character> charslist_d = new ArrayList<Character>();
			for (final Character c : shifted.toCharArray()) {
				charslist_d.add(c);
			}
			try {
				shifted = new String();
				for (Character c : charslist_d) {
					if (c == '\n') {
						continue;
					}
					shifted += (char) (isDec ? c - 1 : c + 1);
				}
				shifted = shifted.replaceAll("@", "◎");
			} catch (Exception e) {
			}
			et.setText(shifted);
			break;
		case maru:
			try {
				final String str_m = et.getText().toString();
				if (str_m == null || str_m.length() < 1) {
					Toast.makeText(activity,
							activity.getText(R.string.finger_55),
							Toast.LENGTH_SHORT).show();
					break;
				}
				final Random rnd = new Random();
				final char[] subchars = str_m.toCharArray();
				// A quarter of the length, rounded down, is the number of random positions
				// overwritten with '○'; a position may be picked twice, so fewer may change. Text
				// of 1 to 3 characters gives 0 and comes back with only "@" replaced.
				final int changeNum = subchars.length / 4;
				for (int i = 0; i < changeNum; i++) {
					subchars[rnd.nextInt(subchars.length - 1)] = '○';
				}
				et.setText(new String(subchars).replaceAll("@", "◎"));
			} catch (final NullPointerException e) {
			}
			break;
		case han:
			try {
				final String str_h = et.getText().toString();
				if (str_h == null || str_h.length() < 2) {
					Toast.makeText(activity,
							activity.getText(R.string.finger_55),
							Toast.LENGTH_SHORT).show();
					break;
				}
				final Random rnd2 = new Random();
				// Drops newlines, then lays the text out as 10 rows where row i holds the
				// characters at i, i + 10, i + 20 and so on. For "abcdefghijkl" perLine is 2, row
				// 0 is "ak", row 1 is "bl" and rows 2 to 9 hold one letter each. Every row ends in
				// a newline, so short text still yields 10 lines.
				final String before = str_h.replaceAll("\\n", "");
				String after = new String();
				final int perLine = before.length() / 10 + 1;
				for (int i = 0; i < 10; i++) {
					for (int change = 0; change < perLine; change++) {
						final int check = i + (change * 10);
						if (check < before.length()) {
							after += before.charAt(check);
						}
					}
					after += "\n";
				}
				et.setText(after.replaceAll("@", "◎"));
			} catch (final NullPointerException e) {
				break;
			}
			break;
		case encr:
			try {
				// If encryption fails the field keeps its text and nothing is shown; the decr case
				// below prints the stack trace instead.
				et.setText(encryption.encrypt(SEED, et.getText().toString()));
			} catch (Exception e) {
			}
			break;
		case decr:
			try {
				et.setText(encryption.decrypt(SEED, et.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case tenten:
			String str_t = et.getText().toString();
			if (str_t == null || str_t.length() < 1) {
				Toast.makeText(activity, activity.getText(R.string.finger_55),
						Toast.LENGTH_SHORT).show();
				break;
			}
			final ArrayList<Character> charslist_t = new ArrayList<Character>();
			for (final Character c : str_t.toCharArray()) {
				charslist_t.add(c);
			}
			final Random rnd3 = new Random();
			// One '…' is added for every four original characters, rounded down, so 8 characters
			// gain 2. Each insert lengthens the list, which widens the range of positions for the
			// next one.
			final int dotCount = charslist_t.size() / 4;
			for (int i = 0; i < dotCount; i++) {
				// The bound is at least 1 here: dotCount is 0 unless the text has 4 or more
				// characters.
				charslist_t.add(rnd3.nextInt(charslist_t.size() - 1), '…');
			}
			try {
				str_t = new String();
				for (final Character c : charslist_t) {
					str_t = str_t + c;
				}
				str_t = str_t.replaceAll("@", "◎");
			} catch (Exception e) {
			}
			et.setText(str_t);
			break;
		case notkai:
			try {
				// Removes every newline, joining all lines of the field into one.
				et.setText(et.getText().toString().replaceAll("\\n", ""));
			} catch (Exception e) {
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case renzoku:
			try {
				final String str_r = et.getText().toString();
				// Repeats the text enough times to pass 140 characters and keeps the first 140.
				// For a 50-character text strNum is 2, three copies give 150 and 140 remain; an
				// empty field divides by zero and lands in the catch with an error toast.
				final int strNum = 140 / str_r.length();
				String result = new String();
				for (int i = 0; i < strNum + 1; i++) {
					result += str_r;
				}
				et.setText(result.subSequence(0, 140));
			} catch (Exception e) {
				Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case sensya:
			final String str_s = activity.getString(R.string.sensya);
			try {
				et.setText(et.getText().toString() + "\n" + str_s);
			} catch (NullPointerException e) {
				et.setText(str_s);
			}
			break;
		case tyabu:
			final String str_t2 = activity.getString(R.string.tyabu);
			try {
				et.setText(et.getText().toString() + "\n" + str_t2);
			} catch (final NullPointerException e) {
				et.setText(str_t2);
			}
			break;
		case battery:
			final Intent batteryInfo = activity.getApplicationContext()
					.registerReceiver(
							null,
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			final int level_b = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL,
					0);
			final int scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE,
					100);
			// Scales the level to a percentage: level 45 on scale 50 gives 90. Missing extras
			// default to 0 and 100. The battery intent is the sticky broadcast returned by
			// registerReceiver with a null receiver, so no receiver is left registered.
			final int battery = level_b * 100 / scale;
			String status = null;
			// Maps the charging state to one of four resource strings, with unknown for any other
			// or missing value.
			switch (batteryInfo.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				status = activity.getString(R.string.charging);
				break;

			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				status = activity.getString(R.string.discharging);
				break;

			case BatteryManager.BATTERY_STATUS_FULL:
				status = activity.getString(R.string.full);
				break;

			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				status = activity.getString(R.string.not_charging);
				break;

			default:
				status = activity.getString(R.string.unknown);
			}
			// Appends manufacturer and model, then the battery resource filled with the percentage
			// and the status text.
			final String device = Build.MANUFACTURER + " " + Build.MODEL
					+ " , "
					+ String.format(activity.getString(R.string.battery,
							battery, status));
			try {
				et.setText(et.getText().toString() + device);
			} catch (NullPointerException e) {
				et.setText(device);
			}
			break;
		case orei:
			final String str_o = activity.getString(R.string.finger_71);
			try {
				et.setText(et.getText().toString() + " " + str_o);
			} catch (final NullPointerException e) {
				et.setText(str_o);
			}
			break;
		case haka:
			// Opens a second dialog and returns at once; text is added later and only on Ok. An
			// empty entry appends finger_73, any other entry appends makeHaka's result, and Cancel
			// adds nothing.
			final MyAlertDialog mdialog = new MyAlertDialog(activity);
			mdialog.setTitle(R.string.finger_72);
			final EditText met = new EditText(activity);
			mdialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							String str = met.getText().toString();
							if (str == null || str.length() == 0) {
								str = activity
										.getString(R.string.finger_73);
							} else {
								str = makeHaka(str);
							}
							et.setText(et.getText() + str);
							Toast.makeText(activity,
									R.string.finger_make,
									Toast.LENGTH_SHORT).show();
						}
					});
			mdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					(DialogInterface.OnClickListener) null);
			mdialog.setView(met);
			mdialog.show();
			break;
		case giza:
			// Same flow as haka, but a non-empty entry goes through makeGizaGiza2 before being
			// appended.
			final MyAlertDialog mdialog2 = new MyAlertDialog(activity);
			mdialog2.setTitle(R.string.finger_74);
			final EditText met2 = new EditText(activity);
			mdialog2.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							String str = met2.getText().toString();
							if (str == null || str.length() == 0) {
								str = activity
										.getString(R.string.finger_73);
							} else {
								str = makeGizaGiza2(str);
							}
							et.setText(et.getText() + str);
							Toast.makeText(activity,
									R.string.finger_make,
									Toast.LENGTH_SHORT).show();
						}
					});
			mdialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					(DialogInterface.OnClickListener) null);
			mdialog2.setView(met2);
			mdialog2.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Wraps the text in the finger_haka resources: finger_haka_1 first, then finger_haka_2
	 * formatted once per character, then finger_haka_3 to finger_haka_5. An n-character text
	 * yields n formatted pieces; the haka dialog only calls this with non-empty text.
	 */
	public String makeHaka(String txt) {
		String result = activity.getString(R.string.finger_haka_1);
		for (final char c : txt.toCharArray()) {
			result += String.format(activity.getString(R.string.finger_haka_2),
					c);
		}
		result += activity.getString(R.string.finger_haka_3);
		result += activity.getString(R.string.finger_haka_4);
		result += activity.getString(R.string.finger_haka_5);
		return result;
	}

	/**
	 * Frames the text as three lines: a top border of "人", the text between finger_75 and
	 * finger_76, and a bottom border of "Y^" pieces, each border sized to the middle line's width.
	 * Widths come from a new Paint with its default text size and typeface, so the sizing follows
	 * that Paint's metrics rather than the field's font.
	 */
	public String makeGizaGiza2(String txt) {
		int count = 0;
		int i = 0;
		String before = new String();
		String middle = new String();
		String after = new String();
		String before2 = new String();
		String after2 = new String();
		final Paint pt = new Paint();
		middle = activity.getString(R.string.finger_75) + txt
				+ activity.getString(R.string.finger_76);
		final int middleWidth = (int) pt.measureText(middle) + 1;
		Log.v("mlong", "mlong:" + middleWidth);
		// Grows the top border one "人" at a time until it is wider than middleWidth. before ends as
		// the first border that is too wide.
		do {
			before = new String();
			count++;
			for (i = 0; i < count; i++) {
				before += "人";
			}
			before = "＿" + before + "＿";
		} while (middleWidth >= (int) pt.measureText(before));
		before2 = new String();
		// count - 1 rebuilds the last border that was not wider than middleWidth; when the first
		// try was already too wide, count becomes 0 and that border is just "＿＿".
		count--;
		for (i = 0; i < count; i++) {
			before2 += "人";
		}
		before2 = "＿" + before2 + "＿";
		// Keeps whichever border is closer to middleWidth, and the narrower one on a tie. For example,
		// with middleWidth 101, widths 95 and 110 give distances 6 and 9, so the narrower is kept.
		if ((Math.abs(middleWidth - (int) pt.measureText(before))) < (Math.abs(middleWidth
				- (int) pt.measureText(before2)))) {
			before2 = before;
		}
		count = 0;
		// The bottom border repeats the same search with "Y^" pieces between "￣" and "Y￣", and the
		// same closer-wins rule picks between the first too-wide and the last fitting border.
		do {
			after = new String();
			count++;
			for (i = 0; i < count; i++) {
				after += "Y^";
			}
			after = "￣" + after + "Y￣";

		} while (middleWidth >= (int) pt.measureText(after));
		after2 = new String();
		count--;
		for (i = 0; i < count; i++) {
			after2 += "Y^";
		}
		after2 = "￣" + after2 + "Y￣";
		if ((Math.abs(middleWidth - (int) pt.measureText(after))) < (Math.abs(middleWidth
				- (int) pt.measureText(after2)))) {
			after2 = after;
		}
		// Joins the three lines with newlines and no trailing newline; the giza dialog appends the
		// result to the field.
		return String.format("%s\n%s\n%s", before2, middle,
				after2);
	}

}
