/*
 * Keeps one static progress dialog: show replaces any open one, and hideLoading dismisses it.
 */
package com.alterio.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** One loading dialog at a time, over the page that showed it. */
public class LoadingDialog {

	private static ProgressDialog dialog = null;

	public static void show(Activity activity) {
		hideLoading();
		// Indeterminate and not cancelable, so only hideLoading removes it.
		dialog = ProgressDialog.show(activity, null, "Loading...", true, false);
	}

	public static void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
