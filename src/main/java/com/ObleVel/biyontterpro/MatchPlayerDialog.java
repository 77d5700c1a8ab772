/*
 * Builds and shows the player's status dialog and handles its buttons. showDialog inflates the
 * layout, reuses or creates the shared PlayUserStatus, and fills the HP, MP and three stat bars.
 * It wires stat buttons that change attack, defense or speed by one, and action buttons that post
 * a tweet through MatchPlayer. The player's lock flag gates both the actions and the enabled
 * checkbox: a successful action sets the flag and starts the static timer, and the timer's finish
 * clears it. The listeners read pus and v, which exist only after showDialog has run.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import twitter4j.Twitter;

/**
 * ステータスダイアログ(プレイヤー用)
 * 
 * */
public class MatchPlayerDialog {
	/**
	 * These five values are slots in the progressBar and textView arrays built in showDialog; the
	 * three stat slots are also the mode given to SetValueOnClickListener.
	 */
	private static final int attackPoint = 2;	//レイアウトID
	private static final int defensePoint = 3;
	private static final int magicPoint = 1;
	private static final int hitPoint = 0;
	private static final int speedPoint = 4;
	/**
	 * Used only as the maximum of the attack, defense and speed bars.
	 */
	private static final int statusMaxNum = 250;// ステータスの上限
	/**
	 * Action modes given to AttackOnClickListener and matched in its switch.
	 */
	private static final int KAttack = 1;
	private static final int SAttack = 0;
	private static final int ExAttack = 2;
	private static final int Defense = 3;
	private static final int nigeru = 4;
	private Context context;
	/**
	 * Static, so one timer is shared by every dialog and both listener kinds; stopTimer cancels it
	 * and empties the field.
	 */
	private static CountDownTimer timer = null;;
	private final TwitterArray twitterArray;
	/**
	 * Set in showDialog to the player also held by Biyooooon; every listener reads and writes it.
	 */
	private PlayUserStatus pus;
	/**
	 * Root of the inflated layout, kept so SetValueOnClickListener can find the skill label later.
	 */
	private View v;

	MatchPlayerDialog(Context context) {
		this.context = context;
		twitterArray = TwitterHolder.getInstance(context).twitterArray;
	}

	public void showDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// レイアウトをViewに変換するナニカ(？)
		v = inflater.inflate(R.layout.twitter_play, null);// Viewの指定
		// Reuses the shared player, creating and registering one on first use so later dialogs
		// show the same stats.
		pus = Biyooooon.getMyPlayer();
		if (pus == null) {
			pus = new PlayUserStatus(context, true);
			Biyooooon.setMyPlayer(pus);
		}

		ProgressBar[] progressBar = new ProgressBar[5]; // バー
		TextView[] textView = new TextView[5]; // バーの数値
		Button[] button_UP = new Button[3]; // セットボタン
		Button[] button_DOWN = new Button[3]; // セットボタン

		progressBar[hitPoint] = (ProgressBar) v
				.findViewById(R.id.Play_progressBar_HP);
		progressBar[magicPoint] = (ProgressBar) v
				.findViewById(R.id.Play_progressBar_MP);
		progressBar[attackPoint] = (ProgressBar) v
				.findViewById(R.id.Play_progressBar_1);
		progressBar[defensePoint] = (ProgressBar) v
				.findViewById(R.id.Play_progressBar_2);
		progressBar[speedPoint] = (ProgressBar) v
				.findViewById(R.id.Play_progressBar_3);
		textView[hitPoint] = (TextView) v.findViewById(R.id.Play_textView_HP);
		textView[magicPoint] = (TextView) v.findViewById(R.id.Play_textView_MP);
		textView[attackPoint] = (TextView) v
				.findViewById(R.id.Play_textView_Value_1);
		textView[defensePoint] = (TextView) v
				.findViewById(R.id.Play_textView_Value_2);
		textView[speedPoint] = (TextView) v
				.findViewById(R.id.Play_textView_Value_3);
		button_UP[0] = (Button) v.findViewById(R.id.Play_button_UP_1);
		button_UP[1] = (Button) v.findViewById(R.id.Play_button_UP_2);
		button_UP[2] = (Button) v.findViewById(R.id.Play_button_UP_3);
		button_DOWN[0] = (Button) v.findViewById(R.id.Play_button_DOWN_1);
		button_DOWN[1] = (Button) v.findViewById(R.id.Play_button_DOWN_2);
		button_DOWN[2] = (Button) v.findViewById(R.id.Play_button_DOWN_3);

