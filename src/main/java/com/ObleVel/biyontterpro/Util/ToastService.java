/*
 * Shows short popups at the bottom of the screen one after another, in a window added through
 * WindowManager. The first addNotifition while nothing is shown adds the window and schedules run
 * after its duration. Later calls queue their data, and each run shows the next queued entry in
 * the same view, or calls dismiss when the queue is empty. If the queue grows beyond INVISIBLE
 * entries, it is cleared and setInVisibleTweet blocks new popups, shows a toast and may post a
 * status, until a 10-second countdown sees few enough blocked calls.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Biyooooon;
import com.ObleVel.biyontterpro.DownloadTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.settings.MySettings;

import twitter4j.TwitterException;

/**
 * ストリーミングAPI用のサービス
 * 
 */
public final class ToastService extends Service implements Runnable {

	/**
	 * コンテキスト
	 */
	private final Context context = this;

	/**
	 * ビューがたくさんになった場合のカウントダウンタイマーの時間
	 */
	private CountDownTimer mCountDown = null;

	/**
	 * 呟かれた回数
	 */
	private int blockedCount = 0;

	/**
	 * キューがINVISIBLE件を超えたときに表示を止めるロック
	 */
	private boolean mLockflag = false;

	/**
	 * ダイアログの表示時時間（短）
	 */
	private static final int SHORT = 2000;

	/**
	 * ダイアログの表示時時間（長）
	 */
	private static final int LONG = 3000;

	/**
	 * 透明文字
	 */
	private static final int INVISIBLE = 5;

	/**
	 * アイコンの大きさ
	 */
	private static int MINTOAST = 80;

	/**
	 * The caller's ICONSIZE extra replaces the size read from settings in onCreate, which is used
	 * when the extra is absent. MINTOAST is static, so this value is shared by every instance.
	 */
	public IBinder onBind(Intent intent) {
		MINTOAST = intent.getIntExtra("ICONSIZE",
				MySettings.isIconSize(context));
		return new ToastServiceBinder();
	}

	/**
	 * トーストのクラス
	 * 
	 */
	private class ToastData {

		/**
		 * 文字色
		 */
		private final int color;
		/**
		 * 画像のURL
		 */
		private final String imageUrl;
		/**
		 * 表示時間
		 */
		private final int duration;
		/**
		 * 文字
		 */
		private final CharSequence mainText;
		/**
		 * タイトル
		 */
		private final String title;
		/**
		 * 名前
		 */
		private final String name;

		/**
		 * @param imageUrl_
		 *            画像のURL
		 * @param color_
		 *            文字色
		 * @param title_
		 *            タイトル
		 * @param mainText_
		 *            本文
		 * @param name_
		 *            名前
		 * @param isLong
		 *            時間を長くするか
		 */
		public ToastData(String imageUrl_, int color_, String title_,
				CharSequence mainText_, String name_, boolean isLong) {
			color = color_;
			imageUrl = imageUrl_;
			mainText = mainText_;
			title = title_;
			name = name_;
			// The queued entry keeps its display time in milliseconds: 3000 when isLong, otherwise
			// 2000. run later waits that long before showing the next entry.
			if (isLong) {
				duration = LONG;
			} else {
				duration = SHORT;
			}
		}
	}

	private View view;
	/**
	 * WindowManager
	 */
	private WindowManager wm;
	/**
	 * WindowManager.LayoutParams
	 */
	private WindowManager.LayoutParams params;
	/**
	 * サービスバインダ
	 * 
	 */
	public class ToastServiceBinder extends Binder {
		/**
		 * @return　ToastServiceのインスタンス
		 */
		ToastService getService() {
			// Gives the bound client direct access to this instance, so its calls run on the
			// caller's thread.
			return ToastService.this;
		}
	}

	private LinearLayout ll, llOld;

	/**
	 * ToastData用キュー
	 */
	private static ActionQueue<ToastData> queue = new ActionQueue<ToastData>();

