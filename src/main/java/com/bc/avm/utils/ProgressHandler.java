/*
 * Handles messages from the download service. what 1 records an episode's progress in the shared
 * Constants.dataMap and forwards it to the episode screen through MSgCommunicator. what 2 marks a
 * download complete (status 1), and what 3 and 4 set status 2, with 3 also covering cancellation.
 * For 2 to 4 it notifies the screen, shows a toast and counts down Constants.OnclickCount,
 * stopping DownloadManagerService when the count reaches zero.
 */
package com.bc.avm.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.model.ProgressData;

import java.util.HashMap;
import java.util.Map;

public class ProgressHandler extends Handler {
    private static final String TAG = "ProgressHandler";
    private FragmentActivity activity;
    private String episodeTobeDownloaded;
    /**
     * Shared singleton; an EpisodeFragment must already be registered on it before any message
     * arrives.
     */
    MSgCommunicator msgCommunicator = MSgCommunicator.getInstance();
    private boolean downloadFailed;

    public ProgressHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            String episodeId = msg.getData().getString("episodeId");
            int position = msg.getData().getInt("position");
            // Progress arrives as a string and is parsed here, so a missing or non-numeric value
            // throws. Message 1 uses the keys "episodeId" and "series_id", while messages 2 to 4
            // use "episodeid" and "seriesid".
            int progress = Integer.parseInt(msg.getData().getString("progress"));
            int status = msg.getData().getInt("download_status");
            String series_id = msg.getData().getString("series_id");

            // dataMap has two levels, from series id to episode id to progress. Each update
            // replaces the episode's earlier ProgressData, so progress 40 followed by 55 leaves
            // only 55.
            if (Constants.dataMap.containsKey(series_id)) {
                Map<String, ProgressData> row = Constants.dataMap.get(series_id);
                ProgressData pd = new ProgressData();
                pd.setProgress(progress);
                pd.setDownloadStatus(status);
                row.put(episodeId, pd);
                Constants.dataMap.put(series_id, row);
            } else {
                ProgressData pd = new ProgressData();
                pd.setProgress(progress);
                Map<String, ProgressData> row = new HashMap<>();
                row.put(episodeId, pd);
                Constants.dataMap.put(series_id, row);
            }

            // The list position is what the fragment receives as its first argument.
            msgCommunicator.receiveMsg(position,episodeId, series_id);

        } else if (msg.what == 2) {
            Log.d(TAG, "msg.what" + msg.what);
            EpisodeDao dao = new EpisodeDao(activity);
            Bundle downloadedIDs = msg.getData();
            String series_id = downloadedIDs.getString("seriesid");
            String episode_id = downloadedIDs.getString("episodeid");
            int position = downloadedIDs.getInt("position");
            // Database errors are only printed, so the toast, the counter and the service stop
            // below still run.
            try {
                dao.updateEpisodeDownloadStatus(episode_id, 1);
                episodeTobeDownloaded = dao.getEpisodeTitle(episode_id);
                msgCommunicator.receiveUIUpdateMsg(position,episode_id,series_id,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            displayMessage(activity.getResources().getString(R.string.DOWNLOAD_COMPLETED));
            Utils utils = new Utils(activity);
            utils.setEpisodeId(series_id,episode_id);
            // Each finished download lowers the counter once, and the guard keeps it from going
            // negative; the service is stopped when the counter reaches zero.
            if (Constants.OnclickCount > 0) {
                Constants.OnclickCount--;
            }
            Log.i(TAG,"dgdfgdfghdfgh msg 2 " + Constants.dataMap.size() + " " + Constants.OnclickCount);
            if (Constants.OnclickCount == 0) {
                Intent service = new Intent(activity, DownloadManagerService.class);
                activity.stopService(service);
            }
        } else if (msg.what == 3) {
            Log.d(TAG, "msg.what" + msg.what);
            Bundle downloadedIDs = msg.getData();
            String series_id = downloadedIDs.getString("seriesid");
            String episode_id = downloadedIDs.getString("episodeid");
            String cancelled = downloadedIDs.getString("cancelled");
            int downloadStatus = -1;
            int installStatus = -1;
            try {
                EpisodeDao dao = new EpisodeDao(activity);
                dao.updateEpisodeDownloadStatus(episode_id, 2);
                episodeTobeDownloaded = dao.getEpisodeTitle(episode_id);
                // These reads decide the cleanup. Only download status 2 together with install
                // status 1 deletes the files, shows the failure toast and tells the screen. If a
                // DAO call throws, both values stay -1 and the cleanup is skipped.
                downloadStatus = dao.getEpisodeDownloadStatusFromNetwork(episode_id);
                installStatus = dao.getEpisodeInstallStatus(episode_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((downloadStatus == 2)
                    && (installStatus == 1)) {
                try {
                    int position = downloadedIDs.getInt("position");
                    Utils.deleteEpisodeDataFromExternalStorage(series_id, episode_id);
                    displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));
                    msgCommunicator.receiveUIUpdateMsg(position,episode_id,series_id,false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A "cancelled" extra shows the cancel toast and clears downloadFailed, taking
            // priority over the failure toast.
            if (cancelled != null && cancelled.equals("cancelled")) {
                displayMessage(activity.getResources().getString(R.string.DOWNLOAD_CANCELLED));
                downloadFailed = false;
            } else if (downloadFailed) {
                displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));
            }

            if (Constants.OnclickCount > 0) {
                Constants.OnclickCount--;
            }
            Log.i(TAG,"dgdfgdfghdfgh msg 3 " + Constants.dataMap.size() + " " + Constants.OnclickCount);
            if (Constants.OnclickCount == 0) {
                Intent service = new Intent(activity, DownloadManagerService.class);
                activity.stopService(service);
            }

        } else if (msg.what == 4) {
            Log.d(TAG, "msg.what" + msg.what);
            Bundle downloadedIDs = msg.getData();
            String series_id = downloadedIDs.getString("seriesid");
            String episode_id = downloadedIDs.getString("episodeid");
            int position = downloadedIDs.getInt("position");

            // Unlike message 3, this path always deletes the stored files and shows the failure
            // toast, whatever the database says.
            EpisodeDao dao = new EpisodeDao(activity);
            try {
                dao.updateEpisodeDownloadStatus(episode_id, 2);
                episodeTobeDownloaded = dao.getEpisodeTitle(episode_id);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                msgCommunicator.receiveUIUpdateMsg(position,episode_id,series_id,false);
                Utils.deleteEpisodeDataFromExternalStorage(series_id, episode_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));

            if (Constants.OnclickCount > 0) {
                Constants.OnclickCount--;
            }
            Log.i(TAG,"dgdfgdfghdfgh msg 4 " + Constants.dataMap.size() + " " + Constants.OnclickCount);
            if (Constants.OnclickCount == 0) {
                Intent service = new Intent(activity, DownloadManagerService.class);
                activity.stopService(service);
            }
        }
    }

    /**
     * Posts the toast through runOnUiThread so it is shown on the UI thread; a null message shows
     * nothing.
     */
    private void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    Utils.showToastMessage(activity, message, Toast.LENGTH_LONG);
                }

            }
        });
    }
}
