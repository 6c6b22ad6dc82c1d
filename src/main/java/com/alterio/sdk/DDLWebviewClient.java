/*
 * Shows the shared loading dialog over the given activity when a page starts to load, and hides it
 * when the page finishes.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterio.sdk.util.LoadingDialog;

/** Keeps the pay pages' links in their web view, with the loading dialog up while a page loads. */
public class DDLWebviewClient extends WebViewClient {

	private Activity activity = null;

	public DDLWebviewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// LoadingDialog.show dismisses any earlier dialog first, so a redirect that starts a new
		// page still leaves only one dialog up.
		LoadingDialog.show(activity);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LoadingDialog.hideLoading();
	}
}
