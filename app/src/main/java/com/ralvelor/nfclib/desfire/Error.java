package com.ralvelor.nfclib.desfire;

import exceptions.ProtocolException;

/** The card's status words: 0x9000 (ISO) and 0x9100 (native) are success, anything else fails. */
final class Error {
    private Error() {
    }

    public static void checkForISO7816Error(int statusWord) {
        if (statusWord != 0x9000 && statusWord != 0x9100) {
            throw new ProtocolException(String.format("Card status %04X", statusWord));
        }
    }
}
