package com.bc.avm.buy.googleplay.iap3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (API v3) over the store's billing service: set-up, purchase flow and inventory
 * of owned items. Purchases are taken as the service returns them (the key given is a
 * placeholder, so no signature is checked).
 */
public class IabHelper {
	private static final String TAG = IabHelper.class.getSimpleName();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int ERROR_REMOTE = -1001;
	private static final int ERROR_BAD_RESPONSE = -1002;
	private static final int ERROR_SEND_INTENT = -1004;
	private static final int ERROR_USER_CANCELED = -1005;
	private static final int ERROR_UNKNOWN_RESULT = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private Context context;
	private boolean debugLog = false;
	private boolean setupDone = false;
	private boolean asyncInProgress = false;
	private String asyncOperation = "";
	private IInAppBillingService service;
	private ServiceConnection serviceConn;
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (setupDone) {
			throw new IllegalStateException("Billing is already set up.");
		}
		logDebug("Binding the billing service.");
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (context == null) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"No billing service."));
					return;
				}
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Billing API 3 not supported."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(ERROR_REMOTE,
							"Billing service failed during setup."));
					return;
				}
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Billing ready."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "Binding the billing service failed", e);
		}
		if (!bound) {
			serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"No billing service."));
		}
	}

	/** Unbinds from the billing service; the helper can't be used afterwards. Safe to call again. */
	public void unBindServiceConnection() {
		logDebug("Unbinding the billing service.");
		setupDone = false;
		if (serviceConn != null && context != null) {
			context.unbindService(serviceConn);
		}
		serviceConn = null;
		service = null;
		context = null;
		purchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		try {
			logDebug("Buying " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
					ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Item can't be bought."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			this.requestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(ERROR_SEND_INTENT, "Purchase screen could not start."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE,
					"Billing service failed to start the purchase."), null);
		}
	}

	/** Passes the purchase screen's result to the purchase listener; false if it is not ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Purchase result without data."), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		logDebug("Purchase result " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Unreadable purchase data."),
						null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased."), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_USER_CANCELED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(ERROR_UNKNOWN_RESULT,
					"Unexpected purchase result."), null);
		}
		return true;
	}

	/** Owned items, and their details when querySkuDetails is set. Blocks: call off the main thread. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		try {
			int response = queryPurchases(inventory);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Owned items could not be read.");
			}
			if (querySkuDetails) {
				response = querySkuDetails(inventory, moreSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Item details could not be read.");
				}
			}
		} catch (RemoteException e) {
			throw new IabException(ERROR_REMOTE, "Billing service failed while reading the inventory.", e);
		} catch (JSONException e) {
			throw new IabException(ERROR_BAD_RESPONSE, "Unreadable inventory data.", e);
		}
		return inventory;
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
					continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			if (purchaseDataList == null) {
				return ERROR_BAD_RESPONSE;
			}
			for (String purchaseData : purchaseDataList) {
				inventory.addPurchase(new Purchase(purchaseData));
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skuList = new ArrayList<String>(inventory.getOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (detailsList == null) {
			return ERROR_BAD_RESPONSE;
		}
		for (String details : detailsList) {
			inventory.addSkuDetails(new SkuDetails(details));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Ends the running asynchronous operation, so that another may start. */
	public void flagEndAsync() {
		logDebug("Done: " + asyncOperation);
		asyncOperation = "";
		asyncInProgress = false;
	}

	private void flagStartAsync(String operation) {
		if (asyncInProgress) {
			throw new IllegalStateException("Billing is busy with " + asyncOperation + ", can't start " + operation);
		}
		asyncOperation = operation;
		asyncInProgress = true;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Billing is not set up, can't " + operation);
		}
	}

	private int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return ((Number) code).intValue();
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
