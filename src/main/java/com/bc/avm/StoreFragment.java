package com.bc.avm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Store tab fragment. The host activity must implement both ComunicationMedia and
 * OnSeriesPurchaseListener, or onAttach throws.
 */
public class StoreFragment extends Fragment {

    private static final String TAG = "StoreFragment";
    /**
     * onResume and updateStore check it for null because it is only created in onCreateView.
     */
    private StoreFragmentAdapter storeFragmentAdapter;
    ComunicationMedia comunicationMedia;
    TextView noContentText;
    ProgressDialog progress;
    ArrayList<Series> seriesList = null;
    ArrayList<Series> cloneSeriesList = null;
    int RC_REQUEST = 10001;
    private ListView storeListView;
    private Activity activity;
    private Utils utils;
    private String locale;
    private int index, top;
    private OnSeriesPurchaseListener onSeriesPurchaseListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        utils = new Utils(activity);
        // This cast sits outside the try, so a host missing ComunicationMedia fails with a plain
        // ClassCastException before the listener check runs.
        this.comunicationMedia = ((ComunicationMedia) activity);

        try {
            onSeriesPurchaseListener = (OnSeriesPurchaseListener) activity;

        } catch (ClassCastException e) {
            // Rethrown with the activity name so a wrong host fails at attach time, not later when
            // a purchase is reported.
            throw new ClassCastException(activity.toString()
                    + " must implement onSeriesPurchaseListener");
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Check for connectivity
        if ((Utils.checkWifiState(getActivity()) != null && Utils.checkWifiState(getActivity())
                .isConnected())
                || (Utils.checkMobileDataState(getActivity()) != null && Utils
                .checkMobileDataState(getActivity()).isConnected())) {

            // Show progress dialog if restore status is false and network
            // search result is not yet parsed
            if (!utils.getRestoreStatus()
                    && (SplashActivity.cloneSearchResultList == null || SplashActivity.cloneSearchResultList
                    .size() == 0)) {
                // Shown only when no restore is running and the splash search result is still
                // empty; updateStore dismisses it once data arrives.
                progress = ProgressDialog.show(activity, null, activity.getResources()
                        .getString(R.string.LOADING_MSG), true);

                // May hide the dialog again at once when the first tab already has series stored
                // in the database.
                hideAndShowProgressDialog(Constants.currenTabIndex);

                // Call to GetServerData - For getting search result from the server
                new GetServerData(activity, storeFragmentAdapter, StoreFragment.this, true,
                        Constants.toFillDb);
            }
        }

        // Else if there is no connectivity
        else {
            // Without connectivity no fetch starts, so any dialog left from an earlier resume is
            // closed here.
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(activity, getResources().getString(R.string.NO_CONNECTION),
                    Toast.LENGTH_SHORT).show();
        }

        // Check for media list
        if (SeriesDetailActivity.isFromMedia && storeFragmentAdapter != null) {
            storeFragmentAdapter.notifyDataSetChanged();
            // Reset so the next resume does not refresh the list again unless the detail screen
            // sets the flag once more.
            SeriesDetailActivity.isFromMedia = false;
        }

        // Code for maintaining the scroll position of list depending on value
        // of index and top
        storeListView.setSelectionFromTop(utils.getListVisibleIndex(Constants.LIST_INDEX_STORE),
                utils.getListVisibleIndexOffset(Constants.LIST_INDEX_STORE_OFFSET));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible row and its pixel offset are saved together; restoring only the index
        // would shift the list by a partial row.
        index = storeListView.getFirstVisiblePosition();
        View v = storeListView.getChildAt(0);
        // With no child views, for example an empty list, the offset falls back to 0.
        top = (v == null) ? 0 : v.getTop();

        /*
         * Code for maintaining the scroll position of list by using the index
         * and offset values
         */
        utils.setListVisibleIndex(Constants.LIST_INDEX_STORE, index);
        utils.setListVisibleIndexOffset(Constants.LIST_INDEX_STORE_OFFSET, top);

        // onResume opens the loading dialog again while the search result is still empty.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_series_list, container, false);

        storeListView = (ListView) rootView.findViewById(R.id.list_view_store);

        noContentText = (TextView) rootView.findViewById(R.id.empty);

        // Get current locale
        String languageCode = Locale.getDefault().getISO3Language();

        // check for English
        if (languageCode.equalsIgnoreCase("eng"))
            locale = "english";
            // Check for Spanish
        else if (languageCode.equalsIgnoreCase("spa"))
            locale = "spanish";
            // Check for Japanese
        else if (languageCode.equalsIgnoreCase("jpn"))
            locale = "japanese";
            // Default English
        else
            locale = "english";

        // The settings row with id 1 holds the language; it is rewritten and logged only when the
        // device language differs from the stored one.
        SettingsDao dao = new SettingsDao(activity);
        String lang = dao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(lang)) {
            Settings st = new Settings();
            st.setId(1);
            st.setCurrentLanguage(locale);
            try {
                dao.updateCurrentLanguage(st);
            } catch (Exception e) {

                // A failed update is only printed, so the event below is still logged and the
                // mismatch is detected again on the next view creation.
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            // ISO3 codes, for example "eng" or "jpn", as used in the mapping above.
            map.put("LanguagesCode", Locale.getDefault().getISO3Language());
            map.put("Country", Locale.getDefault().getCountry());
            map.put("Countrycode", Locale.getDefault().getISO3Country());

            FlurryAgent.logEvent("USER_LANGUAGE", map);
        }

        // Create instance for StoreFragmentAdapter
        storeFragmentAdapter = new StoreFragmentAdapter(StoreFragment.this, cloneSeriesList,
                locale, storeListView, onSeriesPurchaseListener);

        // If there are search result fill the adapter and show list
        if (SplashActivity.cloneSearchResultList != null
                && SplashActivity.cloneSearchResultList.size() != 0)
            storeListView.setAdapter(storeFragmentAdapter);


            // If there is no search result hide the list
        else
            storeListView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Restores the purchased episodes when search results are available.
     */
    public void restorePurchasedEpisodes() {
        // Without search results the adapter has nothing to restore against, so no dialog is
        // shown.
        if ((SplashActivity.cloneSearchResultList != null && SplashActivity.cloneSearchResultList
                .size() > 0)) {
            storeFragmentAdapter.showRestoreDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // RC_REQUEST is passed in place of requestCode, so every result reaching this fragment
            // goes to the billing helper. Errors, such as a missing helper, are printed and
            // ignored.
            storeFragmentAdapter.getIabHelper().handleActivityResult(RC_REQUEST, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updating the search result adapter with latest searched data.
     */
    public void updateStore() {
        // Check if search results are obtained
        if (storeFragmentAdapter != null) {

            // Take the latest results
            cloneSeriesList = SplashActivity.cloneSearchResultList;

            // Check if list has non-zero elements
            if (cloneSeriesList.size() > 0) {

                // Hide the text indicating no search results and show the list
                noContentText.setVisibility(View.GONE);
                // The list may have been set to GONE in onCreateView when no results existed yet,
                // so it is made visible again here.
                storeListView.setVisibility(View.VISIBLE);

                // Create adapter
                storeFragmentAdapter = new StoreFragmentAdapter(StoreFragment.this,
                        cloneSeriesList, locale, storeListView, onSeriesPurchaseListener);

                // set adapter
                storeListView.setAdapter(storeFragmentAdapter);

                // Notify the host activity that store data is available
                comunicationMedia.datafromStoretoAct();

                // Both branches close the dialog opened in onResume, whether the results are empty
                // or not.
                if (progress != null) {
                    progress.dismiss();
                }
            }

            // If list has zero elements
            else {
                // Set list visibility as gone and no search result text as
                // visible
                storeListView.setVisibility(View.GONE);
                noContentText.setVisibility(View.VISIBLE);

                if (progress != null) {
                    progress.dismiss();
                }
            }

        }
    }

    /**
     * Hides the loading progress when the first tab is selected and series are
     * already stored, otherwise shows it.
     */
    public void hideAndShowProgressDialog(int index) {
        // A failed read leaves listLength at 0, which keeps the dialog showing.
        SeriesDao dao = new SeriesDao(activity);

        int listLength = 0;
        try {
            seriesList = dao.getSeriesList();
            listLength = seriesList.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (progress != null) {
            // First tab with stored series
            if (index == 0 && listLength > 0) {
                if (progress.isShowing()) {
                    // hide() keeps the dialog object so that show() can bring it back later
                    // without creating a new one.
                    progress.hide();
                }
            }
            // Otherwise keep showing the progress
            else {
                if (!progress.isShowing()) {
                    progress.show();
                }
            }
        }

    }

    public interface OnSeriesPurchaseListener {
        public void onSeriesPurchase();
    }

    public interface ComunicationMedia {
        public void datafromStoretoAct();
    }

}
