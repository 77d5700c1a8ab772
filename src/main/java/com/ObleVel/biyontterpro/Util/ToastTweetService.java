/*
 * Shows one tweet at a time in a floating window that stays until dismiss is called. addNotifition
 * builds the window on the first call and only refreshes its content while it is showing, and
 * dismiss slides it out and removes it after the animation. The window position is kept in params
 * and saved to default shared preferences under two keys when a drag ends, and the next popup
 * opens there. Touching fades the popup while dragging, and a click lets touches pass through the
 * window for 2 seconds.
 */
package com.ObleVel.biyontterpro.Util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObleVel.biyontterpro.DownloadTask;
import com.ObleVel.biyontterpro.R;
import com.ObleVel.biyontterpro.TwitterArray;
import com.ObleVel.biyontterpro.TwitterHolder;
import com.ObleVel.biyontterpro.TwitterStatus;

/**
 * ストリーミングAPI用のサービス
 * 
 */
public final class ToastTweetService extends Service {

	/**
	 * Background tints for the popup: one for the user's own tweets, one for retweets and one for
	 * replies flagged by getIsReplyed. REPLAY is not used in this class.
	 */
	public final static int MINE = Color.parseColor("#2900FF00");

	public final static int RETWEET = Color.parseColor("#29FF0000");

	public final static int MYREPLAY = Color.parseColor("#290000FF");

	public final static int REPLAY = Color.parseColor("#2900FFFF");

	private TwitterArray twitterArray;

	/**
	 * コンテキスト
	 */
	private Context context = this;

