/*
 * Shows a store page for one series passed in through the intent, lets the user acquire it and
 * then stores it on the device. onCreate fills the views from per-language JSON texts, adds one
 * row per sorted episode and starts Google Play billing setup through IabHelper. Tapping buy
 * either saves a free series directly or launches a paid purchase flow; onActivityResult feeds
 * that flow's result to a listener, which calls the same save method when the returned SKU
 * matches. Saving downloads the thumbnail, inserts the episodes and the series through the DAOs,
 * drops the series from SplashActivity's store list and opens SeriesActivity. The static ctx and
 * imageLoader are assigned only in onCreate, so the static save and restore helpers depend on an
 * instance having been created.
 */
package com.bc.avm.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.SeriesActivity;
import com.bc.avm.SplashActivity;
import com.bc.avm.buy.googleplay.iap3.IabHelper;
import com.bc.avm.buy.googleplay.iap3.IabResult;
import com.bc.avm.buy.googleplay.iap3.Inventory;
import com.bc.avm.buy.googleplay.iap3.Purchase;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.lazyimageloader.ImageLoader;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.model.databse.Settings;
import com.bc.avm.purchase.listener.PurchaseListener;
import com.bc.avm.search.SearchActivity;
import com.bc.avm.series.episodes.AudioTSActivity;
import com.bc.avm.series.episodes.EpisodeActivity;
import com.bc.avm.series.episodes.VideoTSActivity;
import com.bc.avm.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity implements View.OnClickListener, PurchaseListener
{
	private static final String TAG = BuyActivity.class.getSimpleName();
	Series seriesSearchResult = null;
	/**
	 * Most recently created instance, assigned in onCreate; the static helpers use it as their
	 * Context for DAOs, toasts and navigation.
	 */
	static Activity ctx;
	/**
	 * Series matched by ID against restored order IDs in RestorePurchaseSeries; this class only
	 * reads it.
	 */
	static ArrayList<Series> searchResultList;
	private ProgressDialog pd = null;
	/**
	 * Key into the JSON text objects: "english", "spanish" or "japanese".
	 */
	String locale = null;
	private static ImageLoader imageLoader;
	ArrayList<Episode> episodeList = null;
	/**
	 * lastScreen, mediType, prevSeriesId and episodeId come from intent extras; when lastScreen is
	 * "Media", back navigation rebuilds the player intent from the other three.
	 */
	String lastScreen = null;
	String prevSeriesId = null;
	private String mediType;
	private String episodeId;
	/**
	 * Static so the save can read it after a paid flow; it becomes the seriesId extra for
	 * SeriesActivity and is copied into EpisodeActivity.seriesId.
	 */
	private static String seriesID;
	/**
	 * Lower-cased, trimmed SKU of the current paid flow, compared against the SKU the purchase
	 * listener receives.
	 */
	String qpId;
    IabHelper mHelper;
	Inventory details;
	/**
	 * Request code given to launchPurchaseFlow and handed back to IabHelper in onActivityResult.
	 */
	int RC_REQUEST = 10001;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		ctx = this;
		imageLoader = new ImageLoader(ctx);
		Locale lang = Locale.getDefault();
		// Map the system language to the locale key used in the JSON texts
		 String systemLanguage = lang.getISO3Language();
		 // Any other language keeps this default, e.g. French ("fra") shows the English texts.
		 locale = "english";
		 if(systemLanguage.equalsIgnoreCase("eng")){
			 locale = "english";
		 }else if(systemLanguage.equalsIgnoreCase("spa")){
			 locale = "spanish";
		 }else if(systemLanguage.equalsIgnoreCase("jpn")){
			 locale = "japanese";
		 }
		 SettingsDao settingsdao = new SettingsDao(ctx);
		 String lastLanguage = settingsdao.getCurrentLanguage();
		 // The language is saved to settings row 1 and a USER_LANGUAGE analytics event is logged
		 // only when it differs from the stored one, so the event fires once per change rather
		 // than on every open.
		 if(!locale.equalsIgnoreCase(lastLanguage)){
			 Settings settings = new Settings();
			 settings.setId(1);
			 settings.setCurrentLanguage(locale);
			 // A failed update is only printed; the analytics event is still logged.
			 try {
				settingsdao.updateCurrentLanguage(settings);
			 } catch (Exception e) {
				e.printStackTrace();
			 }
			 Map<String , String > languageMap = new HashMap<String , String>();
		     languageMap.put("LanguagesCode", Locale.getDefault().getISO3Language());
  	    	 languageMap.put("Country",Locale.getDefault().getCountry());
  	    	 languageMap.put("Countrycode",Locale.getDefault().getISO3Country());
  	    	 FlurryAgent.logEvent("USER_LANGUAGE",languageMap);
		}
		 
		Intent intent = getIntent();
		// Every later view step dereferences this series, so the "searchResult" extra must be
		// present.
		seriesSearchResult = (Series) intent.getSerializableExtra("searchResult");
		boolean isLocal = false;
		// flag marks a locally held series; it makes the buy button show the raw cost text instead
		// of the generic label.
		isLocal = intent.getBooleanExtra("flag", false);
		try
		{
			lastScreen = intent.getStringExtra("FromScreen");
			episodeId = intent.getStringExtra("episodeId");
			mediType = intent.getStringExtra("MediaType");
			prevSeriesId = intent.getStringExtra("PrevSeriesId");
			// Throws when no previous screen was passed, which triggers the transition below
			lastScreen.equalsIgnoreCase("BuyPage");
		}
		catch (Exception e)
		{
			overridePendingTransition(R.anim.slide_left,R.anim.push_left_out);
		}
		Button back_button = (Button) findViewById(R.id.leftbutton);
		back_button.setOnClickListener(this);
		Button buy_button = (Button) findViewById(R.id.rightIcon);
		// Non-local: the button reads the free or buy label. Local: the cost text itself, e.g.
		// "$1.99".
		if (!isLocal)
		{
			if (seriesSearchResult.getSeriesCost().trim().equalsIgnoreCase("Free"))
			{
				buy_button.setText(getResources().getString(R.string.PRICE_FREE));
			}
			else
			{
				buy_button.setText(getResources().getString(R.string.buy));
			}
		}
		else
		{
			buy_button.setText(seriesSearchResult.getSeriesCost().toString());
		}
		buy_button.setOnClickListener(this);
		buy_button.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) findViewById(R.id.sound_video_icon_id);
		if (seriesSearchResult.getSeriesMediaType().trim().equalsIgnoreCase("audio"))
		{
			image.setBackgroundResource(R.drawable.ic_audio);
		}
		else
		{
			image.setBackgroundResource(R.drawable.ic_video);
		}
		ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
		TextView screenName = (TextView) findViewById(R.id.screenName);
		TextView seriesName = (TextView) findViewById(R.id.seriesName);
		try
		{
			// The title is a JSON object keyed by locale name, e.g.
			// {"english":"...","spanish":"..."}; bad JSON or a missing key leaves both title views
			// unset.
			JSONObject json = new JSONObject(seriesSearchResult.getSeriesTitle());
			screenName.setText(json.getString(locale));
			seriesName.setText(json.getString(locale));
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Unlike the button, the local case here still maps a "Free" cost to the localized free
		// label.
		TextView price_button = (TextView) findViewById(R.id.cost);
		if (!isLocal)
		{
			if (seriesSearchResult.getSeriesCost().trim().equalsIgnoreCase("Free"))
				price_button.setText(getResources().getString(R.string.PRICE_FREE));
			else
				price_button.setText(getResources().getString(R.string.buy));
		}
		else
		{
			if (seriesSearchResult.getSeriesCost().trim().equalsIgnoreCase("Free"))
				price_button.setText(getResources().getString(R.string.PRICE_FREE));
			else
				price_button.setText(seriesSearchResult.getSeriesCost());
		}
		// Bad JSON leaves description null and the view blank; a missing locale key is ignored
		// below.
		JSONObject description = null;
		try
		{
			description = new JSONObject(seriesSearchResult.getSeriesDescription());
		}
		catch (JSONException e)
		{
		}
		TextView desc_value = (TextView) findViewById(R.id.description_value);
		try{
			if (description != null)
			{
				desc_value.setText(description.getString(locale).trim());
			}
		}catch(JSONException e){
		
		}
		TextView level_value = (TextView) findViewById(R.id.level_value);
		level_value.setText(Utils.getLevelLocaleValue(ctx, seriesSearchResult.getSeriesLevel()));
		TextView no_of_episode = (TextView) findViewById(R.id.number_of_episode);
		no_of_episode.setText(String.valueOf(seriesSearchResult.getSeriesEpisodeList().size()));
		TextView length_value = (TextView) findViewById(R.id.length_indication_value);
		try
		{
			JSONObject json = new JSONObject(seriesSearchResult.getSeriesLength());
			length_value.setText(json.getString(locale));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Must run before the loop below, which reads episodeList.
		fillEpisodeList();

		LinearLayout episodeListLayout = (LinearLayout) findViewById(R.id.episodeListLayout);
		LayoutInflater inflator = LayoutInflater.from(this);
		// Rows follow the sort order set by fillEpisodeList.
		for (int i = 0; i < episodeList.size(); i++) {
			View view_episode = inflator.inflate(R.layout.buy_episode_list, null);
			LinearLayout ll = (LinearLayout) view_episode.findViewById(R.id.ll);
			TextView episodeDescription = (TextView) view_episode.findViewById(R.id.description_value);
			TextView episodeName = (TextView) view_episode.findViewById(R.id.episodeName);
			try {
				JSONObject jsonTitel = new JSONObject(episodeList.get(i).getEpisodeName());
				episodeName.setText(jsonTitel.getString(locale));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject(episodeList.get(i).getEpisodeDescription());
			}
			catch (JSONException e)
			{
			}
			try{
				if(jsonObject != null)
				{
					// A JSON null under the locale key comes back from getString as the text
					// "null", so that text is shown as an empty description.
					if(!jsonObject.getString(locale).equalsIgnoreCase("null")){
						episodeDescription.setText(jsonObject.getString(locale).trim());
					}else{
						episodeDescription.setText("");
					}
				}else
				{
					episodeDescription.setText("");
				}
			}catch(JSONException e){
				e.printStackTrace();
				episodeDescription.setText("");
			}
			episodeListLayout.addView(ll);

		}
		
		 // Billing setup is asynchronous; success needs no action here, and failure only shows a
		 // toast while mHelper stays assigned.
		 mHelper = new IabHelper(this,
		 "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		 
		
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   @Override
		   public void onIabSetupFinished(IabResult result) {
		      Log.d(TAG, "Setup finished.");

		      if (!result.isSuccess()) {
		         // Billing setup failed
		            Toast.makeText(BuyActivity.this, getResources().getString(R.string.BILLING_NOT_SUPPORTED), Toast.LENGTH_LONG).show();
		         return;
		      }
		   }
		 });

	}
		/**
		 * Maps screen density to 1 (ldpi), 2 (mdpi) or 3 (hdpi); anything else, e.g. xhdpi at 320
		 * dpi, gives 4.
		 */
		public int getDeviceType()
		{
			DisplayMetrics m_DisplayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(m_DisplayMetrics);
			int m_nDensityDpi = m_DisplayMetrics.densityDpi;
			switch (m_nDensityDpi)
			{
			case DisplayMetrics.DENSITY_LOW:
				return 1; // LDPI;
			case DisplayMetrics.DENSITY_MEDIUM:
				return 2; // MDPI;
			case DisplayMetrics.DENSITY_HIGH:
				return 3; // HDPI;
			default:
				return 4; // DENSITY_UNDEFINED;
			}
		}

		/**
		 * Sorts in place using Episode's natural ordering, on the list object the series returns.
		 */
		private void fillEpisodeList()
		{
			episodeList = seriesSearchResult.getSeriesEpisodeList();
			Collections.sort(episodeList);
		}

		/**
		 * The back button repeats onBackPressed's navigation; the buy button branches on the cost
		 * text.
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.leftbutton:
				// finish() only schedules teardown, so the next screen is still started below.
				finish();
				if(lastScreen != null && lastScreen.equalsIgnoreCase("Media"))
				{
					Intent intent ;
					if(mediType.equalsIgnoreCase("audio")){
						 intent = new Intent(ctx, AudioTSActivity.class);
					}
				else{
					 intent = new Intent(ctx, VideoTSActivity.class);
				}
					intent.putExtra("seriesId", prevSeriesId);
					intent.putExtra("episodeId", episodeId);
					intent.putExtra("mediaType",mediType);
					intent.putExtra("isFromRecent",false);
					try
				{
					// Releases the billing service binding before leaving; failures are only
					// printed.
					mHelper.unBindServiceConnection();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
					finish();
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}else{
					// Otherwise returns to search, tagged as coming from BuyPage.
					Utils.navigate(this,"com.bc.avm.SEARCH","BuyPage");
				}
				break;
			case R.id.rightIcon:
				Map<String , String > map = new HashMap<String , String>();
				map.put("Buy Cilcked", seriesSearchResult.getSeriesId());
				// A cost of "Free" (any case, trimmed) skips billing and saves at once; any other
				// cost goes through Google Play with the series ID as SKU.
				if (seriesSearchResult.getSeriesCost().trim().equalsIgnoreCase("Free"))
				{
					new ProcessPurchaseSeries().execute();
				}
				else
				{
					// also save seriesId
					seriesID = seriesSearchResult.getSeriesId();
					googleCheckoutProcess(seriesSearchResult.getSeriesId()); // charged
				}

				break;
			default:
				break;
			}
		}
		/**
		 * Shows a progress dialog while the free series is saved; doInBackground posts the save to
		 * the UI thread because it touches views and starts an activity.
		 */
		private class ProcessPurchaseSeries extends AsyncTask<Void, Void, Void>
		{
			public ProcessPurchaseSeries()
			{
			}

			@Override
			protected void onPreExecute()
			{
				// Stored in the activity's pd field, which onPostExecute dismisses.
				pd = ProgressDialog.show(BuyActivity.this, null, getResources().getString(R.string.LOADING_MSG), true);
			}

			@Override
			protected Void doInBackground(Void... voids)
			{
				BuyActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						seriesID = seriesSearchResult.getSeriesId();
						saveSeriesAndEpisodeData();
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void arg)
			{
				pd.dismiss();
			}
		}
		/**
		 * Static variant used by restores: the same thumbnail, episode and series steps as the
		 * instance version, but with no navigation and no removal from the store list, and
		 * exceptions reach the caller.
		 */
		public static void saveSeriesAndEpisodeData(Series series) throws Exception
		{
			SeriesDao seriesdao = new SeriesDao(ctx);
			EpisodeDao episodedao = new EpisodeDao(ctx);
			// For Save Thumbnail In SD Card
			saveThumbNailToSdCard(series.getSeriesId(), series.getSeriesId() + ".jpg", series.getSeriesIcon());
			// Episodes are inserted with the series as received; only afterwards is the icon
			// replaced, so the series row stores "<id>.jpg".
			episodedao.insertEpisodeData(series);
			series.setSeriesIcon(series.getSeriesId() + ".jpg");
			seriesdao.insertSeriesData(series);
			imageLoader.clearCache();
		}
		/**
		 * Saves the displayed series after a free tap or a matching paid purchase, then opens its
		 * series screen.
		 */
		public void saveSeriesAndEpisodeData()
		{
			SeriesDao seriesdao = new SeriesDao(this);
			EpisodeDao episodedao = new EpisodeDao(this);
			try
			{
				// For Save Thumbnail In SD Card
				saveThumbNailToSdCard(seriesSearchResult.getSeriesId(), seriesSearchResult.getSeriesId() + ".jpg", seriesSearchResult.getSeriesIcon());
				episodedao.insertEpisodeData(seriesSearchResult);
				// The remote icon URL moves to seriesIconUrl while seriesIcon becomes the local
				// file name, e.g. ID "s12" gives "s12.jpg".
				String seriesIconUrl = seriesSearchResult.getSeriesIcon();
				seriesSearchResult.setSeriesIcon(seriesSearchResult.getSeriesId() + ".jpg");
				seriesSearchResult.setSeriesIconUrl(seriesIconUrl);
				seriesdao.insertSeriesData(seriesSearchResult);
				// The bought series leaves the store.
				for (int i = SplashActivity.cloneSearchResultList.size() - 1; i >= 0; i--)
				{
					// Walking from the end lets remove(i) run without skipping the next element;
					// every entry with the same ID, compared case-insensitively, is removed.
					if (SplashActivity.cloneSearchResultList.get(i).getSeriesId().equalsIgnoreCase(seriesSearchResult.getSeriesId()))
						SplashActivity.cloneSearchResultList.remove(i);
				}
				imageLoader.clearCache();
			    Utils.showToastMessage(BuyActivity.this, getResources().getString(R.string.SERIES_ADDED_SUCCESSFULLY), Toast.LENGTH_LONG);
				Map<String , String > map = new HashMap<String , String>();
				map.put("Purchase Succesfull", seriesSearchResult.getSeriesId());
				// commit() writes synchronously, so the "buyActivity" value is stored before
				// SeriesActivity starts.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("navigate_to_episode_activity", "buyActivity");
				editor.commit();
				Intent nextActivity = new Intent(ctx, SeriesActivity.class);
				nextActivity.putExtra("seriesId", seriesID);
				// The series ID reaches EpisodeActivity through its static field as well as the
				// intent extra.
				EpisodeActivity.seriesId = seriesID;
				try
				{
					mHelper.unBindServiceConnection();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finish();
				startActivity(nextActivity);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Utils.showToastMessage(BuyActivity.this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
			}
		}
		
		
		/**
		 * Same navigation as the back button: the audio or video player when opened from "Media",
		 * otherwise search. super.onBackPressed is not called; finish() ends the activity.
		 */
		@Override
		public void onBackPressed()
		{
			Log.i(TAG, "onBackPressed()");
			finish();
			if(lastScreen != null && lastScreen.equalsIgnoreCase("Media"))
			{
				Intent intent ;
				// Any mediType other than "audio" opens the video player.
				if(mediType.equalsIgnoreCase("audio")){
					 intent = new Intent(ctx, AudioTSActivity.class);
				}
			else{
				 intent = new Intent(ctx, VideoTSActivity.class);
			}
				intent.putExtra("seriesId", prevSeriesId);
				intent.putExtra("episodeId", episodeId);
				intent.putExtra("mediaType",mediType);
				intent.putExtra("isFromRecent",false);
				try
			{
				mHelper.unBindServiceConnection();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				finish();
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}else{
				Utils.navigate(this,"com.bc.avm.SEARCH","BuyPage");
			}
		}
		/**
		 * Lower-cases and trims the ID, e.g. " Series_07 " becomes "series_07", and keeps it in
		 * qpId for the listener's match.
		 */
		public void googleCheckoutProcess(String param)
		{
			qpId = param.toLowerCase().trim();
			try {
				mHelper.launchPurchaseFlow(this, qpId.toLowerCase().trim(), RC_REQUEST, mPurchaseFinishedListener);
			} catch (Exception e1) {
				e1.printStackTrace();
				// flagEndAsync clears IabHelper's in-progress async state so a later purchase
				// attempt can start.
				mHelper.flagEndAsync();
				Toast.makeText(ctx, getResources().getString(R.string.SERIES_PURCHASE_FAILED), Toast.LENGTH_SHORT).show();
			}

		}
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isFailure())
				{
					// An already-owned response gets its own toast and every other failure the
					// generic one; both clear the async flag.
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
					{
						mHelper.flagEndAsync();
						Toast.makeText(ctx, getResources().getString(R.string.SERIES_ALREADY_PURCHASED), Toast.LENGTH_SHORT).show();
					}
					else 
					{
						mHelper.flagEndAsync();
						Toast.makeText(ctx, getResources().getString(R.string.SERIES_PURCHASE_FAILED), Toast.LENGTH_SHORT).show();
					}	
				}
				else
				{
					// Saves only when the returned SKU, lower-cased and trimmed, equals qpId; a
					// successful purchase of any other SKU does nothing here.
					if (purchase.getSku().toLowerCase().trim().equalsIgnoreCase(qpId))
					{
						// CALL FOR PURCHASE COMPLETE
						saveSeriesAndEpisodeData();
					}
				}
			}
		};
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			try {
				// RC_REQUEST is passed instead of requestCode, so IabHelper treats every result
				// reaching this activity as the purchase response.
				mHelper.handleActivityResult(RC_REQUEST, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		static class ViewHolder
		{
			public TextView bullet;
			public TextView episodeDescription;
			public TextView episodeName;

		}
		// Restore transactions for in-app billing
		public static void googleCheckoutRestoreTranscations(ArrayList<Series> pending_config_List)
		{
			Log.i(TAG, ".....RESTORE TRANSCATIONS IS CALLED...");
		}

		/**
		 * An empty array shows the no-orders toast; null or a non-empty array goes to
		 * RestorePurchaseSeries, and any exception here is swallowed.
		 */
		public static void googleCheckOutOnRestore(String[] orderList)
		{
			try
			{
				if (orderList != null && orderList.length == 0)
				{
					Toast.makeText(BuyActivity.ctx, ctx.getResources().getString(R.string.RESTORE_NO_ORDERS_TO_RESTOE), Toast.LENGTH_LONG).show();
				}
				else
				{
					new RestorePurchaseSeries(orderList).execute();
				}
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * For each order ID, saves the searchResultList entry with a matching series ID, compared
		 * case-insensitively; IDs without a match are skipped. Work is posted to
		 * SearchActivity.activity's UI thread. An exception stops the loop, keeps the saves
		 * already made and shows the failure toast.
		 */
		static class RestorePurchaseSeries extends AsyncTask<Void, Void, Void>
		{
			String[] orders = null;
			ProgressDialog pd;

			public RestorePurchaseSeries()
			{
			}

			public RestorePurchaseSeries(String[] orderList)
			{
				orders = orderList;
			}

			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected Void doInBackground(Void... voids)
			{
				SearchActivity.activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							for (int index = 0, length = orders.length; index < length; index++)
							{
								for (int j = 0, size = searchResultList.size(); j < size; j++)
								{
									Series series = searchResultList.get(j);
									if (series.getSeriesId().equalsIgnoreCase(orders[index]))
									{
										BuyActivity.saveSeriesAndEpisodeData(series);
										// Stops at the first match, so each order ID saves at most
										// one series.
										break;
									}
								}
							}
							if (pd != null && pd.isShowing())
							{
								pd.dismiss();  
							}
							Utils.showToastMessage(SearchActivity.ctx, SearchActivity.ctx.getResources().getString(R.string.RESTORE_SUCESS), Toast.LENGTH_LONG);
							// After all saves, returns to search through the static ctx.
							Utils.navigate(BuyActivity.ctx, "com.bc.avm.SEARCH");
						}
						catch (Exception e)
						{
							if (pd != null && pd.isShowing())
							{
								pd.dismiss();
							}
							Utils.showToastMessage(SearchActivity.ctx, SearchActivity.ctx.getResources().getString(R.string.RESTORE_FAILURE), Toast.LENGTH_LONG);
						}
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
			}
		}
		/**
		 * Downloads imageURL into <root>/<seriesId>/<imageName>, overwriting any existing file.
		 * Download and write errors are swallowed, so callers carry on without a thumbnail; only
		 * exceptions from building the root path reach the caller.
		 */
		public static void saveThumbNailToSdCard(final String seriesId, final String imageName, final String imageURL) throws Exception
		{
			StringBuffer rootPath = null;
			String fileSeparator = Utils.getDeviceFileSeparator();
			OutputStream output = null;
			InputStream imageInputStream = null;
			// ICE_CREAM_SANDWICH_MR1 is API 15, so API 16 and later use external storage plus the
			// Utils subpath.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				rootPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath() + "/").append(Utils.getRootDirectoryPathFORJEllyBeanAbove());
			}else{
				rootPath = Utils.getRootDirectoryPathICSABelow();
			}
			try
			{
				File fileWithPath = new File(rootPath.toString() + fileSeparator + seriesId);
				if (fileWithPath.exists() == false)
				{
					fileWithPath.mkdirs();
				}
				URL url = new URL(imageURL);
				URLConnection conn = url.openConnection();
				imageInputStream = conn.getInputStream();
				File outputFile = new File(fileWithPath + fileSeparator + imageName);
				// 8 KB buffer; read returns -1 at end of stream, e.g. a 20,000-byte image is
				// written as 8192 + 8192 + 3616 bytes.
				byte data[] = new byte[8192];
				int count;
				output = new BufferedOutputStream(new FileOutputStream(outputFile, false));
				while ((count = imageInputStream.read(data)) != -1)
				{
					output.write(data, 0, count);
				}
				// Closed here and again in finally; closing it a second time has no effect.
				output.close();
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					if (imageInputStream != null)
					{
						imageInputStream.close();
					}
					if (output != null)
					{
						output.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		 

		/**
		 * Both PurchaseListener callbacks are empty; purchases complete through
		 * mPurchaseFinishedListener instead.
		 */
		@Override
		public void purchaseCompleted() {
			
		}

		@Override
		public void purchaseFailed() {
			
		}

		@Override
		protected void onStart()
		{
			super.onStart();
			// Each start opens an analytics session and onStop ends it, so sessions follow the
			// screen's visibility.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		}

		@Override
		protected void onStop()
		{
			super.onStop();
			FlurryAgent.onEndSession(this);
		}
		

		
	}
