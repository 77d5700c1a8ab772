/*
 * Shows tweet search results in a pull-to-refresh list backed by a PageView that the listeners and
 * loader tasks share. onCreate applies the theme, makes sure the shared twitterArray is loaded
 * (finishing on failure), then wires the adapter, footer, listeners and drawer buttons. A query
 * passed in the intent extra "STRING" is searched at once; with none, the drawer opens for input.
 * Pulling to refresh fetches newer results when the list has items, or runs the query box's search
 * when it is empty. While statuses are checked, Back clears the selection instead of leaving.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Listener.MyHashButtonOnClickListener;
import com.ObleVel.biyontterpro.Listener.MyScrollListener2;
import com.ObleVel.biyontterpro.Listener.MySearchHistoryOnClickListener;
import com.ObleVel.biyontterpro.Listener.mOnItemClickListener2;
import com.ObleVel.biyontterpro.Listener.mOntouchListener2;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.WrappingSlidingDrawer;
import com.woozzu.android.widget.RefreshableListView;

import java.util.Collection;

/*
 * ツイート検索画面
 */
public class TwitterSearchActivity extends Activity {

    /**
     * Shared data taken from TwitterHolder; twitterArray below is its account list.
     */
    private MyTwitterData mdata;

    /** ダイアログ等アンドロイド用に */
    private final Activity activity = this;

    private TwitterArray twitterArray;

    /**
     * Holds the list view, adapter, footer, page data and checked map that every listener and
     * loader on this screen works on.
     */
    private final PageView<TwitterStatus, TwitterAdapter> userPage = new PageView<>();

    private WrappingSlidingDrawer mDrawer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mdata = TwitterHolder.getInstance(activity);
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        mdata.setTheme(activity, MySettings.isTheme_white(activity));

        super.onCreate(savedInstanceState);
        twitterArray = mdata.twitterArray;

        // The account list is read from storage only when it is empty; on a failed read the toast
        // is shown and the early return skips all view setup.
        if (twitterArray.size() == 0) {
            if (!twitterArray.readTwitterArray(activity)) {
                Toast.makeText(activity, "LoadMissing≡(　εX)", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Android requires window features to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        final Intent intent = getIntent();
        userPage.pageData.searchString = intent.getStringExtra("STRING");

        setContentView(R.layout.search);
        final View spaceView = findViewById(R.id.Search_Space);
        spaceView.setVisibility(View.GONE);

        userPage.pageData.listTwitter = twitterArray.getDefaultTwitterUser();
        userPage.setMode(70);
        userPage.listView = (RefreshableListView) findViewById(R.id.Search_pull_refresh_list);
        // The adapter is backed by pageData.list, the same list the loader tasks fill.
        userPage.adapter = new TwitterAdapter(activity, R.layout.twitter_row,
                userPage.pageData.list, twitterArray);
        final LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userPage.footer = mInflater.inflate(R.layout.footer_row, null);

        // The footer is added before setAdapter, which older Android list views require.
        userPage.listView.addFooterView(userPage.footer);
        userPage.listView.setFooterDividersEnabled(false);
        userPage.listView.setAdapter(userPage.adapter);

        // One listener object serves both taps and long presses.
        final mOnItemClickListener2 mOnItemClickListener = new mOnItemClickListener2(activity,
                mdata.twitterArray, userPage, false);
        userPage.listView.setOnItemClickListener(mOnItemClickListener);

        userPage.listView.setOnItemLongClickListener(mOnItemClickListener);
        userPage.listView
                .setOnTouchListener(new mOntouchListener2(activity, userPage, null));
        userPage.listView.setOnScrollListener(new MyScrollListener2(activity, userPage));

        mDrawer = (WrappingSlidingDrawer) findViewById(R.id.slidingDrawer_search);
        if (userPage.pageData.searchString != null) {
            new GetTimeline2(activity, mdata.twitterArray.getDefaultTwitter(), userPage,
                    false,
                    false).execute();
        } else {
            mDrawer.animateOpen();
        }
        final EditText queryBox = (EditText) findViewById(R.id.editText_sliding);
        final Button slide = (Button) findViewById(R.id.Button_sliding);
        // This listener is kept in a local so the refresh callback below can run the same search.
        final SetSearch listener = new SetSearch(activity, userPage, mDrawer, queryBox);
        slide.setOnClickListener(listener);

        final Button slide_hash = (Button) findViewById(R.id.Button_sliding_hash);
        slide_hash.setOnClickListener(new MyHashButtonOnClickListener(activity, userPage,
                MyHashButtonOnClickListener.SEARCH, mDrawer));
        final Button slide_log = (Button) findViewById(R.id.Button_sliding_log);
        slide_log.setOnClickListener(new MySearchHistoryOnClickListener(activity, userPage,
                MyHashButtonOnClickListener.SEARCH, mDrawer));
        ((RefreshableListView) userPage.listView)
                .setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh(final RefreshableListView listView) {
                        // With results already shown, refresh adds newer ones at the front; with
                        // an empty list it runs the search again from the query box.
                        if (userPage.adapter.getCount() > 0) {
                            new FrontOfAddTimeline2(activity, userPage).execute();
                        } else {
                            listener.setSearch();
                        }
                    }
                });

        final LinearLayout cont = (LinearLayout) findViewById(R.id.content);
        cont.setMinimumHeight(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the back entry, handled in onOptionsItemSelected by finishing the activity.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.Back).setIcon(R.drawable.reply);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only id 0 is consumed here; every other id goes to the superclass.
        switch (item.getItemId()) {
            case 0:
                ret = true;
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean ret;
        // Only a Back key-down with at least one checked status is intercepted; otherwise the
        // event goes on as usual, including the key-up of the same press.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN
                && userPage.checkedmap.size() > 0) {
            final Collection<TwitterStatus> tslist = userPage.checkedmap.values();
            if (tslist != null) {
                // Each status loses its checked flag and the adapter is told to redraw, so the
                // checked tint from the row maker disappears.
                for (TwitterStatus ts : tslist) {
                    ts.setIsChecked(false);
                }
                userPage.adapter.notifyDataSetChanged();
            }
            // The map is emptied after unchecking, so the next Back press leaves the screen
            // normally.
            userPage.checkedmap.clear();
            Toast.makeText(activity, "Deselect≡(　ε:)", Toast.LENGTH_SHORT).show();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(e);
        }
        return ret;
    }
}
