/*
 * Tests that launch screens directly with hand-built intents, since nothing in the app itself
 * starts them. They play an installed episode's video and check where back from the buy screen
 * leads. They also open, run and destroy every activity in the manifest. A stubbed media player
 * makes each source six seconds long, so playback progress can be checked.
 */
package com.bc.avm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.bc.avm.buy.BuyActivity;
import com.bc.avm.search.SearchActivity;
import com.bc.avm.series.episodes.InstalledEpisode;
import com.bc.avm.series.episodes.VideoPlayerActivity;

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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts, as the host starts them with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Every data source reports a 6000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @After
    public void tearDown() {
        // Resets the media provider and other player state so it does not leak into the next test
        // class.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void videoPlayerActivityPlaysTheEpisodesVideo() throws Exception {
        InstalledEpisode.install("S3", "S3E01", true);
        Intent intent = InstalledEpisode.playIntent("S3", "S3E01", "video")
                .setClass(AppTestSupport.app(), VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The test calls the surface callback itself with the view's holder, which gives the
        // player its display.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        // Advancing the looper clock by two seconds lets the timeline updates run while the
        // stubbed playback moves on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        SeekBar timeline = (SeekBar) player.findViewById(R.id.timeline);
        // The seek bar counts milliseconds: its maximum equals the stubbed 6000 ms duration and,
        // after two seconds of playback, progress has passed 1000.
        assertEquals(6000, timeline.getMax());
        assertTrue(timeline.getProgress() >= 1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backFromTheBuyScreenOfTheStoreShowsTheStore() throws Exception {
        Intent intent = new Intent(AppTestSupport.app(), BuyActivity.class);
        intent.putExtra("searchResult", InstalledEpisode.series("S2"));
        ActivityController<BuyActivity> buy = Robolectric.buildActivity(BuyActivity.class, intent).setup();
        // Back must finish the buy screen and start the search action, not go straight to the
        // store.
        buy.get().onBackPressed();
        assertTrue(buy.get().isFinishing());

        Intent search = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals("com.bc.avm.SEARCH", search.getAction());
        ActivityInfo target = AppTestSupport.app().getPackageManager().resolveActivity(search, 0).activityInfo;
        assertEquals(SearchActivity.class.getName(), target.name);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // Setting up the search screen must publish it in SearchActivity's static field.
        assertSame(screen, SearchActivity.activity);

        // The search screen then hands over to the main screen with the Store tab, index 1,
        // selected.
        SeriesActivity store = AppTestSupport.next(SeriesActivity.class);
        assertEquals(1, store.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        InstalledEpisode.install("S1", "S1E01", true);
        // One intent carries the union of extras the screens read, so each activity finds what it
        // needs.
        Intent extras = InstalledEpisode.playIntent("S1", "S1E01", "audio");
        extras.putExtra("searchResult", InstalledEpisode.series("S1"));
        extras.putExtra("Locale", "english");
        extras.putExtra("episodeName", "{\"english\":\"Episode\"}");
        extras.putExtra("seriesName", "{\"english\":\"Series\"}");
        extras.putExtra("icon", "S1.jpg");
        extras.putExtra("episode_name", "Episode");
        extras.putExtra("tweet_msg", "Tweet");

        ActivityInfo[] activities = AppTestSupport.app().getPackageManager().getPackageInfo(
                AppTestSupport.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest to 14 activities, so adding or removing one fails here until this test
        // is updated.
        assertEquals(14, activities.length);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent(extras).setClassName(AppTestSupport.app(), info.name);
            // Each activity goes through its whole lifecycle from create to destroy, and idling
            // afterwards runs any work it posted before the next one starts.
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().pause().stop().destroy();
            shadowOf(getMainLooper()).idle();
        }
    }
}
