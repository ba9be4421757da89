/*
 * Appends the codec's toHexUpper result for the bytes, then returns the builder's whole contents.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;

public final class BytesToStringAppender {
	public static String appendBytes(ByteCodec first, byte[] second, StringBuilder third) {
		third.append(first.toHexUpper(second));
		return third.toString();
	}
}
