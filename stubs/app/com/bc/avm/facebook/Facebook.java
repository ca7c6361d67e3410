/*
 * Stand-in for the legacy Facebook Android SDK's Facebook session class, which the app kept in
 * its own package beside the SDK's DialogError and FacebookError; no registry serves it.
 * Sign-in and the Graph API are not rebuilt: authorize signs in a local user when the device
 * has a connection, and a feed post made with that session is kept, in order.
 */
package com.bc.avm.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	/**
	 * Static, so every Facebook object shares one session; in the SDK each object holds its own
	 * token.
	 */
	private static String accessToken;
	private static final List<Bundle> posts = new ArrayList<Bundle>();

	private final String mAppId;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId)
	{
		if (appId == null)
		{
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		mAppId = appId;
	}

	public boolean isSessionValid()
	{
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			listener.onError(new DialogError("No connection", -2, null));
			return;
		}
		accessToken = "local-" + mAppId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String logout(Context context)
	{
		accessToken = null;
		return "true";
	}

	/** Answers the Graph API's JSON: the new post's id, or an error without a session. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws JSONException
	{
		JSONObject response = new JSONObject();
		if (!isSessionValid())
		{
			JSONObject error = new JSONObject();
			error.put("message", "An active access token must be used to query information about the current user.");
			error.put("type", "OAuthException");
			response.put("error", error);
			return response.toString();
		}
		synchronized (posts)
		{
			Bundle post = new Bundle(parameters);
			post.putString("path", graphPath);
			posts.add(post);
			response.put("id", String.valueOf(posts.size()));
		}
		return response.toString();
	}

	/** The feed posts made in this process, oldest first. */
	public static List<Bundle> getPosts()
	{
		synchronized (posts)
		{
			return Collections.unmodifiableList(new ArrayList<Bundle>(posts));
		}
	}
}