		/* Hit Point */
		progressBar[hitPoint].setMax(pus.getHitPoint());
		// getHitPoint() sets the bar maximum and HitPoint() its fill, so the label reads fill over
		// maximum, for example "40/120".
		progressBar[hitPoint].setProgress(pus.HitPoint());
		textView[hitPoint].setText(pus.HitPoint() + "/" + pus.getHitPoint());

		/* Magic Point */
		progressBar[magicPoint].setMax(pus.getMagicPoint());
		progressBar[magicPoint].setProgress(pus.MagicPoint());
		textView[magicPoint].setText(pus.MagicPoint() + "/"
				+ pus.getMagicPoint());

		/* ATTACK */
		progressBar[attackPoint].setMax(statusMaxNum);
		progressBar[attackPoint].setProgress(pus.AttackPoint());
		textView[attackPoint].setText(String.valueOf(pus.AttackPoint()));
		// Index 0 of each button array drives attack, 1 defense and 2 speed; every listener gets
		// the same arrays so it can redraw the slot for its mode.
		button_UP[0]
				.setOnClickListener(new SetValueOnClickListener(attackPoint,
						true, progressBar, textView));
		button_DOWN[0].setOnClickListener(new SetValueOnClickListener(
				attackPoint, false, progressBar, textView));

		/* DEFENSE */
		progressBar[defensePoint].setMax(statusMaxNum);
		progressBar[defensePoint].setProgress(pus.DefensePoint());
		textView[defensePoint].setText(String.valueOf(pus.DefensePoint()));
		button_UP[1]
				.setOnClickListener(new SetValueOnClickListener(defensePoint,
						true, progressBar, textView));
		button_DOWN[1].setOnClickListener(new SetValueOnClickListener(
				defensePoint, false, progressBar, textView));

		/* SPEED */
		progressBar[speedPoint].setMax(statusMaxNum);
		progressBar[speedPoint].setProgress(pus.SpeedPoint());
		textView[speedPoint].setText(String.valueOf(pus.SpeedPoint()));
		button_UP[2].setOnClickListener(new SetValueOnClickListener(speedPoint,
				true, progressBar, textView));
		button_DOWN[2].setOnClickListener(new SetValueOnClickListener(
				speedPoint, false, progressBar, textView));

		// Hands the HP bar and its label to pus.
		pus.setHitPointBar(progressBar[hitPoint], textView[hitPoint]);

		/* 3.スクリーンネームを設定 */
		TextView title = (TextView) v.findViewById(R.id.Play_textView_title);
		title.setText(twitterArray.getDefaultScreenName() + " α版");

		/* 4.スキルポイントを設定 */
		TextView exp = (TextView) v.findViewById(R.id.Play_textView_exp);

		// Unspent skill is the skill points minus the three stats, for example 30 - 10 - 8 - 5 =
		// 7; SetValueOnClickListener recomputes it the same way after each change.
		int skill = pus.getSkillPoint() - pus.AttackPoint()
				- pus.DefensePoint() - pus.SpeedPoint();
		exp.setText("Lv." + Biyooooon.getLevel() + " Skill:" + skill);

