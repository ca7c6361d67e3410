/*
 * Wraps one Facebook session for a screen. login starts authorization only when no valid session
 * exists, and the dialog listener passes the outcome on to SessionEvents. postMessageOnWall sends
 * a message and a picture url to the user's feed in one blocking request and turns an error reply
 * into a FacebookError.
 */
package com.bc.avm.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Facebook session of a screen: logs in with the given permissions and posts to the
 * user's wall.
 */
public class FacebookConnector {

	private Facebook facebook = null;
	private Context context;
	private String[] permissions;
	private Activity activity;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.context = context;
		this.permissions = permissions;
		this.activity = activity;
	}

	public Facebook getFacebook() {
		return this.facebook;
	}

	/**
	 * A valid session skips the dialog, so listeners hear nothing in that case.
	 */
	public void login() {
		if (!facebook.isSessionValid()) {
			facebook.authorize(this.activity, this.permissions, new LoginDialogListener());
		}
	}

	/**
	 * Blocks until the post is made; throws when Facebook answers with an error.
	 */
	public void postMessageOnWall(String message, String pictureUrl) throws JSONException {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("picture", pictureUrl);
		// The request answers with a JSON string; a reply that is not JSON raises JSONException
		// before the error check.
		JSONObject response = new JSONObject(facebook.request("me/feed", parameters, "POST"));
		if (response.has("error")) {
			// FacebookError is not in the throws clause.
			throw new FacebookError(response.getJSONObject("error").getString("message"));
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// A cancel reaches listeners as a failure, told apart only by this message text.
			SessionEvents.onLoginError("Action Canceled");
		}
	}
}
