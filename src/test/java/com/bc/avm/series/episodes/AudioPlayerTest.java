/*
 * Drives the audio episode player under Robolectric against episode S1E01, which is installed
 * before each test. The tests cover playback, seeking by the bar or by a script line, the rating
 * dialog at the end, the play and pitch toggles, the time label and script highlight that follow
 * playback, saving and resuming the position, and releasing the track and media file when the
 * screen is left and shown again. open builds each player from the play intent and records its
 * controller in players, so tearDown can take every player a test opened down the lifecycle. Tests
 * read the activity's audioTrack and tapeScriptListAdapter fields directly. Where real playback
 * time must pass, they wait with AppTestSupport.idleUntil.
 */
package com.bc.avm.series.episodes;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.RecentlyPlayedDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Holds the controllers of every activity open() built in the current test. JUnit makes a
     * fresh test instance per test, so the list starts empty each time.
     */
    private final List<ActivityController<AudioTSActivity>> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        InstalledEpisode.install("S1", "S1E01", true);
    }

    @After
    public void tearDown() {
        for (ActivityController<AudioTSActivity> player : players) {
            // Pause, stop and destroy, in the order an activity leaves the screen. This includes
            // the second player of the resume test and the one finished by back.
            player.pause().stop().destroy();
        }
    }

    private AudioTSActivity open() {
        // setup() runs create, start and resume and makes the activity visible, so the returned
        // player is already playing, as the first test asserts.
        ActivityController<AudioTSActivity> controller = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("S1", "S1E01", "audio")).setup();
        players.add(controller);
        return controller.get();
    }

    private static int icon(AudioTSActivity player, int id) {
        // Gives the resource id the button's current drawable was made from, so a test can tell
        // which icon is shown.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksEndsAndTogglesPlayAndPitch() throws Exception {
        final AudioTSActivity player = open();
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
        // The bar counts whole seconds, so the six-second episode gives a max of 6.
        assertEquals(6, seekbar.getMax());
        assertTrue(player.audioTrack.isPlaying());

        ListView script = (ListView) player.findViewById(R.id.mytapescriptlist);
        script.performItemClick(null, 2, 2);
        assertEquals(3, player.audioTrack.getAudioPlayedTime());
        assertEquals(3, seekbar.getProgress());
        assertEquals(2, player.tapeScriptListAdapter.getSelectedPosition());

        // Five of the six seconds are skipped, so the end comes about a second later.
        seekbar.setProgress(5);
        // Calls the listener method directly, as a finger lifted from the bar would, so the player
        // acts on the new progress.
        player.onStopTrackingTouch(seekbar);
        long seeked = System.currentTimeMillis();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ApplicationRateDialog);
        // With the seek to 5 honored, about one second remains, and the 3000 ms bound leaves room
        // for that.
        assertTrue(System.currentTimeMillis() - seeked < 3000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // At the end the player rewinds: the bar returns to 0, the play icon is back and the first
        // line is highlighted.
        assertEquals(0, seekbar.getProgress());
        assertEquals(R.drawable.ic_play, icon(player, R.id.play));
        assertEquals(0, player.tapeScriptListAdapter.getSelectedPosition());

        player.findViewById(R.id.play).performClick();
        assertTrue(player.audioTrack.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(player, R.id.play));
        player.findViewById(R.id.play).performClick();
        assertTrue(player.audioTrack.isPaused());
        assertEquals(R.drawable.ic_play, icon(player, R.id.play));
        player.findViewById(R.id.play).performClick();
        // The third tap resumes from pause.
        assertFalse(player.audioTrack.isPaused());

        player.findViewById(R.id.pitch).performClick();
        // Integer arithmetic gives 22050 × 85 / 100 = 18742, i.e. 85% of the track's normal rate.
        // The second tap restores 22050.
        assertEquals(22050 * 85 / 100, player.audioTrack.getTrack().getPlaybackRate());
        assertEquals(R.drawable.ic_pitch_normal, icon(player, R.id.pitch));
        player.findViewById(R.id.pitch).performClick();
        assertEquals(22050, player.audioTrack.getTrack().getPlaybackRate());
    }

    private static String time(AudioTSActivity player) {
        return ((TextView) player.findViewById(R.id.positivetime)).getText().toString();
    }

    /**
     * Reads the progress once after at least two seconds and checks the label and highlight
     * against that same value.
     */
    @Test
    public void timeSeekBarAndHighlightFollowThePlayback() throws Exception {
        AudioTSActivity player = open();
        final SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
        AppTestSupport.idleUntil(() -> seekbar.getProgress() >= 2);
        int seconds = seekbar.getProgress();
        assertEquals("0:0" + seconds, time(player));
        // Lines of 1.5 s each.
        assertEquals(seconds * 1000 / 1500, player.tapeScriptListAdapter.getSelectedPosition());
    }

    @Test
    public void backStoresThePositionAndTheNextOpenResumesThere() throws Exception {
        AudioTSActivity player = open();
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
        seekbar.setProgress(2);
        player.onStopTrackingTouch(seekbar);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The values are read through new DAOs, so they come from storage rather than from the
        // finished activity.
        assertEquals(2, new EpisodeDao(player).getEpisodeSessionTime("S1E01"));
        assertEquals("S1E01", new RecentlyPlayedDao(player).getRecentlyPlayedList().get(0).getEpisodeId());

        AudioTSActivity again = open();
        final SeekBar resumed = (SeekBar) again.findViewById(R.id.seekbar);
        assertEquals(2, resumed.getProgress());
        assertEquals("0:02", time(again));
        assertEquals(1, again.tapeScriptListAdapter.getSelectedPosition());
        AppTestSupport.idleUntil(() -> resumed.getProgress() >= 3);
        assertEquals(2, again.tapeScriptListAdapter.getSelectedPosition());
    }

    /** The descriptors this process holds open on the file. */
    private static int openDescriptors(String path) throws Exception {
        // The canonical path matches the resolved targets that the /proc/self/fd links point to.
        String file = new File(path).getCanonicalPath();
        int count = 0;
        // Each entry of /proc/self/fd is a link named by descriptor number, so this helper needs a
        // Linux host.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file)) {
                    count++;
                }
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return count;
    }

    /**
     * After a noisy-audio pause and a pause/resume of the screen, the earlier track must be
     * released and the file held open once. Playback restarted at 0 must still be running 4 s
     * later, with no rating dialog.
     */
    @Test
    public void leavingAndComingBackKeepsOnePlaybackAndReleasesTheEarlierOne() throws Exception {
        AudioTSActivity player = open();
        String media = player.getMediaFilePath();
        // One descriptor while playing. The same count after the pause and resume shows the
        // earlier one was closed.
        assertEquals(1, openDescriptors(media));
        SeekBar seekbar = (SeekBar) player.findViewById(R.id.seekbar);
        seekbar.setProgress(5);
        player.onStopTrackingTouch(seekbar);

        // Headphones out pauses; then the screen is left and shown again at once.
        player.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Idling delivers the broadcast, and the 300 ms of real time lets the pause take effect
        // before the lifecycle pass.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(300);
        // This track object is kept so the test can check, after the pass, that it was released
        // (STATE_UNINITIALIZED).
        AudioTrack earlier = player.audioTrack.getTrack();
        // players.get(0) is the controller behind player, this test's only one.
        players.get(0).pause().resume();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, earlier.getState());
        assertEquals(1, openDescriptors(media));

        // Played from the start again: four seconds on, the episode is still playing.
        player.findViewById(R.id.play).performClick();
        seekbar.setProgress(0);
        player.onStopTrackingTouch(seekbar);
        long played = System.currentTimeMillis();
        // Four seconds is past the one second that was left from position 5. The checks that
        // follow therefore separate a playback restarted at 0 from one that ran on to the end.
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() - played > 4000);
        assertTrue(player.audioTrack.isPlaying());
        assertEquals(AudioTrack.STATE_INITIALIZED, player.audioTrack.getTrack().getState());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ApplicationRateDialog);
    }
}
