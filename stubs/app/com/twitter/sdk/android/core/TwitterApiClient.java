/*
 * Stand-in for Twitter Kit's TwitterApiClient, which no registry here serves.
 * Posting is not rebuilt: a status update is kept in this client's list of tweets, in order,
 * and answered on the main thread as retrofit does; without a connection it fails as the
 * network would.
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {

    private static final String TAG = "Twitter";
    private static final List<Tweet> tweets = new ArrayList<Tweet>();

    final TwitterSession session;

    TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService() {
            @Override
            public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                    Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
                return new UpdateCall(status);
            }
        };
    }

    /** The tweets posted in this process, oldest first. */
    public static List<Tweet> getTweets() {
        synchronized (tweets) {
            return Collections.unmodifiableList(new ArrayList<Tweet>(tweets));
        }
    }

    private class UpdateCall implements Call<Tweet> {

        private final String status;
        private boolean executed;
        private boolean canceled;

        UpdateCall(String status) {
            this.status = status;
        }

        @Override
        public Response<Tweet> execute() throws IOException {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }
                executed = true;
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            ConnectivityManager cm = (ConnectivityManager) Twitter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                throw new UnknownHostException("Unable to resolve host \"api.twitter.com\": No address associated with hostname");
            }
            if (status == null || status.length() == 0) {
                throw new IOException("Missing required parameter: status.");
            }
            Tweet tweet;
            synchronized (tweets) {
                tweet = new Tweet(tweets.size() + 1, status);
                tweets.add(tweet);
            }
            Twitter.getLogger().d(TAG, session.getUserName() + " tweeted: " + status);
            return Response.success(tweet);
        }

        @Override
        public void enqueue(final retrofit2.Callback<Tweet> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                final Response<Tweet> response = execute();
                main.post(new Runnable() {
                    public void run() {
                        callback.onResponse(UpdateCall.this, response);
                    }
                });
            } catch (final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        callback.onFailure(UpdateCall.this, e);
                    }
                });
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<Tweet> clone() {
            return new UpdateCall(status);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("http://127.0.0.1/1.1/statuses/update.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
