package com.bc.avm.series.episodes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.DownloadManagerService;
import com.bc.avm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Episodes tab of a series in My Content: the list, downloading and installing an episode from
 * the content server, and the edit mode's reset and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {

    private SeriesDetailActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // The free series as the Store's "Free" button saves it into My Content.
        Series series = InstalledEpisode.series("S1");
        new SeriesDao(AppTestSupport.app()).insertSeriesData(series);
        new EpisodeDao(AppTestSupport.app()).insertEpisodeData(series);
        Intent intent = new Intent(AppTestSupport.app(), SeriesDetailActivity.class);
        intent.putExtra("searchResult", series);
        intent.putExtra("screentype", "mycontentEpisode");
        activity = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.mycontent_episode_list);
    }

    private View row(int position) {
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private int icon(int position) {
        ImageView icon = (ImageView) row(position).findViewById(R.id.episode_play_download);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /** Taps a button of the row and returns the string of the toast it shows. */
    private int tap(int position, int button) {
        row(position).findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        for (int message : new int[] {R.string.EPISODE_MESSAGE_RESET_SUCCESSFULL, R.string.EPISODE_MESSAGE_NOTHING_TO_RESET,
                R.string.EPISODE_MESSAGE_DELETED_SUCCESSFULLY, R.string.EPISODE_MESSAGE_NOTHING_TO_DELETE,
                R.string.EPISODE_MESSAGE_DOWNLOAD_IN_PROGRESS}) {
            if (activity.getString(message).equals(ShadowToast.getTextOfLatestToast())) {
                return message;
            }
        }
        return 0;
    }

    /** Taps the row's download icon, accepts the Wi-Fi question and runs the service it starts. */
    private void download(int position) throws Exception {
        row(position).findViewById(R.id.episode_play_download).performClick();
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DIALOG_MESSAGE_WIFI_NOT_CONNECTED),
                shadowOf(wifi).getMessage().toString());
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(position).findViewById(R.id.custom_progress_bar).getVisibility());
        // The store's billing binding is recorded among the started services too.
        Intent service;
        do {
            service = shadowOf(AppTestSupport.app()).getNextStartedService();
            assertNotNull(service);
        } while (service.getComponent() == null
                || !service.getComponent().getClassName().equals(DownloadManagerService.class.getName()));
        Robolectric.buildService(DownloadManagerService.class, service).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> Constants.OnclickCount == 0);
    }

    private File episodeFolder(String episodeId) {
        return new File(AppTestSupport.storage, Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S1/" + episodeId);
    }

    private int status(String episodeId) throws Exception {
        for (Episode episode : new EpisodeDao(activity).getEpisodeListBySeriesId("S1")) {
            if (episode.getEpisodeId().equals(episodeId)) {
                return episode.getEpisodeDownloadStatus();
            }
        }
        throw new AssertionError(episodeId);
    }

    @Test
    public void listsTheEpisodesWithNameDescriptionAndDownloadIcon() {
        assertEquals(2, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("At the cafe", ((TextView) first.findViewById(R.id.episode_name)).getText().toString());
        assertEquals("Ordering a coffee.", ((TextView) first.findViewById(R.id.episode_description)).getText().toString());
        assertEquals("0.1 MB", ((TextView) first.findViewById(R.id.episode_size)).getText().toString());
        assertEquals(R.drawable.ic_downloadcontent, icon(0));

        // From the Store the same tab lists the catalogue's episodes by name and description only.
        Intent store = new Intent(activity.getIntent()).putExtra("screentype", "store");
        ListView storeList = (ListView) Robolectric.buildActivity(SeriesDetailActivity.class, store).setup().get()
                .findViewById(R.id.mycontent_episode_list);
        shadowOf(getMainLooper()).idle();
        View storeRow = storeList.getChildAt(1);
        assertEquals("At the station", ((TextView) storeRow.findViewById(R.id.episode_name)).getText().toString());
        assertEquals("Buying a ticket.", ((TextView) storeRow.findViewById(R.id.episode_description)).getText().toString());
        assertNull(storeRow.findViewById(R.id.episode_play_download));
    }

    @Test
    public void downloadInstallsTheEpisodeAndShowsItsPlayIcon() throws Exception {
        download(0);

        assertEquals(activity.getString(R.string.DOWNLOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
        assertEquals(1, status("S1E01"));
        assertTrue(new File(episodeFolder("S1E01"), "S1E01.mp3").isFile());
        assertFalse(new File(episodeFolder("S1E01"), "temp/episode.zip").exists());
        assertEquals(4, new TapeScriptDao(activity).getTapeScriptList("S1E01").size());
        assertEquals("With milk or without?", new TapeScriptDao(activity).getTapeScriptList("S1E01").get(2).getEpisodeTranscript());
        assertEquals("The white drink that comes from cows.", new GlossaryDao(activity).getGlossaryList("g2", "S1E01").getDef());
        assertEquals(8, new QuestionsDao(activity).getQuestionList("S1E01").size());
        assertEquals(R.drawable.ic_playcontent, icon(0));
        assertEquals(R.drawable.ic_downloadcontent, icon(1));
    }

    @Test
    public void editModeResetsProgressAndDeletesTheInstalledEpisode() throws Exception {
        download(0);
        EpisodeDao episodeDao = new EpisodeDao(activity);
        // The player marks an episode it opened as in progress (2); the second one is downloading.
        episodeDao.updateEpisodeProgressStatus("S1E01", 2);
        episodeDao.updateEpisodeDownloadStatus("S1E02", 3);
        shadowOf(activity).clickMenuItem(R.id.action_edit_episode);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.reset_episode).getVisibility());

        assertEquals(R.string.EPISODE_MESSAGE_RESET_SUCCESSFULL, tap(0, R.id.reset_episode));
        assertEquals(1, episodeDao.getEpisodeListBySeriesId("S1").get(0).getEpisodeProgress());
        assertEquals(R.string.EPISODE_MESSAGE_NOTHING_TO_RESET, tap(0, R.id.reset_episode));
        assertEquals(R.string.EPISODE_MESSAGE_DOWNLOAD_IN_PROGRESS, tap(1, R.id.delete_episode));

        assertEquals(R.string.EPISODE_MESSAGE_DELETED_SUCCESSFULLY, tap(0, R.id.delete_episode));
        assertEquals(2, status("S1E01"));
        assertFalse(new File(episodeFolder("S1E01"), "S1E01.mp3").exists());
        assertEquals(0, new TapeScriptDao(activity).getTapeScriptList("S1E01").size());
        assertEquals(0, new QuestionsDao(activity).getQuestionList("S1E01").size());
        assertEquals(R.string.EPISODE_MESSAGE_NOTHING_TO_DELETE, tap(0, R.id.delete_episode));

        shadowOf(activity).clickMenuItem(R.id.action_edit_episode_done);
        assertEquals(R.drawable.ic_downloadcontent, icon(0));
    }

    @Test
    public void aFailedDownloadLeavesTheEpisodeDownloadable() throws Exception {
        AppTestSupport.server.setFailDownloads(true);
        download(0);

        assertEquals(activity.getString(R.string.DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(2, status("S1E01"));
        assertEquals(R.drawable.ic_downloadcontent, icon(0));

        AppTestSupport.server.setFailDownloads(false);
        download(0);
        assertEquals(1, status("S1E01"));
    }
}
