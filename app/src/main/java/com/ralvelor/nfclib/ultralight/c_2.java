package com.ralvelor.nfclib.ultralight;

/** GET_VERSION answers of MIFARE Ultralight AES; the values are not part of this code. */
public final class c_2 {
    public static byte[] a = {};
    public static byte[] b = {};
    public static byte[] c = {};
    public static byte[] d = {};
}
