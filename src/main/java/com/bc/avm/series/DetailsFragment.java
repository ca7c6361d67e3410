/*
 * Shows one Series read from the host activity's intent and lets the user buy or add it. onAttach
 * reads the series, position and screen type, and onCreateView picks a locale key from the device
 * language and fills the views from localized JSON strings. The price button sends paid series
 * through the Google Play flow that onResume sets up, and sends free ones to a task that saves at
 * once. Both paths can end in saveSeriesAndEpisodeData, which stores the series and its episodes,
 * removes it from SplashActivity's cloned search list and sends analytics events.
 */
package com.bc.avm.series;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bc.avm.buy.googleplay.iap3.Purchase;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.lazyimageloader.ImageLoader;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.series.episodes.EpisodeActivity;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.Typefaces;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {

	private static final String TAG = "DetailsFragment";

	private Activity activity;

	private LinearLayout thumbnailContainer;

	private ImageView thumbnailStub, thumbnail, audioVideoIcon;

	private TextView title, descriptionValue, episodeCount, mediatType,
			numberOfEpisodeValue, seriesSize, seriesDuration, levelValue,
			seriesSizeTextView;

	private Button priceButton;

	private Series seriesSearchResult;

	private ImageLoader imageLoader;

	/** The fragment clicked item. */
	private String fragmentClickedItem;

	/** The locale. */
	private String locale;

	private Typeface typefaceRobotoLight;

	private int position;

	private String parentFragmentName;

	/**
	 * Static, so every instance shares one helper. onResume replaces it each time, and the
	 * purchase listener sets it to null after a matched sale, which is why onActivityResult checks
	 * for null.
	 */
	private static IabHelper iabHelper;

	/**
	 * Request code given to launchPurchaseFlow. onActivityResult passes this same value to the
	 * helper, not the requestCode it received.
	 */
	int RC_REQUEST = 10001;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.imageLoader = new ImageLoader(activity);
		Intent intent = this.activity.getIntent();
		this.typefaceRobotoLight = Typefaces.get(
				this.activity, "fonts/Roboto-Light.ttf");
		// The "searchResult" extra is used first, with Constants.seriesDownloadInProgress as the
		// fallback. If both are null, onCreateView returns the layout without filling it.
		this.seriesSearchResult = (Series) intent
				.getSerializableExtra("searchResult");
		if (this.seriesSearchResult == null) {
			this.seriesSearchResult = Constants.seriesDownloadInProgress;
		}
		// The field is still 0 at this point, so a missing "position" extra gives 0.
		this.position = intent.getIntExtra("position", position);
		Log.i(TAG, "position " + position);

		this.parentFragmentName = intent.getStringExtra("screentype");
		// Without a "screentype" extra the screen counts as "mycontentRow". getChildView shows the
		// price button only for "store", so this default hides it.
		if (this.parentFragmentName == null) {
			this.parentFragmentName = "mycontentRow";
		}
		Log.i(TAG, "parentFragmentName " + parentFragmentName);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new helper is built on every resume and replaces the shared static one.
		initializeIabHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView " + TAG);
		View view = inflater.inflate(
				R.layout.mycontent_series_details,
				container, false);

		// The ISO 639-2 code chooses the JSON key for every localized field. Any language other
		// than eng, spa or jpn falls back to "english"; for example, "fra" gives "english".
		String language = Locale.getDefault().getISO3Language();

		this.locale = "english";
		if (language.equalsIgnoreCase("eng")) {
			this.locale = "english";
		} else if (language.equalsIgnoreCase("spa")) {
			this.locale = "spanish";

		} else if (language.equalsIgnoreCase("jpn")) {
			this.locale = "japanese";
		}

		if (this.seriesSearchResult != null) {
			getChildView(view);
		}
		return view;
	}

	/**
	 * Needs a non-null seriesSearchResult, which onCreateView checks before calling. Binds the
	 * views and fills them from that series.
	 */
	private void getChildView(View view) {
		this.priceButton = (Button) view.findViewById(R.id.price_button);
		if (!this.parentFragmentName.equalsIgnoreCase("store")) {
			this.priceButton.setVisibility(View.GONE);
		} else {
			this.priceButton
					.setText(this.seriesSearchResult.getSeriesCost());
		}
		this.priceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GTMUtility.purchaseClickEvent(activity, "Buy",
						"Store Detail Screen");
				String seriesId = DetailsFragment.this.seriesSearchResult
						.getSeriesId();
				// The cost is trimmed and compared without case. " Free " goes to
				// ProcessPurchaseSeries with no billing; any other text starts Google Play with
				// the series id as the product.
				if (!DetailsFragment.this.seriesSearchResult.getSeriesCost().trim().equalsIgnoreCase("Free")) {
					seriesId = DetailsFragment.this.seriesSearchResult
							.getSeriesId();
					googleCheckoutProcess(DetailsFragment.this.seriesSearchResult
							.getSeriesId());
				} else {
					new ProcessPurchaseSeries().execute();
				}
			}
		});

		this.thumbnailContainer = (LinearLayout) view
				.findViewById(R.id.mycontent_series_detail_seriesicon_container);
		this.thumbnail = (ImageView) view
				.findViewById(R.id.mycontent_series_detail_seriesicon);
		this.thumbnailStub = (ImageView) view
				.findViewById(R.id.mycontent_series_detail_seriesicon_thumbnail);
		this.title = (TextView) view.findViewById(R.id.mycontent_series_detail_seriesTitle);
		this.audioVideoIcon = (ImageView) view.findViewById(R.id.mycontent_series_detail_media_image);
		this.mediatType = (TextView) view.findViewById(R.id.mycontent_series_detail_media_type_text);
		this.descriptionValue = (TextView) view
				.findViewById(R.id.series_description);
		this.levelValue = (TextView) view.findViewById(R.id.level);
		this.numberOfEpisodeValue = (TextView) view
				.findViewById(R.id.mycontent_series_detail_episode_count);
		this.seriesSizeTextView = (TextView) view.findViewById(R.id.size);
		this.seriesDuration = (TextView) view.findViewById(R.id.duration);

		this.imageLoader.DisplayImage(this.seriesSearchResult
				.getSeriesIcon(), this.thumbnailContainer,
				this.thumbnail, this.thumbnailStub, Utils
						.getDeviceType(this.activity));

		try {
			String seriesTitle = this.seriesSearchResult.getSeriesTitle();
			// The title is a JSON object keyed by locale name, such as {"english":…,"spanish":…}.
			// Bad JSON or a missing key is caught and leaves the title unset.
			JSONObject jsonobj = new JSONObject(seriesTitle);
			Log.i(TAG, "getSeriesTitle " + jsonobj.getString(locale));

			this.title.setText(jsonobj.getString(locale));
			this.title.setTypeface(typefaceRobotoLight);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any trimmed media type other than "audio", including an empty one, is shown as video.
		if (this.seriesSearchResult.getSeriesMediaType().trim()
				.equalsIgnoreCase("audio")) {

			this.audioVideoIcon
					.setBackgroundResource(R.drawable.audio);
			this.mediatType.setText(getResources().getString(
					R.string.audio_series));
		} else {
			this.audioVideoIcon
					.setBackgroundResource(R.drawable.video);
			this.mediatType.setText(getResources().getString(
					R.string.video_series));
		}
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(this.seriesSearchResult
					.getSeriesDescription());
			this.descriptionValue.setText(jsonobj.getString(locale).trim());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String levelBaseOnSelectedLocaleValue = Utils
				.getLevelLocaleValue(activity,
						this.seriesSearchResult.getSeriesLevel());
		String episodeText = activity.getResources().getString(R.string.episode);
		// Uses the singular string for 0 or 1 episodes and the plural above 1, so 3 episodes gives
		// "3 " plus the episodes string.
		if (this.seriesSearchResult.getSeriesEpisodeList().size() > 1) {
			episodeText = activity.getResources().getString(R.string.episodes);
		}

		this.numberOfEpisodeValue.setText(String
				.valueOf(this.seriesSearchResult.getSeriesEpisodeList().size()
						+ " " + episodeText));
		this.levelValue.setText(levelBaseOnSelectedLocaleValue);

		setSeriesSizeAndDuration();

	}

	/**
	 * Sets the series size and duration.
	 */
	private void setSeriesSizeAndDuration() {
		ArrayList<Episode> episodes = this.seriesSearchResult
				.getSeriesEpisodeList();
		JSONObject jsonobj;

		try {
			jsonobj = new JSONObject(this.seriesSearchResult
					.getSeriesLength());
			Log.i(TAG, TAG + jsonobj.getString(this.locale));
		} catch (Exception e) {
			e.printStackTrace();
		}

		float seriesSize = 0;
		for (int i = 0; i < episodes.size(); i++) {
			// Each episode size goes through Utils.getExtension and is parsed as a float. A result
			// that does not parse throws NumberFormatException, which this method does not catch.
			float episodeSize = Float.parseFloat(Utils
					.getExtension(episodes.get(i).getEpisodeSize()));
			seriesSize = seriesSize + episodeSize;
			Log.i(TAG, " size duration " + episodes.get(i).getEpisodeSize()
					+ " " + seriesSize);
		}

		// For example, sizes that parse as 1.25 and 2.5 sum to 3.75, which goes to Utils.round
		// with 2 places and is then followed by the size unit string.
		String roundOffToString = String.valueOf(Utils.round(seriesSize, 2));

		this.seriesSizeTextView
				.setText(roundOffToString
						+ " "
						+ getResources()
								.getString(
										R.string.size_unit));
		try {
			jsonobj = new JSONObject(this.seriesSearchResult
					.getSeriesLength());
			// The duration is the length JSON read with the locale key. If parsing fails, the
			// duration text stays unset.
			this.seriesDuration.setText(jsonobj
					.getString(this.locale));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Launches the Google Play purchase flow for the given series. */
	public void googleCheckoutProcess(String seriesID) {
		// The product id is the series id lowercased and trimmed. qpId keeps it so the purchase
		// listener can match the SKU that comes back.
		qpId = seriesID.toLowerCase().trim();
		try {
			iabHelper.launchPurchaseFlow(
					activity, qpId.toLowerCase().trim(), RC_REQUEST,
					mPurchaseFinishedListener);
		} catch (Exception e) {
			e.printStackTrace();
			// flagEndAsync clears the helper's in-progress flag after a launch error, so a later
			// purchase can start.
			iabHelper.flagEndAsync();
		}

	}

	private String qpId;

	private void initializeIabHelper() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iabHelper = new IabHelper(activity,
				base64EncodedPublicKey);

		Log.d(TAG, "Starting setup.");
		iabHelper.enableDebugLogging(true);
		// Setup reports back asynchronously. On failure it only shows the billing-not-supported
		// toast.
		iabHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");

						if (!result.isSuccess()) {
							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.BILLING_NOT_SUPPORTED), 1)
									.show();
							return;
						}
					}
				});
	}

	/**
	 * Functionality of save series episode data.
	 */
	public void saveSeriesAndEpisodeData() {

		SeriesDao seriesDao = new SeriesDao(activity);
		EpisodeDao episodeDao = new EpisodeDao(activity);
		try {

			// Episodes are inserted before the series. An exception anywhere in this block,
			// including from analytics or navigation, ends in the retry toast.
			episodeDao.insertEpisodeData(seriesSearchResult);
			seriesDao.insertSeriesData(seriesSearchResult);

			Utils.showToastMessage(activity,
					activity.getResources().getString(R.string.SERIES_ADDED_SUCCESSFULLY), 1);
			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("Purchase Succesfull", seriesSearchResult
					.getSeriesId());

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("navigate_to_episode_activity", "buyActivity");
			// commit writes the preference synchronously, before the navigation steps below.
			editor.commit();

			Intent intent = new Intent(activity, SeriesActivity.class);
			intent.putExtra("seriesId", seriesSearchResult.getSeriesId());
			intent.putExtra("restore", "restore");

			System.out.println("====== seriesid is========="
					+ seriesSearchResult.getSeriesId());
			// Puts the series id into EpisodeActivity's static field before the back press closes
			// this screen.
			EpisodeActivity.seriesId = seriesSearchResult.getSeriesId();
			activity.onBackPressed();
			// Removes the bought series from SplashActivity.cloneSearchResultList so that list no
			// longer includes it.
			updateList();
			GTMUtility.addPurchaseCount(activity,
					seriesSearchResult,
					"Store Detail Screen");
			GTMUtility
					.addSeriesDetailForFreeContentDownloaded(
							activity, seriesSearchResult,
							"Store Detail Screen");
			GTMUtility
					.addEpisodeCountOnScreen(
							activity,
							GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet
									.size() + "",
							seriesSearchResult,
							"Store Detail Screen");
			GTMUtility
					.addMediaTrackingInfoBeforePurchase(
							activity,
							GTMConstants.timeSpentOnMediaBeforePurchase,
							seriesSearchResult,
							"Store Detail Screen");
			// Unbind errors, including a null helper after a matched sale cleared it, are caught
			// here. Without this, an error would reach the outer catch and show the retry toast
			// after a successful save.
			try {
				iabHelper.unBindServiceConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}

			activity.overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMessage(activity,
					activity.getResources().getString(R.string.ERROR_RETRY), 1);
		}
	}

	public void updateList() {
		try {
			// Any exception is swallowed, for example a null cloned list.
			containsSeries(SplashActivity.cloneSearchResultList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			if (iabHelper != null) {
				// The helper always gets RC_REQUEST, whatever requestCode arrived.
				iabHelper.handleActivityResult(RC_REQUEST, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Used only for free series. doInBackground posts saveSeriesAndEpisodeData to the UI thread,
	 * so the database writes and toasts run on the main thread, not on the worker.
	 */
	private class ProcessPurchaseSeries extends AsyncTask<Void, Void, Void> {

		public ProcessPurchaseSeries() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			activity.runOnUiThread(new Runnable() {

				String seriesId;

				@Override
				public void run() {

					seriesId = DetailsFragment.this.seriesSearchResult
							.getSeriesId();
					saveSeriesAndEpisodeData();

				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	private void containsSeries(
			ArrayList<Series> searchResults) {

		// Compares each entry's id with the shown series and removes a matching entry by index
		// from SplashActivity.cloneSearchResultList, leaving the last matched index in position.
		for (int i = 0; i < searchResults.size(); i++) {
			String seriesId1 = searchResults.get(i).getSeriesId();
			String seriesId2 = seriesSearchResult.getSeriesId();
			if (seriesId1.equals(seriesId2)) {
				position = i;
				SplashActivity.cloneSearchResultList
						.remove(position);
			}
		}

	}

	/** This is used for Buy Google Play purchase finish. */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// A result whose text contains "canceled" is first logged as an AndroidBack click,
			// before the failure handling below.
			if (result.toString().contains("canceled")) {

				GTMUtility
						.purchaseClickEvent(
								activity,
								"AndroidBack",
								"Store Detail Screen");
			}

			if (result.isFailure()) {
				int responseCode = result.getResponse();

				// Response code 7 shows the already-purchased toast. Every failure clears the
				// async flag and returns without saving.
				if (responseCode == 7) {

					iabHelper.flagEndAsync();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.SERIES_ALREADY_PURCHASED),
							Toast.LENGTH_SHORT).show();
					return;

				} else {
					iabHelper.flagEndAsync();
					return;
				}

			}

			// After a success, the series is saved only when the returned SKU, lowercased and
			// trimmed, equals qpId from googleCheckoutProcess.
			if (purchase.getSku().toLowerCase().trim()
					.equalsIgnoreCase(qpId)) {
				Log.d(TAG, "Moving content to my content");
				saveSeriesAndEpisodeData();

				String price = null;
				String newcurrencyType = null;
				try {
					// With no micros amount, the cost text and USD are reported. Otherwise the
					// micros value is divided by 1,000,000, so "1990000" gives 1.99 with the
					// series currency. A parse error falls back to the cost text and USD.
					if (seriesSearchResult.getSeriesPriceAmountMicros() == null
							|| seriesSearchResult
									.getSeriesPriceAmountMicros() == null) {
						price = seriesSearchResult.getSeriesCost();
						newcurrencyType = "USD";
					} else {
						double amount = Double.parseDouble(seriesSearchResult
								.getSeriesPriceAmountMicros()) / 1000000;
						price = "" + amount;
						newcurrencyType = seriesSearchResult
								.getSeriesPriceCurrency();
					}
				} catch (Exception e) {
					price = seriesSearchResult.getSeriesCost();
					e.printStackTrace();
					newcurrencyType = "USD";
				}

				Log.i("detailsFragment ",
						"============ onActivityResult ===after data saveing=== ");

				// ecommerce
				ArrayList<Map<String, String>> productsDataList = new ArrayList<Map<String, String>>();
				Map<String, String> productMap = new HashMap<String, String>();
				productMap.put("name", GTMUtility.getLocalizedName(activity,
						seriesSearchResult.getSeriesTitle()));
				productMap.put("sku", seriesSearchResult.getSeriesId());
				productMap.put("category",
						seriesSearchResult.getSeriesMediaType());
				productMap.put("price", price);
				productMap.put("quantity", "1");
				productsDataList.add(productMap);
				// After this, onActivityResult skips the helper until onResume builds a new one.
				iabHelper = null;
				// Ecommerce Transaction event
				GTMUtility.addTransactionEvent(getActivity(),
						"Store Detail Screen",
						purchase.getOrderId(), price, productsDataList,
						newcurrencyType);

			}
		}
	};

}
