/*
 * Holds a static series id, with an empty constructor.
 */
package com.bc.avm.series.episodes;

public class EpisodeActivity {
    public static String seriesId;

    public EpisodeActivity() {

    }
}