	/**
	 * A new binder per bind, each giving the client this same service instance.
	 */
	public IBinder onBind(Intent intent) {
		return new ToastTweetServiceBinder();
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
	public class ToastTweetServiceBinder extends Binder {
		/**
		 * @return　ToastTweetServiceのインスタンス
		 */
		ToastTweetService getService() {
			return ToastTweetService.this;
		}
	}

	/**
	 * The layout currently added to the window manager. It is replaced by each new popup.
	 */
	private LinearLayout ll;

	/**
	 * Viewにデータを設定します
	 * 
	 * @param v
	 *            設定先のビュー
	 * @param item
	 *            表示するツイート
	 */
	private void setView(View v, TwitterStatus item) {
		// Does nothing when either argument is null, so a null tweet leaves the current content as
		// it is.
		if (item != null && v != null) {
			ImageView image = (ImageView) v.findViewById(R.id.Pop_imageView);
			TextView name = (TextView) v.findViewById(R.id.Pop_name_textView);
			TextView text = (TextView) v.findViewById(R.id.Pop_text_TextView);
			LinearLayout backGround = (LinearLayout) v
					.findViewById(R.id.linearLayout_backGroundColor);

			name.setText(String.format("@%s\n%s", item.getScreenName(),
					item.getName()));
			text.setText(item.getText());
			// When the profile image is not cached, a placeholder is shown and DownloadTask loads
			// the image into this ImageView.
			if (!ImageCache.isImage(item.getProfileImageUrl())) {
				image.setImageResource(R.drawable.update_row);
				DownloadTask.getImageTask(context, item.getProfileImageUrl(),
						image, name, item.getScreenName(), true, true, false);
			} else {
				image.setImageBitmap(ImageCache.getImage(item
						.getProfileImageUrl()));
			}

			boolean myUpdate = false;

			// A tweet counts as the user's own only when its author id equals the default
			// account's id. Other accounts in twitterArray are not checked.
			if (item.getUserId() == twitterArray.getDefaultUserId())
				myUpdate = true;

			// Reset first because addNotifition reuses the same view, and branches that set no
			// background would otherwise keep the previous tweet's tint.
			backGround.setBackgroundColor(Color.TRANSPARENT);
			if (myUpdate) {
				name.setTextColor(Color.GREEN);
				backGround.setBackgroundColor(MINE);
			} else if (item.getRetweet()) {
				name.setTextColor(Color.RED);
				backGround.setBackgroundColor(RETWEET);
			} else if (item.getReplyScreenName() != null) {
				boolean own = false;
				if (item.getIsReplyed()) {
					own = true;
				}
				if (own) {
					name.setTextColor(Color.parseColor("#1E90FF"));
					backGround.setBackgroundColor(MYREPLAY);
				} else {
					name.setTextColor(Color.parseColor("#00BFFF"));
				}
			} else if (item.getuserMentionEntity() != null
					&& item.getuserMentionEntity().length > 0) {
				name.setTextColor(Color.parseColor("#00BFFF"));
			} else {
				backGround.setBackgroundColor(Color.parseColor("#AA393939"));
			}
			name.setTextColor(Color.parseColor("#FFA500"));
		}
	}

	public void onCreate() {
		super.onCreate();

		// The window can receive touches but never takes focus. Touches outside it go to the
		// windows behind it.
		params = new WindowManager.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		// 表示位置
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Taken once when the service is created and used by setView to find the default account's
		// id.
		twitterArray = TwitterHolder.getInstance(context).twitterArray;
	}

	/**
	 * Must only be called after addNotifition has created a view. Otherwise the error is caught
	 * and printed and nothing is removed.
	 */
	public void dismiss() {
		try {
			Animation anime = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_out_right);
			view.startAnimation(anime);
			// The layout is captured in a local variable so the delayed removal targets this popup
			// even if ll is replaced before it runs.
			final LinearLayout old = ll;
			handler.postDelayed(new Runnable() {
				public void run() {
					wm.removeView(old);
				}
			}, anime.getDuration());
			// Cleared at once, so the next addNotifition builds a new popup even before the old
			// window is removed. The removal keeps the old layout, not the new one in ll.
			isShowing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Handler handler = new Handler();
	private boolean isShowing = false;

	/**
	 * While a popup is showing, the new tweet replaces the content of the same view, and no new
	 * window is added.
	 */
	public void addNotifition(TwitterStatus item) {
		if (!isShowing) {
			view = LayoutInflater.from(this).inflate(R.layout.popup_tweet, null);
			setView(view, item);
			Animation anime = AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left);
			ll = new LinearLayout(context);
			ll.setFocusable(false);
			ll.addView(view);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The touch listener returns false, so the click listener below still receives the
			// same touch events.
			ll.setOnTouchListener(new ToastOnTouchListener());
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// クリック後しばらくはタッチを透過させる
					params.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
					// The window now ignores touches and is faded, so the user can work with what
					// is underneath for 2000 ms.
					wm.updateViewLayout(ll, params);
					transparentView(view);
					// After the delay the window can take touches again and is restored to full
					// opacity. The flags set here replace the ones set in onCreate.
					handler.postDelayed(new Runnable() {
						public void run() {
							params.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
							not_transparentView(view);
							wm.updateViewLayout(ll, params);
						}
					}, 2000);
				}
			});
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Each new popup opens at the last saved drag position, or at the top-left corner when
			// nothing has been saved.
			params.x = sp.getInt("ToastTweetPosition_X", 0);
			params.y = sp.getInt("ToastTweetPosition_Y", 0);
			wm.addView(ll, params);
			view.startAnimation(anime);
			isShowing = true;
		} else {
			setView(view, item);
		}

	}

	private void transparentView(View v) {
		if (v != null) {
			ImageView image = (ImageView) v.findViewById(R.id.Pop_imageView);
			TextView name = (TextView) v.findViewById(R.id.Pop_name_textView);
			TextView text = (TextView) v.findViewById(R.id.Pop_text_TextView);
			v.setBackgroundResource(R.drawable.toast_background_transp2);
			// ImageView.setAlpha takes 0 to 255, so 80 is about 31% opacity.
			image.setAlpha(80);
			// The text views are faded only on API 11 and above, because View.setAlpha(float)
			// exists only from that level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setAlpha(name, text, 80);
		}
	}

	private void not_transparentView(View v) {
		if (v != null) {
			ImageView image = (ImageView) v.findViewById(R.id.Pop_imageView);
			TextView name = (TextView) v.findViewById(R.id.Pop_name_textView);
			TextView text = (TextView) v.findViewById(R.id.Pop_text_TextView);
			v.setBackgroundResource(R.drawable.toast_background_transp);
			image.setAlpha(255);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setAlpha(name, text, 255);
		}
	}

	/**
	 * @param alpha
	 *            0～255の透明度
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlpha(TextView name, TextView text, int alpha) {
		// Converts 0 to 255 into 0 to 1. For example, 80 becomes about 0.31 and 255 becomes 1.0.
		name.setAlpha(alpha / 255f);
		text.setAlpha(alpha / 255f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lets the popup be dragged by moving the window itself, using the shared params, and saves
	 * where it ends up.
	 */
	public class ToastOnTouchListener implements View.OnTouchListener {
		private float dragOffsetX = 0;
		private float dragOffsetY = 0;

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ドラッグスタート
				dragOffsetX = event.getRawX() - params.x;
				// Stores how far the touch is from the window's corner. For example, a touch at
				// raw x 300 with params.x 100 gives an offset of 200.
				dragOffsetY = event.getRawY() - params.y;
				transparentView(view);
				break;

			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				not_transparentView(view);
				dragOffsetX = 0;
				dragOffsetY = 0;
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The position is stored when the drag ends, and addNotifition reads it back when
				// it opens the next popup.
				sp.edit().putInt("ToastTweetPosition_X", params.x).commit();
				sp.edit().putInt("ToastTweetPosition_Y", params.y).commit();
				// On API 11 to 18 the view's own X/Y offset is reset: the window itself carries the
				// saved position.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					ll.setX(0);
					ll.setY(0);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// ドラッグ中
				params.x = (int) (event.getRawX() - dragOffsetX);
				// The window moves so the touch keeps the same offset from its corner. With an
				// offset of 200, moving to raw x 350 sets params.x to 150.
				params.y = (int) (event.getRawY() - dragOffsetY);
				wm.updateViewLayout(ll, params);
				break;
			}
			return false;
		}

	}
}
