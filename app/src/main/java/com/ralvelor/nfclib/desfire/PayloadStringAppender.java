/*
 * Appends the codec's bytesToHexString result for the bytes, then returns the builder's whole
 * text.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;

public final class PayloadStringAppender {
	public static String appendPayload(ByteCodec first, byte[] second, StringBuilder third) {
		third.append(first.bytesToHexString(second));
		return third.toString();
	}
}
