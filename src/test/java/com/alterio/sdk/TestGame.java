/*
 * Plays the game's side in the tests. Building it creates a set-up Robolectric activity and
 * initialises the SDK singleton with a listener that queues every callback. pay fills a Bundle the
 * way a game would and returns the intent the SDK started. open reuses those extras to launch a
 * single page directly.
 */
package com.alterio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.gpPayUtil.PayConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;

/** The game's part in the tests: sets the SDK up, records its callbacks and opens the pay-way switch. */
public class TestGame {
	public final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	public TestGame() {
		// Queues each callback as {eventName, valuePayload} so tests can take them in order.
		AlteRioSDK.getInstance().init(activity.getApplicationContext(),
				(eventName, valuePayload) -> events.add(new String[] {eventName, valuePayload}));
	}

	/** The game's pay call, for player 42; gives the intent that it started. */
	public Intent pay(boolean sandbox, String... channels) {
		Bundle bundle = new Bundle();
		bundle.putString(PayConstant.GAME_CODE_KEY, "g1");
		bundle.putString(PayConstant.SERVER_ID_KEY, "s1");
		bundle.putString(PayConstant.ACCOUNT_ID_KEY, "acc1");
		bundle.putString(PayConstant.EXTRA_DATE_KEY, "extra");
		bundle.putSerializable(PayConstant.USERINFO_KEY, new UserInfo("42"));
		bundle.putBoolean(PayConstant.SANDBOX_KEY, sandbox);
		// The channels given become the channel list; with none, the list is empty.
		bundle.putStringArrayList(PayConstant.CHANNEL_KEY, new ArrayList<>(Arrays.asList(channels)));
		AlteRioSDK.getInstance().pay(activity, bundle);
		// Robolectric records started activities instead of launching them, and this takes the
		// next one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The game's extras on their way to a page, as the switch hands them on. */
	public Intent open(Class<? extends Activity> page, boolean sandbox) {
		// Calls pay without channels and copies the extras of the intent it started onto an intent
		// for page.
		return new Intent(activity, page).putExtras(pay(sandbox).getExtras());
	}
}
