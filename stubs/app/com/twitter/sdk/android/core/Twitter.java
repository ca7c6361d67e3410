/*
 * Stand-in for Twitter Kit's Twitter, which no registry here serves.
 * It keeps the configuration the app initializes it with; TwitterCore needs it first.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    private static Twitter instance;
    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    static android.content.Context getContext() {
        return getInstance().config.context;
    }

    static Logger getLogger() {
        return instance == null || instance.config.logger == null ? new DefaultLogger(android.util.Log.WARN) : instance.config.logger;
    }
}
