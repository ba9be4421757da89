/*
 * Appends the interned string and returns everything the builder holds so far.
 */
package com.ralvelor.nfclib.desfire;

public final class InternedStringBuilderAppender {
	public static String appendInternedString(String first, StringBuilder second) {
		second.append(first.intern());
		return second.toString();
	}
}
