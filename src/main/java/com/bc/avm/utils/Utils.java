/*
 * Collects static and instance helpers for an Android media app: HTTP GET and POST that return the
 * whole response body as one string, file and folder work under an app data folder on external
 * storage, mapping of the device language and JSON titles to display text, connectivity checks, a
 * rate-the-app dialog, and small display and number conversions. Instance methods share one
 * SharedPreferences file named after the package, with one editor opened in the constructor. The
 * static rated-version and installed-version helpers write to that same file, so
 * clearSharedPreferences also erases their keys. The series and episode storage helpers build
 * their root folder the same way, choosing the layout by SDK level, so the code that reads,
 * deletes and saves data agrees on where it lives. The neutral button of showRateDialog calls
 * setCurrentVerisonApplicationRated, and that stored version is what later makes
 * isApplicationAlreadyRated return true.
 */
package com.bc.avm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.RecentlyPlayedDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.SettingsDao;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Settings;
import com.bc.tagmanager.GTMUtility;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * Opened once in the constructor. Every instance setter writes through this single editor and
	 * calls commit(), which writes synchronously, so the value is stored before the setter
	 * returns.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * getDPI casts this context to Activity, so an instance that calls getDPI must be built with
	 * an Activity.
	 */
	private Context _context;

	/**
	 * Language name last chosen by setDefaultSetting: "english", "spanish" or "japanese".
	 */
	private static String locale;

	public Utils(Context context) {
		super();
		_context = context;
		// The file is named after the package, which is the same file the static helpers
		// isApplicationAlreadyRated, setCurrentVerisonApplicationRated and isUpgraded open.
		sharedPreferences = _context.getSharedPreferences(context.getPackageName(),
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * Uses one fixed key. getRestoreStatus reads false until this has been called once.
	 */
	public void setRestoreStatus(boolean status) {
		editor.putBoolean("restore_status_all", status);
		editor.commit();
	}

	public boolean getRestoreStatus() {
		return sharedPreferences.getBoolean("restore_status_all", false);
	}

	/**
	 * The key is chosen by the caller. getDownloadId returns 0 when nothing is stored, so 0
	 * doubles as "no id".
	 */
	public void setDownloadId(String key, long downloadId) {
		editor.putLong(key, downloadId);
		editor.commit();
	}

	public long getDownloadId(String key) {
		return sharedPreferences.getLong(key, 0);
	}

	public void setEpisodeId(String key, String episodeId) {
		editor.putString(key, episodeId);
		editor.commit();
	}

	/**
	 * Returns null when no episode id was stored under the key.
	 */
	public String getEpisodeId(String key) {
		return sharedPreferences.getString(key, null);
	}

	/**
	 * Writes a plain int under the caller's key. The offset setter below writes the same way, so
	 * index and offset must use different keys or one overwrites the other.
	 */
	public void setListVisibleIndex(String key, int index) {
		editor.putInt(key, index);
		editor.commit();
	}

	/**
	 * Defaults to 0 (the top of the list) when the key is absent.
	 */
	public int getListVisibleIndex(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public void setListVisibleIndexOffset(String key, int index) {
		editor.putInt(key, index);
		editor.commit();
	}

	public int getListVisibleIndexOffset(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public void setCopyStatus(String key, boolean status) {
		editor.putBoolean(key, status);
		editor.commit();
	}
	public boolean getCopyStatus(String key) {
		return sharedPreferences.getBoolean(key, false);
	}


	/**
	 * Removes every key in the package-named file, including "appVersion" and "installedVersion".
	 * Afterwards isApplicationAlreadyRated returns false and the next isUpgraded call returns
	 * true.
	 */
	public void clearSharedPreferences() {
		editor.clear();
		editor.commit();
	}

	/**
	 * Sends the map as a form-encoded POST body and returns the response body as one string. A
	 * null map sends a POST with no body.
	 */
	public static String postData(String url, Map<String, String> params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;
		List<NameValuePair> postParameters;

		String responseString = null;
		try {
			if (params != null) {
				postParameters = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> param : params.entrySet()) {
					postParameters.add(new BasicNameValuePair(param.getKey(),
							param.getValue()));
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters);
				httpPost.setEntity(formEntity);
			}
			// With expect-continue off, the client sends the body together with the headers
			// instead of first waiting for a 100 Continue reply from the server.
			httpPost.getParams().setParameter("http.protocol.expect-continue",
					false);

			response = httpClient.execute(httpPost);

			// The body is read as UTF-8 and its lines are appended with no separator, so a
			// multi-line response comes back with its line breaks removed.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			responseString = sb.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		// Stays null when the request or the read fails with an I/O error, so callers must test
		// the result for null.
		return responseString;
	}

	/**
	 * Performs a GET with fixed timeouts and a Referer header, and returns the body as one string.
	 * Unlike postData, failures are rethrown to the caller instead of giving null.
	 */
	public static String getData(String url) throws Exception {

		StringBuffer urlToGetConfigData = new StringBuffer(url);

		HttpResponse response = null;
		String responseString = null;
		HttpGet httpGet = null;

		try {
			httpGet = new HttpGet();

			HttpParams httpParameters = new BasicHttpParams();
			// Connection attempts give up after 10 000 ms. Once connected, a read may wait up to
			// 60 000 ms between bytes.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {
				Log.i(TAG,"getData() URL= " + urlToGetConfigData.toString());
				httpGet.addHeader(Constants.REFERER, "app-referer.example");
				httpGet.setURI(new URI(urlToGetConfigData.toString()));
			} catch (URISyntaxException e) {
				// Rethrowing the URISyntaxException lets a malformed URL reach the caller as an
				// exception instead of a request that was never sent.
				throw e;
			}

			response = httpClient.execute(httpGet);
			Log.d("tag", "respomnse :::::" + response.toString());

			StringBuffer sb = new StringBuffer("");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			String line = "";
			// As in postData, the lines are joined without line breaks.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			responseString = sb.toString();

		} catch (IOException e) {
			// response is still null when execute itself failed, and String.valueOf then logs the
			// text "null" instead of throwing.
			Log.d("tag", "respomnse :::::" + String.valueOf(response));
			throw e;
		}

		Log.i(TAG, "getData()" + " ============ Response " + "============== "
				+ responseString);

		return responseString;
	}

	/**
	 * Reads root/subDirectory/fileName/datalocalised.json as text. Here fileName names a folder,
	 * and the JSON file inside it has a fixed name. A missing file raises FileNotFoundException to
	 * the caller.
	 */
	public static String getDataFromExternalStorage(String subDirectory, String fileName) throws Exception{

		String fileSeparator = System.getProperty("file.separator");
		StringBuffer urlToGetConfigData = new StringBuffer();

		// SDK levels above ICE_CREAM_SANDWICH_MR1 (Jelly Bean and later) use the
		// Downloads-relative layout prefixed with the external storage root. Older levels use the
		// absolute path under Android/data.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			urlToGetConfigData.append(Environment.getExternalStorageDirectory().getAbsolutePath() + fileSeparator);
			urlToGetConfigData.append(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString());
		}
		else {
			// The buffer is replaced instead of appended to, because the pre-Jelly Bean path is
			// already absolute.
			urlToGetConfigData = getRootDirectoryPathICSABelow();
		}
		urlToGetConfigData.append(fileSeparator).append(subDirectory).append(fileSeparator).append(fileName).append(fileSeparator).append("datalocalised.json");

		StringBuffer stringBuffer = new StringBuffer();

		File file = new File(urlToGetConfigData.toString());
		BufferedReader buffreader = null;
		try{
			buffreader = new BufferedReader(new FileReader(file));
			String line = "";

			while ((line = buffreader.readLine()) != null) {
				stringBuffer.append(line);
			}
		} finally {
			// Closing in finally releases the file even when readLine throws partway through.
			if (buffreader != null) buffreader.close();
		}
		return stringBuffer.toString();
	}



	/**
	 * method to navigate to other screen from current screen
	 * @param fromScreen
	 * @param toScreen
	 */
	public static void navigate(Activity fromScreen, String toScreen)
	{
		try 
		{
			// Starts an activity through an implicit intent whose action is the given string. If
			// no activity handles it, the exception is swallowed and nothing happens.
			Intent intent = new Intent(toScreen);
			fromScreen.startActivity(intent);
		}
		catch (Exception exception) 
		{
		}
	} 

	/**
	 * method to navigate to other screen from current screen and send some values from it 
	 * @param fromscreen
	 * @param toScreen
	 * @param fromScreen
	 */
	public static void navigate(Activity fromscreen, String toScreen, String fromScreen)
	{
		try 
		{

			Intent intent = new Intent(toScreen);
			// The receiving activity can read this extra under "FromScreen" to learn which screen
			// opened it.
			intent.putExtra("FromScreen", fromScreen);
			// finish() only marks the caller to close once control returns to the framework, so
			// startActivity still works on it. Because it is finished, Back will not return to it.
			fromscreen.finish();
			fromscreen.startActivity(intent);
		}
		catch (Exception e) {

		}
	}

	/**
	 * method to show message in toast
	 * @param context
	 * @param message
	 * @param durationType
	 */
	public static void showToastMessage(Context context, String message,
                                 int durationType) {
		Toast toast = null;
		// Only 1 (short) and 2 (long) create a toast, so callers must pass one of those two
		// values.
		switch (durationType) {
		case 1:
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			break;
		case 2:
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			break;
		}
		toast.show();
	} 

	/**
	 * method to device-specified digits to pixel, in dp.
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int getDipsFromPixel(Context context, float dp) 
	{
	    // Get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	   
	    // Convert the dps to pixels, based on density scale
	    return (int) (dp * scale + 0.5f);
	}

	/**
	 * method to check whether directory exists or not, creating it when missing
	 * @return
	 * @throws Exception
	 */
	public static boolean checkDir() throws Exception{

		// Returns true only when the folder was created by this call. It returns false both when
		// the folder already existed and when mkdirs failed.
		boolean dirCreated = false;

		StringBuffer resourcePath = new StringBuffer();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// A literal "/" is used here, while the file-reading helper uses the system separator.
			// The two agree on Android, where the separator is "/".
			resourcePath.append(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
			resourcePath.append(Utils.getRootDirectoryPathFORJEllyBeanAbove());
		}
		else {
			resourcePath = Utils.getRootDirectoryPathICSABelow();
		}
		
		File file = new File(resourcePath.toString());

		if (!file.exists()) {
			dirCreated = file.mkdirs();
		}
		return dirCreated;
	}

	/**
	 * Falls back to "/" when reading the system property throws.
	 */
	public static String getDeviceFileSeparator() {
		String sep = "/";
		try {
			sep = System.getProperty("file.separator");

		} catch (Exception e) {
		}
		return sep;
	}

	
	/**
	 * Set recently played video
	 * @param seriesID series id
	 * @param episodeID episode id
	 * @param recentPlayedObject JSONObject
	 */
	public static void setRecentlyPlayedTime(String seriesID, String episodeID,String recentPlayedObject, Context context)
	{
		// Locale.ENGLISH keeps the month abbreviation and the AM/PM marker in English whatever the
		// device language is, so stored times have one fixed text format.
		SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy,hh:mm aaa", Locale.ENGLISH);
		String dateTime = format.format(new Date());
		// Errors from the DAO are printed and dropped, so a failed save leaves the caller unaware.
		RecentlyPlayedDao recentlyPlayedDao = new RecentlyPlayedDao(context);
		try 
		{
			recentlyPlayedDao.setRecentlyPlayedTime(episodeID, seriesID, recentPlayedObject, dateTime);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes root/folderName/episodeName. Plain files inside it are deleted directly, subfolders
	 * are passed to delete(), and then the episode folder itself is deleted. Nothing happens when
	 * the folder does not exist.
	 */
	public static void deleteEpisodeDataFromExternalStorage(String folderName, String episodeName) throws Exception { 

		String fileSeparator = Utils.getDeviceFileSeparator();

		StringBuffer resourcePath = new StringBuffer();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			resourcePath.append(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
			resourcePath.append(Utils.getRootDirectoryPathFORJEllyBeanAbove());
		}
		else {
			resourcePath = Utils.getRootDirectoryPathICSABelow();
		}
		
		resourcePath.append(fileSeparator).append(folderName).append(fileSeparator).append(episodeName);

		File file = new File(resourcePath.toString());
		if(file.exists()){

			String str[] = file.list();

			// Child names come from list(), so each full path is rebuilt from resourcePath plus
			// the separator.
			int listLength = str.length;
			for (int i = 0; i < listLength; i++) {
				File f = new File(resourcePath.toString() + fileSeparator + str[i]);
				if (f.isDirectory()) {
					Utils.delete(f);
			    }
				else{
					f.delete();
				}
			  }
			file.delete();
		}
	}

	/**
	 * Works on root/seriesFolderName. Only its subfolders are handed to delete(), so plain files
	 * at the series level and the series folder itself are left in place. Each child is wrapped in
	 * its own try, so one failure does not stop the rest.
	 */
	public static void deleteSeriesDataFromExternalStorage(String seriesFolderName) throws Exception {

		String fileSeparator = Utils.getDeviceFileSeparator();

		StringBuffer resourcePath = new StringBuffer();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			resourcePath.append(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
			resourcePath.append(Utils.getRootDirectoryPathFORJEllyBeanAbove());
		}
		else {
			resourcePath = Utils.getRootDirectoryPathICSABelow();
		}
		
		resourcePath.append(fileSeparator).append(seriesFolderName);

		File file = new File(resourcePath.toString());
		if(file.exists()){
			int seriesLength=file.listFiles().length;
			for(int j=0;j<seriesLength;j++){
				// The listing is read again on each pass. delete() leaves the folders themselves
				// in place, so the names and the count taken above stay in line.
				String str[] = file.list();
				try{
					File f = new File(resourcePath.toString() + fileSeparator + str[j]);
					if (f.isDirectory()) {
						Utils.delete(f);
				    }
				}catch(Exception ex){
					ex.printStackTrace();
				}
			
			}
		}
	}

	/**
	 * Walks the tree depth-first and deletes every file at every depth. A folder is never deleted,
	 * because the second check is true for folders, so the folder tree remains, emptied of files.
	 */
	public static void delete(File f) {
		if (f.isDirectory()) {
			File[] files=f.listFiles();
		    for (File c : files)
		        delete(c);
		    }
			if (!f.isDirectory()) {
				f.delete();
		}
	}

	/**
	 * Builds an absolute path: the external storage root, then Android/data/, then the Constants
	 * value joined directly to "com.bc.avm" with no separator, then /files/assets.
	 */
	public static StringBuffer getRootDirectoryPathICSABelow() {

		StringBuffer stringBuffer = new StringBuffer();

		String fileSeparator = Utils.getDeviceFileSeparator();

		stringBuffer.append(Environment.getExternalStorageDirectory()).append(fileSeparator).append("Android").append(fileSeparator).append("data").append(fileSeparator).append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD).append("com.bc.avm").append(fileSeparator).append("files").append(fileSeparator).append("assets");

		return stringBuffer;

	}

	/**
	 * Unlike the pre-Jelly Bean variant, this path is relative and starts with the Downloads
	 * directory name ("Download"). Callers add the external storage root and "/" in front of it.
	 */
	public static StringBuffer getRootDirectoryPathFORJEllyBeanAbove() {
	
			StringBuffer stringBuffer = new StringBuffer();
	
			String fileSeparator = Utils.getDeviceFileSeparator();
	
			stringBuffer.append(Environment.DIRECTORY_DOWNLOADS).append(fileSeparator).append("Android").append(fileSeparator).append("data").append(fileSeparator).append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD).append("com.bc.avm").append(fileSeparator).append("files").append(fileSeparator).append("assets");
	
			return stringBuffer;
	
		}

	/**
	 * True only when the version stored under "appVersion" equals the current versionName. After
	 * an app update the two differ, so the user counts as not having rated again. Any lookup error
	 * also gives false.
	 */
	public static boolean isApplicationAlreadyRated(Context context) {

		boolean statusFlag = false;

		// retrieve app version against which the already rated happened.
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);

			String alreadyRatedVersion = sharedPreferences.getString("appVersion", null);

			if(null != alreadyRatedVersion) {
				String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				if(alreadyRatedVersion.equals(currentVersion)) {
					statusFlag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusFlag;
	}

	/**
	 * Stores the current versionName under "appVersion". This is the value
	 * isApplicationAlreadyRated compares against.
	 */
	public static void setCurrentVerisonApplicationRated(Context context) {

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putString("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a level name, or a comma-separated list of level names, to localized strings, matching
	 * without regard to case. For example "advanced" gives the ADVANCED string resource. A single
	 * name not among the four gives "".
	 */
	public static String getLevelLocaleValue(Context context,String strLevel)
	{
		String levelLocale = "";
		
		String level = strLevel;
		if(level.indexOf(',')== -1)
		{
			if(level.equalsIgnoreCase("Beginner"))
			{
				levelLocale = context.getResources().getString(R.string.BEGINNERS);
			}
			else if(level.equalsIgnoreCase("Elementary"))
			{
				levelLocale = context.getResources().getString(R.string.ELEMENTARY);
			}
			else if(level.equalsIgnoreCase("Intermediate"))
			{
				levelLocale = context.getResources().getString(R.string.INTERMEDIATE);
			}
			else if(level.equalsIgnoreCase("Advanced"))
			{
				levelLocale = context.getResources().getString(R.string.ADVANCED);
			}
		}
		else
		{
			String[] arrLevel = StringUtils.getTokens(level, ",", false);
			String strLvl="";
			for(int k=0;k<arrLevel.length;k++)
			{
				strLvl = "";
				if(arrLevel[k].equalsIgnoreCase("Beginner"))
				{
					strLvl = context.getResources().getString(R.string.BEGINNERS);
				}
				else if(arrLevel[k].equalsIgnoreCase("Elementary"))
				{
					strLvl = context.getResources().getString(R.string.ELEMENTARY);
				}
				else if(arrLevel[k].equalsIgnoreCase("Intermediate"))
				{
					strLvl = context.getResources().getString(R.string.INTERMEDIATE);
				}
				else if(arrLevel[k].equalsIgnoreCase("Advanced"))
				{
					strLvl = context.getResources().getString(R.string.ADVANCED);
				}
				// Labels are joined with ", ". For "Beginner,Advanced" the result is the two
				// localized strings with ", " between them. An unknown token gives an empty label.
				if(k < arrLevel.length-1)
					levelLocale += strLvl +", ";
				else
					levelLocale += strLvl;
			}
		}
		return levelLocale;
	}
	
	/**
	 * Same scheme as getLevelLocaleValue, but for the names Audio and Video. For example
	 * "Audio,Video" gives the two localized labels joined by ", ".
	 */
	public static String getMediaTypeLocaleValue(Context context,String strOfType)
	{
		String mediaTypeLocale = "";
		
		String level = strOfType;
		if(level.indexOf(',')== -1)
		{
			if(level.equalsIgnoreCase("Audio"))
			{
				mediaTypeLocale = context.getResources().getString(R.string.AUDIO);
			}
			else if(level.equalsIgnoreCase("Video"))
			{
				mediaTypeLocale = context.getResources().getString(R.string.VIDEO);
			}
		}
		else
		{
			String[] arrLevel = StringUtils.getTokens(level, ",", false);
			String strKey="";
			for(int k=0;k<arrLevel.length;k++)
			{
				if(arrLevel[k].equalsIgnoreCase("Audio"))
				{
					strKey = context.getResources().getString(R.string.AUDIO);
				}
				else if(arrLevel[k].equalsIgnoreCase("Video"))
				{
					strKey = context.getResources().getString(R.string.VIDEO);
				}
				
				// Labels are separated by ", ", with no separator after the last one.
				if(k < arrLevel.length-1)
					mediaTypeLocale += strKey +", ";
				else
					mediaTypeLocale += strKey;
			}
		}
		return mediaTypeLocale;
	}
	
	/**
	 * Returns the server series whose id matches, ignoring case, a database series whose
	 * getSeriesCost value equals moocName, also ignoring case. The output follows the database
	 * order. An empty list is returned when either list is empty or the database read fails.
	 */
	public static ArrayList<Series> matchDBSeriesToServerSeries(String moocName, ArrayList<Series> seriesArrayList){
		
		SeriesDao seriesDao = new SeriesDao();
		ArrayList<Series> dbSeriesArrayList= new ArrayList<Series>();
		ArrayList<Series> cachedMoocArrayList = new ArrayList<Series>();
		try {
			// When getSeriesList throws, the empty list created above remains and the method
			// returns an empty result.
			dbSeriesArrayList = seriesDao.getSeriesList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(dbSeriesArrayList.size() > 0 && seriesArrayList.size() > 0){
			for(int i=0;i<dbSeriesArrayList.size();i++){
				if(dbSeriesArrayList.get(i).getSeriesCost().equalsIgnoreCase(moocName)){
					for(int j=0;j<seriesArrayList.size();j++){
						if(dbSeriesArrayList.get(i).getSeriesId().equalsIgnoreCase(seriesArrayList.get(j).getSeriesId())){
							cachedMoocArrayList.add(seriesArrayList.get(j));
						}	
					}
				}
			}
		}
		
		return cachedMoocArrayList;
		
	}
	
	/**
	 * Turns the device language's ISO 639-2 code into the language name used as a key in JSON
	 * title objects. For example Spanish gives "spa", which becomes "spanish". French gives "fra",
	 * which falls back to "english".
	 */
	public static String getLocale(Activity act){
		String localeLan = "english";
		String lan = Locale.getDefault().getISO3Language();

		if (lan.equalsIgnoreCase("eng")) {
			localeLan = "english";
		} else if (lan.equalsIgnoreCase("spa")) {
			localeLan = "spanish";
		} else if (lan.equalsIgnoreCase("jpn")) {
			localeLan = "japanese";
		} 
		return localeLan;
	}

	/**
	 * Same mapping as the overload above, but with no activity argument. sortByTitle uses this
	 * one.
	 */
	public static String getLocale(){
		String localeLan = "english";
		String lan = Locale.getDefault().getISO3Language();

		if (lan.equalsIgnoreCase("eng")) {
			localeLan = "english";
		} else if (lan.equalsIgnoreCase("spa")) {
			localeLan = "spanish";
		} else if (lan.equalsIgnoreCase("jpn")) {
			localeLan = "japanese";
		} 
		return localeLan;
	}
	
	public static String getExtension(String topicName){
		String topic = topicName;
		// Returns the text before the first space (char 32), or the whole text when it has none.
		// For example, "Topic One" gives "Topic".
		topic = topic.split(String.valueOf((char)32))[0];
		return topic;
		
	} 
	
	/**
	 * Going through Float.toString avoids binary float noise before rounding. For example, 2.345f
	 * becomes "2.345", and two places with HALF_UP gives 2.35.
	 */
	public static float round(float value, int places) {
	    BigDecimal bd = new BigDecimal(Float.toString(value));
	    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
	    return bd.floatValue();
	}
	
	/**
	 * Downloads the image at the URL thumbNailImage into root/seriesName/thumbNail, creating the
	 * series folder first if needed. An existing file of that name is overwritten.
	 */
	public static void saveThumbNailToSdCard(String seriesName,String thumbNail,String thumbNailImage) throws Exception{
		
		String separator=Utils.getDeviceFileSeparator();
		StringBuffer seriesPath = new StringBuffer();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			seriesPath.append(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
			seriesPath.append(Utils.getRootDirectoryPathFORJEllyBeanAbove());
		}
		else {
			seriesPath = Utils.getRootDirectoryPathICSABelow();
		}
		
		File file = new File(seriesPath.toString()+separator+seriesName);

		if (!file.exists()) {
			file.mkdirs();
		}
		
		// The connection is opened before the output file is created, so a failed download does
		// not leave an empty thumbnail file behind.
		InputStream is = new URL(thumbNailImage).openConnection().getInputStream();
	    final int bufferSize = 1024*8;
	    final byte buffer[] = new byte[bufferSize];
	    
	    File thumbFile = new File(file+separator+thumbNail);

	    OutputStream os = new BufferedOutputStream(new FileOutputStream(thumbFile, false));
	    try {
		    // Copies in 8 KB chunks until read() returns -1, which marks the end of the stream.
		    while(true) {
		      final int read = is.read(buffer);
		      if(read == -1) {
		        break;
		      }
		      os.write(buffer, 0, read);
		    }
	    } finally {
	    os.close();
	    is.close();
	    }
	}
	
	/**
	 * method check the availability of wifi connection on the device
	 * @param context
	 * @return  state of wifi mobile 
	 */
	public static NetworkInfo checkWifiState(Context context) 
	{
		// Returns null when the connectivity service is unavailable. Otherwise it returns the
		// platform's Wi-Fi NetworkInfo, and the caller checks its state.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
		NetworkInfo info = null;
		if (cm != null) 
		{	
			info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
		}	
		return info;
	}
	/**
	 * method check the availability of mobile data connection on the device
	 * @param context
	 * @return state of network connection
	 */
	public static NetworkInfo checkMobileDataState(Context context) 
	{
		// Same as checkWifiState, but for the mobile data network type.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;

		if (cm != null)
		{
			info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		}	
		return info;
	}
	
	/**
	 * method to check whether device is connected to internet or not
	 * @param context
	 * @return True if device is connected to internet, else false
	 */
	public static boolean isOnline(Context context) 
	{
		// True only when there is an active network and it reports itself connected. No service or
		// no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = null;
		if (cm != null)
			netInfo = cm.getActiveNetworkInfo();
		boolean conStatue = false;


		if (netInfo != null)
		{
			int nettype = netInfo.getType();
			String name = netInfo.getTypeName();
			Log.i(TAG, "storer gragmemt isOnline " + name);

			conStatue = netInfo.isConnected();
		}

		if (conStatue)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Sets default setting (Language) based on device locale language
	 */
	public static void setDefaultSetting(Context context)
	{
		// Picks the language name from the device language with the same mapping as getLocale, and
		// stores it in the static locale field.
		String code = Locale.getDefault().getISO3Language();
		locale = "english";
		if (code.equalsIgnoreCase("eng"))
		{
			locale = "english";
		}
		else if (code.equalsIgnoreCase("spa"))
		{
			locale = "spanish";
		}
		else if (code.equalsIgnoreCase("jpn"))
		{
			locale = "japanese";
		}
		SettingsDao settingsDao = new SettingsDao(context);
		String language = settingsDao.getCurrentLanguage();
		// The DAO is written and the analytics event is logged only when the stored language
		// differs. This happens on first use or after the device language changes, not on every
		// launch.
		if(!locale.equalsIgnoreCase(language))
		{
			Settings settings = new Settings();
			// The settings are kept in a single row with id 1, and this update overwrites that
			// row's language.
			settings.setId(1);
			settings.setCurrentLanguage(locale);
			try 
			{
				settingsDao.updateCurrentLanguage(settings);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("LanguagesCode", Locale.getDefault().getISO3Language());
			articleParams.put("Country", Locale.getDefault().getCountry());
			articleParams.put("Countrycode", Locale.getDefault().getISO3Country());
			FlurryAgent.logEvent("USER_LANGUAGE", articleParams);
		}
	}
	
	/**
	 * Returns the action bar header for the given series in the device language
	 * @param activity
	 * @param series
	 * @return
	 */
	public static String  setActionBarHeader(Activity activity, Series series)
	{
		// The app name is the fallback title. It stays when series is null, when the title is not
		// valid JSON, or when the title has no entry for the current language name.
		String header = activity.getResources().getString(R.string.app_name);
		try 
		{
			String localeLan = Utils.getLocale(activity);
			if(series!=null)
			{
				String seriesTitle = series.getSeriesTitle();
				// getSeriesTitle is expected to hold a JSON object keyed by language names such as
				// "english". A missing key throws JSONException, which the catch below absorbs.
				JSONObject json =new JSONObject(seriesTitle);
				{
					if(localeLan.equalsIgnoreCase("english"))
					{
						header = json.getString(localeLan);
					}
					else if(localeLan.equalsIgnoreCase("japanese"))
					{
						header = json.getString(localeLan);
					}
					else
					{
						header = json.getString(localeLan);
					}
				}
			}
		}
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		return header; 
	}
	
	/**
     * This method will start the pop-up dialog
     * @param appStatus
     */
	public static void showRateDialog(final Context context,String appStatus)
    {
		// Shows a three-button rating dialog. The device-language lookup and the appStatus parse
		// mirror getLocale, and a bad JSON value is printed and ignored.
		String languageTitle="";
		String code = Locale.getDefault().getISO3Language();
		String locale = "english";
		if (code.equalsIgnoreCase("eng"))
		{
			locale = "english";
		}
		else if (code.equalsIgnoreCase("spa"))
		{
			locale = "spanish";
		}
		else if (code.equalsIgnoreCase("jpn"))
		{
			locale = "japanese";
		}
		try
		{
			JSONObject jsonObj = new JSONObject(appStatus);
			languageTitle = jsonObj.getString(locale);
		}
		catch (Exception exception)
		{
			exception.printStackTrace ();
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Turning off cancel makes the dialog close only through one of its three buttons.
		dialog.setCancelable(false);
		dialog.setTitle(R.string.application_rate_dialog_title);
		dialog.setMessage(context.getString(R.string.application_rate_dialog_message));
		dialog.setIcon(R.drawable.ic_launcher);
		
		// Opens the rating page in whatever app handles ACTION_VIEW for that URL and records two
		// analytics events. The rated version is not stored here, so the dialog can still appear
		// later.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getString(R.string.application_rate_now),new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String url = "http://app-rating.example/";
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
					context.startActivity(intent);
					GTMUtility.pushOpenScreenEvent(context,"Rate the App");
					GTMUtility.rateAudioVideoEvent(context,"Rate it Now");
				}
			});
		
		// Only closes the dialog and logs the choice. Nothing is stored, so the prompt can be
		// shown again.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.application_rate_remind), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					GTMUtility.rateAudioVideoEvent(context,"Remind Me Later");
				}
			});
		
		// Stores the current version as rated, which suppresses the prompt until the versionName
		// changes.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.application_rate_thanks), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					setCurrentVerisonApplicationRated(context);
					GTMUtility.rateAudioVideoEvent(context,"No, Thanks");
				}
			});
	
		dialog.show();
    }
	
	public static int getDeviceType(Activity activity)
	{
		// Maps screen density to a code: ldpi 1, mdpi 2, hdpi 3, xhdpi 4, xxhdpi 5. Every other
		// density, such as tvdpi (213) or xxxhdpi (640), keeps the default 6.
		int deviceType = 6;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        switch(dm.densityDpi)
        {
        case DisplayMetrics.DENSITY_LOW:
        	deviceType = 1;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	deviceType = 2;
            break;
        case DisplayMetrics.DENSITY_HIGH:
        	deviceType = 3;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
        	deviceType = 4;
            break;
       case DisplayMetrics.DENSITY_XXHIGH:
    	   deviceType = 5;
            break;
        }
        return deviceType;
	}
	
	/**
	 * Reads the whole file in the platform default charset and concatenates its lines without line
	 * breaks. On an I/O error it returns the text gathered so far, which is "" if the file could
	 * not be opened.
	 */
	public static String readFileToString(Context context, String filePath) {

		String jsonString = "";

		try {
			FileInputStream is = new FileInputStream(new File(filePath));
			InputStreamReader reader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = bufferedReader.readLine();
			while (line != null) {

				jsonString += line;
				line = bufferedReader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/** 
     * Method is to load file from assets
     * @return String
     */ 
    public static String loadJSONFromAsset(Activity activity,String fileName) { 
        String json = null; 
        try { 
 
            InputStream is = activity.getAssets().open(fileName); 
 
            // The buffer is sized from available() and filled by one read(), so this method relies
            // on the asset stream reporting its full length up front. It returns null on an I/O
            // error.
            int size = is.available(); 
 
            byte[] buffer = new byte[size]; 
 
            is.read(buffer); 
 
            is.close(); 
 
            json = new String(buffer, "UTF-8"); 
 
 
        } catch (IOException ex) { 
            ex.printStackTrace(); 
            return null; 
        } 
        return json; 
 
    } 
    
	/**
	 * Gives the truncated whole percentage as text. For example, 37 of 150 gives 3700 / 150 =
	 * 24.67, which becomes "24". With fSize 0 the float division gives Infinity, which becomes
	 * Integer.MAX_VALUE, or NaN (for 0 of 0), which becomes "0".
	 */
	public static String calculateProgressPercent(int cDownloded, int fSize){

		String progress = "";

		float temp = (cDownloded * 100.0f / fSize);
		int percentage = (int)temp;

		progress = Integer.toString(percentage);

		return progress;
	}
	

	 /**
	  * Copies a file or a whole tree recursively, creating target folders as needed. It returns
	  * whether dstPath exists afterwards, which for a folder can be true even when some files
	  * inside failed to copy.
	  */
	 public static boolean copyDirectory(File srcPath, File dstPath)
	            throws IOException {

	        if (srcPath.isDirectory()) {
	            if (!dstPath.exists()) {
	                dstPath.mkdirs();
	            }
	            String files[] = srcPath.list();
	            for (int i = 0; i < files.length; i++) {
	                copyDirectory(new File(srcPath, files[i]), new File(dstPath,
	                        files[i]));
	            }
	        } else {
	            File parentDir = dstPath.getParentFile();
	            if (parentDir != null) {
	                if (!parentDir.exists()) {
	                    if (!parentDir.mkdirs()) {
	                        // The file branch throws when the target's parent folder cannot be
	                        // created. The folder branch above ignores the result of mkdirs.
	                        throw new IOException("Cannot create dir 2 "
	                                + parentDir.getAbsolutePath());
	                    }
	                }
	            }

	            InputStream in = new FileInputStream(srcPath);
	            OutputStream out = new FileOutputStream(dstPath);

	            byte[] buf = new byte[1024];
	            int len;
	            try {
	            // Loops while read() returns more than 0 bytes. An existing target file is
	            // truncated and overwritten.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	            } finally {
	            in.close();
	            out.close();
	            }
	        }
	        return dstPath.exists();
	    }
	/**
	 * Compares the installed versionName with the one stored under "installedVersion". First run
	 * (nothing stored) stores it and returns true. The same version returns false. A different
	 * one, such as stored "1.2" with current "1.3", stores "1.3" and returns true, so each upgrade
	 * is reported once.
	 */
	public static boolean isUpgraded(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				activity.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
        // The installed version is kept under its own key, apart from the rated version's "appVersion".
        PackageInfo pInfo = null;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        String version = pInfo.versionName;
		String currentVersion = sharedPreferences.getString("installedVersion", null);
		if(currentVersion == null){
			editor.putString("installedVersion",version);
			editor.commit();
			return true;
		}
		else if(version.equalsIgnoreCase(currentVersion)){
			return false;
		}
		else{
			editor.putString("installedVersion",version);
			editor.commit();

			return true;
		}
		
		}


	/**
	 * Despite its name, returns the screen height in dp: height in pixels divided by the density
	 * factor. For example, 1920 px at density 3.0 gives 640.
	 */
	public float getDPI(){
		float dpi = 0;
		int density = _context.getResources().getDisplayMetrics().densityDpi;

		float densityValue = _context.getResources().getDisplayMetrics().density;

		Display display = ((Activity) _context).getWindowManager().getDefaultDisplay(); 
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    int height = metrics.heightPixels;
	    int width = metrics.widthPixels;
	    
	    // screen height in dp
	    dpi = height / densityValue;
		
		return dpi;

	}
	
	
	/**
	 * Appends text to errorlog.txt in the Downloads folder of external storage, creating the file
	 * first if needed. Each call writes a line break, the text, and another line break.
	 */
	public void appendLog(Activity resActivity ,String text)
	{
		Utils.getDeviceFileSeparator();
		
		File logFile = new File(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS,"errorlog.txt");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 
			logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Environment.DIRECTORY_DOWNLOADS,"errorlog.txt");
			
		if (!logFile.exists())
		{
		   try
		   {
		      logFile.createNewFile();
		   } 
		   catch (IOException e)
		   {
		      e.printStackTrace();
		   }
		}
		try
		{
		   //BufferedWriter for performance, true to set append to file flag
		   BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
		   // FileWriter is opened with append set to true, so earlier entries are kept.
		   buf.newLine();
		   buf.append(text);
		   buf.newLine();
		   buf.close();
		}
		catch (IOException e)
		{
		   e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the first non-loopback IPv4 address found while walking the network interfaces in
	 * order. It returns null when there is none or when the walk throws. IPv6 addresses are
	 * skipped.
	 */
	public String getIpAddress(Context context) {
		String mIp = null;
		try {
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
		        {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress()) {
		                String ip = inetAddress.getHostAddress();
		                if( InetAddressUtils.isIPv4Address(ip)){
		                	mIp = inetAddress.getHostAddress().toString();
		                    return ip;
		                }
		            }
		        }
		    }
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	        return null;
	 }
	
	/**
	 * Builds a timestamp with fields ordered from year down to seconds, so these strings sort in
	 * time order as plain text. It contains no spaces or colons.
	 */
	public String getTimeStamp(){
	Calendar ca=Calendar.getInstance(); 
	Date d = ca.getTime();
	// "HH" is the 24-hour clock, so morning and evening times of the same date differ.
	String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(d);	
	return timeStamp;
	}
	
	/**
	 * Answers "Yes" only when a GET to a fixed public site returns HTTP 200. Any other status or
	 * any exception gives "No". Called on the main thread, Android's network check throws, which
	 * also ends as "No".
	 */
	public String checkInternetConnectivity(){
		String bret = "No";
		
		try 
		{
			URL url = new URL("http://www.google.com/");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			// A redirect or an error page from the site counts as offline, because only status 200
			// is accepted.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				bret = "Yes";
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bret;
	}
	
	/**
	 * Sorts the list in place by its JSON title in the current language, using an exchange sort
	 * that swaps whenever a later title is smaller, and returns the same list. For example, titles
	 * B, A, C become A, B, C after the first pass swaps B and A.
	 */
	public ArrayList<Series> sortByTitle(ArrayList<Series> courseArrayList) {
		String language = getLocale();
		for (int i = 0; i < courseArrayList.size() - 1; i++) {
			for (int j = i + 1; j < courseArrayList.size(); j++) {
				
				try {
					JSONObject json1 =new JSONObject(courseArrayList.get(i).getSeriesTitle());
					JSONObject json2 =new JSONObject(courseArrayList.get(j).getSeriesTitle());		
					// String.compareTo is case-sensitive by char value, so "apple" sorts after
					// "Zebra". A pair whose titles fail to parse or lack the language key is left
					// unswapped.
					if(json1.getString(language).compareTo(json2.getString(language)) > 0){
						Series series = courseArrayList.get(i);
						courseArrayList.set(i, courseArrayList.get(j));
						courseArrayList.set(j, series);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return courseArrayList;
	}
	
}
