package com.ralvelor.nfclib.ultralight;

/** GET_VERSION answers of MIFARE Ultralight Nano (40 and 41); the values are not part of this code. */
public final class e_2 {
    public static byte[] e = {};
    public static byte[] f = {};
    public static byte[] g = {};
    public static byte[] h = {};
    public static int i, j = 1;
}
