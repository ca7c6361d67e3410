/*
 * Stand-in for Twitter Kit's Logger, which no registry here serves.
 */
package com.twitter.sdk.android.core;

public interface Logger {

    void d(String tag, String text);

    void e(String tag, String text, Throwable throwable);
}
