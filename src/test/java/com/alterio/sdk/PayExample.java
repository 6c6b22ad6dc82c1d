/*
 * Shows a game's side of the SDK under Robolectric. It initialises the SDK with the application
 * context and a callback that prints events, fills a bundle with every key the pages read, and
 * calls pay from a game activity. It then builds the switch activity from the intent pay started
 * and prints the channels that switch lists.
 */
package com.alterio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PayConstant;
import com.alterio.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An example game: sets the SDK up and opens the pay-way switch. Run with mvn -q test -Dtest=PayExample. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	@Test
	public void openThePaywaySwitch() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The application context belongs to the package that holds the SDK's resources, which the
		// pages look up by name.
		AlteRioSDK.getInstance().init(game.getApplicationContext(), new EventCallBack() {
			@Override
			public void eventCallback(String eventName, String valuePayload) {
				System.out.println("game got event " + eventName + " " + valuePayload);
			}
		});

		Bundle bundle = new Bundle();
		bundle.putString(PayConstant.GAME_CODE_KEY, "mygame");
		bundle.putString(PayConstant.SERVER_ID_KEY, "1");
		bundle.putString(PayConstant.ACCOUNT_ID_KEY, "hero");
		bundle.putString(PayConstant.EXTRA_DATE_KEY, "role1");
		// UserInfo is Serializable, which lets it travel in the bundle.
		bundle.putSerializable(PayConstant.USERINFO_KEY, new UserInfo("10001"));
		bundle.putBoolean(PayConstant.SANDBOX_KEY, true);
		// The switch lists those of these channels that it supports, in this order.
		bundle.putStringArrayList(PayConstant.CHANNEL_KEY, new ArrayList<String>(
				Arrays.asList("google", "codapaynormal", "codapayatm", "codapayalfamart", "unipin")));
		AlteRioSDK.getInstance().pay(game, bundle);

		// pay only starts an intent, so the example builds the switch activity from that intent
		// itself.
		Activity payswitch = Robolectric.buildActivity(AlteRioPaywaySwitchActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ListView list = payswitch.findViewById(ResourceUtil.getId(payswitch, "ddl_pay_switch_list"));
		System.out.println("The pay-way switch lists:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + ((Map<?, ?>) list.getAdapter().getItem(i)).get("CHANNEL"));
		}
	}
}
