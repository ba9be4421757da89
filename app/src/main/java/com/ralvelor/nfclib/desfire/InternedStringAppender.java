/*
 * Appends the interned string to the builder, then returns the shared factory from
 * ConnectionHolder rather than the built text.
 */
package com.ralvelor.nfclib.desfire;

import nfc.reader.ConnectionHolder;
import y4.ByteCodecApi;

public final class InternedStringAppender {
	public static ByteCodecApi appendInterned(String first, StringBuilder second) {
		second.append(first.intern());
		return ConnectionHolder.getSharedFactory();
	}
}
