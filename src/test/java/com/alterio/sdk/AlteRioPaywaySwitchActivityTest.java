/*
 * Checks that the pay-way switch lists only the channels it supports, in the order they were
 * offered. Tapping each entry must open the matching page with the game's extras, and each of the
 * three Codapay entries must carry its own channel. The close button must finish the activity.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alterio.sdk.gpPayUtil.PayConstant.CodapyChannel;
import com.alterio.sdk.util.ResourceUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlteRioPaywaySwitchActivityTest {

	@Test
	public void listsTheOfferedChannelsAndOpensThePickedPage() {
		// The first argument turns sandbox off; paypal is offered but must not appear in the list.
		Intent intent = new TestGame().pay(false, "google", "paypal", "codapaynormal", "codapayatm", "codapayalfamart", "unipin");
		AlteRioPaywaySwitchActivity activity = Robolectric.buildActivity(AlteRioPaywaySwitchActivity.class, intent).setup().get();
		ListView list = activity.findViewById(ResourceUtil.getId(activity, "ddl_pay_switch_list"));

		String[] channels = {"google", "codapaynormal", "codapayatm", "codapayalfamart", "unipin"};
		Class<?>[] pages = {AlteRioGooglePayActivity.class, AlteRioCodapayActivity.class, AlteRioCodapayActivity.class,
				AlteRioCodapayActivity.class, AlteRioUnipinActivity.class};
		CodapyChannel[] codapay = {null, CodapyChannel.DCB, CodapyChannel.ATM, CodapyChannel.ALFAMART, null};
		assertEquals(channels.length, list.getAdapter().getCount());
		for (int i = 0; i < channels.length; i++) {
			assertEquals(channels[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("CHANNEL"));
			shadowOf(list).performItemClick(i);
			// getNextStartedActivity consumes the intent, so each click is checked against the
			// activity it started.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(pages[i].getName(), next.getComponent().getClassName());
			assertEquals("g1", next.getStringExtra("game_code_key"));
			if (codapay[i] != null) {
				assertEquals(codapay[i], next.getSerializableExtra("codapay_channel_key"));
			}
		}

		activity.findViewById(ResourceUtil.getId(activity, "ddl_pay_switch_close")).performClick();
		assertTrue(activity.isFinishing());
	}
}
