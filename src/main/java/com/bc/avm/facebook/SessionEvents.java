/*
 * Sends login results to listeners. Each one added to the shared static list is told of success or
 * failure when FacebookConnector's dialog listener reports it. Listeners are never removed.
 */
package com.bc.avm.facebook;

import java.util.LinkedList;

/**
 * Tells registered listeners how a Facebook login ended.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	private static boolean mLoggingOut = false;

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// Iterating over a copy lets a callback add listeners without a
		// ConcurrentModificationException.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		mLoggingOut = true;
	}

	public static void onLogoutFinish() {
		mLoggingOut = false;
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
