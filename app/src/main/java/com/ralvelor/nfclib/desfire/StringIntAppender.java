/*
 * Appends the interned string and then the int's decimal text to the builder.
 */
package com.ralvelor.nfclib.desfire;

public final class StringIntAppender {
	public static void appendInternedWithInt(String first, StringBuilder second, int third) {
		second.append(first.intern());
		second.append(third);
	}
}
