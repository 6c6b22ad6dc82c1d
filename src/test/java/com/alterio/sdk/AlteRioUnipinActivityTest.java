/*
 * Checks the address the Unipin page loads in both modes. Sandbox uses the local base and ends the
 * order id in 0; release uses the release base and ends it in 1.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alterio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlteRioUnipinActivityTest {

	/**
	 * Builds the activity through TestGame with the given sandbox flag and returns the address its
	 * web view loaded last.
	 */
	private String loadedUrl(boolean sandbox) {
		AlteRioUnipinActivity activity = Robolectric.buildActivity(AlteRioUnipinActivity.class,
				new TestGame().open(AlteRioUnipinActivity.class, sandbox)).setup().get();
		WebView webView = activity.findViewById(ResourceUtil.getId(activity, "ddl_pay_web_view"));
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void loadsTheUnipinPayUrlWithTheOrderId() {
		String sandbox = loadedUrl(true);
		assertTrue(sandbox, sandbox.matches("http://localhost:8082/api/unipin/pay\\?orderid=g1_a_extra_42_\\d+_0"));
		String release = loadedUrl(false);
		assertTrue(release, release.matches("https://passport\\.sdk-host\\.example:446/api/unipin/pay\\?orderid=g1_a_extra_42_\\d+_1"));
	}
}
