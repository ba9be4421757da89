package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

/** A card's answer: the response data and the status word SW1 SW2 (0x9100 for native success). */
class ResponseAPDU {
    private final byte[] responseData;
    private final int responseCode;

    public ResponseAPDU(byte[] responseData, int responseCode) {
        this.responseData = responseData;
        this.responseCode = responseCode;
    }

    /** Splits a raw answer; its last two bytes are the status word. */
    public static ResponseAPDU parse(byte[] raw) {
        int n = raw.length - 2;
        return new ResponseAPDU(Arrays.copyOfRange(raw, 0, n), ((raw[n] & 0xFF) << 8) | (raw[n + 1] & 0xFF));
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return String.format("%04X", responseCode) + " (" + responseData.length + " bytes)";
    }
}
