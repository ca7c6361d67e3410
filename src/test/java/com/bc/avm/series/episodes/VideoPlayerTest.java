/*
 * Tests VideoTSActivity on the installed episode S3E01, with the media faked at 6000 ms: playing
 * and pausing, the tapescript toggle, seeking, rotation, the end of the episode, and resuming from
 * the saved position. open() builds the player, sends the surface callback a device would send and
 * idles, after which playback is under way. A last test runs VideoPlayerActivity on an episode
 * whose tapescript rows were deleted. tearDown resets only the media shadow; a test that needs a
 * player torn down does that itself through controller.
 */
package com.bc.avm.series.episodes;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.TapeScriptDao;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Reassigned by every open(), so only the most recently opened player can be reached through
     * it.
     */
    private ActivityController<VideoTSActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        InstalledEpisode.install("S3", "S3E01", true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /** Opens the player and lets the surface come up, as the device's window does. */
    private VideoTSActivity open() {
        controller = Robolectric.buildActivity(VideoTSActivity.class,
                InstalledEpisode.playIntent("S3", "S3E01", "video")).setup();
        VideoTSActivity player = controller.get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        shadowOf(getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsSeeksTogglesTheScriptTurnsAndEnds() throws Exception {
        VideoTSActivity player = open();
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar_video);
        // The seek bar's maximum equals the faked duration, so its units are milliseconds.
        assertEquals(6000, seekbar.getMax());
        assertTrue(player.player.isPlaying());
        assertFalse(player.getProgressDialog().isShowing());

        // Each tap on play toggles between pausing and playing.
        player.findViewById(R.id.play).performClick();
        assertFalse(player.player.isPlaying());
        player.findViewById(R.id.play).performClick();
        assertTrue(player.player.isPlaying());

        // Showing the script collapses the video surface to height 0 and shows the label "Video";
        // a second tap restores the surface.
        player.findViewById(R.id.tapeScript).performClick();
        View surface = player.findViewById(R.id.surface);
        assertEquals(0, surface.getLayoutParams().height);
        assertEquals("Video", ((TextView) player.findViewById(R.id.tapescriptText)).getText().toString());
        player.findViewById(R.id.tapeScript).performClick();
        assertTrue(surface.getLayoutParams().height > 0);

        ((ListView) player.findViewById(R.id.mytapescriptlist)).performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1500, player.player.getCurrentPosition());
        seekbar.setProgress(4000);
        // Releasing the seek bar seeks the player; 4000 ms shows as "0:04".
        player.onStopTrackingTouch(seekbar);
        shadowOf(getMainLooper()).idle();
        assertEquals(4000, player.player.getCurrentPosition());
        assertEquals("0:04", ((TextView) player.findViewById(R.id.positivetime)).getText().toString());

        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides the action bar and the controls, and going back to portrait shows the
        // controls again.
        controller.configurationChange(landscape);
        assertFalse(player.getActionBar().isShowing());
        assertEquals(View.GONE, player.findViewById(R.id.playerController).getVisibility());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(View.VISIBLE, player.findViewById(R.id.playerController).getVisibility());

        // Three more seconds from 4000 ms pass the 6000 ms end, so the completion shows the rate
        // prompt, returns the seek bar to 0 and stops playback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplicationRateDialog);
        assertEquals(0, seekbar.getProgress());
        assertFalse(player.player.isPlaying());
    }

    @Test
    public void backStoresThePositionInMillisecondsAndTheNextOpenResumesThere() throws Exception {
        VideoTSActivity player = open();
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar_video);
        seekbar.setProgress(2900);
        player.onStopTrackingTouch(seekbar);
        shadowOf(getMainLooper()).idle();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The first player is torn down before its saved position is read and before the second
        // one opens.
        controller.pause().stop().destroy();
        // The position is stored as the seek bar's 2900 ms, not converted to seconds.
        assertEquals(2900, new EpisodeDao(player).getEpisodeSessionTime("S3E01"));

        // Just before the end of the second line of 1.5 s: it is highlighted at once, the third
        // with the next tick.
        VideoTSActivity again = open();
        // 2900 ms shows as "0:02", since part seconds are dropped.
        assertEquals("0:02", ((TextView) again.findViewById(R.id.positivetime)).getText().toString());
        // Index 1 covers 1500 to 2999 ms and holds 2900; after one more second, near 3900 ms,
        // index 2 (3000 to 4499) is selected.
        assertEquals(1, again.tapeScriptListAdapter.getSelectedPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, again.tapeScriptListAdapter.getSelectedPosition());
    }

    @Test
    public void videoPlayerActivityPlaysAnEpisodeWithoutTapeScript() throws Exception {
        // Deleting the tape script rows runs the player with no script.
        new TapeScriptDao(AppTestSupport.app()).deleteTapeScriptData("S3E01");
        Intent intent = InstalledEpisode.playIntent("S3", "S3E01", "video")
                .setClass(AppTestSupport.app(), VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The lower bound of 1000 after two seconds leaves room for where the timer ticks fall.
        assertTrue(((SeekBar) player.findViewById(R.id.timeline)).getProgress() >= 1000);
    }
}
