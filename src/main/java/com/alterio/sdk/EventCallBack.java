/*
 * Declares the single callback that the SDK stores in AlteRioSDK.eventCallBack.
 */
package com.alterio.sdk;

/** Implemented by the game: the SDK reports its events here, e.g. "sdk_google_pay_android". */
public interface EventCallBack {
	void eventCallback(String eventName, String valuePayload);
}
