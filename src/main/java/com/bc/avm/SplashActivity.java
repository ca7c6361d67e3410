package com.bc.avm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bc.avm.database.dao.LanguageDao;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.database.dao.StorageDao;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMUtility;

import java.util.ArrayList;

/**
 * First screen: sets up the database on the first run, fetches the catalogue, then opens the
 * main screen.
 */
public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	/** The store catalogue less the series already owned */
	public static ArrayList<Series> cloneSearchResultList = new ArrayList<Series>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		GTMUtility.setUserID(getApplicationContext());
		GTMUtility.FillFreeAndPurchasableSeriesMap();

		try {
			SettingsDao settingsDao = new SettingsDao(this);
			if (!settingsDao.isAppInitialised()) {
				settingsDao.populateInitialData();
				new LanguageDao(this).populateInitialData();
				new StorageDao(this).populateInitialData();
			}
		} catch (Exception e) {
			Log.e(TAG, "database not initialised", e);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Constants.SCREEN_WIDTH = metrics.widthPixels;

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.isOnline(SplashActivity.this)) {
					cloneSearchResultList = GetServerData.getSearchResult(SplashActivity.this);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(SplashActivity.this, SeriesActivity.class));
						finish();
					}
				});
			}
		}).start();
	}
}
