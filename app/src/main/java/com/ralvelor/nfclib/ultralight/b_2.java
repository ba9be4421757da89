package com.ralvelor.nfclib.ultralight;

/** Flow counters of the Ultralight AES match. */
public final class b_2 {
    public static int i, j;
}
