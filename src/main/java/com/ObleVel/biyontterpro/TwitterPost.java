/*
 * Composes and sends a tweet, reply or direct message from one account. onCreate picks the
 * account, fills the box with TEXT plus the R tag, wires the buttons and, when the GPS setting
 * allows and this is not a DM, starts location updates. afterTextChanged keeps the remaining count
 * and the send button current. Send runs PostTask in the background, which reads the fields set so
 * far (user, replyId, picture, location, dmName); on success it sets RESULT_OK and closes. The R
 * tag lives in a static field shared across instances and is reloaded from preferences on each
 * onCreate.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.mySpaceButtonOnClickListener;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.ReverseGeocode;
import com.ObleVel.biyontterpro.Util.SetFingerAction;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * The post screen (layout post): a tweet, a reply or, with the DM extra, a direct message from
 * one account. Extras as SetPost writes them.
 */
public class TwitterPost extends Activity implements View.OnClickListener, TextWatcher,
		LocationListener {

	/** 常に付けるタグ(Rタグ)、preference RegexUtil.RTAG に保存 */
	private static String rtag = null;

	public static void setRtag(String tag) {
		rtag = tag;
	}

	public static String getRtag() {
		return rtag;
	}

	/** 返信先のステータスID(-1はなし)。SetFingerActionも書き換える */
	public static class StatusID {
		/**
		 * This is a mutable holder rather than a plain long, so SetFingerAction and PostTask share
		 * the same object.
		 */
		public long statusId = -1;
	}

	private static final int CAMERA = 1;
	private final Activity activity = this;
	private final StatusID replyId = new StatusID();
	private TwitterArray twitterArray;
	private TwitterUser user;
	private String dmName;
	private File picture = null;
	private Location location = null;
	private LocationManager locationManager = null;
	private EditText et;
	private TextView userText, count, place;
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyTwitterData mdata = TwitterHolder.getInstance(activity);
		mdata.setTheme(activity, MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		twitterArray = mdata.twitterArray;
		if (twitterArray.size() == 0 && !twitterArray.readTwitterArray(activity)) {
			Toast.makeText(activity, "LoadMissing≡(　εX)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// An exp of -1 is treated as not yet read, so the value is loaded from storage here.
		if (Biyooooon.getExp() == -1) Biyooooon.readExp(activity);
		setContentView(R.layout.post);
		Intent intent = getIntent();
		long userId = intent.getLongExtra("USERID", -1);
		// Starts from the default account, then takes the account whose userId matches USERID.
		// With no match (for example, USERID -1) the default stays.
		user = twitterArray.getDefaultTwitterUser();
		for (TwitterUser tu : twitterArray) {
			if (tu.userId == userId) user = tu;
		}
		replyId.statusId = intent.getLongExtra("REPLYID", -1);
		dmName = intent.getStringExtra("DM");

		et = (EditText) findViewById(R.id.editText_tweet);
		userText = (TextView) findViewById(R.id.post_user);
		count = (TextView) findViewById(R.id.post_count);
		place = (TextView) findViewById(R.id.post_place);
		send = (Button) findViewById(R.id.post_send);
		et.addTextChangedListener(this);
		String text = intent.getStringExtra("TEXT");
		if (text == null) text = "";
		setRtag(RegexUtil.readRtag(activity));
		// The R tag is appended after a space only for non-DM posts and only if the text lacks it.
		// For example, text "hi" with tag "#t" becomes "hi #t".
		et.setText(dmName == null && rtag != null && text.indexOf(rtag) == -1 ? text + " " + rtag : text);
		// The cursor goes to SELECTION, which defaults to the end of TEXT, clamped to the box
		// length. A value of 0 puts the cursor before a quote.
		et.setSelection(Math.min(intent.getIntExtra("SELECTION", text.length()), et.length()));
		showUser();
		// The account line opens the account dialog; the new default account posts.
		userText.setOnClickListener(new mySpaceButtonOnClickListener(activity, twitterArray, userText,
				new TwitterCallBack() {
					@Override
					public void run() {
						user = twitterArray.getDefaultTwitterUser();
						showUser();
					}
				}));
		send.setOnClickListener(this);
		findViewById(R.id.post_rtag).setOnClickListener(this);
		View finger = findViewById(R.id.post_finger);
		finger.setOnClickListener(this);
		// A short press opens the select dialog through onClick; a long press opens the finger
		// settings instead and consumes the event.
		finger.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new SetFingerAction(activity, replyId, et).settingFinger();
				return true;
			}
		});
		View camera = findViewById(R.id.post_camera);
		camera.setOnClickListener(this);
		// A direct message has no picture and no location.
		if (dmName != null) {
			camera.setVisibility(View.GONE);
		} else if (MySettings.isUseGPS(activity)) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			try {
				// For each enabled provider, any last known location is applied at once, and
				// updates are requested at most every 60 seconds with no minimum distance.
				for (String provider : locationManager.getProviders(true)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) onLocationChanged(last);
					locationManager.requestLocationUpdates(provider, 60000L, 0F, this);
				}
			} catch (SecurityException e) {
				place.setText("No location permission");
			}
		}
		// The CAMERA extra opens the camera at once, as if the button were tapped, but never for a
		// DM.
		if (dmName == null && intent.getBooleanExtra("CAMERA", false)) onClick(camera);
	}

	private void showUser() {
		userText.setText(dmName != null ? String.format("DM To @%s By %s", dmName, user.screenName)
				: String.format("Tweet By %s", user.screenName));
		et.setHint(String.format("@%s %s", user.screenName, getString(R.string.hint)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_send:
			// A picture alone may be sent with empty text. The box text is passed to PostTask as
			// its only argument.
			String text = et.getText().toString();
			// An empty box sends nothing, as in the inline box.
			if (text.length() > 0 || picture != null) new PostTask().execute(text);
			break;
		case R.id.post_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			break;
		case R.id.post_finger:
			new SetFingerAction(activity, replyId, et).showSelectDialog();
			break;
		case R.id.post_rtag:
			setRtagDialog();
			break;
		}
	}

	/** Rタグの設定: saved under RegexUtil.RTAG (empty removes it) and added to the text. */
	private void setRtagDialog() {
		final EditText tagText = new EditText(activity);
		tagText.setText(rtag);
		MyAlertDialog dialog = new MyAlertDialog(activity);
		dialog.setTitle("R tag");
		dialog.setView(tagText);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The tag is trimmed, so a blank entry removes the saved tag. A new tag is also
				// appended to the text unless the text already contains it.
				String tag = tagText.getText().toString().trim();
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				if (tag.length() == 0) {
					editor.remove(RegexUtil.RTAG).commit();
					setRtag(null);
				} else {
					editor.putString(RegexUtil.RTAG, tag).commit();
					setRtag(tag);
					if (et.getText().toString().indexOf(tag) == -1) et.append(" " + tag);
				}
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/** The camera's picture ("data" bitmap) is kept in a cache file until it is posted. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early for other request codes, cancelled captures, or results without extras;
		// any earlier picture is kept.
		if (requestCode != CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
		try {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// Every capture overwrites the same cache file, so only the latest picture is posted.
			File file = new File(getCacheDir(), "BiyonCamera.jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			picture = file;
			ImageView image = (ImageView) findViewById(R.id.post_image);
			image.setImageBitmap(bitmap);
			image.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// A failure before the write completes leaves picture unchanged and only shows a
			// toast.
			Toast.makeText(activity, "Error≡(　ε:)", Toast.LENGTH_SHORT).show();
		}
	}

	/** The tweet carries the last location; its address shows under the text. */
	@Override
	public void onLocationChanged(final Location loc) {
		// The location is stored at once, so a post sent before the address arrives still carries
		// the coordinates.
		location = loc;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Any geocoding failure gives an empty string, and the place line then falls
					// back to coordinates with five decimals, such as "12.34567, 98.76543".
					return new ReverseGeocode().point2address(loc.getLatitude(), loc.getLongitude(), activity);
				} catch (Exception e) {
					return "";
				}
			}

			@Override
			protected void onPostExecute(String address) {
				place.setText(address.length() > 0 ? address
						: String.format("%.5f, %.5f", loc.getLatitude(), loc.getLongitude()));
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so that this listener does not outlive the screen.
		if (locationManager != null) locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/** Counts as the inline box does: a URL longer than 20 counts as 20. */
	@Override
	public void afterTextChanged(Editable s) {
		int support = 0;
		for (String url : RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN, s.toString())) {
			support += Math.max(url.length() - 20, 0);
		}
		// Example: a 30-character URL in a 50-character text gives support 10, so the count is 10
		// + 140 - 50 = 100.
		int length = support + 140 - s.length();
		count.setText(String.valueOf(length));
		send.setEnabled(length >= 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Posts with the chosen account: a direct message, or a status with its reply id, location
	 * and picture (TWITTER through update_with_media, other providers upload first and the link
	 * goes in the text). Exp as the main screen's PostTask gives it.
	 */
	private class PostTask extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog waitDialog = new ProgressDialog(activity);
		/**
		 * Set only after updateStatus succeeds, and only when the text contains the fixed tag
		 * string. It selects the SENDEN exp kind.
		 */
		private boolean isSenden = false;

		@Override
		protected void onPreExecute() {
			waitDialog.setMessage("Sending...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... text) {
			try {
				// user is read when the task runs, so an account switched in the dialog before
				// sending is the one used.
				Twitter twitter = user.twitter;
				if (dmName != null) {
					twitter.sendDirectMessage(dmName, text[0]);
					return true;
				}
				StatusUpdate update = new StatusUpdate(text[0]);
				if (picture != null) {
					MediaProvider provider = MySettings.isMediaUpload(activity);
					// The TWITTER provider attaches the file. Other providers upload it and append
					// the result after a space, replacing the update built above.
					if (provider == MediaProvider.TWITTER) {
						update.media(picture);
					} else {
						update = new StatusUpdate(text[0] + " " + new ImageUploadFactory(twitter.getConfiguration())
								.getInstance(provider, twitter.getAuthorization()).upload(picture, text[0]));
					}
				}
				update.setInReplyToStatusId(replyId.statusId);
				if (location != null) {
					update.setLocation(new GeoLocation(location.getLatitude(), location.getLongitude()));
				}
				twitter.updateStatus(update);
				isSenden = text[0].indexOf("#\u3073\u3088\u30fc\u3093") != -1;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			waitDialog.dismiss();
			if (!result) {
				Toast.makeText(activity, R.string.tweet_Failure, Toast.LENGTH_SHORT).show();
				return;
			}
			if (dmName != null) {
				Toast.makeText(activity, "Sent≡(　ε:)", Toast.LENGTH_SHORT).show();
			} else {
				// The exp kind is SENDEN if the tag matched, else REPLY if a reply id is set, else
				// TWEET. The returned amount fills the success toast.
				int exp = Biyooooon.returnExp(isSenden ? Biyooooon.SENDEN
						: replyId.statusId != -1 ? Biyooooon.REPLY : Biyooooon.TWEET);
				Biyooooon.writeExp(activity);
				Toast.makeText(activity, String.format(getString(R.string.tweet_success), exp),
						Toast.LENGTH_SHORT).show();
			}
			// RESULT_OK goes back to the caller, which SetPost starts with request code 2.
			setResult(RESULT_OK);
			finish();
		}
	}
}
