/*
 * Robolectric tests that open the installed episode in AudioTSActivity, tap its share button and
 * then run the ShareDialog activity it starts, checking the share sheet's language, the email
 * chooser, the Facebook share and the Twitter editor. Each test calls share() to get a fresh
 * dialog and setConnected to choose whether the device looks online. Sharing results are read back
 * from static lists kept by the Facebook and Twitter classes. Those lists are never cleared
 * between tests, so the tests compare sizes taken before the action. The static
 * ShareDialog.isTwitter flag and the default locale are reset around every test.
 */
package com.bc.avm.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.series.episodes.AudioTSActivity;
import com.bc.avm.series.episodes.InstalledEpisode;
import com.bc.avm.series.episodes.ShareDialog;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.tagmanager.TagManager;
import com.twitter.sdk.android.core.TwitterApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an episode from the player: the share sheet, email, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Every player that share() builds is kept here so tearDown can close it, since one test may
     * open several players (the locale test opens two).
     */
    private final List<ActivityController<AudioTSActivity>> players = new ArrayList<>();
    /**
     * Captured when each test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // A static flag outlives a single test in the same JVM; resetting it keeps one Twitter
        // test from affecting the next.
        ShareDialog.isTwitter = false;
        // Installs the S1/S1E01 episode that share() plays through InstalledEpisode.playIntent.
        InstalledEpisode.install("S1", "S1E01", true);
    }

    @After
    public void tearDown() {
        for (ActivityController<AudioTSActivity> player : players) {
            // Runs the rest of the lifecycle for each player, so no activity from one test stays
            // alive into the next.
            player.pause().stop().destroy();
        }
        Locale.setDefault(locale);
    }

    /** Opens the installed episode in the audio player, taps Share and runs the share sheet it starts. */
    private ShareDialog share() {
        ActivityController<AudioTSActivity> player = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("S1", "S1E01", "audio")).setup();
        players.add(player);
        player.get().findViewById(R.id.share).performClick();
        // The share button starts ShareDialog as an activity rather than showing a dialog, so the
        // intent is taken from the application's started-activity queue.
        Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(ShareDialog.class.getName(), started.getComponent().getClassName());
        // The dialog is built from the same intent the player started, so whatever extras the
        // player put on it reach the dialog.
        return Robolectric.buildActivity(ShareDialog.class, started).setup().get();
    }

    private static String string(int id) {
        return AppTestSupport.app().getString(id);
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo.State plain = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The mobile network gets the chosen state and Wi-Fi is always disconnected, so the
        // connection depends on the active network set below.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, plain);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With no connection the active network is null, which code that checks
        // getActiveNetworkInfo treats as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? mobile : null);
    }

    private static boolean showsText(View view, String text) {
        // Only text that is shown counts, and it must match exactly, so a hidden label holding the
        // same string does not pass the check.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth-first through every child, so text found anywhere under the decor view
        // counts.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void shareSheetOpensInTheAppLanguageAndCancelOrATapOutsideCloseIt() {
        // The sheet picks its strings from the default locale; for example "es" is expected to
        // give the _sp title and email row.
        Locale.setDefault(new Locale("es"));
        ShareDialog spanish = share();
        View root = spanish.getWindow().getDecorView();
        assertTrue(showsText(root, string(R.string.share_title_sp)));
        assertTrue(showsText(root, string(R.string.share_email_sp)));
        spanish.findViewById(R.id.cancelrow).performClick();
        assertTrue(spanish.isFinishing());

        Locale.setDefault(Locale.JAPANESE);
        ShareDialog japanese = share();
        assertTrue(showsText(japanese.getWindow().getDecorView(), string(R.string.share_title_jp)));
        // A tap on the dialog panel itself must leave the activity open, while a tap on the
        // background around it closes it.
        japanese.findViewById(R.id.dialogLayout).performClick();
        assertFalse(japanese.isFinishing());
        japanese.findViewById(R.id.shareDialogBackground).performClick();
        assertTrue(japanese.isFinishing());
    }

    @Test
    public void emailOpensAChooserAroundAnEmailNamingTheSeries() {
        ShareDialog dialog = share();
        dialog.findViewById(R.id.emailrow).performClick();

        assertTrue(dialog.isFinishing());
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(string(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The exact spacing and the quoted series name are compared, so a change to the text
        // format breaks this test.
        assertEquals(string(R.string.FB_MSG) + " \"Everyday English\"  - http://bit.ly/QhBNUL",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSharesTheLinkWithTheAppMessageOnlyWithAConnection() {
        setConnected(true);
        // The stub's shared list is static and keeps items from earlier tests, so only the count
        // added by this tap is checked.
        int before = com.facebook.share.widget.ShareDialog.getShared().size();
        share().findViewById(R.id.facebookrow).performClick();

        List<?> shared = com.facebook.share.widget.ShareDialog.getShared();
        assertEquals(before + 1, shared.size());
        ShareLinkContent link = (ShareLinkContent) shared.get(shared.size() - 1);
        assertEquals("http://bit.ly/1iuzODr", link.getContentUrl().toString());
        // The quote joins four message strings around the episode title "At the cafe" and the
        // series name "Everyday English".
        assertEquals(string(R.string.FB_MSG1) + string(R.string.FB_MSG3) + " At the cafe " + string(R.string.FB_MSG4)
                + " Everyday English " + string(R.string.FB_MSG6), link.getQuote());

        setConnected(false);
        share().findViewById(R.id.facebookrow).performClick();
        // When offline nothing is added to the list, so the size stays at before + 1, and a
        // failure toast is shown instead.
        assertEquals(before + 1, com.facebook.share.widget.ShareDialog.getShared().size());
        assertEquals(string(R.string.FB_FAILED_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    /** Returns the tweet editor, taken before idling, since the player behind may show its own dialog meanwhile. */
    private Dialog signInToTwitter(ShareDialog dialog) {
        dialog.findViewById(R.id.twitterrow1).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        // Runs tasks posted to the main looper, such as the sign-in result, before the test looks
        // at the editor.
        shadowOf(getMainLooper()).idle();
        return editor;
    }

    @Test
    public void twitterSignsInAndSendPostsTheEditedTweet() {
        setConnected(true);
        ShareDialog dialog = share();
        Dialog editor = signInToTwitter(dialog);

        assertEquals(View.GONE, dialog.findViewById(R.id.dialogLayout).getVisibility());
        assertTrue(editor.isShowing());
        // This message differs from the email text: it has two spaces after the dash and a
        // different link.
        String message = string(R.string.FB_MSG) + " \"Everyday English\"  -  http://bit.ly/1sprmwF";
        EditText text = (EditText) editor.findViewById(R.id.twitterMessage);
        TextView count = (TextView) editor.findViewById(R.id.tweet_word_count);
        assertEquals(message, text.getText().toString());
        // The counter shows the characters left out of 140; after one character is appended it
        // drops by one, to 139 minus the original length.
        assertEquals(String.valueOf(140 - message.length()), count.getText().toString());
        text.append("!");
        assertEquals(String.valueOf(139 - message.length()), count.getText().toString());

        editor.findViewById(R.id.rightIcon).performClick();
        // Posting finishes in tasks posted to the main looper, so the toast and the tweet list are
        // checked only after idling.
        shadowOf(getMainLooper()).idle();

        List<com.twitter.sdk.android.core.models.Tweet> tweets = TwitterApiClient.getTweets();
        assertEquals(message + "!", tweets.get(tweets.size() - 1).text);
        assertEquals(string(R.string.TWITTER_SUCESS_MSG), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        assertFalse(editor.isShowing());
        // TagManager keeps one data layer per process, so these values are the latest ones pushed
        // by any code in this process.
        assertEquals("Twitter_SendtoTwitter", TagManager.getInstance(dialog).getDataLayer().get("sharingAction"));
        assertEquals("At the cafe", TagManager.getInstance(dialog).getDataLayer().get("episodeId"));
    }

    @Test
    public void aTweetThatFailsToPostGivesTheFailureToastAndNoSuccessToast() {
        setConnected(true);
        ShareDialog dialog = share();
        Dialog editor = signInToTwitter(dialog);
        // Taken while still online, so the check after the failed send only has to show that no
        // tweet was added.
        int before = TwitterApiClient.getTweets().size();

        // Going offline between sign-in and Send makes the post fail.
        setConnected(false);
        editor.findViewById(R.id.rightIcon).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(before, TwitterApiClient.getTweets().size());
        // showedToast looks at every toast shown, not only the latest, so a success toast followed
        // by a failure toast would still fail this check.
        assertFalse(ShadowToast.showedToast(string(R.string.TWITTER_SUCESS_MSG)));
        assertEquals(string(R.string.TWITTER_FAILURE_MSG), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void twitterCancelClosesWithoutPostingAndBringsBackTheFooterAndAFailedSignInGivesItsToast() {
        setConnected(true);
        ShareDialog dialog = share();
        Dialog editor = signInToTwitter(dialog);
        int before = TwitterApiClient.getTweets().size();
        // The player opened by share() in this test, whose footer is hidden while the tweet editor
        // is in use.
        View footer = players.get(0).get().findViewById(R.id.audio_video_player_footer);
        editor.findViewById(R.id.twitterMessage).performClick();
        assertEquals(View.GONE, footer.getVisibility());
        editor.findViewById(R.id.leftIcon).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(editor.isShowing());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(dialog.isFinishing());
        assertFalse(ShareDialog.isTwitter);
        assertEquals(before, TwitterApiClient.getTweets().size());

        setConnected(false);
        ShareDialog offline = share();
        offline.findViewById(R.id.twitterrow1).performClick();
        // This message is a fixed English string, not a resource, so it is compared as a literal.
        assertEquals("Failed to authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }
}
