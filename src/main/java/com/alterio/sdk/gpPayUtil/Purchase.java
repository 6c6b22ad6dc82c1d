/*
 * Parses the purchase JSON that Play returns into fields. It keeps the raw JSON and the signature
 * so that they can be verified or sent on unchanged.
 */
package com.alterio.sdk.gpPayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: its JSON and the signature over that JSON. */
public class Purchase {
	private String mOrderId;
	private String mPackageName;
	private String mSku;
	private long mPurchaseTime;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Only malformed JSON throws; missing keys give empty strings or 0 rather than an error.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		// Play names the SKU productId; for example,
		// {"productId":"ddl_coin_60","purchaseTime":1000} gives SKU ddl_coin_60, time 1000 and an
		// empty order id.
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// The token, not the order id, is what consumeSynchronize passes to the service.
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
