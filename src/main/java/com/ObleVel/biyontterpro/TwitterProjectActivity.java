/*
 * Runs the main timeline screen of a multi-account Twitter client built on twitter4j: a ViewPager
 * shows one page per ListStatus, and each PageView carries its tweet list, adapter, footer and
 * optional Stream. onCreate reads the accounts, then loadAfter builds the pages from saved
 * instance state, the stored page list or three defaults, and setMyPager wires the pager, whose
 * adapter builds list views and starts loading through timelineStart. The static isUse flag is set
 * once accounts load and cleared in onDestroy, and it gates most handlers, while many handlers act
 * on the page at mViewPager.getCurrentItem(). The lifecycle callbacks pause, resume, save and stop
 * the streams. Posts from the inline box go through PostTask, which a shared ActionQueue counts
 * and queues.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyHashButtonOnClickListener;
import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.Listener.mySpaceButtonOnClickListener;
import com.ObleVel.biyontterpro.Util.ActionQueue;
import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.ImageDatabaseAdapter;
import com.ObleVel.biyontterpro.Util.ImageTask;
import com.ObleVel.biyontterpro.Util.ImageUtils;
import com.ObleVel.biyontterpro.Util.MenuText;
import com.ObleVel.biyontterpro.Util.MenuText_ja;
import com.ObleVel.biyontterpro.Util.MyHandler;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.SelectAccountPresetUtil;
import com.ObleVel.biyontterpro.Util.TestTask;
import com.ObleVel.biyontterpro.Util.Tweet;
import com.ObleVel.biyontterpro.Util.TwitterCallBack;
import com.ObleVel.biyontterpro.Util.UserColorCache;
import com.ObleVel.biyontterpro.licence.AboutActivity;
import com.ObleVel.biyontterpro.settings.MenuList;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;
import com.ObleVel.biyontterpro.widget.MySetDialog;
import com.ObleVel.biyontterpro.widget.Preset;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public final class TwitterProjectActivity extends Activity {

	private final Activity activity = this;
	/**
	 * Static, so it outlives a single instance: onCreate sets it only after a nonempty account
	 * list loads, and onDestroy clears it. Handlers that need accounts or pages check it first.
	 * The wake-up post fires only while it is still false, which is the first creation after the
	 * process starts or after an earlier instance was destroyed.
	 */
	private static boolean isUse = false;
	private final MyHandler mHandler = new MyHandler();
	private ViewPager mViewPager = null;
	/**
	 * Backlight helper driven by onResume, onPause and the volume-up key; its flag tells whether
	 * the light is currently on.
	 */
	private final MyBackLight light = new MyBackLight(activity);
	/**
	 * True after the user turns stream pop-ups on through the Toast tool. While it is set, onStop
	 * does not start pop-ups itself and onStart does not stop them, so the manual choice survives
	 * leaving and returning.
	 */
	private boolean isTweetPopupFlag = false;
	/**
	 * Exp earned by finished PostTasks but not yet reported; only addExpNum and getExpNum touch
	 * it, and both are synchronized.
	 */
	private int expNum = 0;
	/**
	 * The inflated inline tweet box, or null while it is hidden; handlers test it and fall back to
	 * the separate post screen through SetPost when it is null.
	 */
	private LinearLayout exPostLayout = null;
	/**
	 * Set for 200 ms after a first Ctrl key down, so that the next key down inside that window is
	 * taken as a shortcut even without the Ctrl meta state.
	 */
	private boolean isActionCtrl = false;
	private static final String BIYONSTART = "BiyonsDialog";
	/**
	 * Keeps one instance from launching the new-account screen twice.
	 */
	private boolean isOAuth = false;
	private Handler handler = new Handler();
	/**
	 * Index of the first stream page in landscape; instantiateItem puts that page's list into the
	 * layout's side list instead of into the pager.
	 */
	private int landMain = 0;
	private MyTwitterData mdata;
	private ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList = null;
	/**
	 * Account used for posts and replies from the inline box; null means the default account,
	 * which every use site falls back to.
	 */
	private TwitterUser exTweetUser = null;
	/**
	 * Delay in milliseconds, one minute, between a screen-off broadcast and the check in
	 * mRunnable.
	 */
	protected final static long SHUTTIME = 60000L;
	// Closes the activity if the screen is still off when this runs
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				finish();
			}
		}
	};
	/**
	 * Registered in onCreate only when auto shutdown is enabled. Each screen-off schedules
	 * mRunnable after SHUTTIME, and onResume removes pending callbacks, so coming back within the
	 * minute cancels the close. mRunnable also checks the screen again, so turning the screen back
	 * on avoids the finish as well.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(mRunnable, SHUTTIME);
		}
	};

	/**
	 * Preference key for the current page index; onPause writes it and setMyPager reads it with a
	 * default of 1, the second page.
	 */
	private static final String DEFAULTROW = "TwitterDefaultRow";
	private DrawerLayout mDrawer;

	/**
	 * Saves each page's PageData and ListStatus as two parallel collections. onCreate pairs them
	 * back by index and restores them only when both have the same length. Exceptions are only
	 * printed, so the bundle may lack one or both keys, and onCreate then restores nothing.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pageList != null) {
			ArrayList<PageData<TwitterStatus>> pageDataList = new ArrayList<PageData<TwitterStatus>>();
			ArrayList<ListStatus> statusList = new ArrayList<ListStatus>();
			try {
				for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
					pageDataList.add(page.pageData);
					statusList.add(page.listStatus);
				}
				outState.putParcelableArrayList("ListDataKey", pageDataList);
				outState.putSerializable("ListDataStatus",
						statusList.toArray(new ListStatus[statusList.size()]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The shared data holder is fetched and the theme applied before super.onCreate, so the
		// window is created with that theme. A stored landscape flag forces landscape here, before
		// the sensor setting below can replace it.
		mdata = TwitterHolder.getInstance(activity);

		if(mdata.getIsLandscape()){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mdata.setTheme(activity, MySettings.isTheme_white(activity));

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why both requests come
		// before the layout is chosen.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		if (!MySettings.isTitleBar(activity)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// With the sensor setting the orientation follows the device, so the stored landscape flag
		// is refreshed from the current configuration; onConfigurationChanged keeps it current
		// afterwards.
		if (MySettings.isOrientationSensor(activity)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mdata.setIsLandscape(true);
			} else {
				mdata.setIsLandscape(false);
			}
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);

		ImageUtils.setMainActivity_backGround(activity);

		// Close the app some time after the screen turns off
		if (MySettings.isAutoShutDown(activity)) {

			// A failed registration is swallowed and leaves auto shutdown off for this instance;
			// onDestroy unregisters inside a try for the same case.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			try{
				registerReceiver(mReceiver, filter);
			}catch(RuntimeException e){
				
			}
		}

		pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
		// Restored pages make pageList nonempty, so loadAfter skips the stored page list and keeps
		// these pages with their tweets.
		if (savedInstanceState != null) {
			// Restore the pages saved in onSaveInstanceState
			try {
				ArrayList<PageData<TwitterStatus>> pageDataList = savedInstanceState
						.getParcelableArrayList("ListDataKey");
				ListStatus[] statusList = (ListStatus[]) savedInstanceState
						.getSerializable("ListDataStatus");
				// A missing key yields a null list or array, and the exception that follows is
				// caught; mismatched lengths restore nothing. In both cases pageList stays empty
				// and loadAfter rebuilds it from storage.
				if (pageDataList.size() == statusList.length) {
					for (int i = 0; i < pageDataList.size(); i++) {
						pageList.add(new PageView<TwitterStatus, TwitterAdapter>(pageDataList.get(i), statusList[i]));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both layouts must supply every view this class looks up by id, such as the drawer,
		// pager, tab strip, exp widgets and main linear layout, or the casts and calls on them
		// fail.
		if (MySettings.isMain2(activity)) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main2);
		}

		mDrawer = (DrawerLayout)findViewById(R.id.Main_DrawerLayout_main);
		FileReadWrite fr = new FileReadWrite(activity);

		ImageButton search = (ImageButton) findViewById(R.id.Main_imageButton_Search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUse) {
					Intent intent = new Intent(activity,
							TwitterSearchActivity.class);
					intent.putExtra("STRING", (String) null);
					// Request code 9 has no branch in onActivityResult, so returning from search
					// runs the last branch there, which restarts stopped streams and tops up their
					// timelines.
					startActivityForResult(intent, 9);
				}
			}
		});
		search.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(isUse){
				// Needs loaded accounts; finalTask stops the dialog's timer when the activity is
				// destroyed.
				MatchPlayerDialog mpd = new MatchPlayerDialog(activity);
				mpd.showDialog();
				}
				return true;
			}
		});

		ImageButton update = (ImageButton) findViewById(R.id.imageButton_update);
		update.setOnClickListener(new UpdateButtonOnClickListener());
		update.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Stops the current page's stream, waits 2 s, then loads missed tweets and
				// restarts that stream. The load is for the page shown when the timer finishes. The
				// toast shows even when there was no stream.
				if (isUse
						&& pageList.get(mViewPager.getCurrentItem()).stream != null) {
					final Stream stream = pageList.get(mViewPager.getCurrentItem()).stream;
					stream.StopStream();
					new CountDownTimer(2000L, 2000L) {
						@Override
						public void onFinish() {
							frontOfAddTimeline();
							stream.ReStartStream();
						}

						@Override
						public void onTick(long millisUntilFinished) {
						}
					}.start();
				}
				Toast.makeText(activity, "RefreshStream!!\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		});
		
		ImageButton imgbt = (ImageButton) findViewById(R.id.imageButton_post);
		imgbt.setOnClickListener(new ButtonOnClickListener());
		imgbt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(isUse){
					// Exp is written out before being read back for the message. The Next figure
					// is getNextExp minus the current exp: 500 and 320 give Next.180.
					Biyooooon.writeExp(activity);
					final MyAlertDialog mdialog = new MyAlertDialog(activity);
					final int myexp = Biyooooon.readExp(activity);
					mdialog.setTitle(R.string.main_now_ex);
					mdialog.setIcon(R.drawable.list);
					mdialog.setMessage(String.format("Exp\uff1a%dP,Lv.%d,Next.%d",
							myexp, Biyooooon.getLevel(),
							Biyooooon.getNextExp() - myexp));
					mdialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u2261(\u3000\u03b5:)",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The positive button drafts a level post. It goes into the
									// inline box with the cursor at the start when the box is
									// shown. When the box is hidden or the lookup fails, it goes
									// to the post screen for the default account.
									String str = String.format(
											"\u2261(\u3000\u03b5:)<Lv.%d,%dPt\u306a\u3046 #\u3073\u3088\u30fc\u3093", Biyooooon.getLevel(),
											myexp);
									if(exPostLayout != null){
										try{
											EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
											et.setText(str);
											et.setSelection(0);	
										}catch(Exception e){
											SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
										}
									}else{
										SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
									}
								}
							});
					mdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
							(DialogInterface.OnClickListener) null);
					mdialog.show();
				}
				return true;
			}
		});

		// Restores the account mode saved by setActionMode without a toast; a stored value outside
		// 1 to 3 leaves the label untouched because setActionMode returns early.
		setActionMode(sp.getInt("ABS104aTwitterLineColor", 1), false);
		ImageButton imgbt_account = (ImageButton) findViewById(R.id.imageButton_myspace);
		imgbt_account.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View arg0) {
				setTools();
				return true;
			}
			
		});
		
		if(!MySettings.isActionIconsShow(activity)){
			((ProgressBar) findViewById(R.id.Main_progressBar_exp)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.Main_textView_level)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.Main_textView_mode)).setVisibility(View.GONE);
		}
		
		try {
			// readTwitterArray must succeed and give at least one account; otherwise the
			// new-account screen starts and this instance finishes. Exceptions from either path
			// are only printed, which leaves the activity open with no pages.
			if (mdata.twitterArray.readTwitterArray(activity) && mdata.twitterArray.size() != 0) {
				loadAfter();
				
				// WakeUpTweet
				if (MySettings.isWakeUpTweet(activity)
						&& !isUse) {
					// Runs two seconds later through the handler. PostTask gets isEditText false,
					// so it leaves the inline box and its progress bar alone. The isUse check
					// above runs before isUse is set just below, so it sees the value left by an
					// earlier instance.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new PostTask(mdata.twitterArray.getDefaultTwitter(), false)
									.execute(new StatusUpdate(
											getString(R.string.WakeUp)
													+ Biyooooon.makeBiyoooon(MySettings.isBiyon(activity),
															100) + " "
													+ getString(R.string.myTag)));
						}
					}, 2000L);
				}
				// Set only after loadAfter, so on a first creation any frontOfAddTimeline call
				// made inside loadAfter returns without loading.
				isUse = true;
			} else {
				if (!isOAuth) {
					Intent intent = new Intent(this,
							DragnDropAccountActivity.class);
					intent.putExtra("ISNEWACCOUNT", true);
					startActivity(intent);
					isOAuth = true;
					
					// Even on the account-setup path, the exp widgets are bound and the exp state
					// is written to file before this instance finishes.
					try {
						Biyooooon.setContext(getApplicationContext());
						Biyooooon.setExpProgress((ProgressBar) findViewById(R.id.Main_progressBar_exp));
						Biyooooon.setLevelLabel((TextView) findViewById(R.id.Main_textView_level));
						Biyooooon.readExp(activity);
						Biyooooon.setValue();
						Biyooooon.writeFileExp(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// SearchScreenNameList
		try {
			// Loaded from the TwitterProject text and saved back in onStop; any exception starts
			// an empty list.
			mdata.screenList = fr
					.loadText("TwitterProject");
		} catch (Exception e) {
			mdata.screenList = new ArrayList<String>();
		}
	}

	/**
	 * The tool rows must keep the order of the constants in OtherOnItemClickListener, which
	 * dispatches by position: 0 generated text, 1 scroll up, 2 action mode, 3 stream, 4 timeline,
	 * 5 orientation, and, for pro only, 6 regex, 7 pop-ups and 8 the last tool. Inserting a row
	 * shifts every action below it.
	 */
	private void setTools() {
		if(isUse){
			final AlertDialog dialog = new MyAlertDialog(activity);
			dialog.setTitle("Tools\u2261(\u3000\u03b5:)");
			MenuText menu;
			if(MySettings.isJapanese(activity)){
				menu = new MenuText_ja();
			}else{
				menu = new MenuText();
			}
			boolean master = mdata.getPro();
				ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
				list.add(new DialogStatus(R.drawable.bomb, "\u2261(\u3000\u03b5:)\u2261(\u3000\u03b5:)",3));
				list.add(new DialogStatus(R.drawable.list, menu.UP,3));
				list.add(new DialogStatus(R.drawable.media, menu.ActionMode,3));
				list.add(new DialogStatus(R.drawable.copy, menu.ChangeStream,3));
				list.add(new DialogStatus(R.drawable.url, menu.GetTimeline,3));
				list.add(new DialogStatus(R.drawable.media, menu.ChangeScreenOrientation,3));
			if(master){
				list.add(new DialogStatus(R.drawable.retweet,menu.RegularExpression,3));
				list.add(new DialogStatus(R.drawable.kai,menu.Toast,3));
				list.add(new DialogStatus(R.drawable.favorite,menu.EternalForceBlizzard,3));
			}
				new MySetDialog(activity).ShowMyDialog(activity, dialog, list, new OtherOnItemClickListener(activity, dialog));
		}
	}

	/**
	 * Only the landscape flag is updated; the activity is not rebuilt here, and landMain is chosen
	 * the next time setMyPager runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mdata.setIsLandscape(true);
		} else {
			mdata.setIsLandscape(false);
		}
	}

	/**
	 * Rows 0 to 2 pick a fixed mode, the rows after them are presets read when the dialog opens,
	 * and the last row creates a preset. With two presets the list has six rows: positions 3 and 4
	 * apply presets 0 and 1, and position 5 creates a new one.
	 */
	private void selectActionMode(){
		final AlertDialog dialog = new MyAlertDialog(activity);
		dialog.setTitle("SetMode\u2261(\u3000\u03b5:)");
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		list.add(new DialogStatus(R.drawable.comv, activity.getString(R.string.account_main), 3));
		list.add(new DialogStatus(R.drawable.list, activity.getString(R.string.account_all), 3));
		list.add(new DialogStatus(R.drawable.media, activity.getString(R.string.account_select), 3));
		final SelectAccountPresetUtil presetUtil = new SelectAccountPresetUtil(activity);
		final ArrayList<Preset> presets = presetUtil.readData();
		if(presets != null){
			for (Preset preset : presets) {
				list.add(new DialogStatus(R.drawable.copy, preset.name, 3));
			}
		}
		list.add(new DialogStatus(R.drawable.copy, "CreatePreset", 3));

		ListView listView = new ListView(activity);
		listView.setScrollingCacheEnabled(false);
		final DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(TwitterHolder.getInstance(activity)
				.getThemeColor());
		dialog.setView(listView);
		dialog.show();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Index of the CreatePreset row. Clicking a row between 3 and this index rereads
				// the presets and applies entry position minus 3, so the row order must match the
				// order readData returns.
				int listSize = list.size() -1;
				DialogAdapter adapter = (DialogAdapter) listView.getAdapter();
				switch (position) {
				case 0:
					setActionMode(1, true);
					dialog.dismiss();
					break;
				case 1:
					setActionMode(2, true);
					dialog.dismiss();
					break;
				case 2:
					setActionMode(3, true);
					dialog.dismiss();
					break;
				default:
					// The last row creates a preset, the rows between apply one
					if (position == listSize) {
						presetUtil.createPreset(mdata.twitterArray, adapter);
					} else {
						try {
							ArrayList<Preset> presets = presetUtil.readData();
							// Any failure, including an index beyond the reread list, shows the
							// exception message and closes the dialog.
							presetUtil.applyPreset(presets.get(position -3), mdata.twitterArray);
							Toast.makeText(activity, "Success!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
					break;
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The fixed rows and CreatePreset ignore long presses. On any other row the preset
				// is deleted from the list captured when the dialog opened, and on success its row
				// is removed.
				if(position == list.size() -1 || position <= 2){
					return true;
				}
				Preset preset = presets.get(position -3);
				boolean result = presetUtil.deletePreset(presets, preset);
				if(result){
					DialogAdapter adapter = (DialogAdapter) listView.getAdapter();
					adapter.remove(adapter.getItem(position));
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, "Success!",Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}
	
	// mode 1: main account, 2: all accounts, 3: selected accounts
	private void setActionMode(int mode, boolean show) {
		// The mode is stored under the same preference key that onCreate reads, and the label
		// shows Main, All or Select. For example, mode 2 with show true toasts, stores 2 and shows
		// All. Errors while saving or labelling are ignored.
		String text = new String();
		switch (mode) {
		case 1:
			if (show) {
				Toast.makeText(activity, "MainAccount\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			}
			text = "Main";
			break;
		case 2:
			if (show) {
				Toast.makeText(activity, "AllAccounts\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			}
			text = "All";
			break;
		case 3:
			if (show) {
				Toast.makeText(activity, "SelectAccounts\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT).show();
			}
			text = "Select";
			break;
		default:
			return;
		}
		try {
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putInt("ABS104aTwitterLineColor", mode).commit();
			TextView modeText = (TextView) findViewById(R.id.Main_textView_mode);
			modeText.setText(text);
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the exp widgets, builds pageList when nothing was restored, then loads user colors,
	 * sets up the pager and the account button, schedules the first-run dialog and sets the title.
	 * The pager and the button both use the finished pageList, so this order matters.
	 */
	private void loadAfter() {

		try {
			Biyooooon.setContext(getApplicationContext());
			Biyooooon.setExpProgress((ProgressBar) findViewById(R.id.Main_progressBar_exp));
			Biyooooon.setLevelLabel((TextView) findViewById(R.id.Main_textView_level));
			Biyooooon.readExp(activity);
			Biyooooon.setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pageList == null) {
			new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
		}
		if (pageList.size() == 0) {
			ArrayList<ListStatus> list = new FileReadWrite(activity).userListRead();
			if (list == null) {
				// First start: create the default History / timeline / mention pages
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());
				pageList.add(new PageView<TwitterStatus, TwitterAdapter>());

				// The defaults are History (saved, mode 80), a multi-account streaming timeline
				// with auto loading (mode 30) and a multi-account mention page (mode 20). They are
				// written out at once, and the inline tweet box is turned on.
				pageList.get(0).listStatus.name = "History";
				pageList.get(0).listStatus.setIsSave(true);
				pageList.get(1).listStatus.name = String.format("MU(%s):%s",
						"TL", "newName");
				pageList.get(2).listStatus.name = String.format("MU(%s):%s",
						"MT", "newName");
				pageList.get(1).listStatus.setIsMulti(true);
				pageList.get(2).listStatus.setIsMulti(true);
				pageList.get(1).listStatus.setIsStream(true);
				pageList.get(1).listStatus.setAutoLoading(true);
				pageList.get(2).listStatus.setIsMention(true);
				pageList.get(0).setMode(80);
				pageList.get(1).setMode(30);
				pageList.get(2).setMode(20);
				new FileReadWrite(activity).userListWrite(pageList);
				MySettings.setExtremePost(activity, true);
				setExTweetShow(true);
			} else {

				// Each stored ListStatus gets a fresh PageView and is matched to an account by
				// userId. A page whose account is gone keeps a null listTwitter, and
				// instantiateItem tries the match again later.
				pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();

				for (int i = 0; i < list.size(); i++) {
					PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
					page.listStatus = list.get(i);
					for (TwitterUser tu : mdata.twitterArray) {
						if(page.listStatus.userId.equals(tu.userId)){
							page.pageData.listTwitter = tu;
							page.pageData.userId = tu.userId;
							break;
						}
					}
					pageList.add(page);
				}
			}
		}
		
		UserColorCache.loadUserColors(activity);
		setMyPager();

		ImageButton imgbt_account = (ImageButton) findViewById(R.id.imageButton_myspace);
		TwitterCallBack callBack = new MySpaceOnClickCallBack();
		// The account button gets a MySpaceOnClickCallBack, which reloads the multi-account pages
		// after an account change.
		imgbt_account.setOnClickListener(new mySpaceButtonOnClickListener(activity, mdata.twitterArray,pageList,callBack));

		isFirstDialog();

		// The title format is "By <default screen name>:<hello string>"; onActivityResult sets the
		// same title again after every return.
		activity.setTitle(String.format("By %s:%s" , mdata.twitterArray.getDefaultScreenName(), activity.getResources().getString(R.string.hello)));
	}

	/**
	 * Shows the start image once. The BIYONSTART preference is set right after the dialog shows,
	 * two seconds after loading, and the run is skipped if the activity is already finishing by
	 * then.
	 */
	private void isFirstDialog() {
		if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(BIYONSTART, false)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing())
						return;
					AlertDialog dialog = new MySetDialog(activity).getDialog();
					ImageView imageView = new ImageView(activity);
					imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.biyonstart));
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					dialog.setTitle(R.string.Newly_nabi);
					dialog.setView(imageView);
					dialog.setButton(
							DialogInterface.BUTTON_POSITIVE, "OK",
							(DialogInterface.OnClickListener) null);
					dialog.show();
					PreferenceManager
							.getDefaultSharedPreferences(activity).edit()
							.putBoolean(BIYONSTART, true).commit();
				}
			}, 2000L);
		}
	}

	// Page modes: 20 mention, 30 timeline, 60 user, 70 search, 80 history
	private void setMyPager() {
		// Finds the pager and tab strip and styles them, builds both drawers, then attaches
		// MyPagerAdapter, prebuilds the history and landscape pages, selects the saved page and
		// picks the posting account. The drawers come after the pager lookup because
		// setNavigationDrawer reads the current item.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip_main);
		pagerTabStrip.setDrawFullUnderline(true);
		
		// Hiding the strip makes it invisible and gives it zero height, so it takes no space above
		// the pages.
		if(!MySettings.isShowTabStrip(activity)){
			pagerTabStrip.setVisibility(View.INVISIBLE);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = 0;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			pagerTabStrip.setLayoutParams(params);
		}
		
		// The color setting is matched by substring. Red or Green picks matching row colors and
		// exp bar drawable. Any other value gives blue rows and leaves the exp bar as it is, and
		// null leaves the strip's defaults.
		String color = MySettings.isMainLineColor(activity);
		ProgressBar bar = (ProgressBar) findViewById(R.id.Main_progressBar_exp);
		if (color != null) {
			if (color.contains("Red")) {
				pagerTabStrip.setBackgroundResource(R.color.row_red);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.rowdw_red));
				if(bar != null){
					bar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_exp_red));
				}
			} else if(color.contains("Green")) {
				pagerTabStrip.setBackgroundResource(R.color.row_green);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.rowdw_green));
				if(bar != null){
					bar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_exp_green));
				}
			}else{
				pagerTabStrip.setBackgroundResource(R.color.row_blue);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.rowdw_blue));
			}
		}
		pagerTabStrip.setTextColor(Color.WHITE);
		
		setNavigationDrawer();
		setNavigationDrawer_setting();
		
		PagerAdapter mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		
		// Set up the history pages first
		for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
			// instantiateItem is called directly, so timelineStart registers the history adapter
			// with mdata and starts reading its saved file before the pager builds pages on its
			// own.
			if (page.getMode() == 80) {
				mPagerAdapter.instantiateItem(mViewPager, pageList.indexOf(page));
			}
		}


		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					// Read once when the listener is made; when true, loading happens in
					// timelineStart as each page is built, and this listener skips it.
					private boolean isOldLoad = MySettings.isOldAutoLoading(activity);

					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
						try{
							if (page.listStatus.getIsStream()
									&& page.stream != null) {
								page.stream.writeTemp();
							}
							for(int i=0;i<drawerAdapter.getCount();i++){
								DialogStatus item = drawerAdapter.getItem(i); 
								if(i == mViewPager.getCurrentItem()){
									// 0xFFFF marks the current row and 0 the others;
									// setNavigationDrawer uses the same values.
									item.setColor(0xFFFF);
								}else{
									item.setColor(0);
								}
							}
							drawerAdapter.notifyDataSetChanged();
						}catch(Exception e){
							
						}

						if (page.pageData.listTwitter != null) {
							try{
							// The posting account follows the page only with the auto-change
							// setting on; the page's account then becomes exTweetUser and its icon
							// is loaded into the tweet box.
							if (exTweetUser == null
									|| !page.pageData.listTwitter
											.equals(exTweetUser)) {
								if (MySettings.isAccountTweetAutoChange(activity)) {
									new ImageTask(activity).LoadMyUserImage(page.pageData.listTwitter, false);
									exTweetUser = page.pageData.listTwitter;
								}
							}
							}catch(Exception e){
								
							}
						}
						try{
						if (!isOldLoad
								&& !page.getIsLoadTimeline()) {
							// Mention and saved pages read their saved file through GetData. Other
							// pages load only with auto loading on, after 200 ms: an empty
							// non-stream page fetches with the default account, and any other page
							// is topped up unless its stream is running. Pages without auto
							// loading are just marked as loaded.
							if (!page.listStatus
									.getIsMention()
									&& !page.listStatus.getIsSave()) {
								if (page.listStatus.getAutoLoading()) {

									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// If the stream is running, neither branch runs and
											// the page stays unmarked, so the same check repeats
											// the next time it is selected.
											if (page.pageData.list.size() == 0
													&& !page.listStatus.getIsStream()) {
												try {
													new GetTimeline2(
															activity,
															mdata.twitterArray.getDefaultTwitter(),
															page, false, false)
															.execute();
													page.setTimelineLoadFinished(true);
												} catch (Exception e) {
												}
											} else if (!(page.stream != null && page.stream
													.isStreaming())) {
												frontOfAddTimeline(position);
												page.setTimelineLoadFinished(true);
											}
										}
									}, 200L);
								} else {
									page.setTimelineLoadFinished(true);
								}
							} else {
								 new GetData(page).execute();
								page.setTimelineLoadFinished(true);
							}
						}
						}catch(Exception e){
							e.printStackTrace();
						}
						if (page.adapter != null) {
							page.adapter.notifyDataSetChanged();
						}
					}
				});

		// In landscape the first stream page is shown in the side list
		if (mdata.getIsLandscape()) {
			for (PageView<TwitterStatus, TwitterAdapter> pn : pageList) {
				if (pn.listStatus.getIsStream()) {
					// Only the first stream page qualifies. instantiateItem checks the landscape
					// flag and this index, then puts that page's list into the layout's side list
					// and gives the pager an empty placeholder.
					landMain = pageList.indexOf(pn);
					mPagerAdapter.instantiateItem(mViewPager, landMain);
					break;
				}
			}
		}

		// The page saved in onPause becomes current, or the second page when nothing was saved.
		int defaultRow = PreferenceManager.getDefaultSharedPreferences(activity).getInt(DEFAULTROW, 1);
		mPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(defaultRow, true);


		// The first posting account is the saved page's account when auto change is on and the
		// page has one; otherwise it is the default account.
		if (MySettings.isAccountTweetAutoChange(activity)) {
			exTweetUser = pageList.get(defaultRow).pageData.listTwitter != null ? 
					pageList.get(defaultRow).pageData.listTwitter : mdata.twitterArray.getDefaultTwitterUser();
		}else{
			exTweetUser = mdata.twitterArray.getDefaultTwitterUser();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The light is switched off first when flagged, then on again only if the setting is on,
		// so a setting changed elsewhere takes effect on return.
		if (light.getLightFlag()) {
			light.lightOn(false);
		}
		if (MySettings.isBackLight(activity)) {
			light.lightOn(true);
		}
		if(pageList != null){
		for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
			// Multi-account pages follow the current default account
			if (page.listStatus.getIsMulti()) {
				// Mode codes map to labels: 30 TL, 20 MT, 70 SA, 80 HT. Any other code is reset to
				// 30 and labelled TL. For example, a mention page is renamed MU(MT): followed by
				// the default screen name.
				String mode = "TL";

				switch (page.listStatus.getMode()) {
				case 30:
					mode = "TL";
					break;
				case 20:
					mode = "MT";

					break;
				case 70:
					mode = "SA";
					break;
				case 80:
					mode = "HT";
					break;
				default:
					page.setMode(30);
				}

				// Every multi-account page is pointed at the current default account, so changing
				// the default elsewhere moves these pages on the next resume; a page with a stream
				// also moves it through changeStream.
				page.pageData.listTwitter = mdata.twitterArray.getDefaultTwitterUser();
				page.pageData.userId = mdata.twitterArray.getDefaultUserId();
				page.listStatus.userId = mdata.twitterArray.getDefaultUserId();
				page.listStatus.userScreenName = mdata.twitterArray.getDefaultScreenName();
				page.listStatus.name = String.format("MU(%s):%s", mode, page.listStatus.userScreenName);

				if (page.stream != null) {
					page.stream.changeStream(page);

				}

			}
			// Clears the busy flag that onPause and onStop set, and writes the stream's buffer.
			if (page.stream != null) {
				page.stream.setBusyFlag(false);
				page.stream.writeTemp();
			}
		}
		}
		
		// Refreshes the pages and their titles, which the loop above may have renamed.
		if(mViewPager != null && mViewPager.getAdapter() != null){
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		// The inline box follows the setting, so turning it on or off in settings applies on
		// return.
		setExTweetShow(MySettings.isExtremePost(activity));

		if (MySettings.isFullScreen(activity)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		
		// Cancels a pending screen-off close now that the activity is in front again.
		handler.removeCallbacks(mRunnable);

	}

	/**
	 * Rebuilds the pages when isUse is set but none exist, and builds the pager if it is missing.
	 * Otherwise it stops the stream pop-ups that onStop started, unless the user turned them on
	 * through the Toast tool.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isUse) {
			if (pageList == null || pageList.size() == 0) {
				if (pageList == null) {
					pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
				}
				loadAfter();
				setMyPager();
			}else if(pageList != null){
				if (mViewPager == null)
					setMyPager();
				
				else if(pageList != null && MySettings.isShowPopupTimeline(activity)){
					for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
						if(page.stream != null && !isTweetPopupFlag){
							try{
								page.stream.stopStreamTweetToast();
							}catch(Exception e){
							
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Marks streams busy, saves exp and stores the current page index under DEFAULTROW. Without a
	 * pager the NullPointerException is ignored and the old index stays.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (light.getLightFlag()) {
			light.lightOff(false);
		}
		if(pageList != null){
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				if (page.stream != null) {
					page.stream.setBusyFlag(true);
				}
			}
		}

		Biyooooon.writeExp(activity);
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(activity);
			sp.edit()
					.putInt(DEFAULTROW,
							mViewPager.getCurrentItem()).commit();
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Marks every stream busy and starts tweet pop-ups on the first stream page when that setting
	 * is on and pop-ups were not turned on by hand. It saves the lists of mention and saved pages
	 * and writes the screen name list.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (pageList != null) {
			try {
				FileReadWrite fr = new FileReadWrite(activity);
				boolean streamflag = false;
				for (int i = 0; i < pageList.size(); i++) {
					PageView<TwitterStatus, TwitterAdapter> page = pageList
							.get(i);
					if (page != null) {
						if (page.stream != null) {
							page.stream.setBusyFlag(true);
							if (!streamflag
									&& MySettings
											.isShowPopupTimeline(activity) && !isTweetPopupFlag) {
								streamflag = true;
								page.stream.startStreamTweetToast();
							}

						}
						if (page.listStatus.getIsMention()
								|| page.listStatus.getIsSave()) {
							// At least 20 tweets are kept: a tweet size setting of 10 still writes
							// 20, and one of 50 writes 50.
							int size = Math.max(
									MySettings.isTweetSize(activity), 20);
							if (page.pageData.list != null){
								// Lists of 20 or fewer are written only for history pages; other
								// pages keep their previous file until they grow past 20.
								if (page.pageData.list.size() > 20 || page.getMode() == 80) {
								fr.writeSerializeData(page.listStatus.name
										+ "SaveData.dat", page.pageData.list, size);
								if(page.adapter != null){
									page.adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
				// Save the screen name list
				fr.saveText("TwitterProject",
						mdata.screenList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Posts the shutdown message when that setting is on and accounts are loaded, closes the image
	 * database, unregisters the screen-off receiver, stops streams through finalTask and clears
	 * isUse.
	 */
	@Override
	protected void onDestroy() {
		try {
			// ShutDownTweet
			if (MySettings.isShutDownTweet(activity) && isUse) {
				new Tweet(
						activity,
						mdata.twitterArray.getDefaultTwitter())
						.execute(getString(R.string.ShutDown)
								+ Biyooooon
										.makeBiyoooon(MySettings.isBiyon(activity), 100)
								+ " " + getString(R.string.myTag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ImageDatabaseAdapter adapter = ImageDatabaseAdapter.getSingleton(activity);
			adapter.Close();
			// unregisterReceiver throws when the receiver was never registered, as when auto
			// shutdown is off, and the empty catch absorbs that; an exception from Close also
			// skips the unregister.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		finalTask();
		isUse = false;
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Stops the match dialog's timer and every stream, dropping each Stream so that timelineStart
	 * would build a new one. It detaches the pager adapter and writes the exp file. Errors from
	 * each stream are caught separately, so the remaining streams still stop.
	 */
	private final void finalTask(){
		try {
			MatchPlayerDialog.stopTimer(activity);
			if (pageList != null) {
				for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
					if (page.stream != null) {
						try {
							page.stream.StopStream();
							page.stream = null;
						} catch (Exception e) {
						}
					}
				}
			}
			if(mViewPager != null){
				PagerAdapter adapter = mViewPager.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
				mViewPager.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Biyooooon.writeFileExp(activity);
	}

	/**
	 * Code 12 is About, 2 re-reads the tag for the inline box, 11 is the settings menu, and any
	 * other code restarts stopped streams. For codes 12 and 11 a null intent, as from a cancelled
	 * result with no data, ends in the NullPointerException catch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			activity.setTitle(String.format("By %s:%s" , mdata.twitterArray.getDefaultScreenName(), activity.getResources().getString(R.string.hello)));
			if (requestCode == 12
					&& intent.getBooleanExtra(AboutActivity.ISRESTART, false)) {
				finish();
			} else if (requestCode == 2) {
				if(exPostLayout != null){
					TwitterPost.setRtag(RegexUtil
							.readRtag(activity));
					EditText et = (EditText) exPostLayout
							.findViewById(R.id.Maina_editText_ex);
					try{
						// The tag is appended with a space only when missing: text "hello" and tag
						// "#a" become "hello #a", and a text that already contains "#a" is left
						// alone.
						if(TwitterPost.getRtag() != null && et.getText().toString().indexOf(TwitterPost.getRtag()) == -1){
							et.setText(et.getText() + " " + TwitterPost.getRtag());
						}
					}catch(Exception e){	
					}
				}
			// Returned from the settings menu
			} else if (requestCode == 11) {
				Bundle extras = intent.getExtras();
				// The page drawer is rebuilt from pageList on every return from settings.
				setNavigationDrawer();
				if (extras != null
						&& extras.getBoolean("ISRESTART")) {
					final AlertDialog dialog = new MyAlertDialog(activity);
					dialog.setTitle("Message");
					dialog.setMessage(getString(R.string.restartMessage));
					dialog.show();
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							(DialogInterface.OnClickListener) null);
					dialog.show();
				}

				if (extras != null
						&& extras.getBoolean("BACKGROUND")) {
					// The background is applied again after 200 ms. When no custom image applies,
					// the theme's default light or dark screen background is used.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!ImageUtils.setMainActivity_backGround(activity)) {
								if (MySettings
										.isTheme_white(activity)) {
									activity.getWindow()
											.setBackgroundDrawableResource(
													android.R.drawable.screen_background_light);
								} else {
									activity.getWindow()
											.setBackgroundDrawableResource(
													android.R.drawable.screen_background_dark);
								}
							}
						}
					}, 200L);
				}

				// After 300 ms each page's item click listener resets its tweet items. A page
				// whose listener is not an mOnItemClickListener2 fails the cast and shows an error
				// toast, and the loop goes on.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
								try {
									if (page.listView != null) {
										((mOnItemClickListener2)page.listView.getOnItemClickListener()).resetTweetItem();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(activity,
											"Error!(1572)", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300L);
				// With ACCOUNT set, the account list is read again, and with no account left the
				// activity finishes. Otherwise the multi-account pages reload through
				// MySpaceOnClickCallBack, and the posting account follows the current page or
				// falls back to the default.
				if (extras != null
						&& extras.getBoolean("ACCOUNT")) {
					if (!mdata.twitterArray.readTwitterArray(activity)
							|| mdata.twitterArray.size() == 0) {
						Toast.makeText(
								activity,
								"Error!(1745)NotAccount!",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					TwitterCallBack callBack = new MySpaceOnClickCallBack();
					callBack.run();
					if (MySettings.isAccountTweetAutoChange(activity)) {
						try {
							exTweetUser = pageList.get(
									mViewPager.getCurrentItem()).pageData.listTwitter;
							new ImageTask(activity).LoadMyUserImage(
									exTweetUser, false);
						} catch (Exception e) {
							exTweetUser = null;
							new ImageTask(activity).LoadMyUserImage(
									mdata.twitterArray.getDefaultTwitterUser(), false);
						}
					} else {
						exTweetUser = null;
						new ImageTask(activity).LoadMyUserImage(
								mdata.twitterArray.getDefaultTwitterUser(), false);
					}
				}

			} else if (pageList != null) {
				// Only pages with a stopped stream are restarted and then topped up; the continue
				// statements skip every other page, and also a page whose restart threw.
				for (int i = 0; i < pageList.size(); i++) {
					try {
						PageView<TwitterStatus, TwitterAdapter> page = pageList
								.get(i);
						if (page.stream != null
								&& !page.stream.isStreaming()) {
							// Restart a stopped stream
							page.stream.StopStream();
							page.stream.ReStartStream();
							
						} else {
							continue;
						}
					} catch (Exception e) {
						Toast.makeText(activity,
								"Error!(TPA:1432)\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
						continue;
					}
					try {
						frontOfAddTimeline(i);
					} catch (Exception e) {
					}

				}
				try {
					if (MySettings.isAccountTweetAutoChange(activity)) {
						try {
							exTweetUser = pageList.get(
									mViewPager.getCurrentItem()).pageData.listTwitter;
							new ImageTask(activity).LoadMyUserImage(
									exTweetUser, false);
						} catch (Exception e) {
							exTweetUser = null;
							new ImageTask(activity).LoadMyUserImage(
									mdata.twitterArray.getDefaultTwitterUser(), false);
						}
					} else {
						exTweetUser = null;
						new ImageTask(activity).LoadMyUserImage(
								mdata.twitterArray.getDefaultTwitterUser(), false);
					}
				} catch (Exception e) {
				}
				try{
				mViewPager.invalidate();
				}catch(NullPointerException e){
					
				}catch(Exception e){
					
				}
			}

		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Loads the timeline of the current page
	private void frontOfAddTimeline() {
		if (isUse) {
			try {
				PageView<TwitterStatus, TwitterAdapter> page = pageList
						.get(mViewPager.getCurrentItem());
				// A page with tweets is extended at the front through FrontOfAddTimeline2. An
				// empty page fetches with its own account's Twitter, so a page with no account
				// fails here, and the error appears as a toast.
				if (page.pageData.list.size() > 0) {
					new FrontOfAddTimeline2(activity, pageList.get(mViewPager
							.getCurrentItem())).execute();
				} else {
					new GetTimeline2(activity, page.pageData.listTwitter.twitter, page, false, false).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "Error!(1455)\n" + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// Loads the timeline of the page at the given position
	private void frontOfAddTimeline(int position) {
		// Same as the form without arguments, but for a given index; callbacks that captured a
		// page position use it.
		if (isUse) {
			try {
				PageView<TwitterStatus, TwitterAdapter> page = pageList
						.get(position);
				if (page.pageData.list.size() > 0) {
					new FrontOfAddTimeline2(activity, pageList.get(position))
							.execute();
				} else {
					new GetTimeline2(activity, page.pageData.listTwitter.twitter, page, false, false).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "Error!(1455)\n" + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * True from a first Back press until its three-second window ends, or set outright when double
	 * press is off.
	 */
	private boolean backPressedOnce;
	private Toast finishToast = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& e.getAction() == KeyEvent.ACTION_DOWN) {
			// With the left drawer visible, Back goes straight to the default dispatch and none of
			// the steps below run.
			if(mDrawer.isDrawerVisible(Gravity.LEFT))
				return super.dispatchKeyEvent(e);
			
			EditText et = null;
			String text = null;
			// Every Back press clears the reply target and reply list, even when a later step
			// consumes the press.
			reply_id = -1L;
			mdata.arraylist = null;
			if (MySettings.isExtremePost(activity)
					&& exPostLayout != null) {
				try {
					et = (EditText) exPostLayout
							.findViewById(R.id.Maina_editText_ex);
					text = et.getText().toString();
				} catch (Exception e1) {
				}
			}

			if (pageList == null) {
				return true;
			}
			// Back first clears any checked rows
			boolean checkflag = false;
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				if (page.checkedmap != null && page.checkedmap.size() > 0) {
					try {
						Collection<TwitterStatus> tslist = page.checkedmap.values();
						if (tslist != null) {
							for (TwitterStatus ts : tslist) {
								ts.setIsChecked(false);
							}
							page.adapter.notifyDataSetChanged();
						}
					} catch (Exception e1) {
					}
					page.checkedmap.clear();
					checkflag = true;
				}
			}
			if (checkflag) {
				Toast.makeText(activity, "Deselected\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			
			// A nonempty inline box is cleared instead of leaving; with an empty box the press
			// goes on to the next step.
			if (text != null && text.length() > 0) {
				try {
					et.setText(new String());
					Toast.makeText(activity, "ExPostClear\u2261(\u3000\u03b5:)", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e2) {
				}
				return true;
			}
			// With the back-end setting on, back moves the app to the background instead of
			// finishing.
			if (MySettings.isBackEnd(activity)) {
				moveTaskToBack(true);
				return true;
			}
			
			// With the double-press setting off, backPressedOnce is forced true, so the first press
			// finishes the activity.
			if (!MySettings.isTwiceClickShutDown(activity))
				backPressedOnce = true;

			// First press only shows a message; a second press within 3 seconds finishes
			if (!backPressedOnce) {
				finishToast = Toast.makeText(activity, R.string.Finsh_message,
						Toast.LENGTH_SHORT);
				finishToast.show();
				backPressedOnce = true;
				// The interval equals the duration, so only onFinish acts, closing the
				// three-second window.
				new CountDownTimer(3000L, 3000L) {
					@Override
					public void onTick(long rest) {
					}

					@Override
					public void onFinish() {
						backPressedOnce = false;
						finishToast = null;
					}
				}.start();
				return true;
			}
			if (finishToast != null) {
				finishToast.cancel();
				finishToast = null;
			}
			// finish runs on a second press inside the window, or on the first press when double
			// press is off; the event then still reaches the default dispatch at the end.
			finish();
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_CAMERA
				&& e.getAction() == KeyEvent.ACTION_DOWN) {
			// The camera key opens the camera post flow for the default account.
			SetPost.setCamera(activity, mdata.twitterArray.getDefaultUserId());
			return true;
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				&& e.getAction() == KeyEvent.ACTION_DOWN) {
			// With side-button actions on, volume down toggles the inline box and saves the new
			// state; with them off, the key keeps its normal volume behavior.
			if (MySettings.isSideButtonActions(activity)) {
				boolean isShown = MySettings.isExtremePost(activity);
				MySettings.setExtremePost(activity, !isShown);
				setExTweetShow(!isShown);
				return true;
			}
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& e.getAction() == KeyEvent.ACTION_DOWN) {
			// Volume up toggles the backlight and saves the choice, so onResume restores the same
			// state.
			if (MySettings.isSideButtonActions(activity)) {
				if (light.getLightFlag()) {
					light.lightOff(true);
					MySettings.setBackLight(activity, false);
				} else {
					light.lightOn(true);
					MySettings.setBackLight(activity, true);
				}
				return true;
			}
		} else if (e.getAction() == KeyEvent.ACTION_DOWN
				&& (e.getMetaState() == (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON) || isActionCtrl)) {
			// Keyboard shortcuts while Ctrl is held
			if(!MySettings.isKeyboardShortcut(activity)){
				return super.dispatchKeyEvent(e);
			}
			
			// The first qualifying key down only arms isActionCtrl for 200 ms and is consumed. A
			// key down inside that window, or one with the same Ctrl meta state, runs a shortcut
			// below.
			if (!isActionCtrl) {
				isActionCtrl = true;
				new CountDownTimer(200L, 200L) {
					@Override
					public void onFinish() {
						isActionCtrl = false;
					}
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
				}.start();
				return true;
			}
			TwitterStatus twitterstatus;
			PageView<TwitterStatus, TwitterAdapter> userPage;
			ArrayList<TwitterStatus> arrayList;
			try {
				// The selected row joins the checked rows unless it is already there, and the
				// actions get a copy of all checked rows. With no selected row, getSelectedItem
				// returns null and getStatusId throws, so the key is consumed with no action.
				twitterstatus = (TwitterStatus) pageList
						.get(mViewPager.getCurrentItem()).listView
						.getSelectedItem();
				userPage = pageList
						.get(mViewPager.getCurrentItem());
				
				if (userPage.checkedmap.size() > 0) {
					if (!userPage.checkedmap.containsValue(twitterstatus)) {
						userPage.checkedmap.put(twitterstatus.getStatusId(),
								twitterstatus);
					}
				} else if(userPage.checkedmap.size() == 0) {
					userPage.checkedmap.put(twitterstatus.getStatusId(),
							twitterstatus);
				}
				
				Collection<TwitterStatus> tslist = userPage.checkedmap.values();
				arrayList = new ArrayList<TwitterStatus>();
				if (tslist != null) {
					for (TwitterStatus ts : tslist) {
						arrayList.add(ts);
					}
				}
			} catch (NullPointerException e1) {
				return true;
			}
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_C:
				try {
					new TwitterButtonActions(activity).Copy(userPage,
							twitterstatus, mdata.twitterArray, arrayList);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_I:
				try {
					new TwitterButtonActions(activity).reply(
							twitterstatus, arrayList, userPage);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_U:
				try {
					new TwitterButtonActions(activity).URLReply(arrayList, twitterstatus,
							userPage);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_F:
				try {
					new TwitterButtonActions(activity).favorite(pageList
							.get(mViewPager.getCurrentItem()).pageData.listTwitter.twitter,
							mdata.twitterArray, userPage, twitterstatus);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_T:
				try {
					new TwitterButtonActions(activity).TofuBuster(
							twitterstatus);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_Q:
				try {
					new TwitterButtonActions(activity).inReply(
							twitterstatus, userPage, arrayList);
				} catch (Exception e1) {

				}
				break;

			case KeyEvent.KEYCODE_R:
				try {
					new TwitterButtonActions(activity).retweet(pageList
							.get(mViewPager.getCurrentItem()).pageData.listTwitter.twitter,
							mdata.twitterArray, userPage, twitterstatus);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_P:
				try {
					new TwitterButtonActions(activity).Conversation(
							twitterstatus, userPage);
				} catch (Exception e1) {

				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				try {
					if(exPostLayout != null){
						new Post().onClick(null);
					}else{
						new ButtonOnClickListener().onClick(null);
					}
				} catch (Exception e1) {
				}
				break;
			case KeyEvent.KEYCODE_E:
				try{
					if(exPostLayout != null){
						EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
						et.setFocusableInTouchMode(true);
						if (!et.requestFocus()) {
							et.requestFocusFromTouch();
						}
					}else{
						SetPost.setTweet(activity, mdata.twitterArray.getDefaultUserId());
					}
				}catch(Exception e1){
					
				}
				break;
			case KeyEvent.KEYCODE_M:
				SetPost.setTweet(activity, mdata.twitterArray.getDefaultUserId());
				break;
			default:
				break;
			}
			
			// Every shortcut, including an unmapped key, ends by unchecking the rows and emptying
			// the page's checked map.
			if (arrayList != null) {
				for (TwitterStatus ts : arrayList) {
					ts.setIsChecked(false);
				}
			}
			userPage.adapter.notifyDataSetChanged();
			userPage.checkedmap.clear();

		}

		return super.dispatchKeyEvent(e);
	}

	/**
	 * A page with rows is topped up through frontOfAddTimeline. An empty page fetches with the
	 * default account, unlike frontOfAddTimeline, which uses the page's own account. Any error,
	 * such as no pager yet, is ignored.
	 */
	public class UpdateButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if(pageList.get(mViewPager.getCurrentItem()).adapter.getCount() >0){
				frontOfAddTimeline();
				}else{
					new GetTimeline2(activity, mdata.twitterArray
							.getDefaultTwitter(),
							pageList.get(mViewPager.getCurrentItem()), false, false).execute();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts straight from the inline box. Both click and long click need isUse, a shown box and no
	 * PostTask running, as counted by queue.
	 */
	private final class Post implements View.OnClickListener,
			View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			if (isUse && exPostLayout != null && queue.getTaskNum() <= 0) {
				EditText et = (EditText) exPostLayout
						.findViewById(R.id.Maina_editText_ex);
				final String text = et.getText().toString();
				if (text == null || text.length() == 0) {
					return;
				}
				// With the confirmation setting on, a dialog shows the posting account
				// (exTweetUser, or else the default) and the text, and posts only on the positive
				// button.
				if(MySettings.isTweetDialog(activity)){
					new MySetDialog(activity).ShowMyDialog(
							R.string.Mute_Tweet_Dialog_Title,
							activity.getString(R.string.Mute_Tweet_Dialog_Message)
							+ "\nUser : "
							+ (exTweetUser != null ? exTweetUser.screenName : mdata.twitterArray
									.getDefaultTwitterUser().screenName)
							+ "\n"
							+ text, R.drawable.comv,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									postClick(text);
								}
							}, null);
				}else{
					postClick(text);
				}
			}
		}
		
		/**
		 * reply_id comes from setExtremeReply and is sent as the in-reply-to id. It is set back to
		 * -1 after each post, the same value that Back and an emptied box restore, so only the
		 * next post becomes a reply.
		 */
		private void postClick(final String text){
			StatusUpdate opt = new StatusUpdate(text);
			opt.setInReplyToStatusId(reply_id);
			if(text != null && text.length() > 0){
			new PostTask(
					exTweetUser != null ? exTweetUser.twitter : mdata.twitterArray
							.getDefaultTwitter(), true).execute(opt);
			}
			reply_id = -1;
		}

		@Override
		public boolean onLongClick(View v) {
			// An empty box is filled by makeBiyoooon with 140 as its second argument. A nonempty
			// box asks whether to post from all accounts or only the selected ones.
			if (isUse && exPostLayout != null && queue.getTaskNum() <= 0) {
				EditText et = (EditText) exPostLayout
						.findViewById(R.id.Maina_editText_ex);
				final String text = et.getText().toString();
				if (text == null || text.length() == 0) {
					et.setText(Biyooooon.makeBiyoooon(
							MySettings.isBiyon(activity), 140));
					return true;
				}
				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPost(0);

					}

				};
				DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPost(1);

					}

				};
				new MySetDialog(activity).ShowMyDialog("Confirmation", null,
						"AllAccounts", "SelectAccounts", R.drawable.twitter_birds,
						yesListener, noListener);

			}
			return true;
		}

		// mode 0 posts from all accounts, mode 1 only from the selected ones
		private void setPost(int mode) {
			EditText et = (EditText) exPostLayout
					.findViewById(R.id.Maina_editText_ex);
			final String text = et.getText().toString();
			if (text != null && text.length() > 0) {

				for (int i = 0; i < mdata.twitterArray.getArraySize(); i++) {
					if (mode == 1
							&& !mdata.twitterArray.get(i).isSelect)
						continue;
					// Accounts beyond the running limit are queued as ActionTweetItems, and
					// PostTask.onPostExecute starts them as tasks finish. execute runs
					// onPreExecute, which counts the task, before it returns, so the count rises
					// within this loop: if getMaxTask is 5 and seven accounts post, five start and
					// two wait.
					if (queue.getTaskNum() < queue.getMaxTask()) {
						new PostTask(mdata.twitterArray.getIndexTwitter(i), true)
								.execute(new StatusUpdate(text));
					} else {
						ActionTweetItem item = new ActionTweetItem();
						item.tweet = new StatusUpdate(text);
						item.twitter = mdata.twitterArray.getIndexTwitter(i);
						queue.offerItem(item);
					}
				}
			}
		}

	}

	/**
	 * Checked rows take priority: the post screen opens as a reply to the first of them with the
	 * whole list, which is also stored in mdata.arraylist, and the checks are cleared. Otherwise
	 * the post screen opens with the inline text, which is then cleared, or empty.
	 */
	public class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isUse && pageList != null) {
				// Reply to the checked rows if there are any
				if (pageList.get(mViewPager.getCurrentItem()).checkedmap
						.size() != 0) {
					Collection<TwitterStatus> tslist = pageList.get(
							mViewPager.getCurrentItem()).checkedmap.values();
					ArrayList<TwitterStatus> arrayList = new ArrayList<TwitterStatus>();
					for (TwitterStatus ts : tslist) {
						arrayList.add(ts);
					}
					mdata.arraylist = arrayList;
					SetPost.setReply(
							activity,
							arrayList.get(0),
							exTweetUser != null ? exTweetUser.userId : mdata.twitterArray
									.getDefaultUserId(), arrayList);
					for (TwitterStatus ts : tslist) {
						ts.setIsChecked(false);
					}
					pageList.get(mViewPager.getCurrentItem()).adapter
							.notifyDataSetChanged();
					pageList.get(mViewPager.getCurrentItem()).checkedmap.clear();
					return;
				}
				if (exPostLayout != null) {
					EditText et = (EditText) exPostLayout
							.findViewById(R.id.Maina_editText_ex);
					String text = et.getText().toString();
					if (text != null && text.length() > 0) {
						SetPost.setTweet(activity, text,
								exTweetUser != null ? exTweetUser.userId
										: mdata.twitterArray.getDefaultUserId());
						et.setText(new String());
					} else {
						SetPost.setTweet(activity,
								exTweetUser != null ? exTweetUser.userId
										: mdata.twitterArray.getDefaultUserId());
					}
				} else {
					SetPost.setTweet(activity,
							exTweetUser != null ? exTweetUser.userId
									: mdata.twitterArray.getDefaultUserId());
				}
			}
		}
	}

	/**
	 * Fills a page from its saved file. doInBackground reads "<list name>SaveData.dat" only while
	 * the page is empty. onPostExecute appends the result and tops up from the network, or fetches
	 * a fresh timeline when nothing usable was read. History pages, mode 80, never go to the
	 * network.
	 */
	class GetData extends AsyncTask<String, Void, ArrayList<TwitterStatus>> {

		private final PageView<TwitterStatus, TwitterAdapter> page;
		private final TextView textView;
		private final ProgressBar progressBar;

		public GetData(PageView<TwitterStatus, TwitterAdapter> page) {
			this.page = page;
			// Pages without a footer run with no progress display, since both views stay null.
			if (page.footer != null) {
				progressBar = (ProgressBar) page.footer
						.findViewById(R.id.progressBar_footer);
				textView = (TextView) page.footer
						.findViewById(R.id.fut_bottomtext);
			} else {
				progressBar = null;
				textView = null;
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				textView.setText(R.string.footer_busy);
			}

		}

		@Override
		protected ArrayList<TwitterStatus> doInBackground(String... params) {
			ArrayList<TwitterStatus> list = null;
			try {
				if (page.pageData.list.size() == 0) {
					list = new FileReadWrite(activity)
							.readSerializeData(page.listStatus.name + "SaveData.dat");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<TwitterStatus> result) {
			super.onPostExecute(result);
			// A result with a single tweet counts as nothing read, so the page fetches a fresh
			// timeline instead.
			if (result != null && result.size() > 1) {
				try {
					// The insert point is the size before appending; an empty page passes 0 to
					// FrontOfAddTimeline2 after it adds the file's tweets.
					int position = Math.max(page.pageData.list.size(), 0);
					page.pageData.list.addAll(result);
					try{
					page.adapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
					if(page.getMode() != 80){
						new FrontOfAddTimeline2(activity, page, position).execute();
					}else{
						progressBar.setVisibility(View.INVISIBLE);
						textView.setText(R.string.footer);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
					textView.setText(R.string.footer);
				}
			} else {
				if (page.getMode() != 80) {
					new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), page,
							false, false).execute();
				}else{
					progressBar.setVisibility(View.INVISIBLE);
					textView.setText(R.string.footer);
				}
			}
		}
	}

	/**
	 * Pull-to-refresh handler shared by every page's list. A page with rows is topped up. An empty
	 * search page shows an error and ends the refresh animation after 500 ms. Any other empty page
	 * fetches with the default account and passes true as the last GetTimeline2 flag.
	 */
	private class MyOnRefreshListener implements RefreshableListView.OnRefreshListener {
		@Override
		public void onRefresh(RefreshableListView listView) {
			if (pageList.get(mViewPager.getCurrentItem()).adapter.getCount() > 0) {
				frontOfAddTimeline();
			} else if (pageList.get(mViewPager.getCurrentItem()).getMode() == 70) {
				// An empty search page has nothing to refresh
				Toast.makeText(activity, R.string.search_error, Toast.LENGTH_SHORT).show();
				new CountDownTimer(500L, 500L) {
					@Override
					public void onFinish() {
						((RefreshableListView) pageList.get(mViewPager.getCurrentItem()).listView)
								.completeRefreshing();
					}

					@Override
					public void onTick(long millisUntilFinished) {
					}
				}.start();
			} else {
				new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(),
						pageList.get(mViewPager.getCurrentItem()), false, true).execute();
			}
		}
	}

	/**
	 * Builds page views on demand from pageList. Stream and mention pages keep their list view for
	 * the life of the pager, while other pages drop theirs in destroyItem and get a new one here.
	 * The two settings are read once per adapter.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private RefreshableListView.OnRefreshListener listener = null;
		private final boolean isOldLoad = MySettings.isOldAutoLoading(activity);
		private final boolean isDisableDrawingCache = MySettings.isDisableListViewDrawingCache(activity);

		public MyPagerAdapter() {
			// The constructor runs after setMyPager assigns mViewPager, so the drawing cache
			// switch reaches the pager.
			if (isDisableDrawingCache && mViewPager != null) {
				mViewPager.setDrawingCacheEnabled(false);
			}
		}

		/**
		 * Falls back to the default title when the index or page is missing.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence name;
			try {
				name = pageList.get(position).listStatus.name;
			} catch (IndexOutOfBoundsException | NullPointerException e) {
				name = super.getPageTitle(position);
			}
			return name;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (pageList == null) {
				view = null;
			} else {
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
				// Stream and mention pages keep their list once created
				if ((!page.listStatus.getIsStream() && !page.listStatus.getIsMention()) || page.listView == null) {
					// A page without an account is matched by userId each time its view is built;
					// no match leaves listTwitter null.
					if (page.pageData.listTwitter == null) {
						for (int i = 0; i < mdata.twitterArray.getArraySize(); i++) {
							if (page.listStatus.userId.equals(mdata.twitterArray.getIndexUserId(i))) {
								page.pageData.listTwitter = mdata.twitterArray.getIndexTwitterUser(i);
								page.pageData.userId = mdata.twitterArray.getIndexUserId(i);
								break;
							}
						}
					}
					LayoutInflater mInflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (page.getMode()) {
					// Modes 40 and 60 take their target name and id from the ListStatus.
					case 40:
					case 60:
						page.pageData.targetName = page.listStatus.name;
						page.pageData.targetId = page.listStatus.userId;
						page.listView = new RefreshableListView(activity);
						view = null;
						break;
					case 70:
						// Search pages, mode 70, inflate the search layout. Its pull list becomes
						// the page list, and its sliding drawer holds the hashtag, history and
						// search buttons.
						view = mInflater.inflate(R.layout.search, null);
						page.listView = (RefreshableListView) view.findViewById(R.id.Search_pull_refresh_list);
						WrappingSlidingDrawer slidingDrawer = (WrappingSlidingDrawer) view
								.findViewById(R.id.slidingDrawer_search);
						Button slide_hash = (Button) view.findViewById(R.id.Button_sliding_hash);
						Button slide_log = (Button) view.findViewById(R.id.Button_sliding_log);
						slide_hash.setOnClickListener(new MyHashButtonOnClickListener(activity,
								page, MyHashButtonOnClickListener.SEARCH, slidingDrawer));
						slide_log.setOnClickListener(new MySearchHistoryOnClickListener(activity,
								page, MyHashButtonOnClickListener.SEARCH, slidingDrawer));
						EditText et = (EditText) view.findViewById(R.id.editText_sliding);
						Button slide = (Button) view.findViewById(R.id.Button_sliding);
						slide.setOnClickListener(new SetSearch(activity, page, slidingDrawer, et));
						break;
					default:
						// A stream page takes over the layout's side list when it is the landscape
						// page at landMain, and then returns an empty view to the pager; otherwise
						// it gets a new list. Pull-to-refresh is turned off on stream lists, as on
						// history lists below.
						if (page.listStatus.getIsStream()) {
							if (mdata.getIsLandscape() && position == landMain) {
								page.listView = (RefreshableListView) findViewById(R.id.Main_pull_refresh_list);
								view = mInflater.inflate(R.layout.empty, null);
							} else {
								page.listView = new RefreshableListView(activity);
								view = null;
							}
							((RefreshableListView) page.listView).setIsEnabled(false);
							break;
						}
						page.listView = new RefreshableListView(activity);
						if (page.getMode() == 80) {
							((RefreshableListView) page.listView).setIsEnabled(false);
						}
						view = null;
						break;
					}
					// One listener serves every page, since it always acts on the current page.
					if (listener == null) {
						listener = new MyOnRefreshListener();
					}
					if (isDisableDrawingCache) {
						page.listView.setScrollingCacheEnabled(false);
						page.listView.setDrawingCacheEnabled(false);
					}
					((RefreshableListView) page.listView).setOnRefreshListener(listener);
					page.listView.setFastScrollEnabled(MySettings.isFastScroll(activity));
					// Each page gets a new footer with the progress bar and text that GetData
					// uses; history pages hide the text.
					page.footer = mInflater.inflate(R.layout.footer_row, null);
					if (page.getMode() == 80) {
						page.footer.findViewById(R.id.fut_bottomtext).setVisibility(View.GONE);
					}
					page.listView.addFooterView(page.footer);
					page.listView.setFooterDividersEnabled(false);
					// The adapter wraps pageData.list itself, so a rebuilt page shows the tweets
					// it had even after destroyItem dropped the old adapter.
					if (page.adapter == null) {
						page.adapter = new TwitterAdapter(activity, R.layout.twitter_row,
								page.pageData.list, mdata.twitterArray);
					}
					// timelineStart runs before the view is added; it wires the adapter and
					// listeners and starts the first load.
					timelineStart(page, position);
					if (view != null) {
						container.addView(view);
					} else {
						container.addView(page.listView);
						view = page.listView;
					}
				} else {
					// An existing stream or mention list is returned as it is; destroyItem never
					// removed it, so it is still in the container.
					view = page.listView;
				}
			}
			return view;
		}

		/**
		 * Only pages that are neither streams nor mentions give up their view; their list view,
		 * adapter and footer are dropped, but pageData keeps the tweets.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (!pageList.get(position).listStatus.getIsStream()
					&& !pageList.get(position).listStatus.getIsMention()) {
				((ViewPager) container).removeView((View) object);
				pageList.get(position).listView = null;
				pageList.get(position).adapter = null;
				pageList.get(position).footer = null;
				System.gc();
			}
		}

		/**
		 * Zero while pageList is null.
		 */
		@Override
		public int getCount() {
			int i = 0;
			try {
				i = pageList.size();
			} catch (NullPointerException e) {
			}
			return i;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Links streams and mention pages of the same account in either order of creation: a new
		 * stream takes every built mention adapter of its user as a sub adapter, and a mention
		 * page built later attaches itself to each streaming page of that user. History pages
		 * register as the history adapter and load their file. The list is then wired, and with
		 * the old loading setting the first load starts here.
		 */
		private void timelineStart(final PageView<TwitterStatus, TwitterAdapter> page, final int position) {
			if (page.listStatus.getMode() == 30 && page.listStatus.getIsStream()) {
				// A running stream is reused; a new one is built only when none exists or the old
				// one has stopped.
				if (page.stream == null || !page.stream.isStreaming()) {
					try {
						page.stream = new Stream(activity, mdata.twitterArray, page);
						page.stream.StreamStatus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Let the stream also feed mention pages of the same account
				if (page.stream != null && page.adapter != null) {
					for (PageView<TwitterStatus, TwitterAdapter> pg : pageList) {
						if (pg.listStatus.getIsMention() && pg.adapter != null
								&& pg.listStatus.userId.equals(page.listStatus.userId)) {
							page.stream.setSubAdapter(pg.adapter);
						}
					}
				}
				// Saved stream pages are topped up at once, except during onCreate of a first
				// creation, when isUse is not yet set and frontOfAddTimeline does nothing.
				if (page.listStatus.getIsSave()) {
					frontOfAddTimeline(position);
				}
			} else if (page.listStatus.getMode() == 20 && page.listStatus.getIsMention()) {
				for (PageView<TwitterStatus, TwitterAdapter> pg : pageList) {
					if (pg.stream != null && pg.listStatus.getIsStream()
							&& pg.listStatus.userId.equals(page.listStatus.userId)) {
						pg.stream.setSubAdapter(page.adapter);
					}
				}
			} else if (page.listStatus.getMode() == 80) {
				mdata.setHistoryAdapter(page.adapter, page.pageData.list);
				new GetData(page).execute();
				page.setTimelineLoadFinished(true);
			}
			((ProgressBar) page.footer.findViewById(R.id.progressBar_footer)).setVisibility(View.INVISIBLE);
			// The progress bar is hidden and the adapter attached before the listeners are set.
			page.listView.setAdapter(page.adapter);
			page.adapter.notifyDataSetChanged();
			// History pages get no scroll listener.
			if (page.getMode() != 80) {
				page.listView.setOnScrollListener(new MyScrollListener2(activity, page));
			}
			// One mOnItemClickListener2 handles both clicks and long clicks; onActivityResult
			// later casts the click listener back to this type.
			mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(activity,
					mdata.twitterArray, page, false);
			page.listView.setOnItemClickListener(mOnItemClickListener);
			page.listView.setOnItemLongClickListener(mOnItemClickListener);
			page.listView.setOnTouchListener(new mOntouchListener2(activity, page, page.stream));
			try {
				if (isOldLoad) {
					// On the old loading path, unsaved pages that are not mentions auto-load after
					// 200 ms, fetching when empty and topping up otherwise. Mention or saved pages
					// read their file after 100 ms while they hold fewer than 20 tweets; otherwise
					// they are topped up.
					if (!page.listStatus.getIsMention() && !page.listStatus.getIsSave()) {
						if (page.listStatus.getAutoLoading()) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (page.pageData.list.size() == 0) {
										try {
											new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(),
													page, false, false).execute();
											page.setTimelineLoadFinished(true);
										} catch (Exception e) {
										}
									} else {
										frontOfAddTimeline(position);
									}
								}
							}, 200L);
						} else {
							page.setTimelineLoadFinished(true);
						}
					} else if (page.pageData.list.size() < 20) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								new GetData(page).execute();
								page.setTimelineLoadFinished(true);
							}
						}, 100L);
					} else {
						frontOfAddTimeline(position);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In-reply-to id for the next inline post; -1 is the reset value.
	 */
	private long reply_id = -1;
	/**
	 * Keeps the remaining count on the inline Tweet button: 140 minus the text length, plus the
	 * characters by which each URL is longer than PICSTRLENGTH. For a 50-character text with one
	 * 30-character URL the extra is 10, and the label shows 100.
	 */
	private class ExAddTextChangedListener implements TextWatcher {
		private static final int PICSTRLENGTH = 20;
		private int urlSupport = 0;
		/**
		 * Field initialisers read exPostLayout, so an instance can be made only after the box is
		 * inflated, as setExTweetShow does.
		 */
		private Button bt = (Button) exPostLayout
				.findViewById(R.id.Maina_button_ex);
		private boolean enTweet = MySettings.isEnTweet(activity);

		@Override
		public void afterTextChanged(Editable s) {
			String[] list = RegexUtil.extract(
					RegexUtil.STANDARD_URL_MATCH_PATTERN, s.toString());
			int support = 0;
			// URLs longer than PICSTRLENGTH are counted as shortened
			for (String str : list) {
				if (str.length() > PICSTRLENGTH) {
					support += (str.length() - PICSTRLENGTH);
				} else {
					support += 0;
				}
			}
			// The label is rewritten here only when the URL extra changes; onTextChanged, which
			// runs first with the old extra, handles ordinary typing.
			if (support != urlSupport) {

				int length = support + 140 - s.length();
				// A count of exactly 140 means the text length equals the URL extra, as in an
				// empty box, and drops any pending reply.
				if (length == 140) {
					mdata.arraylist = null;
					reply_id = -1;
				}
				bt.setText(String.format("Tweet\n(%d)", length));

				urlSupport = support;
			}
			// With the enter-to-tweet setting, ending the text with two newlines posts it through
			// Post, which applies its usual checks.
			if (enTweet && s.toString().endsWith("\n\n")) {
				new Post().onClick(null);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = urlSupport + 140 - s.length();
			if (length == 140) {
				mdata.arraylist = null;
				reply_id = -1;
			}
			bt.setText(String.format("Tweet\n(%d)", length));
			// A negative count disables the button.
			if (length < 0) {
				bt.setEnabled(false);
			} else {
				bt.setEnabled(true);
			}
		}
	}

	/**
	 * Runs after the default account changes. It empties every multi-account page, fetches again
	 * for the current page if it is multi-account, pages away and back to redraw, then picks the
	 * posting account for the current page.
	 */
	private class MySpaceOnClickCallBack implements TwitterCallBack {

		@Override
		public void run() {

			exTweetUser = null;
			for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
				if (page.listStatus.getIsMulti()){
					try{
						page.adapter.clear();
						page.adapter.notifyDataSetChanged();
					}catch(NullPointerException e){
						
					}catch(Exception e){
						
					}
				}
			}

			if (pageList.get(mViewPager.getCurrentItem()).listStatus
					.getIsMulti()) {
				new GetTimeline2(activity, mdata.twitterArray
						.getDefaultTwitter(),
						pageList.get(mViewPager.getCurrentItem()), false,
						false).execute();
			}
			mViewPager.invalidate();
			// Move away and back to refresh the current page
			try {
				// From page 2 the pager moves to 1 and, 100 ms later, back to 2; from page 0 it
				// moves to 1 and back to 0.
				final boolean hasPrevious = mViewPager.getCurrentItem() > 0;
				if (hasPrevious) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasPrevious) {
							mViewPager.setCurrentItem(mViewPager
									.getCurrentItem() + 1);
						} else {
							mViewPager.setCurrentItem(mViewPager
									.getCurrentItem() - 1);
						}
					}
				}, 100L);
			} catch (Exception e) {
				e.printStackTrace();
			}

			PageView<TwitterStatus, TwitterAdapter> page = pageList
					.get(mViewPager.getCurrentItem());
			if(page.pageData.listTwitter != null){
				try{
				if (exTweetUser == null
						|| !page.pageData.listTwitter
								.equals(exTweetUser)) {
					if (MySettings.isAccountTweetAutoChange(activity)) {
						new ImageTask(activity).LoadMyUserImage(page.pageData.listTwitter, false);
						exTweetUser = page.pageData.listTwitter;
					}
				}
				}catch(Exception e){
					
				}
			}
		}

	}

	/**
	 * Rebuilds the drawer's page list from pageList, marking the current page with 0xFFFF as
	 * onPageSelected does; tapping a row selects that page and closes the drawer. The two hint
	 * labels post fixed texts through TestTask with the default account, on click and on long
	 * click.
	 */
	private void setNavigationDrawer(){
		ListView mDrawerList = (ListView)findViewById(R.id.drawer_ListView);
		final ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		if(pageList != null){
			for (int i=0;i<pageList.size();i++) {
				PageView<TwitterStatus, TwitterAdapter> page = pageList.get(i);
				if(i == mViewPager.getCurrentItem()){
					list.add(new DialogStatus(R.drawable.copy, page.listStatus.name,0xFFFF));
				}else{
					list.add(new DialogStatus(R.drawable.copy, page.listStatus.name,0));
				}
			}
		}
		drawerAdapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		mDrawerList.setAdapter(drawerAdapter);
		mDrawerList.setSelection(mViewPager.getCurrentItem());
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				mViewPager.setCurrentItem(position);
				mDrawer.closeDrawers();
			}
		});
		
		
		TextView drawerHint1 = (TextView)findViewById(R.id.drawer_texthint);
		TextView drawerHint2 = (TextView)findViewById(R.id.drawer_texthint2);
		
		drawerHint1.setHapticFeedbackEnabled(true);
		drawerHint2.setHapticFeedbackEnabled(true);
		drawerHint1.setBackgroundResource(R.drawable.my_button_post);
		drawerHint2.setBackgroundResource(R.drawable.my_button_post);
		
		drawerHint1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new TestTask(activity, mdata.twitterArray.getDefaultTwitter())
						.execute(Biyooooon.makeBiyoooon("\u270c('\u03c9')\u270c", 134));
				return true;
			}
		});
		
		drawerHint1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TestTask(activity, mdata.twitterArray.getDefaultTwitter())
						.execute(Biyooooon.makeBiyoooon(activity.getString(R.string.finger_tanosii), 132));
			}
		});
		
		drawerHint2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				// The second label's click appends a counter kept in the TwitternumBiyon
				// preference; it starts at 1 and is saved one higher after each tap.
				long biyonnum = sp.getLong("TwitternumBiyon", 1L);
				new TestTask(activity, mdata.twitterArray.getDefaultTwitter())
						.execute("\u3073\u3088\u30fc\u3093\u3073\u3088\u30fc\u30fc\u3093\u2261(\u3000\u03b5:)\u2261(\u3000\u03b5:) ("+ biyonnum + "\u56de\u76ee)");
				sp.edit().putLong("TwitternumBiyon", (biyonnum + 1)).commit();
			}
		});
		
		drawerHint2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new TestTask(activity, mdata.twitterArray.getDefaultTwitter())
						.execute(Biyooooon.makeBiyoooon("(\u261d \u055e\u0a0a \u055e)\u261d\uff73\uff6a\uff70\uff72",134));
				return true;
			}
		});
	}
	
	/**
	 * Runs a tool by list position. setTools builds its rows in the order of these constants, and
	 * the settings drawer passes positions 0 to 2 with a null dialog, so those drawer rows run the
	 * first three tools.
	 */
	public class OtherOnItemClickListener implements AdapterView.OnItemClickListener{

		private static final int Biyon = 0;
		private static final int UPLIST = 1;
		private static final int ACTIONMODE = 2;
		private static final int Stream_2 = 3;
		private static final int TIMELINE = 4;
		private static final int SCREENORIENTATION = 5;
		private static final int EXP = 6;
		private static final int TOAST = 7;
		private static final int EFB = 8;

		private final Activity activity;
		private final AlertDialog dialog;
		
		public OtherOnItemClickListener(Activity activity,AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (position) {
			case Biyon:
				if(isUse){
					String str = Biyooooon.makeBiyoooon(MySettings.isBiyon(activity), 140);
					if(exPostLayout != null){
						try{
							EditText et = (EditText) exPostLayout.findViewById(R.id.Maina_editText_ex);
							et.setText(str);
						}catch(Exception e){
							SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
						}
					}else{
						SetPost.setTweet(activity, str, mdata.twitterArray.getDefaultUserId());
					}
				}
				break;
			case UPLIST:
				// Acts only when more than two rows are scrolled past; mHandler gets the page and
				// a message with what 0 and arg1 100.
				if (pageList
						.get(mViewPager.getCurrentItem()).listView
						.getFirstVisiblePosition() > 2) {
					mHandler.setData(pageList
										.get(mViewPager.getCurrentItem()));
					mHandler.sendMessage(mHandler.obtainMessage(
							0, 100, 0));
				}
				break;
			case ACTIONMODE:
				selectActionMode();
				break;
			case Stream_2:
				try {
					PageView<TwitterStatus, TwitterAdapter> page = pageList
							.get(mViewPager.getCurrentItem());
					if(page.stream != null && page.stream.isStreaming()){

						((RefreshableListView)page.listView).setIsEnabled(true);
						// A running stream on the current page is stopped and dropped, and
						// pull-to-refresh is turned back on for its list.
						page.stream.StopStream();
						page.stream = null;
						Toast.makeText(activity, "StopStream\u2261(\u3000\u03b5:)",
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (page != null) {
						// Only timeline pages, mode 30, can stream. A stopped stream is started
						// again; a page without one is marked as a stream page, gets a new Stream
						// and is topped up. Other pages only get a toast.
						if (page.getMode() == 30) {
							if (page.stream != null) {
								if(!page.stream.isStreaming()){
								page.stream.StreamStatus();
								}
							} else {
								page.listStatus.setIsStream(true);
								((RefreshableListView)page.listView).setIsEnabled(false);
								page.stream = new Stream(activity,mdata.twitterArray, page);
								page.stream.StreamStatus();
								frontOfAddTimeline();
								Toast.makeText(activity, "StartStream!\u2261(\u3000\u03b5:)",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity,
									"\u73fe\u5728\u306eColumn\u306f\u8a2d\u5b9a\u51fa\u6765\u306a\u3044\u3088\u2261(\u3000\u03b5:)",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (NullPointerException e) {
					Toast.makeText(activity, "Error\u2261(\u3000\u03b5X)",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case TIMELINE:
				if (isUse) {
					try {
						new GetTimeline2(activity,
								mdata.twitterArray.getDefaultTwitter(),
								pageList.get(mViewPager
										.getCurrentItem()), true, false).execute();
					} catch (NullPointerException e) {
					}
				}
				break;
			case SCREENORIENTATION:
				if (isUse) {
					// Flips the requested orientation and the landscape flag, then stops and drops
					// every stream; timelineStart builds a new Stream for a stream page whose
					// stream is null.
					Configuration config = getResources().getConfiguration();
					if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mdata.setIsLandscape(false);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mdata.setIsLandscape(true);
					}
					try {
						for (PageView<TwitterStatus, TwitterAdapter> page : pageList) {
							if (page.stream != null) {
								page.stream.StopStream();
								page.stream = null;
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				break;
			case EXP:
				// Edits the stream filter that Stream holds statically and the
				// TwitterBiyonRegularExpression preference stores. Saving an empty text clears it
				// the same way the Clear button does. This local dialog shadows the tools dialog,
				// which is still dismissed after the switch.
				if (isUse) {
					final AlertDialog dialog = new MyAlertDialog(
							activity);
					final EditText et = new EditText(activity);
					if (Stream.getRegularExpression() != null)
						et.setText(Stream.getRegularExpression());
					dialog.setView(et);
					dialog.setTitle("SetRegularExpression");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									try {
										String re = et.getText()
												.toString();
										if (re == null || re.length() == 0) {
											Stream
													.setRegularExpression(null);
											SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(activity);
											sp.edit().remove("TwitterBiyonRegularExpression").commit();
											Toast.makeText(
													activity,
													"ClearRegularExpression!",
													Toast.LENGTH_SHORT).show();
										} else {
											Stream
													.setRegularExpression(re);
											SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(activity);
											sp.edit().putString("TwitterBiyonRegularExpression",re).commit();
											Toast.makeText(activity,
													"SetRegularExpression!",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(activity, "Error!",
												Toast.LENGTH_SHORT).show();
									}
								}

							});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									try {
										Stream
												.setRegularExpression(null);
										SharedPreferences sp = PreferenceManager
										.getDefaultSharedPreferences(activity);
										sp.edit().remove("TwitterBiyonRegularExpression").commit();
										Toast.makeText(activity,
												"ClearRegularExpression!",
												Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(activity, "Error!",
												Toast.LENGTH_SHORT).show();
									}
								}

							});
					dialog.show();
				}
				break;
			case TOAST:
				PageView<TwitterStatus, TwitterAdapter> page = pageList
						.get(mViewPager.getCurrentItem());
				// Toggles tweet pop-ups on the current page's running stream and records the
				// choice in isTweetPopupFlag for onStart and onStop; without a running stream
				// nothing changes.
				if (page.stream != null && page.stream.isStreaming()) {
					if (!page.stream.isShowStreamTweetToast()) {
						page.stream.startStreamTweetToast();
						isTweetPopupFlag = true;
					} else {
						page.stream.stopStreamTweetToast();
						isTweetPopupFlag = false;
					}
				}
				break;
				
			case EFB:
				final TwitterOption mute = TwitterHolder.getInstance(activity)
						.getTwitterOption();
				// A set option is cleared with null. Otherwise, when accounts exist, the account
				// chosen from a list dialog is stored.
				if (mute.getEFB()) {
					mute.setEFB(null);
					Toast.makeText(activity, "\uff65\uff9f\uff65(\uff89\u0414`;)\uff65\uff9f\uff65", Toast.LENGTH_SHORT).show();
				} else if (mdata.twitterArray.getArraySize() > 0){
					AccountDialogAdapter accountAdapter = new AccountDialogAdapter(
							activity, R.layout.dialog_row, mdata.twitterArray, false);
					final MyAlertDialog dialog = new MyAlertDialog(
							activity);
					dialog.setIcon(R.drawable.twitter_birds);
					dialog.setTitle("SelectAccount!\u2261(\u3000\u03b5:)");
					ListView listView = new ListView(activity);
					listView.setAdapter(accountAdapter);
					listView.setScrollingCacheEnabled(false);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							try {
								mute.setEFB(mdata.twitterArray.get(position));
								Toast.makeText(activity, "\uff3c( '\u03c9')\uff0f\u30a6\u30aa\u30aa\u30aa\u30aa\u30a2\u30a2\u30a2\u30a2\u30a2\u30fc\u30fc\uff01\uff01", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
						
					});
					dialog.setView(listView);
					dialog.show();
				}
				break;
			default:
				break;
			}
			// The tools dialog closes after every action; calls from the settings drawer pass null
			// and skip this step.
			try{
				if(dialog != null){
					dialog.dismiss();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts one twitter4j StatusUpdate. isEditText marks posts from the inline box: they hide the
	 * keyboard, show the box's progress bar and reset the box on success.
	 */
	private class PostTask extends AsyncTask<StatusUpdate, Void, Boolean>{
		private final Twitter twitter;
		private ProgressBar pb;
		private final boolean isEditText;
		private boolean isSenden = false;
		public PostTask(Twitter twitter,boolean isEditText) {
			this.twitter = twitter;
			this.isEditText = isEditText;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isEditText){
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				EditText et = (EditText) exPostLayout
							.findViewById(R.id.Maina_editText_ex);
				inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
				pb = (ProgressBar) exPostLayout
						.findViewById(R.id.Maina_progressBar_ex);
				pb.setVisibility(View.VISIBLE);
			}
			// onPreExecute runs on the UI thread inside execute, so the running count has risen
			// before the caller checks it again.
			queue.addTaskNum();
		}
		@Override
		protected Boolean doInBackground(StatusUpdate... params) {
			try {
				// Posts containing this tag earn returnExp(SENDEN) instead of returnExp(TWEET). The level
				// post offered from the post button's long press carries the same tag.
				isSenden = params[0].getStatus().indexOf("#\u3073\u3088\u30fc\u3093") != -1;
			} catch (Exception e) {

			}
			try {
				twitter.updateStatus(params[0]);
			} catch (TwitterException e) {
				// On rate limit retry with the sub account
				if(e.exceededRateLimitation()){
					// On a rate-limit error the post is tried once more with the sub account when
					// its position is inside the account list. A negative position skips the
					// retry, and a failed retry counts as failure.
					int point = mdata.twitterArray.getSubAccountPosition();
					if(point < mdata.twitterArray.getArraySize() && point >= 0){
						try {
							mdata.twitterArray.getIndexTwitter(point).updateStatus(params[0]);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity,"Rate limit\u2261(\u3000\u03b5X)", Toast.LENGTH_SHORT).show();
								}
							});
							return true;
						} catch (TwitterException e1) {
							e1.printStackTrace();
						}
					}
				}
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The count left after this task marks the end of a burst; only then is the progress
			// bar hidden and the summed exp shown and saved.
			int task = queue.minusTaskNum();
			if(task <= 0 && isEditText){
				pb.setVisibility(View.INVISIBLE);
			}
			if (result) {
				if(isSenden){
					addExpNum(Biyooooon.returnExp(Biyooooon.SENDEN));
				}else{
					addExpNum(Biyooooon.returnExp(Biyooooon.TWEET));
				}
				if(task <= 0){
				Toast.makeText(
						activity,
						String.format(getString(R.string.tweet_success),getExpNum()),
						Toast.LENGTH_SHORT).show();
				
						Biyooooon.writeExp(activity);
						// The box is emptied and then refilled with the stored tag after a leading
						// space, as when the box is first shown.
						if(isEditText){
							try {
								EditText et = (EditText) exPostLayout
										.findViewById(R.id.Maina_editText_ex);
								et.setText(new String());
								TwitterPost.setRtag(RegexUtil
										.readRtag(activity));
								if (TwitterPost.getRtag() != null) {
									et.setText(" " + TwitterPost.getRtag());
								}
							} catch (NullPointerException e1) {
	
							}
						}
				}
			} else {
				Toast.makeText(activity, R.string.tweet_Failure,
						Toast.LENGTH_SHORT).show();
			}
			// Start the next queued tweet if there is room
			synchronized (queue) {
				// Synchronized on the queue. Each finishing task starts at most one waiting item,
				// using this task's isEditText; the item goes back into the queue if the limit is
				// still reached.
				if(queue.size() > 0){
					ActionTweetItem item = queue.poll();
					if(queue.getTaskNum() < queue.getMaxTask()){
						new PostTask(item.twitter,isEditText).execute(item.tweet);
					}else{
						queue.offer(item);
					}
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Synchronized with getExpNum, so points added while a total is being read and zeroed are
	 * neither lost nor counted twice.
	 */
	private synchronized void addExpNum(int exp){
		expNum += exp;
	}
	
	/**
	 * Reads and zeroes in one step, so each exp point is reported once. For example, three
	 * untagged posts finishing together report 3 x returnExp(TWEET) in the last toast.
	 */
	private synchronized int getExpNum(){
		final int exp = expNum;
		expNum = 0;
		return exp;
	}

	/**
	 * Counts running PostTasks and holds waiting posts; it is built with 5, and Post and setPost
	 * check its counts before starting tasks.
	 */
	private ActionQueue<ActionTweetItem> queue = new ActionQueue<ActionTweetItem>(5);

	
	/**
	 * Puts reply text in the inline box with the cursor at its end, stores the reply id for the
	 * next post and asks for the keyboard. It returns false and changes nothing while the box is
	 * hidden.
	 */
	public boolean setExtremeReply(final String text,final long reply_id,long userId){
		boolean shown = false;
		if(exPostLayout != null){
			EditText et = (EditText)exPostLayout.findViewById(R.id.Maina_editText_ex);
			this.reply_id = reply_id;
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			et.setFocusable(true);
			et.setText(text);
			et.setSelection(text.length());
			shown = true;
		}
		return shown;
	}
	
	/**
	 * Shows or hides the inline tweet box on the main screen.
	 */
	public void setExTweetShow(final boolean isShow) {
		try {
			if (isShow) {
				// The box is built only once while shown, so later show calls leave it alone.
				// Hiding removes it and drops the reference, so the next show builds a new one.
				if (exPostLayout == null) {
					exPostLayout = (LinearLayout) ((LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.ex_tweetbox, null);
					Button bt = (Button) exPostLayout
							.findViewById(R.id.Maina_button_ex);
					bt.setText("Tweet\n" + "(" + String.valueOf(140) + ")");
					bt.setTextColor(Color.WHITE);
					bt.setOnClickListener(new Post());
					bt.setOnLongClickListener(new Post());
					// The right-focus chain runs icon, text, button, pager for keyboard
					// navigation.
					bt.setNextFocusRightId(R.id.viewpager);
					bt.requestFocusFromTouch();
					String color = MySettings
							.isMainLineColor(activity);
					if (color != null) {
						if (color.contains("Red")) {
							bt.setBackgroundResource(R.drawable.my_button_red);
						} else if (color.contains("Green")) {
							bt.setBackgroundResource(R.drawable.my_button_dm);
						}
					}

					EditText et = (EditText) exPostLayout
							.findViewById(R.id.Maina_editText_ex);
					et.setNextFocusRightId(R.id.Maina_button_ex);
					et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
								Log.v("focus","focusOn");
							}

						}
					});

					TwitterPost.setRtag(RegexUtil.readRtag(activity));
					if (TwitterPost.getRtag() != null) {
						et.setText(" " + TwitterPost.getRtag());
					}
					final ImageView imageButton = (ImageView) exPostLayout
							.findViewById(R.id.Mania_imageButton_user);
					imageButton.setNextFocusRightId(R.id.Maina_editText_ex);
					// Tapping the user icon cycles through the accounts
					imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mdata.twitterArray != null
									&& mdata.twitterArray.size() > 1) {
								// Cycles from the current posting account to the next one: with
								// three accounts and index 2, the position becomes 3, equals the
								// size and wraps to 0. An exTweetUser not in the list restarts at
								// the default position, and a null one starts just after the
								// default, wrapping past the last.
								if (exTweetUser != null) {
									int position = mdata.twitterArray.getArrayDefaultPosition();
									for (TwitterUser tu : mdata.twitterArray) {
										if (tu.equals(exTweetUser)) {
											position = mdata.twitterArray.indexOf(tu) + 1;
											break;
										}
									}
									if (position == mdata.twitterArray.size()) {
										position = 0;
									}
									exTweetUser = mdata.twitterArray.get(position);
								} else {
									if (mdata.twitterArray.getArrayDefaultPosition() == (mdata.twitterArray
											.size() - 1)) {
										exTweetUser = mdata.twitterArray.get(0);
									} else {
										exTweetUser = mdata.twitterArray
												.get(mdata.twitterArray
														.getArrayDefaultPosition() + 1);
									}
								}
								try {
									new ImageTask(activity)
											.LoadMyUserImage(
													exTweetUser != null ? exTweetUser
															: mdata.twitterArray
																	.getDefaultTwitterUser(),
													true);
								} catch (Exception e) {
								}
							}
						}
					});

					// A long press lists the accounts for direct choice when there is more than
					// one.
					imageButton.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							if (mdata.twitterArray.getArraySize() > 1) {
								AccountDialogAdapter accountAdapter = new AccountDialogAdapter(
										activity, R.layout.dialog_row,
										mdata.twitterArray, false);
								final MyAlertDialog dialog = new MyAlertDialog(
										activity);
								dialog.setIcon(R.drawable.twitter_birds);
								dialog.setTitle("SelectAccount!\u2261(\u3000\u03b5:)");
								ListView listView = new ListView(activity);
								listView.setAdapter(accountAdapter);
								listView.setScrollingCacheEnabled(false);
								
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long id) {
										exTweetUser = mdata.twitterArray.get(position);
										try {
											new ImageTask(activity)
													.LoadMyUserImage(
															exTweetUser != null ? exTweetUser
																	: mdata.twitterArray
																			.getDefaultTwitterUser(),
															false);
										} catch (Exception e) {
										}
										dialog.dismiss();
									}
									
								});
								dialog.setView(listView);
								dialog.show();
							}
							// Returning false leaves the long press unconsumed, so the click
							// handler can still run on release.
							return false;
						}

					});

					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							et.getWindowToken(), 0);
					et.addTextChangedListener(new ExAddTextChangedListener());
					ViewGroup mainLinearLayout = (ViewGroup) findViewById(R.id.Main_LinearLayout_main);
					// The ExtremePostDown setting adds the box as the first child of the main
					// layout; otherwise it is added last.
					if (MySettings.isExtremePostDown(activity))
						mainLinearLayout.addView(exPostLayout, 0);
					else
						mainLinearLayout.addView(exPostLayout);
					// The account icon loads 200 ms after the box is attached.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								new ImageTask(activity)
										.LoadMyUserImage(
												exTweetUser != null ? exTweetUser
														: mdata.twitterArray.getDefaultTwitterUser(),
												false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200L);
				}
			} else {
				if (exPostLayout != null) {
					LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.Main_LinearLayout_main);
					mainLinearLayout.removeView(exPostLayout);
					exPostLayout.removeAllViews();
					exPostLayout = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter of the page drawer; setNavigationDrawer rebuilds it and onPageSelected recolors its
	 * rows.
	 */
	private DialogAdapter drawerAdapter;
	
	/**
	 * Builds the settings drawer. Rows valued 0 run tools 0 to 2 by position, and the others call
	 * onClickOptionMenu with their value, so the Tools, DirectMessage and Settings rows act like
	 * their option menu items. The label shows the package's versionName.
	 */
	private void setNavigationDrawer_setting(){
		ListView mDrawerList = (ListView)findViewById(R.id.drawer_ListView_setting);
		ArrayList<DialogStatus> list = new ArrayList<DialogStatus>();
		MenuText menu;
		if(MySettings.isJapanese(activity)){
			menu = new MenuText_ja();
		}else{
			menu = new MenuText();
		}
		
		// The color value holds the option menu id (0: tool action by position)
		list.add(new DialogStatus(R.drawable.bomb, "\u2261(\u3000\u03b5:)\u2261(\u3000\u03b5:)",0));
		list.add(new DialogStatus(R.drawable.list, menu.UP,0));
		list.add(new DialogStatus(R.drawable.media, menu.ActionMode,0));
		list.add(new DialogStatus(R.drawable.list, menu.Tools,ToolsNumber));
		list.add(new DialogStatus(R.drawable.email, menu.DirectMessage,MyDirectMessage_Number));
		list.add(new DialogStatus(R.drawable.delete, menu.Settings,PreferenceNumber));
		DialogAdapter adapter = new DialogAdapter(activity, R.layout.dialog_row, list);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				
				int color = list.get(position).getColor();
				if(color == 0 || color ==0xA){
					new OtherOnItemClickListener(activity, null).onItemClick(arg0, arg1,position, id);
				}else{
					onClickOptionMenu(color);
				}
				mDrawer.closeDrawers();
			}
		});
		
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo != null){
			TextView vertionText = (TextView)activity.findViewById(R.id.Main_textView_vertion);
			vertionText.setText(String.format("Ver:%s", packageInfo.versionName));
		}
	}

	// Option menu item ids
	private static final int ToolsNumber = 1;
	private static final int PreferenceNumber = 12;
	private static final int ProVersion_Number = 2;
	private static final int MyDirectMessage_Number = 3;
	private static final int AppExitNumber = 4;
	private static final int MySpaceNumber = 5;
	private static final int RecordedTweetsNumber = 8;
	private static final int aboutActivity_number = 13;
	/**
	 * The Pro item is added only when the app is not pro and the default locale is Japan.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuText menuText;
		if(MySettings.isJapanese(activity)){
			menuText = new MenuText_ja();
		}else{
			menuText = new MenuText();
		}
		menu.add(0, ToolsNumber, 0, menuText.Tools).setIcon(R.drawable.media);
		menu.add(0, MyDirectMessage_Number, 0, menuText.DirectMessage).setIcon(R.drawable.copy);
		menu.add(0, MySpaceNumber, 0, menuText.user).setIcon(R.drawable.user);
		menu.add(0, RecordedTweetsNumber, 0, menuText.RecordedTweets).setIcon(R.drawable.saves);
		menu.add(0, PreferenceNumber, 0, menuText.Settings).setIcon(R.drawable.inreply);
		menu.add(0, aboutActivity_number, 0, menuText.About).setIcon(R.drawable.icon);
		if (!mdata.getPro() && Locale.JAPAN.equals(Locale.getDefault())) {
			menu.add(0, ProVersion_Number, 0, menuText.Pro).setIcon(R.drawable.icon);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The Exit item is removed and added again each time the menu opens, so it shows only while
	 * the back-end setting is on; removeItem does nothing when the item is absent.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try{
		menu.removeItem(AppExitNumber);
		}catch(Exception e){}
		
		if(MySettings.isBackEnd(activity)){
			menu.add(0, AppExitNumber, 0, "Exit\u2261(\u3000\u03b5:)").setIcon(R.drawable.bomb);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Every selection goes through onClickOptionMenu, the same dispatcher the settings drawer
	 * uses.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		return onClickOptionMenu(item.getItemId()) == ret;
	}

	/**
	 * Settings and About start with request codes 11 and 12, which onActivityResult handles. The
	 * Pro item opens the store page after a confirmation, and MySpace runs the account button's
	 * listener with a callback.
	 */
	private boolean onClickOptionMenu(int num) {
		boolean ret = true;
		switch (num) {
		case ToolsNumber:
			ret = true;
			setTools();
			break;
		case ProVersion_Number:
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri
							.parse("market://details?id=com.ObleVel.biyontterpro");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			};

			new MySetDialog(activity).ShowMyDialog(R.string.Dialog_title1,
					getString(R.string.Dialog_message2),
					android.R.drawable.ic_dialog_info, listener, null);
			ret = true;
			break;
		case MyDirectMessage_Number:
			ret = true;
			if (isUse) {
				Intent intent = new Intent(activity,
						MyDirectMessageActivity.class);
				startActivity(intent);
			}
			break;
		
		case AppExitNumber:
			finish();
			break;
			
		case MySpaceNumber:
			ret = true;
			if (isUse) {
				final TwitterCallBack callBack = new MySpaceOnClickCallBack();
				new mySpaceButtonOnClickListener(activity, mdata.twitterArray,pageList,callBack).onClick(null);
			}
			break;
		case RecordedTweetsNumber:
			if (isUse) {
				Intent intent = new Intent(activity,ReadAfterActivity.class);
				startActivity(intent);
			}
			break;
		case PreferenceNumber:
			startActivityForResult(new Intent(activity, MenuList.class), 11);
			break;
		case aboutActivity_number:
			startActivityForResult(new Intent(activity, AboutActivity.class), 12);
			break;

		default:
			break;
		}
		return ret;
	}

}
