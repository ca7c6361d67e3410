/*
 * Wraps the Google Tag Manager data layer so the rest of the app can report screens, button taps,
 * media use, exercises, purchases and sharing as named events with a few fields each. Most methods
 * fetch the TagManager instance for the given Context, write a debug log line and push one event
 * map; some first derive a field, such as a Free or Paid label, a "title - id" string from a
 * series' JSON title, or a time bucket. setUserID has to run first: it stores the Context and
 * SharedPreferences that getUserId, pushFireEvent and pushMappingEvent rely on, and the purchase
 * and restore events read the ID through getUserId. Static collections here and counters in
 * GTMConstants carry state between calls, and several methods reset those counters after pushing.
 */
package com.bc.tagmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Timer;
import com.bc.avm.utils.Utils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class GTMUtility {

    private static final String TAG = "GTMUtility";
    /**
     * Series ID to one episode ID, filled by FillFreeAndPurchasableSeriesMap and read by
     * addSeriesDetailForFreeContentDownloaded, which pushes nothing for a series missing from it.
     */
    public static Map<String, String> freeAndPurchasableSeriesMap = new HashMap<String, String>();
    public static Map<String, String> freeSeriesAndEpisodeMap = new HashMap<String, String>();
    /**
     * Episode IDs checked by addSeriesDetailForFreeContentDownloaded: its freecontentbuy event
     * goes out only when the episode mapped to the series is in this set.
     */
    public static Set<String> freeSeriesDownloaded = new HashSet<String>();
    /**
     * Series IDs that addContentInfo reports as Free; every other series, and every series while
     * the list is empty, is reported as Paid.
     */
    public static List<String> freeSeries = new ArrayList<String>();
    public static long timeSpentOnMediaBeforePause = 0;
    public static long timeSpentOnMediaBeforeBack = 0;
    /**
     * These four are set only by setUserID; until then they are null, so the methods that read
     * them must run after it.
     */
    private static String userID;
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Private so the class is used only through its static methods.
     */
    private GTMUtility() {
    }

    /**
     * Uses the Context stored by setUserID rather than one passed in, so it depends on that call
     * having happened.
     */
    public static void pushFireEvent() {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.push("event", "fire");

    }

    /**
     * Same as pushFireEvent, with the event name mapping instead of fire.
     */
    public static void pushMappingEvent() {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.push("event", "mapping");

    }

    /**
     * Set user ID once per installation.
     */
    public static void setUserID(Context context) {
        // Kept for pushFireEvent and pushMappingEvent, which take no Context of their own.
        GTMUtility.context = context;
        // The preferences file is named after the app's package, so the ID stored here is found
        // again on later launches.
        sharedPreferences = GTMUtility.context.getSharedPreferences(GTMUtility.context.getPackageName(),
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Only a missing key creates a new UUID; once stored, later calls take the else branch and
        // reuse it, so the ID stays the same per installation.
        if (sharedPreferences.getString(GTMConstants.USER_ID, null) == null) {
            userID = UUID.randomUUID().toString();
            editor.putString(GTMConstants.USER_ID, userID);
            editor.commit();
        } else {
            userID = sharedPreferences.getString(GTMConstants.USER_ID, null);
        }

        TagManager tagManager = TagManager.getInstance(GTMUtility.context);
        DataLayer dataLayer = tagManager.getDataLayer();
        // Pushed on every call, not only when the ID is first created, so each run's data layer
        // carries uID.
        dataLayer.push(DataLayer.mapOf("uID", userID));
    }

    /**
     * Reads the preferences, not the cached userID field; sharedPreferences is assigned only in
     * setUserID, so calling this earlier throws a NullPointerException.
     */
    public static String getUserId() {
        return sharedPreferences.getString(GTMConstants.USER_ID, null);
    }

    /**
     * Calls Google Tag Manager for pushing open screen event.
     *
     * @param context
     * @param screenName
     */

    public static void pushOpenScreenEvent(Context context, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event --" + screenName);
        // Putting event in the same map as screenName makes this one push both set the screen name
        // and fire openScreen.
        dataLayer.push(DataLayer.mapOf(
                "screenName", screenName,
                "event", "openScreen"));
    }

    /**
     * Counterpart of pushOpenScreenEvent that fires closeScreen with the same screenName field.
     */
    public static void pushCloseScreenEvent(Context context, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        dataLayer.push(DataLayer.mapOf(
                "screenName", screenName,
                "event", "closeScreen"));
    }

    /**
     * Pushes mediausage with mediaCategory; addMediaEvent2 and addMediaEvent fire the same event
     * name but with mediaMacro and other fields instead.
     */
    public static void addMediaEvent1(Context context, String screenName, String mediaCategory,
                                      String buttonClicked) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing event --addMediaEvent " + mediaCategory + " " + buttonClicked);

        dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                "buttonClicked", buttonClicked,
                "screenName", screenName,
                "mediaCategory", mediaCategory));
    }

    public static void addMediaEvent2(Context context, String screenName, String buttonClicked,
                                      String mediaMacro) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event --addMediaEvent " + buttonClicked + " " + mediaMacro);

        dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                "buttonClicked", buttonClicked,
                "mediaMacro", mediaMacro,
                "screenName", screenName));
    }

    /**
     * Sends media details to GTM.
     *
     * @param context
     * @param mediaType
     * @param buttonClicked
     * @param mediaMacro
     * @param mediaSpentTime
     * @param screenName
     */

    public static void addMediaEvent(Context context, String mediaType, String buttonClicked, String mediaMacro,
                                     long mediaSpentTime, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        // Only the exact lowercase strings are relabelled: "video" becomes "Video", while "Video",
        // any other value and null pass through as given.
        if (mediaType != null) {
            if (mediaType.equals("audio")) {
                mediaType = GTMConstants.AUDIO;
            } else if (mediaType.equals("video")) {
                mediaType = GTMConstants.VIDEO;
            }
        }
        Log.d("GTM", "Pushing event --addMediaEvent " + mediaType + " " + buttonClicked + " " + mediaMacro + " " + mediaSpentTime);

        // mediaSpentTime goes into the map as a boxed long, not a string.
        dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                "mediaType", mediaType,
                "buttonClicked", buttonClicked,
                "mediaMacro", mediaMacro,
                "mediaSpentTime", mediaSpentTime,
                "screenName", screenName));
    }

    /**
     * aboutUsOutBoundEvent sends the same two values under the event aboutus with the key
     * buttonClicked; this one uses aboutusbtnclick and aboutUsbuttonClicked.
     */
    public static void aboutUsBtnClick(Context context, String aboutUsbuttonClicked, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing event --aboutUsLearnEnglishOnline " + aboutUsbuttonClicked);

        dataLayer.pushEvent("aboutusbtnclick", DataLayer.mapOf(
                "aboutUsbuttonClicked", aboutUsbuttonClicked,
                "screenName", screenName));
    }


    /**
     * Logs transaction details.
     */
    public static void addTransactionEvent(Context context, String currency, String paidprice, String psID,
                                           ArrayList<Map<String, String>> productsArr, String errorCode) {

        TagManager tagManager = TagManager.getInstance(context);
        tagManager.getDataLayer();

        Log.d("GTM", "Pushing event -- addTransactionEvent " + paidprice + "-" + psID + "-" + errorCode);
    }


    /**
     * Sends share details to GTM
     */
    public static void addShareEvent(Context context, String sharingAction, String episodeId) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing event addShareEvent--" + sharingAction + " " + episodeId);

        // screenName is fixed to the portrait audio/video screen, whatever screen the share
        // started from.
        dataLayer.pushEvent("socialSharing", DataLayer.mapOf(
                "sharingAction", sharingAction,
                "episodeId", episodeId,
                "screenName", GTMConstants.AudioVideoScreenPortrait));
    }

    /**
     * Returns the value under the given language key of a JSON title, or null when parsing or the
     * lookup fails.
     */
    private static String getLocalizedName(String json, String language) {
        String strName = null;
        try {
            JSONObject titleJsonObject = new JSONObject(json);
            strName = titleJsonObject.getString(language);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getLoaclizedName " + strName);
        return strName;
    }

    public static void addPurchaseCount(Context context,
                                        Series series, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        // getSeriesDetails runs twice, once for the log and once for the event, and each run
        // parses the title JSON again.
        Log.d("GTM", "Pushing event addPurchaseCount--" + getUserId() + " " + getSeriesDetails(context, series));

        dataLayer.pushEvent("purchase", DataLayer.mapOf(
                "uID", getUserId(),
                "totalPurchase", getSeriesDetails(context, series),
                "screenName", screenName));
    }

    /**
     * Same fields as addPurchaseCount, including the key totalPurchase, but under the event name
     * restore.
     */
    public static void addRestoreCount(Context context,
                                       Series series, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addRestoreCount--" + getUserId() + " " + getSeriesDetails(context, series));

        dataLayer.pushEvent("restore", DataLayer.mapOf(
                "uID", getUserId(),
                "totalPurchase", getSeriesDetails(context, series),
                "screenName", screenName));
    }

    /**
     * Sends the series value in the event, whereas addUXPopUpInfo leaves it out.
     */
    public static void addUXPopUpInfo1(Context context, String buttonClicked, String series, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event --" + series);

        dataLayer.pushEvent("uxpopup", DataLayer.mapOf(
                "buttonClicked", buttonClicked,
                "series", series,
                "screenName", screenName));
    }

    /**
     * seriesId is only written to the log and never sent.
     */
    public static void addUXPopUpInfo(Context context, String clickButton,
                                      String seriesId, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addUXPopUpInfo--" + clickButton + " " + seriesId);

        dataLayer.pushEvent("uxpopup", DataLayer.mapOf(
                "buttonClicked", clickButton,
                "screenName", screenName));
    }

    public static void addExerciseTrackingDetail1(Context context, String mode,
                                                  String spentTime, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--" + mode);

        // Whatever the parameter names say, mode is sent as buttonClicked and spentTime as
        // progressPercent.
        dataLayer.pushEvent("exerciseLearningWithProgress", DataLayer.mapOf(
                "buttonClicked", mode,
                "progressPercent", spentTime,
                "screenName", screenName));
    }

    public static void addExerciseTrackingDetail2(Context context, String noOfQuestions,
                                                  String correctAnswer, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--" + noOfQuestions + " " + correctAnswer);

        // The question count goes out as buttonClicked and the correct-answer value as
        // progressPercent, under the same event name as addExerciseTrackingDetail1.
        dataLayer.pushEvent("exerciseLearningWithProgress", DataLayer.mapOf(
                "buttonClicked", noOfQuestions,
                "progressPercent", correctAnswer,
                "screenName", screenName));
    }

    public static void addExerciseTrackingDetail(Context context, String mode,
                                                 String progressPercent, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--" + mode + " " + progressPercent);

        // Uses the event name exerciseLearning, distinct from the exerciseLearningWithProgress of
        // the two methods above.
        dataLayer.pushEvent("exerciseLearning", DataLayer.mapOf(
                "buttonClicked", mode,
                "progressPercent", progressPercent,
                "screenName", screenName));
    }

    /**
     * For adding media tracking info.
     */
    public static void addMediaTrackingInfo(Context context, long timeSpent,
                                            String type, String episodetitle) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event addMediaTrackingInfo--" + timeSpent + " " + type);

        // timeSpent is pushed raw with no bucketing, type goes under mediaCategory and
        // episodetitle under screenName.
        dataLayer.pushEvent("mediatracking", DataLayer.mapOf(
                "mediaSpentTime", timeSpent,
                "mediaCategory", type,
                "screenName", episodetitle));
    }

    public static void addMediaTrackingInfoBeforePurchase1(Context context, long mediaSpentTime,
                                                           Series series, String screenName) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing event --addMediaTrackingInfoBeforePurchase " + mediaSpentTime + " " + series);

        // Sends the raw time plus the "title - id" string from getSeriesDetails as mediaCategory.
        dataLayer.pushEvent("timespentbeforepurchase", DataLayer.mapOf(
                "mediaSpentTimebeforepurchase", mediaSpentTime,
                "mediaCategory", getSeriesDetails(context, series),
                "screenName", screenName));
        // Zeroed after the push so the shared counter measures only time until the next purchase
        // event.
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }


    public static void addMediaTrackingInfoBeforePurchase(Context context, long timespent, Series series, String episodeId) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        // getRange buckets the time: 200 falls in 180 < t <= 240 and is sent as "181 - 240 secs",
        // while anything above 300 is sent as a null value; series reaches only the log.
        Log.d("GTM", "Pushing event --addMediaTrackingInfoBeforePurchase " + getRange(timespent) + " " + series);
        dataLayer.pushEvent("timespentbeforepurchase", DataLayer.mapOf(
                "mediaSpentTime", getRange(timespent),
                "screenName", episodeId));
        // Cleared here as well, so whichever of the two before-purchase methods runs, the counter
        // restarts from 0.
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }

    /**
     * For adding custom event
     *
     * @param context
     * @param episodeId
     * @param percentage
     */
    public static void addCustomEvent(Context context, String episodeId,
                                      String percentage) {
        // Clearing the flag before pushing makes this one-shot: of several calls after the flag is
        // raised, only the first is reported.
        if (GTMConstants.isFirstEventAfterWatchingVideo) {
            GTMConstants.isFirstEventAfterWatchingVideo = false;
            TagManager tagManager = TagManager.getInstance(context);
            DataLayer dataLayer = tagManager.getDataLayer();
            Log.d("GTM", "Pushing event addCustomEvent--" + episodeId + " " + percentage);

            // episodeId is sent as buttonClicked and percentage as screenName.
            dataLayer.pushEvent("watchedvideo", DataLayer.mapOf(
                    "buttonClicked", episodeId,
                    "screenName", percentage));
        }
    }

    /**
     * For adding content info.
     */
    public static void addContentInfo(Context context, String seriesId,
                                      String episodeId, String isDownloaded) {

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();
        Log.d("GTM", "Pushing event --addContentInfo " + seriesId + " " + episodeId + " " + freeSeries.size());

        // Starts as Paid; only a seriesId listed in freeSeries turns it into Free, so with
        // freeSeries holding "A", seriesId "A" gives Free and "B" gives Paid.
        String purchaseType = "Paid";
        try {
            if (freeSeries != null && freeSeries.size() > 0) {
                if (freeSeries.contains(seriesId)) {
                    purchaseType = "Free";
                }
            }

            // The stored title is a JSON object keyed by locale, and context has to be an Activity
            // for Utils.getLocale; a failed cast, bad JSON or a missing locale key is caught
            // below, and then no event is pushed.
            EpisodeDao episodeDao = new EpisodeDao(context);
            String episodeTitle = episodeDao.getEpisodeTitle(episodeId);
            JSONObject episodeName = new JSONObject(episodeTitle);
            String localizedTitle = episodeName.getString(Utils.getLocale((Activity) context));
            Log.i("", "fdsdfsdfsdg " + purchaseType + " " + localizedTitle + " - " + episodeId);
            // episodeId carries "localized title - id" and screenName carries isDownloaded, so
            // these keys do not hold what their names suggest.
            dataLayer.pushEvent("contenttrack", DataLayer.mapOf(
                    "contentCategory", "contentConsumed",
                    "buttonClicked", purchaseType,
                    "episodeId", localizedTitle + " - " + episodeId,
                    "screenName", isDownloaded));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addEpisodeCountOnScreen(Context context, String episodecount, Series series, String screenName) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing event --addEpisodeCountOnScreen " + episodecount);

        dataLayer.pushEvent("episodecount", DataLayer.mapOf(
                "episodeCount", episodecount,
                "series", getSeriesDetails(context, series),
                "screenName", screenName));
        // Both GTMConstants counters are cleared only after the push, so the event reports the
        // count passed in and the next tally starts from empty.
        GTMConstants.WatchedFreeEpisodesBeforeDownloading = 0;
        GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet.clear();
    }

    public static void addSeriesDetailForFreeContentDownloaded(Context context, Series series, String screenName) {
        // series must not be null, since getSeriesId is called before any check.
        String seriesId = series.getSeriesId();
        Log.i(seriesId, "qpid " + seriesId + " " + GTMUtility.freeAndPurchasableSeriesMap.size() + " " + GTMUtility.freeAndPurchasableSeriesMap.get(seriesId));
        for (Map.Entry<String, String> entry : freeAndPurchasableSeriesMap.entrySet()) {
        }
        if (freeAndPurchasableSeriesMap != null) {
            // A series missing from the map produces no event at all.
            if (freeAndPurchasableSeriesMap.containsKey(seriesId)) {
                Utils utils = new Utils(context);
                String episodeId = utils.getEpisodeId(freeAndPurchasableSeriesMap.get(seriesId));
                SeriesDao seriesDao = new SeriesDao(context);

                String seriesTitle = null;
                String seriesName = null;

                // Reads the english entry of the title JSON; if that fails, seriesName stays null
                // and the event text becomes "null - " followed by the ID.
                try {
                    seriesTitle = series.getSeriesTitle();
                    JSONObject seriesNameJson = new JSONObject(seriesTitle);
                    seriesName = seriesNameJson.getString("english");
                    seriesTitle = series.getSeriesTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TagManager tagManager = TagManager.getInstance(context);
                DataLayer dataLayer = tagManager.getDataLayer();

                Log.d("GTM", "Pushing event --addSeriesDetailForFreeContentDownloaded " + seriesName + " " + seriesId);
                // The series maps to an episode, which is then checked against
                // freeSeriesDownloaded: PP0001 maps to EP10002, so the event fires only if EP10002
                // is in the set.
                if (freeSeriesDownloaded.contains(freeAndPurchasableSeriesMap.get(seriesId))) {
                    dataLayer.pushEvent("freecontentbuy", DataLayer.mapOf(
                            "episodeId", seriesName + " - " + seriesId,
                            "totalPurchase", "Free Content",
                            "screenName", screenName));
                }
            }
        }
    }

    public static void exerciseQuestionsEvent(Context context, String noOfQuestions, String episodetitle) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event exerciseQuestionsEvent--" + noOfQuestions + " " + episodetitle);

        // noOfQuestions is sent as buttonClicked and episodetitle as screenName.
        dataLayer.pushEvent("questions", DataLayer.mapOf(
                "buttonClicked", noOfQuestions,
                "screenName", episodetitle));
    }

    public static void androidBackButtonEvent(Context context, String backButtonEvent) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event androidBackButtonEvent-- " + backButtonEvent);

        // Only screenName is set, and it carries the backButtonEvent value.
        dataLayer.pushEvent("androidback", DataLayer.mapOf(
                "screenName", backButtonEvent));
    }

    public static void aboutUsOutBoundEvent(Context context, String btnClickedEvent, String aboutUsScreen) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event aboutUsOutBoundEvent--" + btnClickedEvent + " " + aboutUsScreen);

        dataLayer.pushEvent("aboutus", DataLayer.mapOf(
                "buttonClicked", btnClickedEvent,
                "screenName", aboutUsScreen));
    }

    public static void rateAudioVideoEvent(Context context, String rateAudioVideo) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event rateAudioVideoEvent--" + rateAudioVideo);

        // Carries only buttonClicked, so no screen name is attached to this event.
        dataLayer.pushEvent("rateaudiovideo", DataLayer.mapOf(
                "buttonClicked", rateAudioVideo));
    }

    public static void NoDataFoundEvent(Context context, String exception, String screenName) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event NoDataFoundEvent--" + exception + screenName);

        // The exception arrives as a String and is sent as text under nodatafoundexception.
        dataLayer.pushEvent("nojson", DataLayer.mapOf(
                "nodatafoundexception", exception,
                "screenName", screenName));
    }

    public static void purchaseClickEvent(Context context, String buyClickedEvent, String purchaseClickEvent) {
        TagManager tagManager = TagManager.getInstance(context);
        DataLayer dataLayer = tagManager.getDataLayer();

        Log.d("GTM", "Pushing screen event purchaseClickEvent--" + buyClickedEvent);

        // buyClickedEvent becomes the purchaseClickedEvent value, while the parameter named
        // purchaseClickEvent goes out as screenName.
        dataLayer.pushEvent("purchaseClicked", DataLayer.mapOf(
                "purchaseClickedEvent", buyClickedEvent,
                "screenName", purchaseClickEvent));
    }

    /**
     * Fixed pairs, one episode ID per series ID; the listed series are found by
     * addSeriesDetailForFreeContentDownloaded only after this runs, and calling it again just
     * overwrites the same keys.
     */
    public static void FillFreeAndPurchasableSeriesMap() {
        GTMUtility.freeAndPurchasableSeriesMap.put("YH0001", "EP10001");
        GTMUtility.freeAndPurchasableSeriesMap.put("PP0001", "EP10002");
        GTMUtility.freeAndPurchasableSeriesMap.put("WTA0001", "EP10003");
        GTMUtility.freeAndPurchasableSeriesMap.put("LEM0001", "EP10004");
        GTMUtility.freeAndPurchasableSeriesMap.put("HT0001", "EP10005");
        GTMUtility.freeAndPurchasableSeriesMap.put("PP0002", "EP10006");
        GTMUtility.freeAndPurchasableSeriesMap.put("LESP0001", "EP10007");
        GTMUtility.freeAndPurchasableSeriesMap.put("UKL0001", "EP10008");
    }

    public static Timer getTimer() {
        // A fresh Timer on every call; nothing is cached here.
        return new Timer();
    }

    private static String getSeriesDetails1(Context context, String seriesId) {
        String seriesDetail = null;
        SeriesDao seriesDao = new SeriesDao(context);

        String seriesTitle = null;
        try {

            seriesTitle = seriesDao.getSeriesTitle(seriesId);
            Log.i("GTM utility", "getSeriesDetails 0" + seriesTitle);

            JSONObject jsonObject = new JSONObject(seriesTitle);
            String language = Utils.getLocale((Activity) context);
            seriesTitle = jsonObject.getString(language);
        } catch (Exception e) {
            e.printStackTrace();
            seriesTitle = null;
        }
        seriesDetail = seriesTitle + " - " + seriesId;

        Log.i("GTM utility", "getSeriesDetails " + seriesDetail);
        return seriesDetail;
    }

    /**
     * Builds "<english title> - <seriesId>": a title {"english":"Basics"} with ID S1 gives "Basics
     * - S1", while bad JSON or a missing english key gives "null - S1"; a null series still
     * throws, from the getSeriesId call after the try.
     */
    private static String getSeriesDetails(Context context, Series series) {
        String seriesTitle = null;
        String seriesDetail;
        try {
            seriesTitle = series.getSeriesTitle();
            JSONObject jsonObject = new JSONObject(seriesTitle);
            seriesTitle = jsonObject.getString("english");
        } catch (Exception e) {
            e.printStackTrace();
            seriesTitle = null;
        }
        seriesDetail = seriesTitle + " - " + series.getSeriesId();
        Log.i("", "seriesDetail " + seriesDetail);
        return seriesDetail;
    }

    /**
     * Always reads the english key; returns null when the JSON cannot be parsed or lacks that key.
     */
    public static String getLocalizedName(Context context, String title) {
        String episodeName = null;
        try {
            JSONObject titleJsonObject = new JSONObject(title);
            episodeName = titleJsonObject.getString("english");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("", "episodeName " + episodeName);
        return episodeName;
    }

    /**
     * If the lookup fails, the title stays null, getLocalizedName cannot parse it and returns
     * null, so callers get null instead of an exception.
     */
    public static String getEpisodeName(Context context, String episodeId) {
        EpisodeDao episodeDao = new EpisodeDao(context);
        String strEpisodeName = null;
        try {
            strEpisodeName = episodeDao.getEpisodeTitle(episodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getLocalizedName(context, strEpisodeName);
    }

    /**
     * Maps the time spent in seconds to a range label, from "0 - 15 secs"
     * up to "241 - 300 secs"; returns null above 300 seconds.
     *
     * @param timespent
     * @return
     */
    private static String getRange(long timespent) {
        // Each upper bound is inclusive: 15 gives "0 - 15 secs" and 16 the next bucket, 60 gives
        // "46 - 60 secs" and 61 "61 - 120 secs"; zero and negative values also land in the first
        // bucket.
        String rangeOfTimespent = null;

        if (timespent <= 15) {
            rangeOfTimespent = "0 - 15 secs";
        } else if (15 < timespent && timespent <= 30) {
            rangeOfTimespent = "16 - 30 secs";
        } else if (30 < timespent && timespent <= 45) {
            rangeOfTimespent = "31 - 45 secs";
        } else if (45 < timespent && timespent <= 60) {
            rangeOfTimespent = "46 - 60 secs";
        } else if (60 < timespent && timespent <= 120) {
            rangeOfTimespent = "61 - 120 secs";
        } else if (120 < timespent && timespent <= 180) {
            rangeOfTimespent = "121 - 180 secs";
        } else if (180 < timespent && timespent <= 240) {
            rangeOfTimespent = "181 - 240 secs";
        } else if (240 < timespent && timespent <= 300) {
            rangeOfTimespent = "241 - 300 secs";
        }
        return rangeOfTimespent;
    }
}
