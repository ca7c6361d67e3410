/*
 * Binds a series' episodes to list rows and turns taps on them into playback, downloads, resets
 * and deletions. The constructor takes the episode list from the given series, or from
 * Constants.seriesDownloadInProgress when none is given, sorts it and keeps it in the static
 * episodes field. getView, the click listeners and the handler all index that field by row
 * position. getView picks each row's icon and progress wheel from the episode's download status,
 * then overrides them from Constants.dataMap, the shared per-series map of tracked downloads that
 * startDownload adds to before it starts DownloadManagerService. Reset and delete taps post
 * messages to a Handler, which updates the DAOs, reloads the list through updateList and shows a
 * toast.
 */
package com.bc.avm.series.episodes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.RecentlyPlayedDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.model.ProgressData;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.utils.Constants;
import com.bc.avm.utils.DownloadManagerService;
import com.bc.avm.utils.Typefaces;
import com.bc.avm.utils.Utils;
import com.bc.tagmanager.GTMConstants;
import com.bc.tagmanager.GTMUtility;
import com.todddavies.components.progressbar.ProgressWheel;
import com.todddavies.components.progressbar.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeFragmentAdapter extends BaseAdapter{

    private static final String TAG = "EpisodeFragmentAdapter";
    /**
     * Static, so every instance shares one list, and the constructor, refreshList and updateList
     * each replace it; a position held by a listener or a handler message indexes whatever list is
     * current when it runs.
     */
    public static ArrayList<Episode> episodes = null;
    /**
     * Static and overwritten by each constructor; every resource lookup, DAO, UI-thread post and
     * started intent goes through it.
     */
    public static FragmentActivity activity;

    @SuppressWarnings({"ResourceType", "unused"})

    private LayoutInflater inflater;
    /**
     * Holds the progress of the row being bound and is overwritten on every getView call, so it
     * only means something during that call.
     */
    private int statusCode;
    private String episodeId;
    private String seriesId;
    private String parentFragmentName;
    private Series series;
    private ProgressData progressData;
    private Typeface typefaceRobotoLight;
    private boolean isPartiallyDownloaded = false;
    /**
     * Static, so it switches every adapter at once; editEpisode and editEpisodeDone set it and
     * rebind. While it is true, rows show reset and delete icons, hide the status line and
     * download layout, and a tap never plays.
     */
    public static boolean isEdit = false;
    private ListView episodeListView;
    private boolean isDownloadStarting = false;
    private main customProgressManager;
    /**
     * Series passed in the activity intent under "searchResult", or null; startDownload publishes
     * it as Constants.seriesDownloadInProgress and refreshList reloads the episodes from it.
     */
    Series seriesSearchResult;

    /**
     * Needs the fragment attached, since its activity supplies the inflater, the intent and the
     * shared activity field.
     */
    public EpisodeFragmentAdapter(EpisodeFragment episodeFragment, ArrayList<Series> seriesItemList, String locale, String parentFragmentName, Series series, ListView episodeListView) {

        // Clears the shared list before the source is chosen, so no earlier adapter's list
        // survives this constructor.
        episodes = null;
        activity = episodeFragment.getActivity();
        seriesSearchResult = (Series) activity.getIntent().getSerializableExtra("searchResult");
        inflater = (LayoutInflater) episodeFragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.parentFragmentName = parentFragmentName;


        // With no series given, Constants.seriesDownloadInProgress must be set; its episodes and
        // id are used instead.
        if(series == null) {
            Log.i(TAG,"seriresrtsere 1"+Constants.seriesDownloadInProgress);
            episodes = Constants.seriesDownloadInProgress.getSeriesEpisodeList();
            this.seriesId = Constants.seriesDownloadInProgress.getSeriesId();
        } else {
            episodes = series.getSeriesEpisodeList();
            this.seriesId = series.getSeriesId();
        }

        this.episodeListView = episodeListView;
        // Sorts in Episode's natural order, so every position handed out afterwards refers to the
        // sorted order; updateList and refreshList later replace the list without sorting it.
        Collections.sort(episodes);
        typefaceRobotoLight = Typefaces.get(activity, "fonts/Roboto-Light.ttf");
        // Reads the stored series for the chosen id; any failure is swallowed and leaves the
        // series field null, and the delete handler reads that field's id.
        SeriesDao seriesDao = new SeriesDao(activity);
        try{
            this.series = seriesDao.getSeriesById(this.seriesId);
        }catch(Exception e){

        }
    }

    @Override
    public int getCount() {
        // Requires the shared list to be non-null; it is the size of whichever list was assigned
        // last.
        return episodes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Episode getItem(int position) {
        return episodes.get(position);
    }

    /**
     * Binds one row in a fixed order: choose or reuse the layout, fill the texts, set the icons
     * from the download status, override them from tracked downloads, apply the edit or normal
     * layout, then attach click listeners. Later steps overwrite earlier ones, so the final
     * visibility comes from the last block that touches a view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        View view = convertView;

        // A recycled row reuses its holder. The store layout only fills name and description, so
        // every other holder field stays null there, and the steps below check those fields before
        // use.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Any parent name equal to "store", ignoring case, selects the store row layout; every
            // other name gets the full content row.
            if(!parentFragmentName.equalsIgnoreCase("store")){
                view = inflater.inflate(R.layout.mycontent_episode_list_row, null);
                viewHolder.statusLine =(TextView)view.findViewById(R.id.statusLine_episode_line);
                viewHolder.episodeIdTextView = (TextView) view.findViewById(R.id.episodeId);
                viewHolder.downloadLayout=(LinearLayout) view.findViewById(R.id.download_layout);
                viewHolder.episodePlayOrDownload = (ImageView) view.findViewById(R.id.episode_play_download);
                viewHolder.reset_episode = (ImageView) view.findViewById(R.id.reset_episode);
                viewHolder.delete_episode = (ImageView) view.findViewById(R.id.delete_episode);
                viewHolder.customProgressBar = (ProgressWheel) view.findViewById(R.id.custom_progress_bar);
                viewHolder.episodeSize = (TextView) view.findViewById(R.id.episode_size);
            }else{
                view = inflater.inflate(R.layout.store_episode_list_row, null);
            }
            viewHolder.episodeName = (TextView) view.findViewById(R.id.episode_name);
            viewHolder.episodeDescription = (TextView) view.findViewById(R.id.episode_description);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the content layout has the id view, so store rows skip this.
        if(viewHolder.episodeIdTextView!=null)
            viewHolder.episodeIdTextView.setText(episodes.get(position).getEpisodeId());

        if(episodes!=null)
            statusCode = episodes.get(position).getEpisodeProgress();

        // Progress 1, 2 and 3 each pick a colour for the status line; any other value leaves the
        // colour the recycled view had from an earlier row.
        if(statusCode == 1)
            viewHolder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_grey));

        else if(statusCode == 2)
            viewHolder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_orange));

        else if(statusCode == 3)
            viewHolder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_green));

        // The locale is the key looked up in the JSON name and description of every episode.
        String selectedLanguage = Utils.getLocale(activity);

        try{
            // Episode names are stored as a JSON object keyed by locale. For example, with locale
            // "en" and a name of {"en":"Intro"}, the row shows "Intro". If parsing fails or the
            // key is missing, the exception is printed and the row keeps its earlier text.
            JSONObject jObj= new JSONObject(episodes.get(position).getEpisodeName());
            viewHolder.episodeName.setText(jObj.getString(selectedLanguage));
            viewHolder.episodeName.setTypeface(typefaceRobotoLight);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // A description that does not parse leaves jObj null, which the next block turns into
        // empty text.
        JSONObject jObj = null;
        try{
            jObj= new JSONObject(episodes.get(position).getEpisodeDescription());
        }catch (JSONException e) {
        }

        try{
            if(jObj!=null){
                // The literal text "null" under the locale key counts as no description. A missing
                // key throws JSONException, which the catch also turns into empty text.
                if(!(jObj.getString(selectedLanguage).equalsIgnoreCase("null"))){
                    viewHolder.episodeDescription.setText(jObj.getString(selectedLanguage).trim());
                }else{
                    viewHolder.episodeDescription.setText("");
                }
            }else{
                viewHolder.episodeDescription.setText("");
            }

        }catch (JSONException e) {
            e.printStackTrace();
            viewHolder.episodeDescription.setText("");
        }

        // Only the content layout has a size view.
        if(viewHolder.episodeSize!=null)
            viewHolder.episodeSize.setText(episodes.get(position).getEpisodeSize());

        // Download status chooses the icon: 1 shows the play drawable, 2 the download drawable, 3
        // and 4 the progress wheel, 5 the installing drawable with a toast. Any other value only
        // sets the download drawable.
        int downloadStatus = episodes.get(position).getEpisodeDownloadStatus();

        if(downloadStatus == 1){

            viewHolder.customProgressBar.setVisibility(View.GONE);
            viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
            viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_playcontent);
            viewHolder.episodeSize.setVisibility(View.VISIBLE);

        }

        else if(downloadStatus == 2){

            viewHolder.customProgressBar.setVisibility(View.GONE);
            viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
            viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_downloadcontent);
            viewHolder.episodeSize.setVisibility(View.VISIBLE);
        }

        else if(downloadStatus == 3){
            viewHolder.episodeSize.setVisibility(View.GONE);
            viewHolder.customProgressBar.setVisibility(View.VISIBLE);
            viewHolder.episodePlayOrDownload.setVisibility(View.GONE);

        }
        else if(downloadStatus == 4){
            viewHolder.customProgressBar.setVisibility(View.VISIBLE);
            viewHolder.episodePlayOrDownload.setVisibility(View.GONE);
            viewHolder.episodeSize.setVisibility(View.GONE);
        }

        else if(downloadStatus == 5){

            viewHolder.episodePlayOrDownload.setVisibility(View.GONE);
            viewHolder.episodeSize.setVisibility(View.VISIBLE);
            viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.installing);
            viewHolder.customProgressBar.setVisibility(View.GONE);
            // Runs on every bind of a status-5 row, so scrolling it back into view shows the
            // message again.
            displayMessage(activity.getResources().getString(R.string.InstallingEpisode));

        }
        else if(viewHolder.episodePlayOrDownload != null){
            viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_downloadcontent);

        }

        // Tracked downloads override the status icons. A row whose episode id is in this series'
        // map shows the wheel, except in the store list; every other row shows its icon with the
        // wheel hidden.
        if(Constants.dataMap != null && Constants.dataMap.size()>0){
            Log.i(TAG,"episodeFragment datamap != null  ");

            if(Constants.dataMap.containsKey(seriesId)){

                Map<String, ProgressData> data = Constants.dataMap.get(seriesId);

                // Prints every tracked episode id for this series to standard output; nothing is
                // changed.
                for(String key : data.keySet()){
                    System.out.println(key);
                }

                // Example: with dataMap {"S1": {"E2": ...}} and seriesId "S1", the row for E2
                // shows the wheel and the row for E3 shows its icon.
                if(data.containsKey(episodes.get(position).getEpisodeId())){

                    if(!parentFragmentName.equalsIgnoreCase("store")){
                        viewHolder.episodePlayOrDownload.setVisibility(View.GONE);
                        viewHolder.customProgressBar.setVisibility(View.VISIBLE);

                    }

                }else{
                    if(viewHolder.episodePlayOrDownload!= null)
                        viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                    if(viewHolder.customProgressBar!=null)
                        viewHolder.customProgressBar.setVisibility(View.GONE);
                }

            }else{
                if(viewHolder.episodePlayOrDownload!= null)
                    viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                if(viewHolder.customProgressBar!=null)
                    viewHolder.customProgressBar.setVisibility(View.GONE);

            }

        }else{
            // With no tracked downloads, every row gets the download drawable here, even a
            // status-1 row; the non-edit block below sets the icon again for statuses 1, 2, 4 and
            // 5.
            Log.i(TAG,"episodeFragment datamap == null  ");
            if(viewHolder.customProgressBar!=null)
                viewHolder.customProgressBar.setVisibility(View.GONE);
            if(viewHolder.episodePlayOrDownload!= null){
                viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_downloadcontent);
            }
            if(viewHolder.episodePlayOrDownload!= null)
                viewHolder.episodeSize.setVisibility(View.VISIBLE);


            EpisodeDao episodeDownloadDB=new EpisodeDao(activity);
            try {
                // With no download tracked, a row left downloading (3) by an earlier run is
                // written back to status 2; other rows keep their status.
                if(downloadStatus == 3)
                    episodeDownloadDB.updateEpisodeDownloadStatus(episodes.get(position).getEpisodeId(),2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Listeners capture the status at bind time, so a tap acts on the status the row was last
        // bound with, not on the episode's current value.
        final int downloadStatusCode = downloadStatus;

        final ViewHolder holder = viewHolder;

        if (viewHolder.episodePlayOrDownload != null) {
            viewHolder.episodePlayOrDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Kept in a field because the Wi-Fi dialog callback reads it later, when the
                    // user confirms.
                    episodeId = episodes.get(position).getEpisodeId();

                    // Only statuses 2, 3 and 4 can start a download. A status-1 row in edit mode
                    // and a status-5 row do nothing on this tap.
                    if (downloadStatusCode != 1 || isEdit) {

                        if (downloadStatusCode == 2 || downloadStatusCode == 3 || downloadStatusCode == 4) {

                            // A download starts only on the episode's first tap and while fewer
                            // than three downloads have been started, as counted by the shared
                            // Constants.OnclickCount, which this code only ever increases.
                            // Example: after three starts, a fourth episode's tap shows
                            // DOWNLADS_ALREADY_IN_QUEUE, and a second tap on a started episode
                            // shows ALREADY_IN_QUEUE.
                            if (episodes.get(position).isOnFirstClick() && Constants.OnclickCount < 3) {
                                // The user is asked to confirm only when a Wi-Fi state is returned
                                // and it is not connected; a null state starts the download
                                // straight away.
                                if (Utils.checkWifiState(activity) != null
                                        && !Utils.checkWifiState(v.getContext()).isConnected()) {

                                    DialogInterface.OnClickListener dialogClickListener =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        // Confirming does the same as the direct path below,
                                                        // except that the size stays visible and the
                                                        // in-memory status is not set to 4.
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            episodes.get(position).setOnFirstClick(false);
                                                            Constants.OnclickCount = Constants.OnclickCount + 1;
                                                            holder.episodePlayOrDownload.setVisibility(View.GONE);
                                                            holder.customProgressBar.setVisibility(View.VISIBLE);
                                                            holder.customProgressBar.resetCount();
                                                            holder.customProgressBar.invalidate();
                                                            startDownload(seriesId, position, episodeId);
                                                            break;
                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            break;
                                                    }
                                                }
                                            };
                                    showWifiDialog(dialogClickListener);
                                } else {
                                    episodes.get(position).setOnFirstClick(false);
                                    Constants.OnclickCount = Constants.OnclickCount + 1;
                                    holder.episodePlayOrDownload.setVisibility(View.GONE);
                                    holder.episodeSize.setVisibility(View.GONE);
                                    // Sets the status only in memory, so later binds of this row
                                    // show the wheel; the database is not written here.
                                    episodes.get(position).setEpisodeDownloadStatus(4);
                                    holder.customProgressBar.setVisibility(View.VISIBLE);
                                    holder.customProgressBar.resetCount();
                                    holder.customProgressBar.invalidate();
                                    startDownload(seriesId, position, episodeId);
                                }

                            }else{
                                if (Constants.OnclickCount >= 3)
                                    displayMessage(activity.getResources().getString(R.string.DOWNLADS_ALREADY_IN_QUEUE));
                                else
                                    displayMessage(activity.getResources().getString(R.string.ALREADY_IN_QUEUE));

                            }
                        }

                    }else if(downloadStatusCode == 1 && !isEdit){

                        playEpisode(v,position);

                    }

                }
            });
        }

        // Edit mode touches the content layout's views without null checks, so it expects the
        // non-store layout.
        if (isEdit) {
            viewHolder.statusLine.setVisibility(View.GONE);
            viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
            viewHolder.episodeSize.setVisibility(View.GONE);
            viewHolder.reset_episode.setVisibility(View.VISIBLE);
            viewHolder.delete_episode.setVisibility(View.VISIBLE);

        } else {

            if (viewHolder.statusLine != null)
                viewHolder.statusLine.setVisibility(View.VISIBLE);
            if (viewHolder.downloadLayout != null)
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);

            // Outside edit mode, statuses 1, 2, 4 and 5 set the icon and wheel once more, so they
            // win over the tracked-download override above. Status 3 checks the tracked downloads
            // again instead.
            if(viewHolder.episodeSize!= null && downloadStatus == 2){
                viewHolder.episodeSize.setVisibility(View.VISIBLE);
                viewHolder.customProgressBar.setVisibility(View.GONE);
                viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_downloadcontent);

            }else if(viewHolder.episodeSize!= null && downloadStatus == 1){
                viewHolder.episodeSize.setVisibility(View.VISIBLE);
                viewHolder.customProgressBar.setVisibility(View.GONE);
                viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_playcontent);

            }else if(viewHolder.episodeSize!= null && downloadStatus == 5){

                viewHolder.episodeSize.setVisibility(View.VISIBLE);
                viewHolder.customProgressBar.setVisibility(View.GONE);
                viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.installing);

            }else if(viewHolder.episodeSize!= null && downloadStatus == 4){
                viewHolder.episodeSize.setVisibility(View.GONE);
                viewHolder.customProgressBar.setVisibility(View.VISIBLE);
                viewHolder.episodePlayOrDownload.setVisibility(View.GONE);
                viewHolder.episodeSize.setVisibility(View.GONE);

            }else if(viewHolder.episodeSize!= null && downloadStatus == 3){
                Log.i(TAG,"episodeFragment datamap edit  null  ");
                // For a status-3 row, a tracked entry keeps the wheel. Without one the row shows
                // its icon, and with no tracked downloads at all the database status goes back to
                // 2.
                if(Constants.dataMap != null && Constants.dataMap.size()>0){
                    if(Constants.dataMap.containsKey(seriesId)){

                        Map<String, ProgressData> data = Constants.dataMap.get(seriesId);

                        if(data.containsKey(episodes.get(position).getEpisodeId())){

                            if(!parentFragmentName.equalsIgnoreCase("store")){
                                viewHolder.episodeSize.setVisibility(View.GONE);
                                viewHolder.customProgressBar.setVisibility(View.VISIBLE);
                                viewHolder.episodePlayOrDownload.setVisibility(View.GONE);
                                viewHolder.episodeSize.setVisibility(View.GONE);
                            }

                        }else{
                            viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                            viewHolder.customProgressBar.setVisibility(View.GONE);
                        }

                    }else{
                        if(viewHolder.episodePlayOrDownload!= null)
                            viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                        if(viewHolder.customProgressBar!=null)
                            viewHolder.customProgressBar.setVisibility(View.GONE);

                    }
                }else{
                    Log.i(TAG,"episodeFragment datamap == null  ");
                    viewHolder.customProgressBar.setVisibility(View.GONE);
                    viewHolder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                    viewHolder.episodePlayOrDownload.setBackgroundResource(R.drawable.ic_downloadcontent);
                    viewHolder.episodeSize.setVisibility(View.VISIBLE);

                    // No tracked downloads while the status is 3 writes status 2 back to the
                    // database for this row, so the episode returns to the downloadable state.
                    EpisodeDao episodeDownloadDB=new EpisodeDao(activity);
                    try {
                        episodeDownloadDB.updateEpisodeDownloadStatus(episodes.get(position).getEpisodeId(),2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }


            // Reset and delete icons are shown only in edit mode.
            if (viewHolder.reset_episode != null )
                viewHolder.reset_episode.setVisibility(View.GONE);
            if (viewHolder.delete_episode != null)
                viewHolder.delete_episode.setVisibility(View.GONE);

        }

       // Reset is offered unless progress is already 1. A tap then posts message 3 with the
       // position; otherwise it posts 6, which only shows the nothing-to-reset toast.
       boolean resetEpisode = false;


        if(episodes.get(position).getEpisodeProgress() != 1)
            resetEpisode = true;

        if(viewHolder.reset_episode != null) {
            if (resetEpisode) {
                viewHolder.reset_episode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
            } else {
                viewHolder.reset_episode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(6);
                    }
                });
            }
        }

        // Delete acts only on status 1, posting message 4 with the position. Statuses 2, 4 and 5
        // post 5 and status 3 posts 11; both only show a toast. Other statuses keep whatever
        // listener the recycled view had.
        boolean deleteEpiside = false;

        if(episodes.get(position).getEpisodeDownloadStatus() == 1)
            deleteEpiside  = true;

        if(viewHolder.delete_episode != null) {
            if (deleteEpiside) {
                viewHolder.delete_episode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                });
            } else {
                if(episodes.get(position).getEpisodeDownloadStatus() == 2 ||
                        episodes.get(position).getEpisodeDownloadStatus() == 4
                        ||  episodes.get(position).getEpisodeDownloadStatus() == 5) {
                    viewHolder.delete_episode.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(5);
                        }
                    });
                }else if(episodes.get(position).getEpisodeDownloadStatus() == 3) {
                    viewHolder.delete_episode.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(11);
                        }
                    });

                }
            }
        }

        final int episodeDownloadStatusCode = downloadStatus;

        // A tap anywhere on the row plays the episode, but only for status 1 outside edit mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episodeDownloadStatusCode == 1 && !isEdit) {
                    playEpisode(v,position);
                }
            }
        });

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per episode, and 1 when the list is empty, since the adapter must
        // report at least one type.
        return getCount()!= 0 ? getCount() : 1;
    }

    /************* ViewHolder Pattern ***************/
    class ViewHolder {

        /**
         * In store rows, every field here except name and description stays null.
         */
        public TextView episodeIdTextView;
        public TextView episodeDescription;
        public TextView episodeName;
        public TextView statusLine;
        public ImageView episodePlayOrDownload;
        public LinearLayout downloadLayout;
        public ImageView reset_episode;
        public ImageView delete_episode;
        public ProgressWheel customProgressBar;
        public TextView episodeSize;

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * messages are handled there. Codes 3 and 4 do the reset and delete work; codes 5 to 11 only
     * show toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Reset sets progress 1 in memory and in the database, clears the media session time,
            // recomputes the series progress and deletes the episode's user responses. It then
            // reloads the list and shows toast 8. On any failure it notifies and shows toast 9,
            // and database steps that already ran stay done.
            if(msg.what == 3){
                int position = msg.getData().getInt("position");
                // Positions here index the shared list the rows were bound from.
                Episode ep = episodes.get(position);
                EpisodeDao episodeDownloadDB = new EpisodeDao(activity);
                ep.setEpisodeProgress(1);
                try{
                    episodeDownloadDB.updateEpisodeProgressStatus(ep.getEpisodeId(),1);
                    episodeDownloadDB.updateEpisodeMediaSessionTime(ep.getEpisodeId(),0);
                    // The value returned for the whole series is stored as that series' progress.
                    int resultvalue = episodeDownloadDB.getAllEpisodeProgress(seriesId);
                    SeriesDao seriesDB = new SeriesDao(activity);
                    seriesDB.updateSeriesProgressStatus(seriesId, resultvalue);
                    UserResponseDao userdb = new UserResponseDao(activity);
                    userdb.deleteUserResponseData(ep.getEpisodeId());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            try{
                                updateList();
                                handler.sendEmptyMessage(8);
                            }catch(Exception x){
                            }
                        }
                    });

                }catch(Exception e){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                notifyDataSetChanged();
                                handler.sendEmptyMessage(9);
                            }catch(Exception x){
                            }
                        }

                    });
                }

            }else if(msg.what == 4){
                // Delete removes the episode's files from external storage and clears its
                // recently-played, tape script, question and glossary rows. It then stores status
                // 2, a zero session time and both network flags as 1, reloads the list and shows
                // toast 7. On any failure it shows toast 10 instead.
                int position = msg.getData().getInt("position");
                EpisodeDao episodeDownloadDB = new EpisodeDao(activity);
                TapeScriptDao tapeScriptDB = new TapeScriptDao(activity);
                QuestionsDao questionsDB = new QuestionsDao(activity);
                RecentlyPlayedDao episodeDB = new RecentlyPlayedDao(activity);
                GlossaryDao glossaryDB =new GlossaryDao(activity);

                try{

                    // Reads the series field the constructor loaded, not seriesId.
                    Utils.deleteEpisodeDataFromExternalStorage(series.getSeriesId(),episodes.get(position).getEpisodeId());

                    // Set in memory before the database steps, so if a later step fails, the
                    // notify in the catch still shows the row as downloadable.
                    episodes.get(position).setEpisodeDownloadStatus(2);

                    Episode element = episodes.get(position);
                    episodeDB.deleteRecentlyPlayedEpisodeList(element.getEpisodeId());

                    tapeScriptDB.deleteTapeScriptData(element.getEpisodeId());

                    questionsDB.deleteEpisodeData(element.getEpisodeId());

                    glossaryDB.deleteGlossaryData(element.getEpisodeId());

                    episodeDownloadDB.updateEpisodeDownloadStatus(element.getEpisodeId(), 2);

                    episodeDownloadDB.updateEpisodeSessionTime(element.getEpisodeId(),0);

                    episodeDownloadDB.setEpisodeDownloadStatusFromNetwork(element.getEpisodeId(), 1);

                    episodeDownloadDB.setEpisodeInstallStatusFromNetwork(element.getEpisodeId(), 1);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{
                                updateList();

                                handler.sendEmptyMessage(7);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception x) {
                    x.printStackTrace();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{
                                notifyDataSetChanged();

                                handler.sendEmptyMessage(10);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else if(msg.what == 5){
                // Codes 5 to 11 each show one fixed long toast.
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_NOTHING_TO_DELETE),Toast.LENGTH_LONG);
            }else if(msg.what == 6){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_NOTHING_TO_RESET),Toast.LENGTH_LONG);
            }else if(msg.what == 7){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DELETED_SUCCESSFULLY),Toast.LENGTH_LONG);
            }else if(msg.what == 8){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_RESET_SUCCESSFULL),Toast.LENGTH_LONG);
            }else if(msg.what == 9){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_RESET_FAIL),Toast.LENGTH_LONG);
            }else if(msg.what == 10){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DELETED_FAIL),Toast.LENGTH_LONG);
            }else if(msg.what == 11){
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DOWNLOAD_IN_PROGRESS),Toast.LENGTH_LONG);
            }

        }
    };
    /**
     * Posts to the UI thread so it can be called from any thread; a null message shows nothing.
     */
    private void displayMessage(final String message){

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message != null) {
                    Utils.showToastMessage(activity, message, 2);
                }
            }
        });
    }
    /**
     * Both buttons share one listener, which tells them apart by the which argument; cancelling
     * does nothing.
     */
    private void showWifiDialog(DialogInterface.OnClickListener dialogClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.DIALOG_TITLE_WIFI_STATE))
                .setMessage(activity.getResources().getString(R.string.DIALOG_MESSAGE_WIFI_NOT_CONNECTED))
                .setPositiveButton(activity.getResources().getString(R.string.DIALOG_PROCEED), dialogClickListener)
                .setNegativeButton(activity.getResources().getString(R.string.DIALOG_CANCEL), dialogClickListener)
                .show();
    }

    /******************** download call ************************/

    private void startDownload(String seriesId,int position,String episodeId) {

        // Records the download in Constants.dataMap, which must be non-null, before the service
        // starts, so getView shows the wheel at once. Example: with an empty map, downloading E1
        // of S1 gives {S1:{E1:(0,4)}}; downloading E2 next adds E2 with progress 0 and status 3.
        if(Constants.dataMap.containsKey(seriesId)){

            Map<String, ProgressData> progressDatas = Constants.dataMap.get(seriesId);
            ProgressData progressData = new ProgressData();
            progressData.setProgress(0);
            progressData.setDownloadStatus(3);

            progressDatas.put(episodeId, progressData);
            Constants.dataMap.put(seriesId,progressDatas);

        }else{

            // This branch stores the new entry in the instance field, while the other branch uses
            // a local.
            progressData = new ProgressData();

            progressData.setProgress(0);
            progressData.setDownloadStatus(4);

            Map<String, ProgressData> progressDatas = new HashMap<String, ProgressData>();
            progressDatas.put(episodeId, progressData);
            Constants.dataMap.put(seriesId,progressDatas);

        }

        // Publishes the series id, and the search result when there is one, in shared constants.
        // The service then gets series id, position and episode id as extras.
        Constants.seriesId = seriesId;
        if(seriesSearchResult!=null)
            Constants.seriesDownloadInProgress = seriesSearchResult;
        Intent intent = new Intent(activity, DownloadManagerService.class);
        intent.putExtra("Series_id", seriesId);
        intent.putExtra("position", position);
        intent.putExtra("episodeId", episodeId);
        activity.startService(intent);
    }

    /**
     * Called with a finished episode's id: marks it downloaded (1) in the database and replaces
     * the list with the search result's episodes, unsorted. Failures are swallowed and keep the
     * old list. The adapter is then notified and set on the list view again on the UI thread.
     */
    public void refreshList(String episodeId) {
        EpisodeDao episodeDownloadDB=new EpisodeDao(activity);
        try{
            episodeDownloadDB.updateEpisodeDownloadStatus(episodeId, 1);
            episodes = seriesSearchResult.getSeriesEpisodeList();

        }catch(Exception e){

        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                episodeListView.setAdapter(EpisodeFragmentAdapter.this);
            }

        });

    }
    /**
     * Reloads the shared list from the database without sorting it; a store list keeps the
     * catalogue's episodes, as onResume does. The list view is then notified on the UI thread.
     */
    public void updateList(){
        EpisodeDao episodeDownloadDB=new EpisodeDao(activity);
        try{
            // A failed read prints the error, keeps the previous list and still notifies.
            if(!parentFragmentName.equalsIgnoreCase("store"))
                episodes = episodeDownloadDB.getEpisodeListBySeriesId(seriesId);

        }catch(Exception e){
            e.printStackTrace();
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });

    }
    /**
     * Both edit toggles change the static flag and then reload, so every row rebinds in the new
     * mode.
     */
    public void editEpisode() {
        isEdit = true;
        updateList();
    }
    public void editEpisodeDone(){
        isEdit = false;
        updateList();
    }
    private void playEpisode(View v,int position){
        // Counts a watch for tag tracking, for the episode of this row.
        GTMConstants.WatchedFreeEpisodesBeforeDownloading++;
        GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet.add(episodes.get(position).getEpisodeId());
        GTMUtility.freeSeriesDownloaded.add(seriesId);
        Intent intent=null;
        // A media type equal to "audio", ignoring case, opens the audio screen; any other type
        // opens the video screen. Both get the same extras.
        if(episodes.get(position).getEpisodeMediaType().equalsIgnoreCase("audio")){
            intent = new Intent(v.getContext(), AudioTSActivity.class);
        }else {
            intent = new Intent(v.getContext(), VideoTSActivity.class);
        }
        intent.putExtra("seriesId",seriesId);
        intent.putExtra("episodeId",episodes.get(position).getEpisodeId());
        intent.putExtra("mediaType", episodes.get(position).getEpisodeMediaType());
        intent.putExtra("isFromRecent",false);
        v.getContext().startActivity(intent);
        // Slides the new screen in from the left as it opens.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Records in shared constants that an episode was played, and which one.
        Constants.isEpisodePlayed=true;
        Constants.playedEpisodeid = episodes.get(position).getEpisodeId();

    }
}
