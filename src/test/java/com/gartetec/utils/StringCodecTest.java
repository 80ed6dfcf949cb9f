package com.gartetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringCodecTest {

	@Test
	public void base64RoundTripIsUrlSafe() {
		String text = "頻道 tv>>>??? 第1台";
		String encoded = StringCodec.encodeBase64(text);
		assertFalse(encoded.contains("+") || encoded.contains("/"));
		assertEquals(text, StringCodec.decodeBase64(encoded));
		assertNull(StringCodec.decodeBase64("@@not base64@@"));
	}

	@Test
	public void xorCipherRepeatsTheKeyAndUndoesItself() {
		assertEquals("\u0003\u0000\u0000\u0003", StringCodec.xorCipher("ABCA", "BBC"));
		String secret = StringCodec.xorCipher("節目表 2024", "key");
		assertEquals("節目表 2024", StringCodec.xorCipher(secret, "key"));
		assertEquals("", StringCodec.xorCipher(null, "key"));
		assertEquals("", StringCodec.xorCipher("text", ""));
	}
}
