/*
 * Checks that AlteRioSDK.pay starts the pay-way switch with the game's bundle as extras, and
 * records the player for getUserInfo.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlteRioSDKTest {

	@Test
	public void payOpensTheSwitchWithTheGameExtras() {
		// The first argument sets sandbox and the rest are the offered channels, as the extras
		// asserted below show.
		Intent intent = new TestGame().pay(true, "google", "unipin");

		assertEquals(AlteRioPaywaySwitchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("g1", intent.getStringExtra("game_code_key"));
		assertEquals("s1", intent.getStringExtra("server_id_key"));
		assertEquals(true, intent.getBooleanExtra("sandbox_key", false));
		assertEquals("[google, unipin]", intent.getStringArrayListExtra("channel_key").toString());
		assertEquals("42", AlteRioSDK.getInstance().getUserInfo().getUserId());
	}
}
