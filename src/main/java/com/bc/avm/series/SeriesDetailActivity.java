/*
 * Shows one series in two swipeable tabs, details at index 0 and episodes at index 1, keeping the
 * action bar tabs and the ViewPager in step both ways. onCreate reads the series, the screen type
 * and the origin screen from the Intent, then builds the pager and the tabs. Picking a tab stores
 * tabIndex, moves the pager, logs a screen event and rebuilds the menu. onPrepareOptionsMenu then
 * uses screenType, tabIndex and the static EpisodeFragmentAdapter.isEdit to choose between the
 * edit and done items. Back and home-up both clear isEdit, pick where to return, log a back event
 * and finish.
 */
package com.bc.avm.series;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.SeriesActivity;
import com.bc.avm.TabsPagerAdapter;
import com.bc.avm.interfaces.ProgressDialogListener;
import com.bc.avm.model.Series;
import com.bc.avm.series.episodes.EpisodeFragment;
import com.bc.avm.series.episodes.EpisodeFragmentAdapter;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMUtility;

import org.json.JSONObject;

/**
 * Class to hold Details and Episode Fragments
 */
public class SeriesDetailActivity extends FragmentActivity implements
														ActionBar.TabListener,
														ProgressDialogListener {

    private ActionBar actionBar;
    private String fragmentName;
    private static final String TAG = SeriesDetailActivity.class.getSimpleName();
    /**
     * Static flag set to true only when leaving an activity that was opened from the "Media"
     * screen; nothing in this class reads it.
     */
    public static boolean isFromMedia = false;
    /**
     * Last selected tab position (0 details, 1 episodes). It stays 0 until onTabSelected runs, and
     * both the menu and the back event read it.
     */
    private int tabIndex;
    String fromScreen;
    private DetailsFragment detailsFragment;

    private Series seriesSearchResult;
    private ViewPager viewPager;

    private TabsPagerAdapter tabsPagerAdapter;

    private EpisodeFragment episodeFragment;

    /**
     * Origin of the screen, e.g. "store", "mycontentEpisode" or "mycontentRow"
     */
    private String screenType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Jelly Bean and newer resolve the root directory path a different way from older releases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        	Utils.getRootDirectoryPathFORJEllyBeanAbove();
		} else {
			Utils.getRootDirectoryPathICSABelow();
		}
        // When the "searchResult" extra is missing, the shared Constants.seriesDownloadInProgress
        // is used instead. That may also be null, and setActionBarHeader then falls back to the
        // app name.
        seriesSearchResult = (Series) getIntent().getSerializableExtra("searchResult");

        if (seriesSearchResult == null) {
            seriesSearchResult = Constants.seriesDownloadInProgress;

        }

        screenType = getIntent().getStringExtra("screentype");

        if (screenType == null) {
            /* default to the my content episodes screen when no type is given */
            screenType = "mycontentEpisode";
        }

        // May be null; onBackPressed checks for null before comparing it.
        fromScreen  = getIntent().getStringExtra("FromScreen");

        setContentView(R.layout.series_detail_activity);

        fragmentName = SeriesDetailActivity.class.getSimpleName();

        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();


        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.application_green_color));
        actionBar.setTitle(setActionBarHeader(seriesSearchResult));
        actionBar.setIcon(R.drawable.ic_actionbar_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Initialization
        tabsPagerAdapter = new TabsPagerAdapter(
                getSupportFragmentManager(), this, screenType);


        // The adapter and tab mode must be set before the tabs are added, because adding a tab as
        // selected goes through onTabSelected, which calls viewPager.setCurrentItem, trackScreen
        // and invalidateOptionsMenu.
        viewPager.setAdapter(tabsPagerAdapter);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // Only "mycontentEpisode" opens on the Episodes tab; "store", "mycontentRow" and any other
        // type open on Details. Both branches add the tabs in the same order, so positions always
        // match the pager's.
        if(screenType.equals("mycontentEpisode"))    {
            /* by default from my content fragment its show's episode Tab*/
            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.details))
                    .setTabListener(this),false);

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.episodes))
                    .setTabListener(this),true);
        }
        else {
            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.details))
                    .setTabListener(this),true);

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.episodes))
                    .setTabListener(this),false);
        }


        Utils.setDefaultSetting(this);

        // Added after the tabs, so it only carries later swipes back to the tabs.
        // setSelectedNavigationItem runs onTabSelected again, which sets tabIndex and logs the
        // screen for the swiped-to page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            public void onPageSelected(int position) {

                actionBar.setSelectedNavigationItem(position);

                Log.i(TAG, "position onTabSelected " + position);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

    }

    /**
     * method to set actionbar heading
     *
     * @return
     */
    private String setActionBarHeader(Series seriesResult) {
        // The app name stays as the title when the series is null, its title is not JSON, or the
        // JSON has no key matching Utils.getLocale. Any of those exceptions is only printed.
        String seriesHeaderValue = getResources().getString(R.string.app_name);
        try {
            String selectedLanguage = Utils.getLocale(this);


            String seriesTitle = "";
            if (seriesResult != null) {

                seriesTitle = seriesResult.getSeriesTitle();
                JSONObject seriesTitleJSON = new JSONObject(seriesTitle);
                // Picks the title stored under the key equal to the current locale string from
                // Utils.getLocale.
                seriesHeaderValue = seriesTitleJSON.getString(selectedLanguage);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return seriesHeaderValue;
    }



    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        /*
        Method To track screents while tab is Selected
         */
        Log.i(TAG, "position onTabSelected " + tab.getPosition());
        // Stored before invalidateOptionsMenu so that onPrepareOptionsMenu sees the new tab.
        tabIndex = tab.getPosition();
        viewPager.setCurrentItem(tab.getPosition());
        trackScreen(tab.getPosition());
        invalidateOptionsMenu();

    }

    /**
     * "store" maps to store screen names and every other type maps to my content names. Position 0
     * is the detail screen and any other position is the episodes screen.
     */
    private void trackScreen(int tabPostion) {

        if(screenType.equals("store")) {
            if(tabPostion == 0)
                GTMUtility.pushOpenScreenEvent(SeriesDetailActivity.this,"Store Detail Screen");
            else
                GTMUtility.pushOpenScreenEvent(SeriesDetailActivity.this,"Store Episode Screen");

        }
        else {
            if(tabPostion == 0)
                GTMUtility.pushOpenScreenEvent(SeriesDetailActivity.this,"My Content Detail Screen");
            else
                GTMUtility.pushOpenScreenEvent(SeriesDetailActivity.this,"My Content Episodes Screen");
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(TAG, "selected option item " + item.getItemId());

        switch (item.getItemId()) {
        // Home-up goes through onBackPressed, so it resets edit mode and logs the same back event.
        case android.R.id.home:
            onBackPressed();
            return true;

        case R.id.action_edit_episode:
            // Relies on TabsPagerAdapter.getItem(1) returning an EpisodeFragment; any other type
            // throws ClassCastException.
            episodeFragment = (EpisodeFragment) tabsPagerAdapter.getItem(1);
            episodeFragment.editEpisodes();
            // Rebuilding the menu makes onPrepareOptionsMenu re-read EpisodeFragmentAdapter.isEdit
            // and swap edit and done.
            invalidateOptionsMenu();
            return true;

        case R.id.action_edit_episode_done:
            episodeFragment = (EpisodeFragment) tabsPagerAdapter.getItem(1);
            episodeFragment.editEpisodesDone();
            invalidateOptionsMenu();
            return true;

        default:

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateProgressDialogMessage(final String message) {

        // The callback may come from a worker thread, so the Toast is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SeriesDetailActivity.this, message,
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Progress notifications are ignored on this screen.
     */
    @Override
    public void updateNotification(String totalMediaName, int noOfMediaLoaded,
            int totalNoOfMediaFiles, String notificationMessage) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both items come from series_detail_menu, which onCreateOptionsMenu inflates.
        MenuItem edit = menu.findItem(R.id.action_edit_episode);
        MenuItem editDone = menu.findItem(R.id.action_edit_episode_done);

        // Editing is offered only for my content screens, on the Episodes tab. It shows edit when
        // not editing and done while editing. A tabIndex other than 0 or 1 leaves visibility
        // unchanged.
        if (screenType.equals("mycontentEpisode")
                || screenType.equals("mycontentRow")) {
            if (tabIndex == 0) {
                edit.setVisible(false);
                editDone.setVisible(false);
            }
            else if (tabIndex == 1) {
                if (!EpisodeFragmentAdapter.isEdit) {
                    edit.setVisible(true);
                    editDone.setVisible(false);
                } else {
                    edit.setVisible(false);
                    editDone.setVisible(true);
                }
            }
        } else {
            edit.setVisible(false);
            editDone.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.series_detail_menu, menu);
        return true;
    }


    @Override
    public void onBackPressed() {

        // isEdit is static and shared, so it is cleared here so that the next episode list does
        // not open in edit mode.
        EpisodeFragmentAdapter.isEdit = false;
        // Coming from "Media" just finishes back to the caller. Otherwise SeriesActivity is
        // started with CLEAR_TOP, and for "store" a "restore" extra is added.
        if (fromScreen != null && fromScreen.equals("Media")) {
            isFromMedia=true;
        }

        else{
            Intent backIntent = new Intent(this, SeriesActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.i(TAG, "in onbackd proeses " + screenType);
            if (screenType.equals("store")) {
                backIntent.putExtra("restore", "restore");
            }
            startActivity(backIntent);
        }

        // Logged before finish, using the tabIndex of the tab that was showing.
        sendGTMBackEvents(screenType);

        finish();

    }

    private void sendGTMBackEvents(String screenType) {
        /**
         * Method to track Events while through hardware back
         */
        if (screenType.equals("store")) {
            if (tabIndex == 0)
                GTMUtility.androidBackButtonEvent(
                        SeriesDetailActivity.this, "Store Detail Screen");
            else
                GTMUtility.androidBackButtonEvent(
                        SeriesDetailActivity.this, "Store Episode Screen");
        }

        else {
            if (tabIndex == 0)
                GTMUtility.androidBackButtonEvent(
                        SeriesDetailActivity.this, "My Content Detail Screen");
            else
                GTMUtility.androidBackButtonEvent(
                        SeriesDetailActivity.this, "My Content Episodes Screen");
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are passed on to the details fragment at adapter
        // position 0.
        detailsFragment = (DetailsFragment)tabsPagerAdapter.getItem(0);
        if (detailsFragment != null) {
        	detailsFragment.onActivityResult(requestCode, resultCode, data);
		}
    }
}
