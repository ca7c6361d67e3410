/*
 * On any broadcast it is registered for, removes every id in Constants.downloadIds from the
 * DownloadManager. An instance built with the no-argument constructor has no manager and removes
 * nothing.
 */
package com.bc.avm.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bc.avm.series.episodes.EpisodeFragment;

public class ShutdownReceiver extends BroadcastReceiver {
    private static final String TAG = EpisodeFragment.class.getSimpleName();
    private DownloadManager manager;

    public ShutdownReceiver(DownloadManager manager) {
        this.manager = manager;
    }

    public ShutdownReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (long id : Constants.downloadIds) {
            if (manager != null)
                manager.remove(id);
        }
    }
}
