/*
 * Writes a debug log line under the SDK's tag, only when the caller's flag is set.
 */
package com.alterio.sdk.util;

import android.util.Log;

import com.alterio.sdk.data.Constant;

public class Utils {

	public static void showLogD(boolean show, String msg) {
		if (show) {
			Log.d(Constant.DEBUG_TAG, msg);
		}
	}
}
