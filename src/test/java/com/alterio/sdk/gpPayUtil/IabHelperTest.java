/*
 * Checks IabHelper.verifyPurchase against fresh RSA key pairs. Purchase data is signed with
 * SHA1withRSA, and the key and signature are passed Base64-encoded as strings.
 */
package com.alterio.sdk.gpPayUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	/**
	 * Signs with SHA1withRSA and Base64 without line breaks, the form verifyPurchase is given
	 * here.
	 */
	private static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@Test
	public void onlyAPurchaseSignedByTheKeyVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair app = generator.generateKeyPair();
		// A second pair gives a valid signature from the wrong key.
		KeyPair other = generator.generateKeyPair();
		String publicKey = Base64.encodeToString(app.getPublic().getEncoded(), Base64.NO_WRAP);
		String data = "{\"orderId\":\"GPA.1\",\"productId\":\"ddl_coin_60\"}";

		assertTrue(IabHelper.verifyPurchase(publicKey, data, sign(app.getPrivate(), data)));
		// A signature from another key must fail.
		assertFalse(IabHelper.verifyPurchase(publicKey, data, sign(other.getPrivate(), data)));
		// Changing the data after signing, here the product code, must fail.
		assertFalse(IabHelper.verifyPurchase(publicKey, data.replace("60", "6480"), sign(app.getPrivate(), data)));
		assertFalse(IabHelper.verifyPurchase("", data, sign(app.getPrivate(), data)));
	}
}
