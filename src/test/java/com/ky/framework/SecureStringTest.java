/*
 * Checks that SecureString round-trips ASCII and non-ASCII text when the device id cannot be read.
 * It also checks that the URL helpers use form encoding: space as +, and reserved characters and
 * UTF-8 bytes as percent escapes.
 */
package com.ky.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStringTest {
	@Test
	public void encodedTextDecodesBackWithoutTheDeviceId() {
		// the app asks for no phone-state permission, so the device id is refused
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		SecureString.init(context);
		for (String text : new String[] { "coins=120", "Grüße, 你好" }) {
			String encoded = SecureString.encode(text);
			// An encoded text equal to the input would mean encode changed nothing.
			assertNotEquals(text, encoded);
			assertEquals(text, SecureString.decode(encoded));
		}
	}

	@Test
	public void urlEncodingRoundTrips() {
		String text = "a b&c/d é";
		// é is the two UTF-8 bytes C3 A9, each escaped on its own.
		assertEquals("a+b%26c%2Fd+%C3%A9", SecureString.urlEncode(text));
		assertEquals(text, SecureString.urlDecode("a+b%26c%2Fd+%C3%A9"));
	}
}
