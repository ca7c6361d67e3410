/*
 * Each test saves the free series S1 with its two episodes into the database and opens
 * SeriesDetailActivity on the My Content Episodes tab. Helpers tap a row, answer the Wi-Fi
 * question and run the DownloadManagerService that the tap started, then wait until
 * Constants.OnclickCount falls to 0. Results are read back from the episode DAOs, the episode
 * folder under AppTestSupport.storage, and the row's icon and the latest toast. Some tests point
 * an episode's content URL at a local HttpServer serving a zip built from stubs/content, tell
 * AppTestSupport.server to fail downloads, or swap in a DownloadManager shadow. These cover
 * failed, late-sized and malformed downloads.
 */
package com.bc.avm.series.episodes;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import com.bc.avm.stubs.ShadowHttpDownloadManager;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.DownloadManagerService;
import com.bc.avm.utils.JsonParser;
import com.bc.avm.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    /**
     * activity and list are replaced together when a test opens a new My Content screen. row()
     * reads from list, while tap() and the assertions look up strings through activity.
     */
    private SeriesDetailActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // The free series as the Store's "Free" button saves it into My Content.
        Series series = InstalledEpisode.series("S1");
        // The series row comes first, then its episode rows built from the same Series object,
        // which is what the tab lists.
        new SeriesDao(AppTestSupport.app()).insertSeriesData(series);
        new EpisodeDao(AppTestSupport.app()).insertEpisodeData(series);
        // The screentype extra chooses the tab's mode: mycontentEpisode here, store in other
        // tests.
        activity = open(series, "mycontentEpisode");
        list = (ListView) activity.findViewById(R.id.mycontent_episode_list);
    }

    private SeriesDetailActivity open(Series series, String screentype) {
        Intent intent = new Intent(AppTestSupport.app(), SeriesDetailActivity.class);
        intent.putExtra("searchResult", series);
        intent.putExtra("screentype", screentype);
        // setup() runs the activity to resumed and visible. Idling then runs whatever the creation
        // posted to the main looper, before any row is read.
        SeriesDetailActivity opened = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return opened;
    }

    /**
     * Takes child view number position, which matches the adapter position only while the list is
     * scrolled to its top.
     */
    private static String name(SeriesDetailActivity screen, int position) {
        ListView episodes = (ListView) screen.findViewById(R.id.mycontent_episode_list);
        shadowOf(getMainLooper()).idle();
        return ((TextView) episodes.getChildAt(position).findViewById(R.id.episode_name)).getText().toString();
    }

    private View row(int position) {
        shadowOf(getMainLooper()).idle();
        // Subtracting the first visible position turns an adapter position into a child index. The
        // result is null for a row scrolled off screen, which one test relies on.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private int icon(int position) {
        // The play/download icon is set as the view's background, so the resource is read from
        // getBackground, and only once the icon is visible.
        ImageView icon = (ImageView) row(position).findViewById(R.id.episode_play_download);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /** Taps a button of the row and returns the string of the toast it shows. */
    private int tap(int position, int button) {
        row(position).findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        // Matches the latest toast against the five edit-mode messages and returns the first
        // matching string id, or 0 when it is none of them.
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
        tapDownload(position);
        runDownload();
    }

    private void tapDownload(int position) {
        row(position).findViewById(R.id.episode_play_download).performClick();
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        // The asserted message means this tap always asks about Wi-Fi here. Its positive button
        // starts the download, after which the row's progress bar must be visible.
        assertEquals(activity.getString(R.string.DIALOG_MESSAGE_WIFI_NOT_CONNECTED),
                shadowOf(wifi).getMessage().toString());
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(position).findViewById(R.id.custom_progress_bar).getVisibility());
    }

    private void runDownload() throws Exception {
        // The store's billing binding is recorded among the started services too.
        Intent service;
        // Takes started-service intents in order, skipping implicit ones with a null component,
        // until one names DownloadManagerService. If the queue runs out first, assertNotNull fails
        // the test.
        do {
            service = shadowOf(AppTestSupport.app()).getNextStartedService();
            assertNotNull(service);
        } while (service.getComponent() == null
                || !service.getComponent().getClassName().equals(DownloadManagerService.class.getName()));
        // The test creates the service from that intent itself and delivers onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(DownloadManagerService.class, service).create().startCommand(0, 1);
        // OnclickCount back at 0 is the signal this helper waits for before results are checked.
        AppTestSupport.idleUntil(() -> Constants.OnclickCount == 0);
    }

    private File episodeFolder(String episodeId) {
        // Episode files sit under the app's root directory on the test storage, in S1/<episode
        // id>.
        return new File(AppTestSupport.storage, Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S1/" + episodeId);
    }

    /**
     * Reads the stored status from the database, not the UI. In these tests 1 follows a completed
     * download, 2 a downloadable, deleted or failed episode, and 3 is set for one downloading. A
     * missing id throws an AssertionError naming it.
     */
    private int status(String episodeId) throws Exception {
        for (Episode episode : new EpisodeDao(activity).getEpisodeListBySeriesId("S1")) {
            if (episode.getEpisodeId().equals(episodeId)) {
                return episode.getEpisodeDownloadStatus();
            }
        }
        throw new AssertionError(episodeId);
    }

    /**
     * The first row shows the size formatted as 0.1 MB and the download icon. A store-mode screen
     * over the same intent shows names and descriptions, but its rows have no play/download view
     * at all.
     */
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
        // After install, the media file is in the episode folder and the temporary zip is gone.
        // The tape script (4 lines), the glossary and the 8 questions are stored, and only row 0
        // switches to the play icon.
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

    /**
     * Reset turns progress 2 back to 1, and a second reset finds nothing. Delete refuses the
     * episode at status 3. It then removes the installed episode's media file, script and
     * questions and sets it back to 2. Leaving edit mode rebinds row 0 with the download icon.
     */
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
        // Not recorded as downloaded from the server either.
        assertEquals(1, new EpisodeDao(activity).getEpisodeDownloadStatusFromNetwork("S1E01"));

        // An address the download manager refuses is a failed download, with no download to follow.
        Series series = InstalledEpisode.series("S1");
        // The series is saved again so the stored S1E02 takes the ftp URL. The downloadIds check
        // shows no id 0 was kept for it.
        series.getSeriesEpisodeList().get(1).setContentUrl("ftp://127.0.0.1/S1E02.zip");
        new EpisodeDao(activity).insertEpisodeData(series);
        download(1);
        assertEquals(activity.getString(R.string.DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(2, status("S1E02"));
        assertFalse(Constants.downloadIds.contains(0L));

        // Downloading S1E01 again after failures are turned off shows the failed attempt left it
        // downloadable.
        AppTestSupport.server.setFailDownloads(false);
        download(0);
        assertEquals(1, status("S1E01"));
    }

    /** The device's download manager as it answers before the server has sent the size: running, size -1. */
    @Implements(DownloadManager.class)
    public static class ShadowSizeLaterDownloadManager extends ShadowHttpDownloadManager {
        /**
         * Static because Robolectric creates shadow instances itself. enqueue clears it, so each
         * new download gets one early answer.
         */
        private static boolean sizeSent;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            sizeSent = false;
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            if (sizeSent) {
                return super.query(query);
            }
            // The first query after an enqueue answers running, with total -1 and 1024 bytes so
            // far. Every later query is passed to ShadowHttpDownloadManager.
            sizeSent = true;
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            cursor.addRow(new Object[] {DownloadManager.STATUS_RUNNING, -1, 1024});
            return cursor;
        }
    }

    /**
     * With this shadow the service must query again past the unknown size and still install.
     */
    @Test
    @Config(shadows = ShadowSizeLaterDownloadManager.class)
    public void aDownloadWhoseSizeComesLaterInstalls() throws Exception {
        download(0);

        assertEquals(activity.getString(R.string.DOWNLOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
        assertEquals(1, status("S1E01"));
    }

    /** Serves the episode's zip with these entries in this order (name, then its file, or null for a folder). */
    private HttpServer serveZip(String episodeId, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // entries holds pairs, so i steps by 2. A null file writes an empty entry, and a name
            // ending in "/" makes it a folder entry.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    zip.write(Files.readAllBytes(new File("stubs/content", entries[i + 1]).toPath()));
                }
                zip.closeEntry();
            }
        }
        byte[] body = bytes.toByteArray();
        // Port 0 lets the system pick a free loopback port. The handler answers any path with the
        // whole zip and its exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Saves the series again with only this episode's content URL pointed at the server, so
        // its next download fetches this zip.
        Series series = InstalledEpisode.series("S1");
        for (Episode episode : series.getSeriesEpisodeList()) {
            if (episode.getEpisodeId().equals(episodeId)) {
                episode.setContentUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + episodeId + ".zip");
            }
        }
        new EpisodeDao(activity).insertEpisodeData(series);
        return server;
    }

    @Test
    public void unzipMakesFoldersAndAnEntryItCannotWriteFailsTheDownload() throws Exception {
        // The images/ folder entry precedes a file inside it. The install must succeed and write
        // images/cup.png.
        HttpServer withFolder = serveZip("S1E01", "S1E01.mp3", "episodes/S1E01/S1E01.mp3",
                "datalocalised.json", "episodes/S1E01/datalocalised.json", "images/", null, "images/cup.png", "icons/S1.png");
        download(0);
        // stop(0) closes the server at once, without waiting for open exchanges.
        withFolder.stop(0);
        assertEquals(1, status("S1E01"));
        assertTrue(new File(episodeFolder("S1E01"), "images/cup.png").isFile());

        // The media file's place is taken by a folder, so its entry cannot be written.
        HttpServer mediaLast = serveZip("S1E02", "datalocalised.json", "episodes/S1E02/datalocalised.json",
                "S1E02.mp3", "episodes/S1E02/S1E02.mp3");
        // Making the media file's path a folder beforehand means the zip's S1E02.mp3 entry cannot
        // be written.
        assertTrue(new File(episodeFolder("S1E02"), "S1E02.mp3").mkdirs());
        download(1);
        mediaLast.stop(0);
        assertEquals(activity.getString(R.string.DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(2, status("S1E02"));
    }

    @Test
    public void aRowScrolledOffScreenIsDoneWhenItsDownloadEnds() throws Exception {
        tapDownload(0);
        // The list shows one row, the second.
        list.getLayoutParams().height = row(0).getHeight();
        list.requestLayout();
        list.setSelection(1);
        assertNull(row(0));
        runDownload();

        // Once done, Constants.dataMap holds no S1E01 entry under S1. Scrolling back binds row 0
        // with the play icon.
        assertFalse(Constants.dataMap.get("S1").containsKey("S1E01"));
        list.setSelection(0);
        assertEquals(R.drawable.ic_playcontent, icon(0));
    }

    /**
     * Store screens opened for the owned S2 and for S1 while S1E01 downloads must keep their rows.
     * Later, a store screen for S3, which is never saved, keeps its 2 catalogue episodes while
     * S1E02 downloads.
     */
    @Test
    public void storeEpisodeListsKeepTheirRowsWhileADownloadRuns() throws Exception {
        Series bought = InstalledEpisode.series("S2");
        new SeriesDao(activity).insertSeriesData(bought);
        new EpisodeDao(activity).insertEpisodeData(bought);
        tapDownload(0);
        // name reads child 1, the second catalogue episode.
        assertEquals("At the station", name(open(InstalledEpisode.series("S1"), "store"), 1));
        SeriesDetailActivity boughtInStore = open(bought, "store");
        runDownload();
        assertEquals(1, status("S1E01"));
        assertEquals("A phone call", name(boughtInStore, 1));

        // A series not owned keeps its catalogue rows too.
        activity = open(InstalledEpisode.series("S1"), "mycontentEpisode");
        list = (ListView) activity.findViewById(R.id.mycontent_episode_list);
        tapDownload(1);
        SeriesDetailActivity notOwned = open(InstalledEpisode.series("S3"), "store");
        runDownload();
        assertEquals(1, status("S1E02"));
        assertEquals(2, ((ListView) notOwned.findViewById(R.id.mycontent_episode_list)).getAdapter().getCount());
    }

    @Test
    public void rowsBoundWithNoDownloadRunningResetOnlyAnInterruptedEpisode() throws Exception {
        InstalledEpisode.install("S1", "S1E01", true);
        // Left downloading when the app was last stopped.
        new EpisodeDao(activity).updateEpisodeDownloadStatus("S1E02", 3);
        activity = open(InstalledEpisode.series("S1"), "mycontentEpisode");
        list = (ListView) activity.findViewById(R.id.mycontent_episode_list);
        // With no download running, binding row 1 turns its leftover status 3 into 2.
        row(1);
        assertEquals(2, status("S1E02"));

        // The rows bind again after the play icon was tapped.
        row(0).findViewById(R.id.episode_play_download).performClick();
        assertEquals(AudioTSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_edit_episode);
        shadowOf(activity).clickMenuItem(R.id.action_edit_episode_done);
        assertEquals(R.drawable.ic_playcontent, icon(0));
        assertEquals(1, status("S1E01"));
    }

    /**
     * Stores questions for ids E1 and E11, one a prefix of the other, and each must keep all 11 of
     * its own.
     */
    @Test
    public void questionsOfEpisodesWhoseIdsArePrefixesAreAllStored() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/content/episodes/S1E01/datalocalised.json").toPath()), StandardCharsets.UTF_8));
        JSONArray questions = json.getJSONArray("questions");
        JSONArray eleven = new JSONArray();
        for (int i = 0; i < 11; i++) {
            // i modulo the length cycles over the stub's questions, so 11 entries are made
            // whatever its count.
            eleven.put(questions.get(i % questions.length()));
        }
        JsonParser.parseEpisodeAndQuestion(json.put("eid", "E1").put("questions", eleven).toString(), activity, null, new Episode());
        // json is the same object, so E11 also carries the eleven questions put in for E1.
        JsonParser.parseEpisodeAndQuestion(json.put("eid", "E11").toString(), activity, null, new Episode());

        assertEquals(11, new QuestionsDao(activity).getQuestionList("E1").size());
        assertEquals(11, new QuestionsDao(activity).getQuestionList("E11").size());
    }
}