	/**
	 * Viewにデータを設定します
	 * 
	 * @param imageUrl
	 *            画像のURL
	 * @param color
	 *            文字色
	 * @param title
	 *            タイトル
	 * @param text
	 *            本文
	 * @param name
	 *            名前
	 */
	private void setView(View v, String imageUrl, int color, String title,
			String name, CharSequence text) {

		TextView screen = (TextView) v.findViewById(R.id.textView_toast_screen);
		ImageView image = (ImageView) v.findViewById(R.id.imageView_toast_icon);
		TextView tweet = (TextView) v.findViewById(R.id.textView_toast_tweet);
		try {
			image.setMinimumHeight(MINTOAST);
			image.setMinimumWidth(MINTOAST);
			Bitmap b = ImageCache.getImage(imageUrl);
			// On a cache miss a placeholder is shown at once, and DownloadTask is handed the
			// ImageView to load the icon into.
			if (b == null) {
				image.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(context, imageUrl, image, screen,
						name, true, true, false);
			} else {
				image.setImageBitmap(b);
			}
			screen.setTextColor(color);
			screen.setText(title);
			tweet.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {
		super.onCreate();
		MINTOAST = MySettings.isIconSize(context);
		params = new WindowManager.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);

		// 表示位置
		params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		int toastYOffset = Resources.getSystem().getIdentifier("toast_y_offset",
				"dimen", "android");
		// The bottom offset is the system's toast_y_offset dimension scaled by 1.7 and truncated.
		// For example, 64 px gives 108 px, which places these popups above the platform's own
		// toasts.
		params.y = (int) (context.getResources().getDimensionPixelSize(toastYOffset) * 1.7);

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	@Override
	public void run() {

		// Each run either shows the next queued entry in the existing view and reschedules itself
		// after that entry's duration, or ends the popup when nothing is left.
		if (queue.getSize() > 0) {
			ToastData data = queue.pollItem();
			setView(view, data.imageUrl, data.color, data.title, data.name,
					data.mainText);
			handler.postDelayed(this, data.duration);
		} else {
			dismiss();
		}
	}

	public void dismiss() {
		// Removing pending runs keeps a scheduled run from showing another entry after the window
		// has started to close.
		handler.removeCallbacks(this);
		try {
			Animation anime = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right);
			view.startAnimation(anime);
			// The window is removed only after the slide-out animation has had time to play. The
			// removal takes llOld, not ll, so a newer window created in the meantime stays.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (llOld != null) {
							wm.removeView(llOld);
							llOld = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, anime.getDuration());
			// If an earlier window is still waiting for removal, llOld keeps it and this window is
			// not handed to the delayed removal.
			if (llOld == null)
				llOld = ll;
			queue.minusTaskNum();
			isShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		try {
			// Any error here, such as a window that was already removed, is swallowed so
			// destruction still completes.
			wm.removeView(ll);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Created with the service, so posted runs and the toast in invisiblePost execute on the main
	 * thread.
	 */
	protected Handler handler = new Handler();
	private boolean isShowing = false;

	public void addNotifition(String imageUrl_, int color_, String title_,
			CharSequence mainText_, String name_, boolean isLong) {

		// While locked, every call is counted as blocked and nothing is shown or queued.
		if (!mLockflag) {
			if (!isShowing) {
				view = LayoutInflater.from(this).inflate(R.layout.toast, null);
				setView(view, imageUrl_, color_, title_, name_, mainText_);
				Animation anime = AnimationUtils.loadAnimation(this,
						android.R.anim.slide_in_left);
				// The view is wrapped in a full-width layout that centres it, and that layout is
				// what is added to and removed from the window manager.
				ll = new LinearLayout(context);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ll.setGravity(Gravity.CENTER);
				ll.addView(view);
				wm.addView(ll, params);
				view.startAnimation(anime);
				int duration = 0;
				if (isLong) {
					duration = LONG;
				} else {
					duration = SHORT;
				}
				// Schedules run after this popup's duration to move on to the queue or close.
				handler.postDelayed(this, duration);
				isShowing = true;
				queue.addTaskNum();
			} else {
				Log.v("run", "offer");
				// While a popup is visible, new data waits in the queue and is shown by run in
				// arrival order.
				queue.offerItem(new ToastData(imageUrl_, color_, title_,
						mainText_, name_, isLong));
				// The queue may hold at most INVISIBLE (5) entries. The sixth queued entry empties
				// it and switches to the locked state.
				if (queue.getSize() > INVISIBLE) {
					queue.clear();
					setInVisibleTweet();
				}
			}
		} else {
			setInVisibleTweet();
		}
	}

	/**
	 * 透明ツイッタ
	 */
	public void setInVisibleTweet() {

		// Only the first call starts the 10 s timer and posts. Calls made while already locked
		// only raise blockedCount.
		if (!mLockflag) {
			mCountDown = new MyCountDownTimer(10000, 10000);
			mCountDown.start();
			// ダイアログ
			Thread thread = new Thread(new Runnable() {
				public void run() {
					invisiblePost();
				}
			});
			// invisiblePost runs on its own thread, so the status update stays off the main
			// thread.
			thread.start();
		} else {
			// Each blocked call during the lock is counted here, and the timer checks the count
			// when it finishes.
			blockedCount++;
		}
		// Set after the branch, so the lock also covers the call that started the timer.
		mLockflag = true;
	}

	/**
	 * 透明な何かをつぶやきます
	 */
	private void invisiblePost() {
		try {
			// This method runs on a worker thread, so the toast is posted to the main thread
			// through handler.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.invisible_nantoka,
							Toast.LENGTH_SHORT).show();
				}
			});
			// The status is posted only when the setting allows it, and through the default
			// account.
			if (MySettings.isInvisibleTweet(context)) {
				String str = getString(R.string.invisible_nantoka);
				// makeBiyoooon is given the room left within 140 characters. For example, a
				// 10-character string leaves 130.
				TwitterHolder.getInstance(context).twitterArray
						.getDefaultTwitter().updateStatus(
								str
										+ Biyooooon
												.makeBiyoooon(
														MySettings
																.isBiyon(context),
														140 - str.length()));
			}
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * ロック解除までのカウントダウンタイマー
	 * 
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// More than three blocked calls in the last 10 seconds keeps the lock for another 10
			// seconds. For example, 4 calls extend it, while 3 calls release it with a toast. The
			// count is reset either way, so each period is judged on its own calls.
			if (blockedCount > 3) {
				mCountDown = new MyCountDownTimer(10000, 10000);
				mCountDown.start();
			} else {

				Toast.makeText(context, R.string.invisible_nantoka_kai,
						Toast.LENGTH_SHORT).show();
				mLockflag = false;
			}
			blockedCount = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
