/*
 * Runs a Twitter OAuth sign-in with twitter4j and hands the resulting access token to
 * DragnDropAccountActivity. onCreate builds a one-button screen, takes an optional consumer key
 * and secret from intent extras, and starts ExecuteOauth. ExecuteOauth gets a request token, opens
 * the authorization URL in a browser, and saves the request token and authorization object to a
 * private file. When the browser redirects back, onNewIntent reads the verifier, and GetOauth
 * restores both objects from that file and exchanges the verifier for an access token. If the
 * callback request fails, a PIN entry view is added instead, and its button exchanges the typed
 * PIN directly.
 */
package com.ObleVel.biyontterpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterOauth extends Activity {

	/**
	 * Created in ExecuteOauth.doInBackground and replaced by the deserialized copy in GetOauth;
	 * every access-token exchange goes through it.
	 */
	private OAuthAuthorization _oauth = null;
	/**
	 * Must be set by ExecuteOauth before any getOAuthAccessToken call that uses it.
	 */
	private RequestToken _req = null;

	/**
	 * Passed as the callback when requesting a token; onNewIntent reads the oauth_verifier query
	 * parameter from the returned intent data.
	 */
	protected static final String CALLBACK_URL = "biyonproappsheme://callback/";

	private ProgressDialog waitDialog;
	private Activity activity = this;

	/**
	 * Sent on with the access token to DragnDropAccountActivity; custom extras in onCreate or
	 * ExecuteOauth.onPreExecute may overwrite both credentials.
	 */
	private String consumer = "YOUR_CONSUMER_KEY";
	private String consumerSeaclet = "YOUR_CONSUMER_SECRET";
	/**
	 * ".dat" is appended; callOauth writes _req then _oauth to this file, and GetOauth reads them
	 * in the same order and then deletes it.
	 */
	private final String SaveToken = "BiyonTmpToken";
	/**
	 * Set only when both custom extras are present, so onPreExecute leaves the supplied
	 * credentials alone.
	 */
	private boolean isOriginal = false;

	private LinearLayout layout = null;
	/**
	 * Stays null until callOauth inflates it in PIN mode; it is inflated at most once.
	 */
	private View PinView = null;

	private boolean isMaster = false;

	/**
	 * Set once onNewIntent has started GetOauth; onCreate skips the request-token flow when it is
	 * true.
	 */
	private boolean getFlag = false;

	/**
	 * Once true, onResume no longer creates a spinner, even after onPause has dismissed it.
	 */
	private boolean dialogFlag = false;

	@Override
	public void onNewIntent(Intent intent) {

		// getData() must be non-null here; with "...?oauth_verifier=abc" GetOauth runs with "abc",
		// while a missing or empty verifier does nothing.
		String verifier = intent.getData().getQueryParameter("oauth_verifier");
		if (verifier != null && verifier.length() > 0) {
			new GetOauth().execute(verifier);
			getFlag = true;
		}

	}

	/**
	 * The theme is applied before super.onCreate and setContentView so the views built below use
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// テーマを適用する
		TwitterHolder.getInstance(activity).setTheme(activity,
				MySettings.isTheme_white(activity));
		super.onCreate(savedInstanceState);
		
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout innerlayout = new LinearLayout(activity);
		innerlayout.setOrientation(LinearLayout.VERTICAL);
		innerlayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		innerlayout.setGravity(Gravity.CENTER);
		
		Button button = new Button(activity);
		button.setGravity(Gravity.CENTER);
		button.setText(R.string.app_name_oauth);
		// With a PIN typed, the token exchange runs here on the UI thread; an empty field, or a
		// null PinView whose lookup throws, restarts the web flow instead.
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String pin;
				try {
					pin = ((EditText)(PinView.findViewById(R.id.Maina_editText_ex))).getText().toString();
					if(pin.length() > 0){
						//pin付き
						AccessToken accessToken = null;
						try {
							accessToken = _oauth.getOAuthAccessToken(_req,((EditText)PinView.findViewById(R.id.Maina_editText_ex)).getText().toString());
						} catch (TwitterException e) {
							// A failed exchange closes the activity without starting the account
							// screen.
							finish();
							e.printStackTrace();					
							return;
						}
						
						Intent intent = new Intent(activity,DragnDropAccountActivity.class);
						intent.putExtra("TWITTEROAUTH", true);
						intent.putExtra("ACCESS", accessToken.getToken());
						intent.putExtra("ACCESSSECRET", accessToken.getTokenSecret());
						intent.putExtra("CONSUMER", consumer);
						intent.putExtra("CONSUMERSECRET", consumerSeaclet);
						
						activity.startActivity(intent);
						finish();
					}else {
						showWebIntent();
					}
				
				} catch (Exception e) {
					showWebIntent();
				}
				
			}
		});
		
		innerlayout.addView(button);
		layout.addView(innerlayout);
		
		setContentView(layout);
		
		// プログレスバーを表示する
		Window window = getWindow();
		window.setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);


		this.isMaster = TwitterHolder.getInstance(activity).getPro();


		Intent intent = getIntent();

		// Both extras are required; if only one is supplied, both are ignored and the default
		// credentials are used.
		String BiyonKey = intent.getStringExtra("TwitterBiyonCustomKey");
		String BiyonSec = intent.getStringExtra("TwitterBiyonCustomSeaclet");

		if(BiyonKey != null && BiyonSec != null){
			consumer = BiyonKey;
			consumerSeaclet = BiyonSec;
			isOriginal = true;
		}

		Toast.makeText(activity, "Oauth≡(　ε:)", Toast.LENGTH_SHORT).show();

		// The list read below is rewritten only when there are no accounts yet; both branches end
		// by starting ExecuteOauth.
		if(!getFlag){
		FileReadWrite rw = new FileReadWrite(activity);
		ArrayList<ListStatus> mlist = rw.userListRead();
		// index ends as the last matching index, or -1 if none. Then get(-1) or a null list throws,
		// and the catch below absorbs it.
		int index = -1;
		if(mlist != null)
			for (int i = 0; i < mlist.size(); i++) {
				// モード30でユーザーIDが未設定(-1)のリストを探す
				if (mlist.get(i).getMode() == 30)
					if (mlist.get(i).userId.equals(-1L)) {
						index = i;
					}
			}

		final int position = index;

		// アカウントがまだ無い場合
		if (TwitterHolder.getInstance(activity).twitterArray.size() == 0) {

			Locale locale = Locale.JAPAN;

			// Japanese mode is turned off when the device default locale is not Locale.JAPAN.
			if (!locale.equals(Locale.getDefault()))
				MySettings.setJapanese(activity, false);

			try {
				// Marks the found mode-30 list, whose userId is -1, as streaming and saves the
				// whole list.
				mlist.get(position).setIsStream(true);

				rw.writeUserListSerializeData(mlist);

			} catch (Exception e) {
				e.printStackTrace();
			}


			new ExecuteOauth().execute();


		} else {

			new ExecuteOauth().execute();

		}
		}

	}
	
	/**
	 * Starts a new token request and shows a spinner that cannot be cancelled;
	 * ExecuteOauth.onPostExecute dismisses it.
	 */
	private void showWebIntent() {
		new ExecuteOauth().execute();
		waitDialog = new ProgressDialog(activity);
		waitDialog.setMessage("Loading...");
		waitDialog.setCancelable(false);// ProgressはBackキーで戻ることができないパターンが多い
		waitDialog.setCanceledOnTouchOutside(false);// 画面外をツッチした時に消えないように設定
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
		dialogFlag = true;
	}

	/**
	 * StrictMode thread policies apply to the calling thread, here the AsyncTask worker, and every
	 * detected violation is only logged.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setThreadPolicy() {
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectAll().penaltyLog().build());
		Log.v("ThreadPolicy", "SetThreadPolicy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the spinner on the first resume only; ExecuteOauth.onPostExecute or onPause
		// dismisses it.
		if (!dialogFlag && waitDialog == null) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage("Loading...");
			waitDialog.setCancelable(false);// ProgressはBackキーで戻ることができないパターンが多い
			waitDialog.setCanceledOnTouchOutside(false);// 画面外をツッチした時に消えないように設定
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();
			dialogFlag = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// A null waitDialog throws here, and the empty catch ignores it so super.onPause still
		// runs.
		try {
			waitDialog.dismiss();

			waitDialog = null;
		} catch (Exception e) {
		}
		super.onPause();
	}

	// オプションメニューを作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int groupId = 0;
		// Item id 0 is matched in onOptionsItemSelected, which finishes the activity.
		menu.add(groupId, 0, 0, "Back").setIcon(R.drawable.icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case 0:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Gets a request token off the UI thread and then opens the browser and saves state on the UI
	 * thread.
	 */
	private class ExecuteOauth extends AsyncTask<Void, Void, Boolean> {

		private String _uri;
		/**
		 * True when the callback request failed but a request without a callback succeeded,
		 * meaning the PIN entry view is needed.
		 */
		private boolean isPin = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 独自のキーが指定されていないときはデフォルトを使用

			if (!isOriginal) {
				// When no custom key was supplied, the pro flag from TwitterHolder chooses between
				// two built-in credential pairs.
				if (isMaster) {
					consumer = "YOUR_PRO_CONSUMER_KEY";
					consumerSeaclet = "YOUR_PRO_CONSUMER_SECRET";
				} else {
					consumer = "YOUR_CONSUMER_KEY";
					consumerSeaclet = "YOUR_CONSUMER_SECRET";
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			Configuration conf = ConfigurationContext.getInstance();
			// The thread policy is set only above FROYO, matching the GINGERBREAD target of
			// setThreadPolicy.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				setThreadPolicy();

			_oauth = new OAuthAuthorization(conf);

			_oauth.setOAuthConsumer(consumer, consumerSeaclet);

			Log.v("Key", consumer);

			// If this throws, the code retries without a callback and switches to PIN mode; if the
			// retry also fails, it returns false and onPostExecute finishes the activity.
			try {
				_req = _oauth.getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException te) {

				try {
					_req = _oauth.getOAuthRequestToken();
					isPin = true;

				} catch (Exception ee) {
					ee.printStackTrace();
					return false;
				}

				te.printStackTrace();

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				waitDialog.dismiss();

				waitDialog = null;
			} catch (Exception e) {
				Toast.makeText(activity, e.getMessage(),Toast.LENGTH_LONG).show();
			}

			// With a request token in hand, its authorization URL is opened next.
			if (!result) {
				activity.finish();
			} else {
				_uri = _req.getAuthorizationURL();
				
				callOauth(_uri);
			}
		}

		private void callOauth(String _url) {


			// Built only in PIN mode and only once; it is inserted at index 0 so it sits above the
			// button layout.
			if (isPin && PinView == null) {
				LayoutInflater mInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				PinView = mInflater.inflate(
						R.layout.ex_tweetbox, null);

				Button bt = (Button) PinView.findViewById(R.id.Maina_button_ex);
				bt.setText("OAuth");
				bt.setTextColor(Color.WHITE);

				bt.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				final EditText et = (EditText) PinView
						.findViewById(R.id.Maina_editText_ex);

				// Restricts the field to digits.
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setHint(R.string.oauthpin);

				bt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						AccessToken accessToken = null;
						try {
							accessToken = _oauth.getOAuthAccessToken(_req, et
									.getText().toString());
						} catch (TwitterException e) {
							finish();
							e.printStackTrace();
							return;
						}

						Intent intent = new Intent(activity,
								DragnDropAccountActivity.class);
						intent.putExtra("TWITTEROAUTH", true);
						intent.putExtra("ACCESS", accessToken.getToken());
						intent.putExtra("ACCESSSECRET",
								accessToken.getTokenSecret());
						intent.putExtra("CONSUMER", consumer);
						intent.putExtra("CONSUMERSECRET", consumerSeaclet);

						activity.startActivity(intent);
						finish();
					}
				});

				if (layout != null) {
					layout.addView(PinView, 0);

				}

			}

			// Opens the authorization page in another app, so this activity can be recreated or
			// paused before the verifier arrives.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_uri));
			startActivity(intent);

			// 一旦シリアライズ


			try {
				FileOutputStream fos = activity.openFileOutput(SaveToken
						+ ".dat", MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(_req);
				oos.writeObject(_oauth);
				oos.close();
			} catch (Exception e) {
				Log.d("_reqDataSave", e.getMessage() + e.toString());
			}

		}
	}

	/**
	 * Finishes the callback path by exchanging the verifier for an access token from the saved
	 * request token and authorization object.
	 */
	private class GetOauth extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... verifier) {

			// デシリアライズ
			try {
				FileInputStream fis = activity.openFileInput(SaveToken + ".dat");
				ObjectInputStream ois = new ObjectInputStream(fis);

				_req = (RequestToken) ois.readObject();
				_oauth = (OAuthAuthorization) ois.readObject();
				ois.close();
				// The file is deleted before the exchange, so it is read at most once even if the
				// exchange fails.
				activity.deleteFile(SaveToken + ".dat");
				return _oauth.getOAuthAccessToken(_req, verifier[0]);
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.d("FileDataRead", e.getMessage() + e.toString());
			}

			// Any read or exchange failure gives null, and onPostExecute then leaves the activity
			// open and does nothing.
			return null;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			super.onPostExecute(result);

			// The consumer pair is sent as it currently stands in this instance's fields, so it
			// matches the keys used for the exchange only if those fields hold the same values.
			if (result != null) {
				Intent intent = new Intent(activity,
						DragnDropAccountActivity.class);
				intent.putExtra("TWITTEROAUTH", true);
				intent.putExtra("ACCESS", result.getToken());
				intent.putExtra("ACCESSSECRET", result.getTokenSecret());
				intent.putExtra("CONSUMER", consumer);
				intent.putExtra("CONSUMERSECRET", consumerSeaclet);

				activity.startActivity(intent);
				
				try {
					if (waitDialog != null)
						waitDialog.dismiss();

					waitDialog = null;
				} catch (Exception e) {
				}

				finish();

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
