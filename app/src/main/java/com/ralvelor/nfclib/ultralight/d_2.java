package com.ralvelor.nfclib.ultralight;

/** GET_VERSION answers of MIFARE Ultralight EV1 (11 and 21 pages); the values are not part of this code. */
public final class d_2 {
    public static byte[] e = {};
    public static byte[] f = {};
}
