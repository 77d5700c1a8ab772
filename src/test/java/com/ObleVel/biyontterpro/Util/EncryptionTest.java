/*
 * Encrypts a battle payload holding Japanese text with a fixed key. It checks that the result
 * differs from the payload, fits a 140-character tweet after the PlayBiyon: prefix, holds only
 * defined, non-control, non-surrogate characters, and decrypts back to the payload.
 */
package com.ObleVel.biyontterpro.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncryptionTest {

	@Test
	public void battlePayloadRoundTripsThroughPrintableTweetText() {
		String payload = "S,alice,12,1393675200000,びよーん漢字";
		String cipher = encryption.encrypt("Match2Player4Twitter", payload);

		assertFalse(cipher.equals(payload));
		assertTrue(("PlayBiyon:" + cipher).length() <= 140);
		for (char c : cipher.toCharArray()) {
			assertTrue(Character.isDefined(c) && !Character.isISOControl(c) && !Character.isSurrogate(c));
		}
		assertEquals(payload, encryption.decrypt("Match2Player4Twitter", cipher));
	}
}
