/*
 * Stand-in for Twitter Kit's TwitterCore, which no registry here serves.
 * It holds the signed-in session and the API client that posts for it.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();
    private TwitterApiClient apiClient;

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            Twitter.getInstance();
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public synchronized TwitterApiClient getApiClient() {
        TwitterSession session = sessionManager.getActiveSession();
        if (session == null) {
            throw new IllegalStateException("Must have valid session. Did authentication fail?");
        }
        if (apiClient == null || apiClient.session != session) {
            apiClient = new TwitterApiClient(session);
        }
        return apiClient;
    }
}
