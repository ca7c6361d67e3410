/*
 * Checks that each of the three players, started for an episode installed without its files, shows
 * the ERROR_RETRY toast and finishes. The video players get their surface callback by hand before
 * the assertions, as a device's window would send it.
 */
package com.bc.avm.series.episodes;

import android.content.Intent;
import android.view.SurfaceView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MissingMediaTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void audioWithoutItsFileSaysSoAndCloses() throws Exception {
        // false installs the database rows but not the episode's folder.
        InstalledEpisode.install("S1", "S1E01", false);
        AudioTSActivity player = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("S1", "S1E01", "audio")).create().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.ERROR_RETRY), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoWithoutItsFileSaysSoAndCloses() throws Exception {
        InstalledEpisode.install("S3", "S3E01", false);
        VideoTSActivity player = Robolectric.buildActivity(VideoTSActivity.class,
                InstalledEpisode.playIntent("S3", "S3E01", "video")).setup().get();
        // Robolectric creates no surface on its own, so the callback is invoked by hand before the
        // checks.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        assertTrue(player.isFinishing());
        // The progress dialog is not left showing when the player closes.
        assertFalse(player.getProgressDialog().isShowing());
        assertEquals(player.getString(R.string.ERROR_RETRY), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlayerActivityWithoutItsFileSaysSoAndCloses() throws Exception {
        InstalledEpisode.install("S3", "S3E01", false);
        // setClass keeps the extras of the play intent but sends it to VideoPlayerActivity.
        Intent intent = InstalledEpisode.playIntent("S3", "S3E01", "video")
                .setClass(AppTestSupport.app(), VideoPlayerActivity.class);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.surface)).getHolder());
        assertTrue(player.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(player.getString(R.string.ERROR_RETRY), ShadowToast.getTextOfLatestToast());
    }
}
