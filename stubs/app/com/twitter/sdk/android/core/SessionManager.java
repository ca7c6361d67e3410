/*
 * Stand-in for Twitter Kit's SessionManager, which no registry here serves.
 * The active session is kept in memory for the process.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        activeSession = session;
    }
}
