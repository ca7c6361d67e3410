package com.bc.avm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.JsonParser;
import com.bc.avm.utils.Utils;

import java.util.ArrayList;

/**
 * Fetches the series catalogue from the content server off the UI thread into
 * SplashActivity.cloneSearchResultList, then updates the store on the UI thread.
 */
public class GetServerData {

	private static final String TAG = GetServerData.class.getSimpleName();

	public GetServerData(final Activity activity, StoreFragmentAdapter storeFragmentAdapter,
			final StoreFragment storeFragment, boolean showProgress, boolean toFillDb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SplashActivity.cloneSearchResultList = getSearchResult(activity);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						storeFragment.updateStore();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the catalogue less the series already owned, sorted by title; an empty list when the
	 * catalogue can't be had.
	 */
	public static ArrayList<Series> getSearchResult(Context context) {
		ArrayList<Series> searchResult = new ArrayList<Series>();
		try {
			searchResult = JsonParser.parseSearchResult(
					Utils.getData(Constants.CONTENT_SERVER_URL + Constants.CATALOGUE_PATH), context);
			ArrayList<String> ownedSeriesIds = new SeriesDao(context).getAllSeriesId();
			for (int i = searchResult.size() - 1; i >= 0; i--) {
				for (String seriesId : ownedSeriesIds) {
					if (seriesId.equalsIgnoreCase(searchResult.get(i).getSeriesId())) {
						searchResult.remove(i);
						break;
					}
				}
			}
			new Utils(context).sortByTitle(searchResult);
		} catch (Exception e) {
			Log.e(TAG, "catalogue not loaded", e);
		}
		return searchResult;
	}
}
