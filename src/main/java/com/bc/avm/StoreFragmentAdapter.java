/*
 * Drives the store list: each row shows one series from SplashActivity.cloneSearchResultList, and
 * its buy button either saves a free series straight to the local database or starts an in-app
 * billing purchase through IabHelper. A click records the row's position and series in
 * deletedPosition and searchResult. The purchase-finished listener and saveSeriesAndEpisodeData
 * read those fields later, so they must be set before the billing flow returns. Saving writes
 * episodes and then the series through the DAOs, removes the row and refreshes the list. Restore
 * asks the user, queries the billing inventory for the ids in contentpacks, saves each owned
 * series, then filters, re-sorts and reopens SeriesActivity.
 */
package com.bc.avm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.buy.googleplay.iap3.IabHelper;
import com.bc.avm.buy.googleplay.iap3.IabResult;
import com.bc.avm.buy.googleplay.iap3.Inventory;
import com.bc.avm.buy.googleplay.iap3.Purchase;
import com.bc.avm.buy.googleplay.iap3.SkuDetails;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.lazyimageloader.ImageLoader;
import com.bc.avm.model.Series;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.series.episodes.EpisodeActivity;
import com.bc.avm.utils.Typefaces;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StoreFragmentAdapter extends BaseAdapter {
	private static final String TAG = StoreFragmentAdapter.class
			.getSimpleName();
	private FragmentActivity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * Assigned from the shared static list rather than from the constructor argument; the adapter
	 * otherwise reads SplashActivity.cloneSearchResultList directly.
	 */
	private ArrayList<Series> cloneSeriesList;

	/**
	 * Lower-cased, trimmed SKU of the purchase in flight; the finished listener accepts a purchase
	 * only when its SKU equals this value.
	 */
	String qpId;

	/**
	 * Series ids checked against the billing inventory during restore. At construction it holds
	 * every id in the list, free ones included; after a restore it is rebuilt with only the paid
	 * ones.
	 */
	public String[] contentpacks;
	public StoreFragmentAdapter storeFragmentAdapter;
	private Typeface typefaceRobotoLight;
	private Series searchResult;
	private ListView storeListView;
	private StoreFragment.OnSeriesPurchaseListener onSeriesPurchaseListener;
	// ########### In App Purchase #####################
	private IabHelper iabHelper;
	/**
	 * Request code handed to launchPurchaseFlow for every purchase started here.
	 */
	int RC_REQUEST = 10001;
	/**
	 * Position of the last clicked buy button; updateList removes that index after a save, so it
	 * must still point at the bought series.
	 */
	private int deletedPosition;
	private String locale;

	/**
	 * If the static list is null at construction, contentpacks stays null, while billing setup
	 * starts regardless.
	 */
	public StoreFragmentAdapter(Fragment fragment,
			ArrayList<Series> cloneSeriesList, String locale,
			ListView storeListView, StoreFragment.OnSeriesPurchaseListener onSeriesPurchaseListener) {
		this.activity = fragment.getActivity();
		this.inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.locale = locale;
		this.typefaceRobotoLight = Typefaces.get(activity,
				"fonts/Roboto-Light.ttf");
		this.cloneSeriesList = SplashActivity.cloneSearchResultList;
		this.imageLoader = ImageLoader.getInstance(activity);
		this.storeListView = storeListView;
		this.onSeriesPurchaseListener = onSeriesPurchaseListener;
		initializeIabHelper();
		if(SplashActivity.cloneSearchResultList!=null){
			initializeContentPacks();
		}
	}

	private void initializeContentPacks() {
		contentpacks = new String[SplashActivity.cloneSearchResultList.size()];
		for (int i = 0; i < SplashActivity.cloneSearchResultList.size(); i++) {
			contentpacks[i] = SplashActivity.cloneSearchResultList.get(i)
					.getSeriesId();
		}

	}

	/**
	 * Creates the billing helper with the app's public key and starts its asynchronous setup; only
	 * a failed setup produces visible output, a long toast.
	 */
	private void initializeIabHelper() {
		iabHelper = new IabHelper(
				activity,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		setIabHelper(iabHelper);
		iabHelper.enableDebugLogging(true);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.BILLING_NOT_SUPPORTED),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	public int getCount() {

		// The count follows the static list, so removals there show up once notifyDataSetChanged
		// runs.
		return SplashActivity.cloneSearchResultList.size();

	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position; rows are read from the static list by index in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */

	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once and stored in its tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.store_series_list_row, null);

			holder.thumbnailContainer = (LinearLayout) convertView
					.findViewById(R.id.store_thumbnail_container);
			holder.seriesThumbnail = (ImageView) convertView
					.findViewById(R.id.store_thumbnail);

			holder.seriesThumbnailStub = (ImageView) convertView
					.findViewById(R.id.store_thumbnail_stub);
			holder.contentName = (TextView) convertView
					.findViewById(R.id.series_name);

			holder.seriesCount = (TextView) convertView
					.findViewById(R.id.series_count);
			holder.seriesMediaType = (ImageView) convertView
					.findViewById(R.id.store_media_icon);
			holder.episodeBtn = (Button) convertView
					.findViewById(R.id.episode_button);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Series title is a JSON object keyed by locale
		try {
			// The title is a JSON object with one entry per locale, e.g. {"en":"Stories"} with
			// locale "en" shows "Stories"; a title that is not JSON, or lacks the locale key,
			// leaves the name blank.
			JSONObject seriesTitleJson = new JSONObject(
					SplashActivity.cloneSearchResultList.get(position)
							.getSeriesTitle());
			holder.contentName.setText(seriesTitleJson.getString(locale));
			holder.contentName.setTypeface(typefaceRobotoLight);

		} catch (Exception e) {

			holder.contentName.setText("");
			e.printStackTrace();
		}

		StringBuffer seriesImagePath;
		// Devices above ICE_CREAM_SANDWICH_MR1 (API 15) use one root directory helper, older ones
		// the other; the series id and icon name are then appended, each after a separator.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			seriesImagePath = Utils.getRootDirectoryPathFORJEllyBeanAbove()
					.append(Utils.getDeviceFileSeparator());

		} else {
			seriesImagePath = Utils.getRootDirectoryPathICSABelow()
					.append(Utils.getDeviceFileSeparator());
		}

		seriesImagePath
				.append(SplashActivity.cloneSearchResultList.get(position)
						.getSeriesId())
				.append(Utils.getDeviceFileSeparator())
				.append(SplashActivity.cloneSearchResultList.get(position)
						.getSeriesIcon());
		holder.seriesCount.setText(SplashActivity.cloneSearchResultList.get(
				position).getSeriesNumberOfepisode()
				+ " " + activity.getResources().getString(R.string.episodes));
		imageLoader.DisplayImage(SplashActivity.cloneSearchResultList.get(
				position).getSeriesIcon(), holder.thumbnailContainer,
				holder.seriesThumbnail, holder.seriesThumbnailStub,
				Utils.getDeviceType(activity));
		// Only a trimmed, case-insensitive "audio" gets the audio icon; every other media type, an
		// empty one included, shows the video icon.
		if (SplashActivity.cloneSearchResultList.get(position).getSeriesMediaType()
				.trim().equalsIgnoreCase("audio")) {
			holder.seriesMediaType.setImageResource(R.drawable.audio);
		} else {
			holder.seriesMediaType.setImageResource(R.drawable.video);
		}
		// The button label is the cost string, the same value the click handler tests for "Free".
		holder.episodeBtn.setText(SplashActivity.cloneSearchResultList.get(
				position).getSeriesCost());
		/*** Get episodes button setOnClickListener **/
		holder.episodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GTMUtility.purchaseClickEvent(activity, "Buy",
						"Store Episode Screen");
				// Both fields are read after the billing flow or background task returns, by
				// updateList and saveSeriesAndEpisodeData.
				deletedPosition = position;
				searchResult = SplashActivity.cloneSearchResultList.get(position);
				Log.i(TAG, " curerent and micros 1  "
						+ searchResult.getSeriesPriceCurrency()
						+ " - "
						+ searchResult.getSeriesPriceAmountMicros() + " - "
						+ searchResult.getSeriesCost());
				// Any cost other than "Free" (trimmed, any case) goes through billing with the
				// series id as SKU; free series are saved without billing.
				if (!searchResult.getSeriesCost().trim()
						.equalsIgnoreCase("Free")) {
					googleCheckoutProcess(searchResult.getSeriesId());
				} else {
					new ProcessPurchaseSeries().execute();
				}
			}

		});

		// Tapping elsewhere on the row opens the detail screen in store mode with the series and
		// its position, and finishes this activity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent seriesDetailIntent = new Intent(activity,
						SeriesDetailActivity.class);
				seriesDetailIntent.putExtra("screentype", "store");
				seriesDetailIntent.putExtra("searchResult",
						SplashActivity.cloneSearchResultList.get(position));
				seriesDetailIntent.putExtra("position", position);
				activity.startActivity(seriesDetailIntent);
				activity.finish();

			}
		});

		return convertView;
	}

	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {

		public Button episodeBtn;
		public TextView seriesCount, contentName;
		public ImageView seriesThumbnail, seriesMediaType,
				seriesThumbnailStub;

		public LinearLayout thumbnailContainer;
		public View statusLine;

	}

	/**
	 * Saves a free series; doInBackground only posts the save to the UI thread, so the database
	 * writes and toasts run there.
	 */
	private class ProcessPurchaseSeries extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			activity.runOnUiThread(new Runnable() {
				private String seriesId;

				@Override
				public void run() {
					seriesId = searchResult.getSeriesId();
					saveSeriesAndEpisodeData();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Runs the restore behind a progress dialog; onPostExecute dismisses it, and the catch
	 * dismisses it too so an exception does not leave it showing.
	 */
	class RestorePurchaseSeries extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(activity, null, activity.getResources()
					.getString(R.string.LOADING_MSG), true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				googleCheckOutOnRestore();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
			} catch (Exception e) {

				if (pd.isShowing()) {
					pd.dismiss();
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Utils.showToastMessage(activity, activity
								.getResources().getString(R.string.RESTORE_FAILURE), Toast.LENGTH_LONG);
					}
				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Asks for confirmation first; only the positive button starts RestorePurchaseSeries, while
	 * the negative one just closes the dialog.
	 */
	public void showRestoreDialog() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					new RestorePurchaseSeries().execute();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(
				activity.getResources().getString(R.string.restore)).setMessage(
				activity.getResources().getString(R.string.RESTORE_MSG)).setPositiveButton(
				activity.getResources().getString(R.string.restore_ok), dialogClickListener)
				.setNegativeButton(activity.getResources().getString(R.string.restore_cancel),
						dialogClickListener).show();
	}

	/**
	 * Runs on the RestorePurchaseSeries worker thread, so each toast is posted with runOnUiThread.
	 * For each id in contentpacks that the inventory owns, the series with a case-insensitively
	 * equal id is saved, and the inner loop stops at that first match. The restore status is
	 * stored as done whether or not anything was restored.
	 */
	public void googleCheckOutOnRestore() {
		try {
			boolean isAnyRestore = false;
			details = iabHelper.queryInventory(true, null);
			for (int i = 0; i < contentpacks.length; i++) {
				// Ids are lower-cased and trimmed before lookup, so owned SKUs are matched in that
				// form.
				if (details.hasPurchase(contentpacks[i].toLowerCase().trim())) {
					SkuDetails skuDetails = details
							.getSkuDetails(contentpacks[i].toLowerCase().trim());
					for (int k = 0; k < SplashActivity.cloneSearchResultList.size(); k++) {
						if (SplashActivity.cloneSearchResultList.get(k).getSeriesId()
								.toLowerCase().trim()
								.equalsIgnoreCase(skuDetails.getSku().toLowerCase().trim())) {
							Series series = SplashActivity.cloneSearchResultList 
									.get(k);
							saveSeriesAndEpisodeData(series);
							GTMUtility.addRestoreCount(activity, series,
									"Store Screen");
							isAnyRestore = true;
							break;
						}
					}
				}
			}
			Log.i(TAG, "=====isAnyRestore=======" + isAnyRestore);
			new Utils(activity).setRestoreStatus(true);

			// Filtering, and the activity restart it triggers, happen only if at least one series
			// was restored; otherwise a short no-orders toast is shown.
			if (isAnyRestore)
				filterSearchDataAfterRestore();
			else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.RESTORE_NO_ORDERS_TO_RESTOE),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.RESTORE_FAILURE),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * If content gets downloaded, remove it from the search result list else
	 * leave untouched
	 */
	private void filterSearchDataAfterRestore() {
		// Each downloaded id removes at most one list entry, the first with a case-insensitive
		// equal id; the break also stops the index loop from running on after the remove shifts
		// the list.
		SeriesDao seriesdao = new SeriesDao(activity);
		try {
			ArrayList<String> downloadedContentList = seriesdao
					.getAllSeriesId();
			int size = downloadedContentList.size();
			for (int i = 0; i < size; i++) {
				for (int l = 0; l < SplashActivity.cloneSearchResultList.size(); l++) {
					if (downloadedContentList.get(i).equalsIgnoreCase(
							SplashActivity.cloneSearchResultList.get(l)
									.getSeriesId())) {
						SplashActivity.cloneSearchResultList.remove(l);
						break;
					}

				}
			}

			// SORTING ON FILTER WITH NAME OF SERIES
			int length = SplashActivity.cloneSearchResultList.size();
			// Exchange sort by localized title: every later entry with a smaller title is swapped
			// into position i. For example, titles C, A, B become A, C, B at i=0, then A, B, C at
			// i=1. The comparison is case-sensitive, and a title that fails to parse only skips
			// that one comparison.
			for (int i = 0; i < (length - 1); i++) {
				for (int j = i + 1; j < length; j++)

					try {
						if ((new JSONObject(SplashActivity.cloneSearchResultList 
								.get(i).getSeriesTitle()).getString(locale))
								.compareTo((new JSONObject(
										SplashActivity.cloneSearchResultList.get(j)
												.getSeriesTitle())
										.getString(locale))) > 0) {
							Series temp = SplashActivity.cloneSearchResultList
									.get(i);
							SplashActivity.cloneSearchResultList.set(i,
									SplashActivity.cloneSearchResultList.get(j));
							SplashActivity.cloneSearchResultList.set(j, temp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			if (SplashActivity.cloneSearchResultList.size() >= 0) {
				int countOfFree = 0;
				for (int i = 0; i < SplashActivity.cloneSearchResultList.size(); i++) {
					if (SplashActivity.cloneSearchResultList.get(i).getSeriesCost()
							.trim().equalsIgnoreCase("Free"))
						countOfFree++;
				}

				// Only non-free ids go back into contentpacks, in list order: with 5 series of
				// which 2 are Free, the array holds the 3 paid ids.
				contentpacks = new String[SplashActivity.cloneSearchResultList
						.size()
						- countOfFree];

				int l = 0;
				for (int i = 0; i < SplashActivity.cloneSearchResultList.size(); i++) {
					if (!SplashActivity.cloneSearchResultList.get(i)
							.getSeriesCost().trim().equalsIgnoreCase("Free")) {
						contentpacks[l] = SplashActivity.cloneSearchResultList.get(i)
								.getSeriesId();
						l++;
					}
				}
			}
			// The series screen is started with CLEAR_TOP and a restore extra, and this activity
			// is finished, before the success toast and the list refresh are posted.
			Intent intent = new Intent(activity, SeriesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("restore", "restore");
			activity.startActivity(intent);
			activity.finish();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.RESTORE_SUCESS),
							Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					storeListView.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Episodes are written before the series. A DAO exception propagates up to
	 * googleCheckOutOnRestore's catch, which ends the whole restore loop with the failure toast.
	 */
	private void saveSeriesAndEpisodeData(Series series) throws Exception {
		SeriesDao seriesDao = new SeriesDao(activity);
		EpisodeDao episodeDao = new EpisodeDao(activity);
		episodeDao.insertEpisodeData(series);
		seriesDao.insertSeriesData(series);

	}

	// ###########################Google Code start###########################

	public void googleCheckoutProcess(String serialNumberTest) {
		// The SKU is stored lower-cased and trimmed in qpId, the value the finished listener
		// compares against.
		qpId = serialNumberTest.toLowerCase().trim();

		try {
			iabHelper.launchPurchaseFlow(activity,
					qpId.toLowerCase().trim(), RC_REQUEST,
					mPurchaseFinishedListener);
		} catch (Exception e) {
			// If launching throws, flagEndAsync is called before the failure toast, as on the
			// listener's failure paths.
			e.printStackTrace();
			iabHelper.flagEndAsync();
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.SERIES_PURCHASE_FAILED),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A result whose text contains "canceled" is logged as a back press and then still handled as
	 * a failure. Response 7 gets the already-purchased toast; any other failure gets the generic
	 * one. A success counts only when the purchased SKU equals qpId: it saves the series and sends
	 * a transaction event with one product.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.toString().contains("canceled")) {
				GTMUtility.purchaseClickEvent(null, "AndroidBack",
						"Store Screen");
			}
			if (result.isFailure()) {
				if (result.getResponse() == 7) {
					iabHelper.flagEndAsync();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.SERIES_ALREADY_PURCHASED),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					iabHelper.flagEndAsync();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.SERIES_PURCHASE_FAILED),
							Toast.LENGTH_SHORT).show();
					return;
				}

			} else if (purchase.getSku().toLowerCase().trim()
					.equalsIgnoreCase(qpId)) {
				saveSeriesAndEpisodeData();
				/*
				 * Purchase,Currency,price ---- amount micros----cost
				 */

				String cost = "";
				String Currency = "";
				try {
					// The price comes from amount micros when present: 1990000 micros divided by
					// 1000000 gives cost "1.99" in the series currency. Without micros, or if
					// parsing fails, the display cost string is sent with USD.
					if (searchResult.getSeriesPriceAmountMicros() == null
							|| searchResult.getSeriesPriceAmountMicros() == null) {
						cost = searchResult.getSeriesCost();
						Currency = "USD";
					} else {
						cost = ""
								+ Double.parseDouble(searchResult
										.getSeriesPriceAmountMicros())
								/ 1000000;
						Currency = searchResult.getSeriesPriceCurrency();
					}
				} catch (Exception e) {
					cost = searchResult.getSeriesCost();
					e.printStackTrace();
					Currency = "USD";
				}

				// One product map per transaction, with quantity always 1 and price equal to the
				// cost computed above.
				ArrayList<Map<String, String>> productsList = new ArrayList<Map<String, String>>();
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("name", GTMUtility.getLocalizedName(activity,
						searchResult.getSeriesTitle()));
				hashMap.put("sku", searchResult.getSeriesId());
				hashMap.put("category", searchResult.getSeriesMediaType());
				hashMap.put("price", cost);
				hashMap.put("quantity", "1");
				productsList.add(hashMap);
				GTMUtility.addTransactionEvent(activity, "Store Screen",
						purchase.getOrderId(), cost, productsList, Currency);
			} else {
				Utils.showToastMessage(activity,
						"something's  wrong in purchase", 2);
			}

		}

	};

	public IabHelper getIabHelper() {
		return iabHelper;
	}

	public void setIabHelper(IabHelper iabHelper) {
		this.iabHelper = iabHelper;
	}

	private Inventory details;

	/**
	 * Persists searchResult, then runs the post-purchase steps in order: toast, a preference flag
	 * and the static series id for EpisodeActivity, the purchase callback, removal of the row,
	 * analytics, and finally unbinding the billing service. If either insert throws, none of the
	 * later steps run and an error toast is shown instead.
	 */
	public void saveSeriesAndEpisodeData() {
		SeriesDao seriesDao = new SeriesDao(activity);
		EpisodeDao episodeDao = new EpisodeDao(activity);

		try {
			episodeDao.insertEpisodeData(searchResult);
			seriesDao.insertSeriesData(searchResult);
			Utils.showToastMessage(activity, activity.getResources().getString(
					R.string.SERIES_ADDED_SUCCESSFULLY), 1);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Purchase Succesfull", searchResult.getSeriesId());

			SharedPreferences shredPref = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = shredPref.edit();
			editor.putString("navigate_to_episode_activity", "buyActivity");
			editor.commit();
			EpisodeActivity.seriesId = searchResult.getSeriesId();

			onSeriesPurchaseListener.onSeriesPurchase();
			updateList();
			GTMUtility.addPurchaseCount(activity, searchResult,
					"Store Episode Screen");
			GTMUtility.addSeriesDetailForFreeContentDownloaded(activity,
					searchResult, "Store Episode Screen");
			GTMUtility.addEpisodeCountOnScreen(activity, ""
					+ GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet
							.size(), searchResult, "Store Episode Screen");
			GTMUtility.addMediaTrackingInfoBeforePurchase(activity,
					GTMConstants.timeSpentOnMediaBeforePurchase,
					searchResult, "Store Episode Screen");
			try {
				// Unbinding failures are only logged, so the slide transition still runs.
				iabHelper.unBindServiceConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMessage(activity, activity.getResources().getString(
					R.string.ERROR_RETRY), 1);
		}
	}

	/**
	 * Removes the row at deletedPosition from the static list; an out-of-range index is only
	 * logged. The refresh is posted to the UI thread so the method can be called from any thread.
	 */
	public void updateList() {
		try {
			SplashActivity.cloneSearchResultList.remove(deletedPosition);
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/** Returns current StoreFragmentAdapter **/
	public StoreFragmentAdapter getStoreFragmentAdapter() {
		// Returns this same instance.
		return this;
	}

}
