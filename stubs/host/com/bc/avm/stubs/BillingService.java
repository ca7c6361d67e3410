// Stands in for the store app's in-app billing service (package com.android.vending, billing API v3), bound
// through Robolectric. It answers as for an unpaid user: billing is supported, nothing is owned, and a purchase
// is not completed (its buy screen comes back cancelled). Only a test's own call changes that:
// payNextPurchase() lets the next purchase be paid, markOwned(sku) makes a product already owned.
package com.bc.avm.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class BillingService extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";
	/** Action of the intent behind the buy screen the stand-in hands out. */
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static BillingService current;

	private final Application app;
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private boolean payNext;
	private String pendingSku;
	private String pendingPayload;
	private int orders;

	private BillingService(Application app) {
		this.app = app;
	}

	/** Binds a fresh stand-in (nothing owned, nothing paid) for the billing service's explicit intent. */
	public static BillingService register(Application app) {
		current = new BillingService(app);
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(STORE_PACKAGE, "com.android.vending.billing.InAppBillingService"), current);
		return current;
	}

	/** Test call: the next purchase the user makes is paid. */
	public static void payNextPurchase() {
		synchronized (current) {
			current.payNext = true;
		}
	}

	/** Test call: the product is already owned, as if bought before. */
	public static void markOwned(String sku) {
		synchronized (current) {
			current.owned.put(sku, current.purchaseData(sku, ""));
		}
	}

	/**
	 * The buy screen answers the pending purchase: its result goes to onActivityResult of the activity that
	 * launched the purchase flow, paid if payNextPurchase() was called before, otherwise cancelled by the user.
	 */
	public static void finishPurchase(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent data = new Intent();
		int resultCode;
		synchronized (current) {
			if (request == null || current.pendingSku == null) {
				throw new IllegalStateException("no purchase is pending");
			}
			if (current.payNext) {
				String purchaseData = current.purchaseData(current.pendingSku, current.pendingPayload);
				current.owned.put(current.pendingSku, purchaseData);
				data.putExtra("RESPONSE_CODE", RESULT_OK);
				data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
				data.putExtra("INAPP_DATA_SIGNATURE", "");
				resultCode = Activity.RESULT_OK;
			} else {
				data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
				resultCode = Activity.RESULT_CANCELED;
			}
			current.payNext = false;
			current.pendingSku = null;
		}
		Intent shown = shadowOf(current.app).peekNextStartedActivity();
		if (shown != null && PURCHASE_ACTION.equals(shown.getAction())) {
			shadowOf(current.app).getNextStartedActivity();
		}
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return reply;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus) {
				details.add(new JSONObject().put("productId", sku).put("type", type).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		if (owned.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return reply;
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		Intent buyScreen = new Intent(PURCHASE_ACTION).setPackage(STORE_PACKAGE).putExtra("sku", sku);
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buyScreen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle reply = new Bundle();
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < owned.size(); i++) {
			signatures.add("");
		}
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	private String purchaseData(String sku, String developerPayload) {
		try {
			orders++;
			return new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", app.getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", sku + "." + orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
