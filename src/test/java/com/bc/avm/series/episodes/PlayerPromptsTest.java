/*
 * Tests the prompts shown when an episode ends: the rate prompt and its two buttons, and the buy
 * prompt at the end of a free sample. Every media source is faked as 6000 ms long, so a player
 * reaches its end after a few seconds of looper time. Every player a test opens is added to
 * players, and tearDown destroys each one and clears the static state the tests set: the media
 * shadow, the free-and-purchasable series map and the accepted-popup flag.
 */
package com.bc.avm.series.episodes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.SplashActivity;
import com.bc.avm.buy.BuyActivity;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerPromptsTest {

    private final List<ActivityController<?>> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // MediaInfo(6000, 0): every source lasts 6000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> player : players) {
            player.pause().stop().destroy();
        }
        ShadowMediaPlayer.resetStaticState();
        GTMUtility.freeAndPurchasableSeriesMap.clear();
        // A static flag the buy test sets to true; it is reset here so it cannot carry into a
        // later test in the same JVM.
        TSBaseActivity.isPopUpAccepted = false;
    }

    /** Plays the video episode to its end and returns the dialog shown last. */
    private Dialog watchToTheEnd() {
        // Each call builds a new player for the same episode, so one test can reach the end
        // several times.
        ActivityController<VideoTSActivity> controller = Robolectric.buildActivity(VideoTSActivity.class,
                InstalledEpisode.playIntent("S3", "S3E01", "video")).setup();
        players.add(controller);
        VideoTSActivity player = controller.get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        // Seven seconds of looper time go past the 6 s duration, so the completion runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratePromptOpensTheStoreAndNoThanksIsRemembered() throws Exception {
        InstalledEpisode.install("S3", "S3E01", true);
        Dialog rate = watchToTheEnd();
        assertTrue(rate instanceof ApplicationRateDialog);
        // Rate it now starts an ACTION_VIEW intent and dismisses the prompt but does not mark the
        // app rated, so the next end shows the prompt again.
        rate.findViewById(R.id.rate_it_now).performClick();
        Intent store = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertFalse(rate.isShowing());
        assertFalse(Utils.isApplicationAlreadyRated(AppTestSupport.app()));

        Dialog again = watchToTheEnd();
        assertNotSame(rate, again);
        again.findViewById(R.id.no_thanks).performClick();
        // No thanks marks the app rated, and the third run to the end then shows some other
        // dialog.
        assertTrue(Utils.isApplicationAlreadyRated(AppTestSupport.app()));
        assertFalse(watchToTheEnd() instanceof ApplicationRateDialog);
    }

    @Test
    public void theEndOfAFreeSampleAsksToBuyTheSeriesAndYesOpensItsPurchase() throws Exception {
        InstalledEpisode.install("EP10002", "EP10002E01", true);
        // PP0001 is the series the purchase later opens; it is added to the list before the map is
        // filled.
        SplashActivity.cloneSearchResultList.add(InstalledEpisode.series("PP0001"));
        GTMUtility.FillFreeAndPurchasableSeriesMap();
        // The app is marked rated here, so the rate prompt stays out of the way and the buy dialog
        // is the prompt under test.
        Utils.setCurrentVerisonApplicationRated(AppTestSupport.app());

        ActivityController<AudioTSActivity> controller = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("EP10002", "EP10002E01", "audio")).setup();
        players.add(controller);
        final AudioTSActivity player = controller.get();
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
        seekbar.setProgress(5);
        // The seek bar is moved and released as the user would, which sends playback toward the
        // end of the sample.
        player.onStopTrackingTouch(seekbar);
        // The buy dialog comes up through the looper, so the test idles until it exists.
        AppTestSupport.idleUntil(() -> player.getBuyDialog() != null);
        assertTrue(player.getBuyDialog().isShowing());
        ((AlertDialog) player.getBuyDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(TSBaseActivity.isPopUpAccepted);
        assertTrue(player.isFinishing());
        BuyActivity buy = AppTestSupport.next(BuyActivity.class);
        assertEquals("PP0001", ((Series) buy.getIntent().getSerializableExtra("searchResult")).getSeriesId());
        assertEquals("Media", buy.getIntent().getStringExtra("FromScreen"));

        buy.onBackPressed();
        // Back from the purchase reopens the player for the same episode.
        AudioTSActivity back = AppTestSupport.next(AudioTSActivity.class);
        assertEquals("EP10002E01", back.getEpisodeId());
        back.onBackPressed();
    }

    @Test
    public void ratePromptShowsTheTitleOfTheLanguage() throws Exception {
        Dialog rate = new ApplicationRateDialog(AppTestSupport.app(),
                "{\"english\":\"Enjoying the episodes?\"}");
        assertEquals("Enjoying the episodes?",
                ((TextView) rate.findViewById(R.id.application_rate_dialog_title)).getText().toString());
    }
}
