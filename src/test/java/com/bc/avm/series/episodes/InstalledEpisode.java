/*
 * Test helpers that put a sample episode into the state the app leaves after installing it, and
 * build the intent a player is started with. The catalogue is read from the stub JSON with the
 * test server's URL filled in, then parsed by the app's own parser. install writes the series and
 * episode rows, parses the episode's localised JSON into the database, marks the episode
 * downloaded and, if asked, copies its stub files under the storage root. The tests call install
 * before building a player, because the player reads this state.
 */
package com.bc.avm.series.episodes;

import android.content.Intent;

import com.bc.avm.AppTestSupport;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.utils.JsonParser;
import com.bc.avm.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * An episode as the app leaves it once installed: series and episode rows in the database
 * (episode downloaded) and the episode's files unzipped under the external-storage root.
 */
public final class InstalledEpisode {

    /**
     * Has only static helpers and is never instantiated.
     */
    private InstalledEpisode() {
    }

    /** The sample catalogue's series, as the app parses it. */
    public static ArrayList<Series> catalogue() throws Exception {
        // The {server} placeholder is replaced with the test server's URL, so links in the
        // catalogue point at it.
        String json = new String(Files.readAllBytes(new File("stubs/content/catalogue.json").toPath()),
                StandardCharsets.UTF_8).replace("{server}", AppTestSupport.server.getUrl());
        return JsonParser.parseSearchResult(json, AppTestSupport.app());
    }

    /**
     * Parses the catalogue again on every call; an unknown id fails the test with an
     * AssertionError that names the id.
     */
    public static Series series(String seriesId) throws Exception {
        for (Series series : catalogue()) {
            if (series.getSeriesId().equals(seriesId)) {
                return series;
            }
        }
        throw new AssertionError(seriesId);
    }

    /** Installs the episode; withFiles false leaves its folder out. */
    public static void install(String seriesId, String episodeId, boolean withFiles) throws Exception {
        Series series = series(seriesId);
        // The series and episode rows are written before the episode JSON is parsed into them.
        new SeriesDao(AppTestSupport.app()).insertSeriesData(series);
        new EpisodeDao(AppTestSupport.app()).insertEpisodeData(series);
        File source = new File("stubs/content/episodes/" + episodeId);
        // Only the episode whose id matches is parsed; if none match, nothing is parsed, but the
        // download status is still set below.
        for (Episode episode : series.getSeriesEpisodeList()) {
            if (episode.getEpisodeId().equals(episodeId)) {
                String json = new String(Files.readAllBytes(new File(source, "datalocalised.json").toPath()),
                        StandardCharsets.UTF_8);
                JsonParser.parseEpisodeAndQuestion(json, AppTestSupport.app(), null, episode);
            }
        }
        // Status 1 is what marks the episode downloaded.
        new EpisodeDao(AppTestSupport.app()).updateEpisodeDownloadStatus(episodeId, 1);
        if (withFiles) {
            File folder = new File(AppTestSupport.storage, Utils.getRootDirectoryPathFORJEllyBeanAbove()
                    + "/" + seriesId + "/" + episodeId);
            folder.mkdirs();
            // Copies every entry of the stub folder one level deep; Files.copy throws if a target
            // file already exists.
            for (File file : source.listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
    }

    /** The intent the episode list sends to a player. */
    public static Intent playIntent(String seriesId, String episodeId, String mediaType) {
        Intent intent = new Intent(AppTestSupport.app(),
                mediaType.equals("audio") ? AudioTSActivity.class : VideoTSActivity.class);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("isFromRecent", false);
        return intent;
    }
}
