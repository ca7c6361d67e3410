/*
 * Starts one worker thread per start command. Each worker shows a download notification titled
 * with the episode's localized title, then downloads and extracts the episode through
 * ZipDownloadAndExtract. It then passes the extracted JSON to JsonParser and posts one outcome
 * message, carrying series id, episode id and position, to the shared ProgressHandler. Workers sit
 * in a synchronized list shared with the main thread, so onDestroy can interrupt every download
 * still running. The episode screen's activity is read from the static
 * EpisodeFragmentAdapter.activity, both when the service is created and at each start.
 */
package com.bc.avm.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bc.avm.R;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.interfaces.ProgressDialogListener;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.series.episodes.EpisodeFragmentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloads and installs one episode per start on its own worker thread, and reports the result to
 * ProgressHandler: 2 installed, 3 cancelled, 4 failed.
 */
public class DownloadManagerService extends Service {
    private static final String TAG = "DownloadManagerService";
    private ProgressHandler handler;
    private NotificationHandler notificationHandler;
    private final List<Thread> workers = Collections.synchronizedList(new ArrayList<Thread>());

    /**
     * Returning null means clients cannot bind, so the service works only through startService
     * calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so the progress callbacks may touch the episode rows.
        handler = new ProgressHandler(EpisodeFragmentAdapter.activity);
        notificationHandler = new NotificationHandler(this);
        // From API 26 a notification must belong to a channel; IMPORTANCE_LOW shows it without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHandler.getmNotifyManager().createNotificationChannel(new NotificationChannel("channelId",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String seriesId = intent.getStringExtra("Series_id");
        // A missing position extra falls back to 0.
        final int position = intent.getIntExtra("position", 0);
        final String episodeId = intent.getStringExtra("episodeId");
        final FragmentActivity activity = EpisodeFragmentAdapter.activity;

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The bundle is built before the try so that every outcome (installed, cancelled
                // or failed) sends the same ids and position.
                Bundle b = new Bundle();
                b.putString("seriesid", seriesId);
                b.putString("episodeid", episodeId);
                b.putInt("position", position);
                Message msg = new Message();
                try {
                    String title = new EpisodeDao(activity).getEpisodeTitle(episodeId);
                    // The stored title is a JSON object keyed by locale; optString falls back to
                    // the raw title string when the current locale has no key. A title that is not
                    // JSON throws here and the download ends as failed. The hash of the episode id
                    // serves as the notification id, so the cancel in finally removes this same
                    // notification.
                    notificationHandler.getmNotifyManager().notify(episodeId.hashCode(), notificationHandler
                            .buildDownloadNotification(new JSONObject(title).optString(Utils.getLocale(activity), title)).build());

                    // The database copy of the list holds each episode's content url.
                    ArrayList<Episode> episodeList = new EpisodeDao(activity).getEpisodeListBySeriesId(seriesId);
                    ZipDownloadAndExtract zipDownloadAndExtract = new ZipDownloadAndExtract(seriesId, position, activity, episodeId);
                    zipDownloadAndExtract.initDownloadProcress(episodeList, handler, position, seriesId, activity, episodeId);
                    // An interrupt from onDestroy that arrives while the download step runs is
                    // turned into an exception here, so the catch reports it as cancelled instead
                    // of going on to parse.
                    if (Thread.currentThread().isInterrupted())
                        throw new Exception();

                    String json = Utils.getDataFromExternalStorage(seriesId, episodeId);
                    JsonParser.parseEpisodeAndQuestion(json, activity,
                            (activity instanceof ProgressDialogListener) ? (ProgressDialogListener) activity : null,
                            zipDownloadAndExtract.getEpisodeModelById(episodeList, episodeId));
                    msg.what = 2;
                } catch (Exception e) {
                    Log.e(TAG, "download of " + episodeId + " ended: " + e);
                    // The interrupt flag, not the exception type, decides between cancelled and
                    // failed.
                    if (Thread.currentThread().isInterrupted()) {
                        b.putString("cancelled", "cancelled");
                        msg.what = 3;
                    } else {
                        msg.what = 4;
                    }
                } finally {
                    // Runs on every path, so the notification is removed and the worker leaves the
                    // list before the outcome message is sent.
                    notificationHandler.getmNotifyManager().cancel(episodeId.hashCode());
                    workers.remove(Thread.currentThread());
                }
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
        workers.add(worker);
        worker.start();
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // killing it; getStringExtra above relies on a real intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A synchronizedList must be locked by hand while it is iterated, because workers remove
        // themselves from it concurrently.
        synchronized (workers) {
            for (Thread worker : workers) {
                worker.interrupt();
            }
        }
        super.onDestroy();
    }
}
