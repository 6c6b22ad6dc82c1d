/*
 * Checks the Google Play page. Setup opens the page and clicks the first item; under Robolectric
 * billing is unavailable, so a dialog says so. The purchase test calls the page's purchase
 * listener directly with a made-up purchase. It then checks the signed callback request sent to
 * the server, the event sent to the game, and the toast shown for a success reply and for a
 * failure reply.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alterio.sdk.gpPayUtil.IabResult;
import com.alterio.sdk.gpPayUtil.Purchase;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.UtilMD5;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlteRioGooglePayActivityTest {
	private TestGame game;
	private AlteRioGooglePayActivity activity;

	@Before
	public void openThePageAndPickTheFirstItem() {
		game = new TestGame();
		activity = Robolectric.buildActivity(AlteRioGooglePayActivity.class,
				game.open(AlteRioGooglePayActivity.class, true)).setup().get();
		// Idles so that setup callbacks have run before the item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(ResourceUtil.getId(activity, "ddl_google_pay_item_1")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void billingUnavailableShowsItsDialog() {
		assertEquals("Google Play billing is unavailable on this device.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPurchaseSendsTheSignedCoinRequestAndReportsTheResult() throws Exception {
		// The listener is called directly, so IabHelper.handleActivityResult and its signature
		// check are bypassed for this purchase.
		Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.alterio.mmjwt.id.sdk\","
				+ "\"productId\":\"ddl_coin_60\",\"purchaseTime\":1000,\"purchaseState\":0,"
				+ "\"developerPayload\":\"extra\",\"purchaseToken\":\"tok\"}", "c2lnbmF0dXJl");
		// A reply with result 0 must end in the success toast, and one with result 1 in the
		// failure toast.
		try (PayServer server = new PayServer("{\"result\":0}")) {
			activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			Map<String, String> request = server.nextRequest();
			assertEquals("/api/googlepay/callback", request.get("path"));
			String orderId = request.get("OrderId");
			assertTrue(orderId, orderId.matches("g1_a_extra_42_\\d+_0"));
			assertEquals("GPA.1", request.get("ThirdOrderId"));
			assertEquals("42", request.get("Puid"));
			assertEquals("s1", request.get("ServerId"));
			assertEquals("acc1", request.get("AccountId"));
			assertEquals("60", request.get("Gamecoins"));
			assertEquals("ddl_coin_60", request.get("ProductId"));
			assertEquals("0.99", request.get("Price"));
			assertEquals("g1", request.get("Gamecode"));
			assertEquals("0", request.get("Version"));
			// Sign is the MD5 of OrderId, ThirdOrderId, Puid, Price and Gamecoins joined with no
			// separator and followed by the salt; here GPA.1 and 42 run together as GPA.142.
			assertEquals(UtilMD5.getMD5(orderId + "GPA.142" + "0.99" + "60" + "YOUR_SIGN_SALT"), request.get("Sign"));

			// The event is sent after the server replies, off the test thread, so the poll waits
			// up to ten seconds.
			String[] event = game.events.poll(10, java.util.concurrent.TimeUnit.SECONDS);
			assertEquals("sdk_google_pay_android", event[0]);
			assertEquals("{\"price\":\"0.99\",\"puid\":\"uid42\"}", event[1]);
			PayServer.await(() -> "Google pay success".equals(ShadowToast.getTextOfLatestToast()));

			// Changing the reply makes the same purchase fail on the second pass.
			server.reply = "{\"result\":1}";
			activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			server.nextRequest();
			PayServer.await(() -> "Google pay failed".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
