/*
 * Checks the Codapay web page. Given a transaction id and an item, it loads the callback page for
 * that id. A page title of OSTopUp then makes it log a purchase to Facebook in IDR and send two
 * events to the game. Without a transaction id it finishes at once.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alterio.sdk.util.ResourceUtil;
import com.codapayments.sdk.model.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlteRioCodapayWebActivityTest {

	@Test
	public void loadsTheCallbackPageAndReportsTopUp() {
		TestGame game = new TestGame();
		Intent intent = game.open(AlteRioCodapayWebActivity.class, true).putExtra("codapay_txn_key", "T1")
				.putExtra("codapay_item_key", new ItemInfo("cpm_coin_500", "500 Coins", 50000, (short) 0));
		AlteRioCodapayWebActivity activity = Robolectric.buildActivity(AlteRioCodapayWebActivity.class, intent).setup().get();
		// Idles the main looper so that posted work, such as the page load, runs before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = activity.findViewById(ResourceUtil.getId(activity, "ddl_pay_web_view"));
		assertEquals("http://localhost:8082/api/codapay/callback?type=3&browser_type=mobile-web&txn_id=T1",
				shadowOf(webView).getLastLoadedUrl());

		// Drives the page's chrome client directly, as if the loaded page had reported its title.
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "OSTopUp");
		// The item price is in rupiah, so Facebook gets it as IDR.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.contains("fb_currency=IDR"));
		// The first event carries the item price as a double string, so 50000 becomes 50000.0,
		// together with the player's puid.
		assertArrayEquals(new String[] {"sdk_codapay_pay_android", "{\"price\":\"50000.0\",\"puid\":\"uid42\"}"}, game.events.poll());
		// The second event's price is 50000 * 0.000077, about 3.85, written the way Java prints
		// that double.
		assertArrayEquals(new String[] {"sdk_codapay_pay_android_us",
				"{\"price\":\"" + 50000 * 0.000077 + "\",\"puid\":\"uid42\"}"}, game.events.poll());
	}

	@Test
	public void closesWithoutATxnId() {
		AlteRioCodapayWebActivity activity = Robolectric.buildActivity(AlteRioCodapayWebActivity.class,
				new TestGame().open(AlteRioCodapayWebActivity.class, true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With no codapay_txn_key extra, the activity must finish on its own.
		assertTrue(activity.isFinishing());
	}
}
