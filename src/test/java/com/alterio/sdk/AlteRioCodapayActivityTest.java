/*
 * Checks that picking the first item on the Codapay page posts an order to the pay server, then
 * opens the Codapay web page with the transaction id the server returns. Each case lists the
 * channel, the expected item code, name and price, and the paytype the request carries.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alterio.sdk.gpPayUtil.PayConstant.CodapyChannel;
import com.alterio.sdk.util.ResourceUtil;
import com.codapayments.sdk.model.ItemInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlteRioCodapayActivityTest {

	@Test
	public void aPickPostsTheOrderAndOpensTheWebPageWithItsTxnId() throws Exception {
		// DCB takes the mobile items, ATM the others; each sends its own paytype.
		Object[][] cases = {{CodapyChannel.DCB, "cpm_coin_50", "50 Coins", "5000", "1"},
				{CodapyChannel.ATM, "cp_coin_60", "60 Coins", "15000", "220"}};
		// The server answers every request with TXN123, which the web page intent must carry.
		try (PayServer server = new PayServer("TXN123")) {
			for (Object[] c : cases) {
				// Opened with sandbox on, so the order id must end in _0.
				Intent intent = new TestGame().open(AlteRioCodapayActivity.class, true).putExtra("codapay_channel_key", (CodapyChannel) c[0]);
				AlteRioCodapayActivity activity = Robolectric.buildActivity(AlteRioCodapayActivity.class, intent).setup().get();
				activity.findViewById(ResourceUtil.getId(activity, "ddl_codaday_pay_item_1")).performClick();

				Map<String, String> request = server.nextRequest();
				assertEquals("/api/codapay/txnid", request.get("path"));
				assertEquals(c[1], request.get("code"));
				assertEquals(c[2], request.get("name"));
				assertEquals(c[3], request.get("price"));
				assertEquals("1", request.get("type"));
				assertEquals(c[4], request.get("paytype"));
				// The order id has the form gameCode_a_extraData_userId_millis_sandbox, as on the
				// Unipin page.
				assertTrue(request.get("orderid").matches("g1_a_extra_42_\\d+_0"));

				// The web page is started only after the server's reply arrives, so the test polls
				// until the intent appears.
				PayServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
				Intent web = shadowOf(activity).getNextStartedActivity();
				assertEquals(AlteRioCodapayWebActivity.class.getName(), web.getComponent().getClassName());
				assertEquals("TXN123", web.getStringExtra("codapay_txn_key"));
				assertEquals(c[1], ((ItemInfo) web.getSerializableExtra("codapay_item_key")).getCode());
			}
		}
	}
}
