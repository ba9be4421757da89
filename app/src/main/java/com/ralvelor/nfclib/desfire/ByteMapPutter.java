/*
 * Puts the interned string into the map under the given key, then returns the fourth argument
 * boxed.
 */
package com.ralvelor.nfclib.desfire;

import java.util.HashMap;

public final class ByteMapPutter {
	public static Byte putInterned(String first, HashMap second, Byte third, byte fourth) {
		second.put(third, first.intern());
		return Byte.valueOf(fourth);
	}
}
