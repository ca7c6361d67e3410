/*
 * Shows the episode list for one series and draws each row's download progress. onAttach reads the
 * search result and screen type from the host activity's intent. onCreateView then inflates the
 * list, resolves the series id, maps the device language to a locale name and loads the series
 * list from the database. onResume builds the adapter from the cloned list and sets it on the
 * list, so it relies on fields set by the two earlier callbacks. updateProgess and
 * updateUIAfterInstallation turn a list position into a visible row and update its ProgressWheel
 * and icon from the shared Constants.dataMap, which is keyed by series id and then episode id.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bc.avm.R;
import com.bc.avm.SeriesActivity;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.ProgressData;
import com.bc.avm.model.Series;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.MSgCommunicator;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class EpisodeFragment extends Fragment
{
    private final static String TAG = EpisodeFragment.class.getSimpleName();

    private ArrayList<Series>        seriesList;
    private ArrayList<Series>        cloneSeriesList;
    private ListView                 episodeListView;
    /**
     * Static, so every instance shares the adapter set by the latest onResume; the public methods
     * below all act on it.
     */
    private static EpisodeFragmentAdapter episodeFragmentAdapter;
    private String                   locale;
    private Activity                 activity;
    private String                   seriesID;
    private ProgressWheel            customProgressBar;
    /**
     * Last percentage read from ProgressData, 0 to 100; it is multiplied by 3.6 to get the wheel's
     * degrees.
     */
    private int                      progress;
    private Series                   seriesSearchResult;
    /**
     * While true, updateProgess skips redrawing the wheel but still runs the completion
     * bookkeeping; only the runnable r sets it true.
     */
    private boolean                  running;
    /**
     * Stays "mycontentEpisode" when the intent carries no screen type; the value "store" stops
     * onResume's default list refresh.
     */
    private String                   parentFragmentName;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        // Null here makes onCreateView take the series id from Constants.seriesDownloadInProgress
        // instead.
        seriesSearchResult = (Series) activity.getIntent().getSerializableExtra("searchResult");
        parentFragmentName = activity.getIntent().getStringExtra("screentype");
        if (null == parentFragmentName)
        {
            parentFragmentName = "mycontentEpisode";
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is rebuilt on every resume; if the database load in onCreateView threw,
        // cloneSeriesList is still null here.
        episodeFragmentAdapter = new EpisodeFragmentAdapter(this, cloneSeriesList, locale, parentFragmentName, seriesSearchResult, episodeListView);

        episodeListView.setAdapter(episodeFragmentAdapter);

        // After a played episode with no accepted pop-up, the list refreshes only if a played id
        // was recorded, and both flags are cleared then; otherwise every screen type except
        // "store" refreshes and clears them.
        if (null != episodeFragmentAdapter && Constants.isEpisodePlayed && !TSBaseActivity.isPopUpAccepted)
        {
            if (null != Constants.playedEpisodeid)
            {
                episodeFragmentAdapter.updateList();
                Constants.playedEpisodeid = null;
                Constants.isEpisodePlayed = false;
            }
        } else if (null != episodeFragmentAdapter && !TSBaseActivity.isPopUpAccepted && !parentFragmentName.equalsIgnoreCase("store"))
        {
            episodeFragmentAdapter.updateList();
            Constants.playedEpisodeid = null;
            Constants.isEpisodePlayed = false;
        }
        // The accepted pop-up flag is used once, so the next resume takes the normal refresh path.
        TSBaseActivity.isPopUpAccepted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View episodeView = inflater.inflate(R.layout.mycontent_episode_list, container, false);
        episodeListView = (ListView) episodeView.findViewById(R.id.mycontent_episode_list);

        // The ISO 639-2 code, for example "spa" for Spanish, which maps to "spanish" below;
        // languages other than eng, spa and jpn keep "english".
        String mdlan = Locale.getDefault().getISO3Language();

        try
        {
            if (seriesSearchResult == null)
            {
                seriesID = Constants.seriesDownloadInProgress.getSeriesId();
            }
            else
            {
                seriesID = seriesSearchResult.getSeriesId();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Intent changeActivity = new Intent(activity, SeriesActivity.class);
            changeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(changeActivity);
        }
        //change locale value
        locale = "english";
        // Unless a pop-up was accepted, the played-episode flags are cleared so the first onResume
        // takes its default refresh branch.
        if (!TSBaseActivity.isPopUpAccepted)
        {
            Constants.isEpisodePlayed = false;
            Constants.playedEpisodeid = null;
        }
        if (mdlan.equalsIgnoreCase("eng"))
        {
            locale = "english";

        }
        else if (mdlan.equalsIgnoreCase("spa"))
        {
            locale = "spanish";

        }
        else if (mdlan.equalsIgnoreCase("jpn"))
        {
            locale = "japanese";

        }

        SeriesDao seriesDao = new SeriesDao(activity);
        try
        {
            seriesList = seriesDao.getSeriesList();
            // ArrayList.clone is shallow: adding or removing items in the copy leaves seriesList
            // unchanged, but both lists hold the same Series objects.
            cloneSeriesList = (ArrayList<Series>) seriesList.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        MSgCommunicator.getInstance().setActivity(this);

        return episodeView;
    }

    /**
     * Starts a thread that draws the current progress field on the given wheel, for example 50
     * percent as 180 degrees, and clears running right away without waiting for that thread.
     */
    public void updateSpinner(final ProgressWheel progressWheel, final int pos)
    {
        spinnerThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                progressWheel.incrementProgress((int) (progress * 3.6), progress);

            }
        });

        spinnerThread.start();
        running = false;
    }

    Thread spinnerThread;
    /**
     * Holds running true for about 15 ms while it sleeps, so updateProgess skips redraws during
     * that window.
     */
    final Runnable r = new Runnable()
    {

        @Override
        public void run()
        {
            running = true;
            try
            {
                Thread.sleep(15);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            running = false;
        }
    };

    /**
     * pos is the adapter position; the row's child index is pos minus the first visible position,
     * so position 12 with row 10 at the top is child 2. A visible row of this series shows the
     * wheel and draws the current percentage. When an episode reaches 100 it is removed from the
     * map, its status is written as 5 and the list is refreshed.
     */
    public void updateProgess(int pos, final String id, final String seriesdId)
    {
        // Progress for another series, or for a row scrolled off screen, still updates the shared
        // map and the database on completion, but draws nothing.
        if (seriesID.trim().equals(seriesdId.trim()) && episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition()) != null)
        {
            View entireView = episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition());
            if (entireView != null)
            {
                customProgressBar = (ProgressWheel) episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition()).findViewById(R.id.custom_progress_bar);
                ImageView downloadplayImage = (ImageView) episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition()).findViewById(R.id.episode_play_download);
                if (Constants.dataMap.containsKey(seriesdId))
                {
                    Map<String, ProgressData> mapEpisode = Constants.dataMap.get(seriesdId);
                    if (mapEpisode.containsKey(id))
                    {
                        ProgressData progressData = mapEpisode.get(id);

                        if (customProgressBar != null && progressData != null)
                        {
                            customProgressBar.setVisibility(View.VISIBLE);
                            if (!running)
                            {
                                progress = progressData.getProgress();

                                // A zero means a new download, so the wheel's count is reset
                                // before drawing; 25 percent then draws 90 degrees.
                                if (progress == 0)
                                {
                                    customProgressBar.resetCount();
                                    customProgressBar.invalidate();
                                }

                                customProgressBar.incrementProgress((int) (progress * 3.6), progress);

                                downloadplayImage.setVisibility(View.GONE);
                            }
                            // Checked even when running skipped the redraw, so a finished download
                            // is never left in the map.
                            if (progressData.getProgress() == 100)
                            {
                                mapEpisode.remove(id);
                                // Puts the same inner map back under its series key.
                                Constants.dataMap.put(seriesdId, mapEpisode);

                                try
                                {
                                    EpisodeDao episodeDao = new EpisodeDao(activity);
                                    // A database failure is only logged, and the list refresh
                                    // below still happens.
                                    episodeDao.updateEpisodeDownloadStatus(id, 5);
                                }
                                catch (Exception e2)
                                {
                                    Log.e("Exception", "UPDATE Exception " + e2);
                                }

                                episodeFragmentAdapter.updateList();
                            }
                        }
                    }
                }
                else
                {
                    // With no progress entry for this series at all, the wheel is hidden.
                    customProgressBar.setVisibility(View.GONE);
                }
            }
            else
            {
                Log.d("con " + id, "not satis total " + pos);
            }
        }
        else
        {
            // Off-screen series or row: only the completion bookkeeping applies, with no view work.
            if (Constants.dataMap.containsKey(seriesdId))
            {
                Map<String, ProgressData> mapEpisode = Constants.dataMap.get(seriesdId);
                if (mapEpisode.containsKey(id))
                {
                    ProgressData progressData = mapEpisode.get(id);
                    // Same completion steps as the visible branch: remove the entry, write status
                    // 5, refresh.
                    if (progressData.getProgress() == 100)
                    {
                        mapEpisode.remove(id);
                        Constants.dataMap.put(seriesdId, mapEpisode);

                        try
                        {
                            EpisodeDao episodeDao = new EpisodeDao(activity);
                            episodeDao.updateEpisodeDownloadStatus(id, 5);
                        }
                        catch (Exception e2)
                        {
                            Log.e("Exception", "UPDATE Exception " + e2);
                        }
                        episodeFragmentAdapter.updateList();
                    }
                }
            }
        }
    }

    /**
     * Swaps the row's wheel for a play icon when playable, otherwise a download icon, if the row is
     * visible; an off-screen row of this series is reloaded for when it is shown again.
     */
    public void updateUIAfterInstallation(int pos, final String id, final String seriesdId, boolean isEpisodePlayable)
    {
        // Calls for another series do nothing here, not even a list refresh.
        if (seriesID.trim().equals(seriesdId.trim()))
        {
            View entireView = episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition());
            if (entireView != null)
            {
                customProgressBar = (ProgressWheel) episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition()).findViewById(R.id.custom_progress_bar);
                ImageView downloadplayImage = (ImageView) episodeListView.getChildAt(pos - episodeListView.getFirstVisiblePosition()).findViewById(R.id.episode_play_download);

                if (customProgressBar != null)
                {
                    customProgressBar.setVisibility(View.GONE);
                    downloadplayImage.setVisibility(View.VISIBLE);
                    // The icon shown tells whether the episode can be played yet or still has to
                    // be downloaded.
                    if (isEpisodePlayable)
                    {
                        downloadplayImage.setBackgroundResource(R.drawable.ic_playcontent);
                    }
                    else
                    {
                        downloadplayImage.setBackgroundResource(R.drawable.ic_downloadcontent);
                    }
                    episodeFragmentAdapter.updateList();
                }
            }
            else
            {
                Log.d("con " + id, "not satis total " + pos);
                episodeFragmentAdapter.updateList();
            }
        }
    }

    /**
     * Acts on the static adapter, so onResume must have run in some instance first.
     */
    public void editEpisodes()
    {
        episodeFragmentAdapter.editEpisode();
    }

    public void editEpisodesDone()
    {
        episodeFragmentAdapter.editEpisodeDone();
    }
}
