/*
 * A list adapter shows the user's saved series as rows, each with a localized title, an episode
 * count, a thumbnail, a media-type icon and a status line coloured by progress. It has a browse
 * mode and an edit mode, chosen by the static isSeriesEdit flag. In browse mode, tapping a row or
 * its episode button finishes the current activity and opens SeriesDetailActivity with the Series.
 * In edit mode, the delete and reset icons post Messages to the adapter's Handler, which does the
 * database and storage work and then redraws. updateList reloads the rows from SeriesDao, and
 * editEpisode and editSeriesDone set the flag before calling it.
 */
package com.bc.avm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.RecentlyPlayedDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.lazyimageloader.ImageLoader;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.utils.Typefaces;
import com.bc.avm.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyContentFragmentAdapter extends BaseAdapter {

    private final static String TAG = MyContentFragmentAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Holds the same list object passed to the constructor until updateList replaces it, and every
     * position used in getView, the click listeners and the Handler indexes into this list.
     */
    private ArrayList<Series> cloneSeriesList;
    private Activity activity;
    private Utils         utils;
    private String        locale;
    private Typeface      typefaceRobotoLight;
    /**
     * Static, so one value is shared by every instance of this adapter; getView reads it to pick
     * which controls to show, and the row click listener reads it at click time.
     */
    public static boolean isSeriesEdit;
    private ImageLoader   imageLoader;

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that built
     * the adapter. The codes are: 3 deletes a series' content, 4 resets its progress, 5, 6 and 8
     * only show a toast, and 7 only redraws.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The series is looked up by the position in the bundle, so the position must still
            // match cloneSeriesList when the message is handled.
            if (msg.what == 3) {
                String seriesId = msg.getData().getString("seriesId");
                try {
                    int position = msg.getData().getInt("position");
                    TapeScriptDao tapeScriptDao = new TapeScriptDao(activity);
                    QuestionsDao questionsDao = new QuestionsDao(activity);
                    new RecentlyPlayedDao(activity).deleteRecentlyPlayedSeriesList(cloneSeriesList.get(position).getSeriesId());

                    EpisodeDao episodeDao = new EpisodeDao(activity);
                    ArrayList<Episode> episodeList = cloneSeriesList.get(position).getSeriesEpisodeList();
                    // An episode's files are deleted only when its download status is not 2; after
                    // that every episode gets download status 2, install status 1, network
                    // download status 1, session time 0, and loses its tape script and question
                    // rows. For example, an episode with status 1 has its files removed and ends
                    // with status 2.
                    for (int episodeIndex = 0, size = episodeList.size(); episodeIndex < size; episodeIndex++) {
                        if (episodeList.get(episodeIndex).getEpisodeDownloadStatus() != 2) {
                            Utils.deleteEpisodeDataFromExternalStorage(episodeList.get(episodeIndex)
                                    .getSeriesId(), episodeList.get(episodeIndex).getEpisodeId());
                        }
                        // The in-memory status is set too, because getView reads it from this same
                        // list after the redraw; once no episode has status 1 or 3, the delete
                        // icon is bound to code 5 ("nothing to delete").
                        episodeList.get(episodeIndex).setEpisodeDownloadStatus(2);
                        episodeDao.updateEpisodeDownloadStatus(episodeList.get(episodeIndex)
                                .getEpisodeId(), 2);
                        episodeDao.updateEpisodeInstallStatus(
                                episodeList.get(episodeIndex).getEpisodeId(), 1);
                        episodeDao.updateEpisodeDownloadStatusFromNetwork(episodeList.get(episodeIndex)
                                .getEpisodeId(), 1);
                        episodeDao.updateEpisodeSessionTime(
                                episodeList.get(episodeIndex).getEpisodeId(), 0);
                        tapeScriptDao.deleteTapeScriptData(episodeList.get(episodeIndex)
                                .getEpisodeId());
                        questionsDao.deleteEpisodeData(episodeList.get(episodeIndex)
                                .getEpisodeId());
                    }
                    // The series folder is removed only after each episode has been cleared.
                    Utils.deleteSeriesDataFromExternalStorage(cloneSeriesList.get(position)
                            .getSeriesId());

                    // The list is redrawn so the row's listeners see the deleted content.
                    notifyDataSetChanged();
                    displayMessage(activity.getResources().getString(R.string.SERIES_NOTIFICATION_DELETE_COMPLETED));
                } catch (Exception e1) {
                    displayMessage(activity.getResources().getString(R.string.SERIES_NOTIFICATION_DELETE_FAILED));
                    e1.printStackTrace();
                }
            } else if (msg.what == 4) {
                int position = msg.getData().getInt("position");
                EpisodeDao episodeDao = new EpisodeDao(activity);
                SeriesDao seriesDao = new SeriesDao(activity);
                try {
                    // Progress 1 makes getView paint the status line partial_grey, and because the
                    // loop below also sets every episode's progress to 1, the reset icon is then
                    // bound to code 6 ("nothing to reset").
                    cloneSeriesList.get(position).setSeriesProgress(1);
                    seriesDao.updateSeriesProgressStatus(cloneSeriesList.get(position)
                            .getSeriesId(), 1);
                    ArrayList<Episode> episodeList = cloneSeriesList.get(position)
                            .getSeriesEpisodeList();
                    int size = episodeList.size();
                    for (int episodeIndex = 0; episodeIndex < size; episodeIndex++) {
                        episodeList.get(episodeIndex).setEpisodeProgress(1);
                        episodeDao.updateEpisodeMediaSessionTime(episodeList.get(episodeIndex).getEpisodeId(), 0);
                        episodeDao.updateEpisodeProgressStatus(
                                episodeList.get(episodeIndex).getEpisodeId(), 1);
                        episodeDao.setEpisodeDownloadStatusFromNetwork(episodeList.get(episodeIndex).getEpisodeId(), 1);
                        episodeDao.setEpisodeInstallStatusFromNetwork(episodeList.get(episodeIndex).getEpisodeId(), 1);
                        // A new UserResponseDao is built for each episode, and the episode's
                        // stored responses are deleted.
                        UserResponseDao userResponseDao = new UserResponseDao(activity);
                        userResponseDao.deleteUserResponseData(episodeList.get(episodeIndex).getEpisodeId());
                    }

                    notifyDataSetChanged();
                    displayMessage(activity.getResources().getString(R.string.SERIES_NOTIFICATION_RESET_COMPLETED));
                } catch (Exception e1) {
                    displayMessage(activity.getResources().getString(R.string.SERIES_NOTIFICATION_RESET_FAILED));
                    e1.printStackTrace();
                }
            } else if (msg.what == 5) {
                // Code 5 is sent when the series has no episode with download status 1 or 3.
                Utils.showToastMessage(activity, activity.getResources()
                        .getString(R.string.SERIES_MESSAGE_NOTHING_TO_DELETE),
                        Toast.LENGTH_LONG);
            } else if (msg.what == 6) {
                // Code 6 is sent when every episode already has progress 1.
                Utils.showToastMessage(activity, activity.getResources()
                        .getString(R.string.SERIES_MESSAGE_NOTHING_TO_RESET),
                        Toast.LENGTH_LONG);
            } else if (msg.what == 7) {
                // The redraw is posted to the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else if (msg.what == 8) {
                // Code 8 is sent when any episode of the series has download status 3.
                Utils.showToastMessage(activity, activity.getResources()
                        .getString(R.string.EPISODE_MESSAGE_DOWNLOAD_IN_PROGRESS),
                        Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Keeps the list reference as given. A null list throws at the size log. The font and the
     * ImageLoader instance are fetched once and reused for every row.
     */
    public MyContentFragmentAdapter(Activity activity,ArrayList<Series> seriesList,String selectedLocale) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cloneSeriesList = seriesList;
        Log.i(TAG, "cloneSeriesList size " + seriesList.size());
        locale = selectedLocale;
        typefaceRobotoLight = Typefaces.get(this.activity, "fonts/Roboto-Light.ttf");
        imageLoader = ImageLoader.getInstance(this.activity);
    }

    /**
     * Caches the child views of an inflated row; it is stored as the row's tag so that recycled
     * rows skip the findViewById calls.
     */
    public static class ViewHolder {

        public TextView contentName;
        public TextView seriesCount;
        public LinearLayout thumbnailContainer;
        public ImageView seriesThumbnail;
        public ImageView seriesThumbnailStub;
        public ImageView seriesMediaType;
        public Button episodeBtn;
        public ImageView resetImage;
        public ImageView deleteSeriesImageView;
        public View statusLine;
    }

    @Override
    public int getCount() {
        return cloneSeriesList.size();
    }

    /**
     * Returns null, and getItemId returns 0, for every position; rows are resolved by position
     * against cloneSeriesList inside getView instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;

        /*
         * The row layout is inflated only when there is no recycled
         * convertView to reuse.
         * */
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.mycontent_series_list_row, null);
            holder.thumbnailContainer = (LinearLayout) vi.findViewById(R.id.mycontent_thumbnail_container);
            holder.seriesThumbnail = (ImageView) vi.findViewById(R.id.mycontent_thumbnail);
            holder.seriesThumbnailStub = (ImageView) vi.findViewById(R.id.mycontent_thumbnail_stub);
            holder.contentName = (TextView) vi.findViewById(R.id.series_name);
            holder.seriesCount = (TextView) vi.findViewById(R.id.series_count);

            holder.seriesMediaType = (ImageView) vi.findViewById(R.id.mycontent_media_icon);
            holder.episodeBtn = (Button) vi.findViewById(R.id.episode_button);
            holder.resetImage = (ImageView) vi.findViewById(R.id.reset_series);
            holder.statusLine = vi.findViewById(R.id.statusLine);
            holder.deleteSeriesImageView = (ImageView) vi.findViewById(R.id.delete_series);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The series title is a JSON object keyed by locale. If the key is missing or the JSON
            // is bad, the title is cleared so a recycled row does not keep another series' title.
            JSONObject jobj = new JSONObject(cloneSeriesList.get(position).getSeriesTitle());
            holder.contentName.setText(jobj.getString(locale));
            holder.contentName.setTypeface(typefaceRobotoLight);
        } catch (Exception e) {
            holder.contentName.setText("");
            e.printStackTrace();
        }
        StringBuffer imagePath;
        // Devices above API level 15 use one root directory and older ones another; the path is
        // then built as root, separator, series id, separator, icon name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            imagePath = Utils.getRootDirectoryPathFORJEllyBeanAbove();
        } else {
            imagePath = Utils.getRootDirectoryPathICSABelow();
        }
        String fileSeparator = Utils.getDeviceFileSeparator();
        imagePath.append(fileSeparator).append(cloneSeriesList.get(position).getSeriesId())
                .append(fileSeparator).append(cloneSeriesList.get(position).getSeriesIcon());
        String episodeString = activity.getResources().getString(R.string.episode);
        // A non-numeric count throws NumberFormatException, which is not caught here. The plural
        // string is used only above 1: "3" gives "3 " plus the episodes string, while "1" and "0"
        // use the singular episode string.
        int episodeCount = Integer.parseInt(cloneSeriesList.get(position).getSeriesNumberOfepisode());
        if (episodeCount > 1) {
            episodeString = activity.getResources().getString(R.string.episodes);
        }
        holder.seriesCount.setText(cloneSeriesList.get(position).getSeriesNumberOfepisode() + " "+ episodeString);
        imageLoader.DisplayImage(cloneSeriesList.get(position).getSeriesIcon(), holder.thumbnailContainer, holder.seriesThumbnail, holder.seriesThumbnailStub, Utils.getDeviceType(activity));
        if (cloneSeriesList.get(position).getSeriesMediaType().trim().equalsIgnoreCase("audio")) {
            holder.seriesMediaType.setImageResource(R.drawable.audio);
        } else {
            holder.seriesMediaType.setImageResource(R.drawable.video);
        }
        // These three flags decide which handler codes the delete and reset icons send.
        boolean isCompleteEpisodePresent = false;
        boolean isEpisodeDownloaded = false;
        boolean isEpisodeDownloadInProgress = false;
        ArrayList<Episode> episodelist = cloneSeriesList.get(position).getSeriesEpisodeList();
        int size = episodelist.size();
        // True as soon as any episode has a progress other than 1; for example, progresses [1, 2,
        // 1] make the reset icon send code 4.
        for (int episodeIndex = 0; episodeIndex < size; episodeIndex++) {
            if (episodelist.get(episodeIndex).getEpisodeProgress() != 1) {
                isCompleteEpisodePresent = true;
                break;
            }
        }
        // Download status 1 counts as downloaded; for example, statuses [2, 1] make
        // isEpisodeDownloaded true.
        for (int episodeIndex = 0; episodeIndex < size; episodeIndex++) {
            if (episodelist.get(episodeIndex).getEpisodeDownloadStatus() == 1) {
                isEpisodeDownloaded = true;
                break;
            }
        }

        // Progress 1, 2 and 3 map to grey, orange and green; any other value sets nothing, so the
        // view keeps the colour it last had.
        int currentSeriesProgress = cloneSeriesList.get(position).getSeriesProgress();
        if (currentSeriesProgress == 1) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_grey));
        } else if (currentSeriesProgress == 2) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_orange));
        } else if (currentSeriesProgress == 3) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_green));
        }
        // Download status 3 counts as a download in progress.
        for (int episodeIndex = 0; episodeIndex < size; episodeIndex++) {
            if (episodelist.get(episodeIndex).getEpisodeDownloadStatus() == 3) {
                isEpisodeDownloadInProgress = true;
                break;
            }
        }

        // Before opening the detail screen, the series' episode list is reloaded from EpisodeDao;
        // if that fails, the list already held is sent. The current activity is finished before
        // the new one starts.
        holder.episodeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Series series = cloneSeriesList.get(position);
                EpisodeDao dao = new EpisodeDao(activity);
                try {
                    series.setSeriesEpisodeList(dao.getEpisodeListBySeriesId(series.getSeriesId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, SeriesDetailActivity.class);
                intent.putExtra("screentype", "mycontentEpisode");
                intent.putExtra("searchResult", series);
                activity.finish();
                activity.startActivity(intent);
            }
        });
        // In edit mode the row tap does nothing. Otherwise it sends the series with the episode
        // list it already holds and the screen type "mycontentRow".
        vi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSeriesEdit) {
                    Series series = cloneSeriesList.get(position);
                    Intent intent = new Intent(activity, SeriesDetailActivity.class);
                    intent.putExtra("screentype", "mycontentRow");
                    intent.putExtra("searchResult", series);
                    activity.finish();
                    activity.startActivity(intent);
                }
            }
        });

        // Edit mode swaps the status line and episode button for the delete and reset icons; both
        // branches set all four views, so a recycled row always matches the current mode.
        if(isSeriesEdit){
            holder.statusLine.setVisibility(View.GONE);
            holder.episodeBtn.setVisibility(View.GONE);
            holder.deleteSeriesImageView.setVisibility(View.VISIBLE);
            holder.resetImage.setVisibility(View.VISIBLE);
        }else{
            holder.statusLine.setVisibility(View.VISIBLE);
            holder.episodeBtn.setVisibility(View.VISIBLE);
            holder.deleteSeriesImageView.setVisibility(View.GONE);
            holder.resetImage.setVisibility(View.GONE);
        }

        if (holder.deleteSeriesImageView != null) {
            // In-progress takes priority over downloaded. For example, statuses [1, 3] bind code
            // 8, [1, 2] bind code 3, and [2, 2] bind code 5.
            if (isEpisodeDownloadInProgress) {
                holder.deleteSeriesImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(8);
                    }
                });
            } else if (isEpisodeDownloaded) {
                holder.deleteSeriesImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the row is bound; the series id goes into
                        // the bundle alongside it.
                        Message message = new Message();
                        message.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("seriesId", cloneSeriesList.get(position).getSeriesId());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            } else {
                holder.deleteSeriesImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(5);
                    }
                });
            }
        }
        if (holder.resetImage != null) {
            if (isCompleteEpisodePresent) {
                holder.resetImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reset needs only the position, because the Handler reads the series and
                        // its episodes from cloneSeriesList.
                        Message message = new Message();
                        message.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            } else {
                holder.resetImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(6);
                    }
                });
            }
        }
        return vi;
    }

    /**
     * Maps the screen density to a code: low gives 1, medium 2 and high 3; any other density, such
     * as xhdpi, falls through to the default of 4.
     */
    public int getDeviceType() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        int deviceType = 4;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                deviceType = 1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                deviceType = 2;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                deviceType = 3;
                break;
        }
        return deviceType;
    }

    /**
     * Turns edit mode on for every instance, because the flag is static, and then reloads and
     * redraws this adapter.
     */
    public void editEpisode() {
        isSeriesEdit= true;
        updateList();
    }

    /**
     * If SeriesDao fails, the previous list is kept and the adapter still redraws. The redraw goes
     * through runOnUiThread, so this can be called from any thread; on the UI thread it runs at
     * once.
     */
    public void updateList(){
        SeriesDao seriesDao = new SeriesDao(activity);
        try {
            cloneSeriesList = seriesDao.getSeriesList();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns edit mode off and reloads; the rows then show the status line and episode button
     * again.
     */
    public void editSeriesDone() {
        isSeriesEdit= false;
        updateList();
    }

    /**
     * Posts the toast to the UI thread; a null message shows nothing.
     */
    private void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
