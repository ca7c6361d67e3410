/*
 * Holds the strings the app sends to Google Tag Manager as screen names, button labels and similar
 * event values, plus a few mutable static counters and flags that GTMUtility reads and resets.
 * Each final string is the literal value reported, so editing one changes what analytics receives.
 * USER_ID is the preferences key under which GTMUtility keeps the per-install user ID. The
 * non-final fields are global state shared by every caller through this one class.
 */
package com.bc.tagmanager;

import java.util.HashSet;
import java.util.Set;

public class GTMConstants {
    /**
     * Cleared together with the counter below by GTMUtility.addEpisodeCountOnScreen right after it
     * pushes its episodecount event, so both start again from empty and zero.
     */
    public static Set<String> WatchedFreeEpisodesBeforeDownloadingSet = new HashSet<String>();
    public static int WatchedFreeEpisodesBeforeDownloading = 0;
    /**
     * One-shot flag: GTMUtility.addCustomEvent pushes its watchedvideo event only while this is
     * true, and sets it back to false before pushing.
     */
    public static boolean isFirstEventAfterWatchingVideo = false;
    /**
     * Both addMediaTrackingInfoBeforePurchase methods in GTMUtility set this back to 0 after
     * pushing, so it only covers time since the last such event.
     */
    public static long timeSpentOnMediaBeforePurchase = 0;

    public static final String APP_DEPRECATION_VERSION = "appDeprecationVersion";

    public static final String VERSION_CODE = "version";
    /**
     * SharedPreferences key under which GTMUtility.setUserID stores the generated UUID and from
     * which getUserId reads it back.
     */
    public static final String USER_ID = "userid";

    /**
     * Screen names passed as the screenName field of events; the string itself is what gets
     * reported, so two screens sharing a value would be indistinguishable.
     */
    public static final String StoreScreen = "Store Screen";
    public static final String MyContentScreen = "My Content Screen";
    public static final String HelpScreen = "Help";
    public static final String StoreDetailScreen = "Store Detail Screen";
    public static final String AboutUsScreen = "About Us";
    public static final String MyContentDetailScreen = "My Content Detail Screen";
    public static final String ExerciseScreen = "Exercise Screen";
    public static final String ProgressPopUpScreen = "Progress PopUp Screen";
    public static final String MyContentEpisodeScreen = "My Content Episodes Screen";
    public static final String AudioVideoScreenPortrait = "Audio Video Screen Portrait";
    public static final String AudioVideoScreenLandscape = "Audio Video Screen Landscape";
    public static final String StoreEpisodesScreen = "Store Episode Screen";
    public static final String PortraitWithTapescriptOnly = "Portrait with Tapescript";

    // supplementary resource links
    public static final String learnEnglishGrammerUSLink = "LearnEnglish Grammar (US edition)";
    public static final String learnEnglishGrammerUKLink = "LearnEnglish Grammar (UK edition)";
    public static final String johnnyGrammarWordChallengeLink = "Johnny Grammar's Word Challenge";
    public static final String myWordBookLink = "MyWordBook 2";
    public static final String learnEnglishOnlineLink = "LearnEnglish Online";
    public static final String learnEnglishSportsWorldLink = "LearnEnglish Sports World";
    public static final String learnEnglishElementaryPodcastsLink = "LearnEnglish Elementary Podcasts";
    public static final String bigCitySmallWorldLink = "Big City Small World Podcasts";
    public static final String legGreatVideosLink = "LearnEnglish GREAT Videos";
    public static final String joinUsOnFacebookLink = "Join us on Facebook";
    public static final String vistitTheBritishCouncilLink = "Visit the British Council website";
    public static final String rateTheAppLink = "Rate the app";
    public static final String StudyWithUs = "Study with us";
    public static final String TakeAnExamWithUs = "Take an exam with us";

    // Button clicked events
    public static final String NextButtonClicked = "Next Clicked";
    public static final String PreviousButtonClicked = "Previous Clicked";
    public static final String ResetButtonClicked = "Reset Clicked";
    /**
     * The share labels form pairs: a base name, then the same name with an underscore and the
     * chosen action, such as Twitter and Twitter_Cancel.
     */
    public static final String ShareButtonClicked = "Share";
    public static final String FBButtonClicked = "Facebook";
    public static final String FBSendButtonClicked = "Facebook_SendtoFacebook";
    public static final String FBButtonCancelClicked = "Facebook_Cancel";
    public static final String TwitterButtonClicked = "Twitter";
    public static final String TwitterSendButtonClicked = "Twitter_SendtoTwitter";
    public static final String TwitterCancelButtonClicked = "Twitter_Cancel";
    public static final String EmailButtonClicked = "Email";
    public static final String ShareButtonCancelled = "Share_Cancel";
    public static final String GlossaryButtonClicked = "Glossary";
    public static final String GlossaryWordButtonClicked = "Glossary Word Button Clicked";
    public static final String ExerciseButtonClicked = "Exercises";
    public static final String PlayButtonClicked = "Play";
    public static final String PauseButtonClicked = "Pause";
    public static final String BackButtonClicked = "Back";
    public static final String FeedBackAndSupportButtonClicked = "FeedBack & Support";
    public static final String BritishCouncilGooglePlay = "More apps";
    public static final String AudioscriptButtonClicked = "Audioscript";
    public static final String PinchButtonClicked = "Pitch Toggle";
    public static final String ProgressButtonClicked = "Progress";
    public static final String ProgressOnBackButtonClicked = "Progress On Back";
    public static final String CheckButtonClicked = "Exercise_CheckButton";
    public static final String AnswerButtonClicked = "Exercise_AnswerButton";
    public static final String InstructionImageClicked = "Help_info_button";
    public static final String HelpButtonClicked = "Help Clicked";
    public static final String RatetheAppButtonClicked = "Rate the App";
    public static final String backButton = "Back button";
    // buy popup points
    public static final String BuyPopupLaterClicked = "Later";
    public static final String BuyPopupYesClicked = "Yes";

    public static final String TIMETRACKING = "Time Spent";

    /**
     * GTMUtility.addMediaEvent swaps a mediaType of exactly "audio" or "video" for these
     * capitalised labels; any other value is sent unchanged.
     */
    public static final String VIDEO = "Video";
    public static final String AUDIO = "Audio";

    /**
     * Plain labels for a cancelled purchase and for the choices of the rate-the-app prompt.
     */
    public static final String purchaseCanceled = "canceled";
    public static final String noThanks = "No, Thanks";
    public static final String rateItNow = "Rate it Now";
    public static final String remindMeLater = "Remind Me Later";
    /**
     * Unlike the strings around it, this flag is neither final nor constant, so any code can
     * change it and every reader sees the change.
     */
    public static boolean MailOrFBOrTwitterLaunched = false;

    // Button clicked events in purchase or purchase cancelled event
    public static final String purchaseBuy = "Buy";
    public static final String purchaseAndroidBack = "AndroidBack";
}
