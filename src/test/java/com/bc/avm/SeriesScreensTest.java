/*
 * Drives the series screens under Robolectric: a Store row opening its detail screen, episode
 * sizes summed into the series size, the Free button, and My Content's edit mode. Each test
 * rebuilds the app state through AppTestSupport.setUp and then reads the screens from
 * adapter-built rows and ViewPager pages. storeRow selects the Store tab before reading its page,
 * so tests that start the app themselves must go through it to reach Store rows.
 */
package com.bc.avm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.series.episodes.InstalledEpisode;
import com.bc.avm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Reads the text of the view with the given id under parent; the id must name a TextView
     * there, otherwise the cast or the null lookup fails the test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Navigation item 1 is the Store tab, and it is selected before page 1 is read so that the
     * Store list is the one being looked up.
     */
    private static View storeRow(SeriesActivity main, int position) {
        main.getActionBar().setSelectedNavigationItem(1);
        ListView list = (ListView) AppTestSupport.page(main, 1).findViewById(R.id.list_view_store);
        // Passing null as the convert view makes the adapter inflate a fresh row for that position
        // instead of reusing one.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void storeRowOpensTheDetailScreen() throws Exception {
        // Row 0 is clicked, and AppTestSupport.next is expected to return the SeriesDetailActivity
        // that the click started.
        storeRow(AppTestSupport.startApp(), 0).performClick();
        SeriesDetailActivity detail = AppTestSupport.next(SeriesDetailActivity.class);

        assertEquals("Business English", detail.getActionBar().getTitle().toString());
        View details = AppTestSupport.page(detail, 0);
        assertEquals("Business English", text(details, R.id.mycontent_series_detail_seriesTitle));
        assertEquals("Audio series", text(details, R.id.mycontent_series_detail_media_type_text));
        assertEquals("English for meetings and calls.", text(details, R.id.series_description));
        assertTrue(text(details, R.id.level).contains("Intermediate"));
        // The count text is only checked to contain "2", matching the two episodes listed on the
        // Episodes tab below.
        assertTrue(text(details, R.id.mycontent_series_detail_episode_count).contains("2"));
        assertEquals("0.2 MB", text(details, R.id.size));
        assertEquals("12 seconds", text(details, R.id.duration));
        assertEquals("$1.99", text(details, R.id.price_button));

        // Navigation item 1 of the detail screen is the Episodes tab; page 1 holds its list.
        detail.getActionBar().setSelectedNavigationItem(1);
        ListView episodes = (ListView) AppTestSupport.page(detail, 1).findViewById(R.id.mycontent_episode_list);
        assertEquals(2, episodes.getAdapter().getCount());
        View row = episodes.getAdapter().getView(0, null, episodes);
        assertEquals("A meeting", text(row, R.id.episode_name));
        assertEquals("Starting a meeting.", text(row, R.id.episode_description));
    }

    @Test
    public void detailsAddUpEpisodeSizesGivenWithoutAUnit() throws Exception {
        // The app is started first so the catalogue list exists, then every episode size is
        // rewritten before the row is clicked.
        SeriesActivity main = AppTestSupport.startApp();
        for (Series series : SplashActivity.cloneSearchResultList) {
            for (Episode episode : series.getSeriesEpisodeList()) {
                // Sizes without a unit still add up: the two episodes of row 0 at "0.1" each give
                // 0.1 + 0.1 = "0.2 MB", the same figure the first test expects.
                episode.setEpisodeSize("0.1");
            }
        }
        storeRow(main, 0).performClick();

        assertEquals("0.2 MB", text(AppTestSupport.page(AppTestSupport.next(SeriesDetailActivity.class), 0), R.id.size));
    }

    @Test
    public void freeButtonPutsTheSeriesIntoMyContent() throws Exception {
        SeriesActivity main = AppTestSupport.startApp();
        // Row 1 is the free series, whose button reads "Free".
        View row = storeRow(main, 1);
        assertEquals("Free", text(row, R.id.episode_button));
        row.findViewById(R.id.episode_button).performClick();

        SeriesDetailActivity episodes = AppTestSupport.next(SeriesDetailActivity.class);
        assertEquals("mycontentEpisode", episodes.getIntent().getStringExtra("screentype"));
        assertTrue(ShadowToast.showedToast("The series was added to My Content."));
        // After the Free click the test expects series S1 with both episodes saved in the
        // database, and the Store list shrunk to four entries with none of them S1.
        assertTrue(new SeriesDao(main).getAllSeriesId().contains("S1"));
        assertEquals(2, new EpisodeDao(main).getEpisodeListBySeriesId("S1").size());
        assertEquals(4, SplashActivity.cloneSearchResultList.size());
        for (int i = 0; i < 4; i++) {
            assertFalse(SplashActivity.cloneSearchResultList.get(i).getSeriesId().equals("S1"));
        }
    }

    @Test
    public void myContentEditModeDeletesAndResets() throws Exception {
        // Prepares My Content with series S1 holding a downloaded S1E01, and gives S1E02 a
        // progress value of 2 so the later reset has something to change.
        InstalledEpisode.install("S1", "S1E01", true);
        new EpisodeDao(AppTestSupport.app()).updateEpisodeProgressStatus("S1E02", 2);
        // The episode folder sits under the test storage root at the app's root directory path,
        // then /S1/S1E01.
        File folder = new File(AppTestSupport.storage, Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S1/S1E01");
        SeriesActivity main = AppTestSupport.startApp();
        ListView list = (ListView) AppTestSupport.page(main, 0).findViewById(R.id.list_view_mycontent);
        assertEquals(1, list.getAdapter().getCount());

        // Edit mode is switched on from the menu; rows built after this show the delete control
        // and hide the episode button.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_series).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.episode_button).getVisibility());

        row.findViewById(R.id.delete_series).performClick();
        // The delete work finishes off the main thread, so the test idles until its toast appears
        // before checking the file and the statuses.
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Downloaded content deleted."));
        assertFalse(new File(folder, "S1E01.mp3").exists());
        for (Episode episode : new EpisodeDao(main).getEpisodeListBySeriesId("S1")) {
            // Every episode of S1 is expected to report download status 2 after the delete.
            assertEquals(2, episode.getEpisodeDownloadStatus());
        }

        row.findViewById(R.id.reset_series).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Progress reset."));
        for (Episode episode : new EpisodeDao(main).getEpisodeListBySeriesId("S1")) {
            // After the reset, every episode of S1 is expected to report progress 1.
            assertEquals(1, episode.getEpisodeProgress());
        }

        shadowOf(main).clickMenuItem(R.id.action_edit_done);
        // The row is rebuilt because a row built in edit mode keeps its old visibility settings.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.episode_button).getVisibility());
        row.findViewById(R.id.delete_series).performClick();
        // With the file already removed by the earlier delete, a second delete expects the
        // "Nothing to delete." toast.
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Nothing to delete."));

        row.findViewById(R.id.episode_button).performClick();
        SeriesDetailActivity detail = AppTestSupport.next(SeriesDetailActivity.class);
        // Opening from My Content is expected to land on navigation index 1, the Episodes tab.
        assertEquals(1, detail.getActionBar().getSelectedNavigationIndex());
    }
}
