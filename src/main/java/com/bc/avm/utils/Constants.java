package com.bc.avm.utils;

import com.bc.avm.model.ProgressData;
import com.bc.avm.model.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application wide constants and the shared state of the running downloads.
 */
public class Constants {

	// Address of the content server that serves the catalogue, the series icons and the episode zips.
	public static String CONTENT_SERVER_URL = "http://localhost:8080/";
	public static final String CATALOGUE_PATH = "catalogue.json";

	// Path piece between "Android/data/" and the package folder.
	public static final String ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD = "";
	/**
	 * The header's name, not its value.
	 */
	public static final String REFERER = "Referer";

	// Preference keys for the store list's scroll position
	public static final String LIST_INDEX_STORE = "LIST_INDEX_STORE";
	public static final String LIST_INDEX_STORE_OFFSET = "LIST_INDEX_STORE_OFFSET";

	// Selected tab of the main screen: 0 My Content, 1 Store
	public static int currenTabIndex = 0;
	public static boolean toFillDb = false;

	// Download state: seriesId -> (episodeId -> progress)
	public static Map<String, Map<String, ProgressData>> dataMap = new HashMap<String, Map<String, ProgressData>>();
	/**
	 * A synchronized wrapper: single calls are atomic, but iterating it needs synchronized
	 * (downloadIds) around the loop.
	 */
	public static final List<Long> downloadIds = Collections.synchronizedList(new ArrayList<Long>());
	public static Series seriesDownloadInProgress;
	public static String seriesId;
	public static int OnclickCount = 0;

	public static boolean isEpisodePlayed = false;
	public static String playedEpisodeid;

	// Screen width in pixels, -1 while unknown
	public static int SCREEN_WIDTH = -1;
	/**
	 * Starts true, and the test setup sets it back to true, so every test sees a first launch.
	 */
	public static boolean twitterDialogFirstLaunch = true;
}
