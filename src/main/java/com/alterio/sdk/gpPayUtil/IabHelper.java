/*
 * Wraps Google Play's in-app billing service. startSetup binds the service and reports,
 * asynchronously, whether in-app billing is supported; launchPurchaseFlow may be called only after
 * that setup succeeds. launchPurchaseFlow stores the request code and listener, which
 * handleActivityResult later uses to match the buy page's result, verify its signature and report
 * a Purchase. queryInventoryAsync lists owned purchases on a worker thread, consumeSynchronize
 * consumes one, and dispose unbinds the service and clears the shared state.
 */
package com.alterio.sdk.gpPayUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.alterio.sdk.util.Utils;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases through Google Play's billing service (API version 3). Every purchase it
 * reports is first checked against the app's public key.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** The helper's own failures, below Play's codes. */
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1001;

	/**
	 * The billing API version passed on every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code in the bundles and intents that the service returns.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * The application context, so that the service binding is not tied to any one activity.
	 */
	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	/**
	 * Null until the service connects, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;

	/**
	 * The request code and listener of the one buy page in flight; a new launch overwrites both,
	 * so only one purchase is tracked at a time.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds Play's billing service and checks that it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The listener is called from the connection callback rather than from startSetup, so
		// setup finishes later, on the main thread.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Only response 0 marks setup as done; any other code goes to the listener as
					// a failure, and launchPurchaseFlow will then refuse to run.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR, "RemoteException while setting up: " + e.getMessage()));
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, no connection callback will come, so the listener is told here and
		// the connection is dropped so that dispose does not unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Starts Play's buy page for the sku; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up.");
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// Any non-zero code is passed to the listener unchanged, with no purchase.
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			Utils.showLogD(mDebugLog, "getBuyIntent " + sku + " response: " + response);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Saved only after a buy intent was obtained, so a failed launch leaves no listener
			// waiting.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Play's answer arrives in the activity's onActivityResult, which must hand it to
			// handleActivityResult with the same request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Clears the stored listener so that a stray later result is not also delivered to it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to start the purchase: " + e.getMessage()), null);
		}
	}

	/** Reports the buy page's answer to the purchase listener; false when it is not that page's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or arriving when no purchase is pending, are left for
		// the caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so each purchase is reported once.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "No data in the purchase result."), null);
			return true;
		}
		// A missing response code counts as OK, so the activity's result code decides.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_CANCELED with response 0 becomes 1, user canceled, while a
			// non-zero response such as 3 is kept as it is.
			response = response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Missing or mismatched signed data is reported as -1001 with no purchase.
		if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		// The Purchase constructor throws JSONException on malformed JSON, which is reported here
		// as -1000.
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data."), null);
		}
		return true;
	}

	/** Gathers the verified owned purchases off the main thread and reports them on it. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Bound to the main looper, so the listener runs on the main thread whichever thread
		// called this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// With a null continuation token the first batch of owned items is read; no
					// further batches are requested here.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are paired by index, and entries that fail
						// verification are dropped without a report.
						for (int i = 0; i < dataList.size(); i++) {
							if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
								inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
							}
						}
					}
					// On a non-OK code the inventory stays empty, but the code is still passed on.
					result = new IabResult(response, "Inventory queried.");
				} catch (Exception e) {
					// Any failure, such as a RemoteException or a malformed entry, gives -1000
					// together with whatever purchases were added before it.
					result = new IabResult(IABHELPER_ERROR, "Inventory query failed: " + e.getMessage());
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase on the calling thread, so that it can be bought again. */
	public void consumeSynchronize(Purchase purchase) throws RemoteException {
		// A blocking binder call on the calling thread; the response code is only logged, so
		// failures reach the caller only as a thrown RemoteException.
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		Utils.showLogD(mDebugLog, "consume " + purchase.getSku() + " response: " + response);
	}

	/**
	 * Unbinds only if a connection was made, then resets every field, so startSetup must run again
	 * before the next purchase.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mSetupDone = false;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** True only when the signature over the data verifies, SHA1withRSA, against the base64 X.509 key. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Any empty input counts as not verified.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// bytes of the JSON that Play signed.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