		final CheckBox check = (CheckBox) v.findViewById(R.id.Play_checkBox);
		check.setChecked(pus.getIsEnabled());
		check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
				// While locked, the change is undone; CompoundButton does not call its listener
				// again for a setChecked made inside the listener, so the revert does not loop.
				if (pus.getIsLockFlag() == false) {
					pus.setIsEnabled(ischeck);
				} else {
					Toast.makeText(context, "変えられないよ≡(\u3000εX)",
							Toast.LENGTH_SHORT).show();
					check.setChecked(ischeck ? false : true);
				}
			}
		});

		// In order, these buttons map to SAttack, KAttack, ExAttack, Defense and nigeru.
		Button actions[] = { (Button) v.findViewById(R.id.Play_button1),
				(Button) v.findViewById(R.id.Play_button2),
				(Button) v.findViewById(R.id.Play_button3),
				(Button) v.findViewById(R.id.Play_button4),
				(Button) v.findViewById(R.id.Play_button5), };

		actions[0].setOnClickListener(new AttackOnClickListener(SAttack,
				progressBar, textView, check));
		actions[1].setOnClickListener(new AttackOnClickListener(KAttack,
				progressBar, textView, check));
		actions[2].setOnClickListener(new AttackOnClickListener(ExAttack,
				progressBar, textView, check));
		actions[3].setOnClickListener(new AttackOnClickListener(Defense,
				progressBar, textView, check));
		actions[4].setOnClickListener(new AttackOnClickListener(nigeru,
				progressBar, textView, check));

		MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setView(v);
		dialog.show();
		pus.setView(v);
	}

	/** タイマーを中断 */
	public static void stopTimer(Context context) {
		// Cancelling means the pending onFinish never runs, so a lock it would have cleared stays
		// set; emptying the field lets SetValueOnClickListener start a new timer.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	/** リスナークラス */
	public class AttackOnClickListener implements View.OnClickListener {
		private int mode;
		private ProgressBar[] progress;
		private TextView[] textView;
		private CheckBox check;

		AttackOnClickListener(int mode, ProgressBar[] progress,
				TextView[] textView, CheckBox check) {
			this.mode = mode;
			this.progress = progress;
			this.textView = textView;
			this.check = check;
		}

		@Override
		public void onClick(View arg0) {
			// Lock time in milliseconds; KAttack keeps this 10 s, SAttack, Defense and nigeru use
			// 2 s, and ExAttack uses 18 s.
			int time = 10000;
			// A locked player gets only a toast: nothing is posted and the timer is left alone.
			if (pus.getIsLockFlag() == false) {
				pus.setIsEnabled(true);
			} else {
				Toast.makeText(context, "≡(\u3000εX)",
						Toast.LENGTH_SHORT).show();
				return;
			}
			MatchPlayer matchPlayer = new MatchPlayer(context);
			Twitter twitter = twitterArray.getDefaultTwitter();
			// Any exception while posting or redrawing shows an error toast and returns before the
			// lock below is set.
			try {
				switch (mode) {
				case SAttack:
					matchPlayer.s_AttackTweet(twitter);
					time = 2000;
					break;
				case KAttack:
					// MP must be above 10, so exactly 10 is refused. The MP bar and label are
					// redrawn after the tweet.
					if (pus.MagicPoint() <= 10) {
						Toast.makeText(context, "MPたりないよ≡(\u3000εX)",
								Toast.LENGTH_SHORT).show();
						return;
					}
					matchPlayer.k_AttackTweet(twitter);
					progress[magicPoint].setProgress(pus.MagicPoint());
					textView[magicPoint].setText(pus.MagicPoint() + "/"
							+ pus.getMagicPoint());
					break;
				case ExAttack:
					// Needs MP above 50: at 50 it is refused, at 51 it is posted.
					if (pus.MagicPoint() <= 50) {
						Toast.makeText(context, "MPたりないよ≡(\u3000εX)",
								Toast.LENGTH_SHORT).show();
						return;
					}
					matchPlayer.ex_AttackTweet(twitter);
					progress[magicPoint].setProgress(pus.MagicPoint());
					textView[magicPoint].setText(pus.MagicPoint() + "/"
							+ pus.getMagicPoint());
					time = 18000;
					break;
				case Defense:
					// Defense and nigeru both need MP above 5.
					if (pus.MagicPoint() <= 5) {
						Toast.makeText(context, "MPたりないよ≡(\u3000εX)",
								Toast.LENGTH_SHORT).show();
						return;
					}
					matchPlayer.DefenseTweet(twitter);
					progress[magicPoint].setProgress(pus.MagicPoint());
					textView[magicPoint].setText(pus.MagicPoint() + "/"
							+ pus.getMagicPoint());
					time = 2000;
					break;
				case nigeru:
					if (pus.MagicPoint() <= 5) {
						Toast.makeText(context, "MPたりないよ≡(\u3000εX)",
								Toast.LENGTH_SHORT).show();
						return;
					}
					matchPlayer.SpeedTweet(twitter);
					progress[magicPoint].setProgress(pus.MagicPoint());
					textView[magicPoint].setText(pus.MagicPoint() + "/"
							+ pus.getMagicPoint());
					time = 2000;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "エラー≡(\u3000εX)", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The box is checked before the lock is set, so its listener sees an unlocked player
			// and calls setIsEnabled instead of reverting the box.
			check.setChecked(true);
			pus.setIsLockFlag(true);
			pus.setIsEnabled(true);
			// The interval equals the duration, so the timer fires only onFinish, which clears the
			// lock. A timer still running from the stat buttons is cancelled first.
			stopTimer(context);
			timer = new AtCountDownTimer(time, time).start();;
		}
	}

	/**
	 * Counts down once; onFinish clears the lock flag of the dialog that created it, if that
	 * dialog's player is set.
	 */
	private class AtCountDownTimer extends CountDownTimer {

		public AtCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (pus != null)
				pus.setIsLockFlag(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			/* none */
		}
	}

	/** リスナークラス */
	public class SetValueOnClickListener implements View.OnClickListener {
		private int mode;
		private boolean isPlus;
		private ProgressBar[] progress;
		private TextView[] textView;

		SetValueOnClickListener(int mode, boolean isPlus,
				ProgressBar[] progress, TextView[] textView) {
			this.mode = mode;
			this.isPlus = isPlus;
			this.progress = progress;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			// Modes other than the three stats leave num at 0; showDialog passes only those three.
			int num = 0;
			switch (mode) {
			case attackPoint:
				if (isPlus) {
					pus.AttackPoint(pus.AttackPoint() + 1);
				} else {
					// A decrease stops at 0, so a stat already at 0 stays 0.
					pus.AttackPoint(Math.max(pus.AttackPoint() - 1, 0));
				}
				num = pus.AttackPoint();
				break;
			case defensePoint:
				if (isPlus) {
					pus.DefensePoint(pus.DefensePoint() + 1);
				} else {
					pus.DefensePoint(Math.max(pus.DefensePoint() - 1, 0));
				}
				num = pus.DefensePoint();
				break;
			case speedPoint:
				if (isPlus) {
					pus.SpeedPoint(pus.SpeedPoint() + 1);
				} else {
					pus.SpeedPoint(Math.max(pus.SpeedPoint() - 1, 0));
				}
				num = pus.SpeedPoint();
				break;
			}

			progress[mode].setProgress(num);
			textView[mode].setText(String.valueOf(num));

			/* 4.スキルポイントを設定 */
			TextView exp = (TextView) MatchPlayerDialog.this.v.findViewById(R.id.Play_textView_exp);
			int skill = pus.getSkillPoint() - pus.AttackPoint()
					- pus.DefensePoint() - pus.SpeedPoint();
			exp.setText("Lv." + Biyooooon.getLevel() + " Skill:" + skill);

			// Starts a 30 s timer only when the static field is empty; a timer already held there,
			// such as one from an action, is left running.
			if (timer == null) {
				final long time = 1000 * 30;
				timer = new AtCountDownTimer(time, time).start();
			}
		}
	}
}
