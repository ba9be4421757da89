/*
 * Reads the card's signature. generateAPDU sends a single zero byte as the header, and the
 * communication-mode methods record whether the session is authenticated. handleResponse uses that
 * flag to strip padding and then requires exactly 56 bytes. The static counters flowStep and
 * flowState are shared by all instances and advanced modulo 128, and their parity picks branches,
 * so isAuthenticationRequired and several returns depend on earlier calls. A static decoder with
 * its own offset backs decryptString.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import decoder.DecodeTables;

import java.util.Objects;

class MFPReadSignatureCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Set by either communication-mode method and read by handleResponse, so one of those methods
     * must run before the reply is handled; until then it is false.
     */
    private boolean isAuthenticated;
    private byte[] readSignatureResponse;
    private static int flowStep;
    /**
     * Subtracted from every char in decryptString.
     */
    private static int decodeOffset = 188;
    private static int flowState = 1;

    public MFPReadSignatureCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("60"), Byte.parseByte("0"), Byte.parseByte("0"));
        apdu.setCommandHeader(new byte[]{0});
        int step = flowState + 5;
        flowStep = step % 128;
        if (step % 2 == 0) {
            return apdu;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Returns true only when flowStep + 75 is even, that is, when flowStep is odd: flowStep 1
        // gives 76 and true, while flowStep 0 gives 75 and false.
        int step = flowStep + 75;
        flowState = step % 128;
        return step % 2 == 0;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        int step = flowStep + 25;
        int state = step % 128;
        flowState = state;
        // The flag is stored first so that handleResponse later knows whether to strip padding.
        this.isAuthenticated = isAuthenticated;
        if (step % 2 != 0) {
            // Unauthenticated sessions send Plain, and authenticated ones send Encrypted.
            if (!isAuthenticated) {
                MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Plain;
                int next = flowState + 123;
                flowStep = next % 128;
                if (next % 2 == 0) {
                    return communicationMode;
                }
                throw null;
            }
            state += 51;
            flowStep = state % 128;
            MFPCard.CommunicationMode communicationMode2 = MFPCard.CommunicationMode.Encrypted;
            if (state % 2 != 0) {
                int unused = 59 / 0;
            }
            return communicationMode2;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
        // The reply is Encrypted for authenticated sessions and Plain otherwise.
        if (isAuthenticated) {
            int step = flowState + 87;
            flowStep = step % 128;
            if (step % 2 == 0) {
                MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Encrypted;
                int next = flowState + 29;
                flowStep = next % 128;
                return communicationMode;
            }
            throw null;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        int step = flowStep + 79;
        flowState = step % 128;
        Error.checkForISO7816Error(apdu.getResponseCode());
        byte[] responseData = apdu.getResponseData();
        this.readSignatureResponse = responseData;
        // For an authenticated session the data goes through CryptoUtil.removeMethod2Padding
        // before the length check; plain replies are checked as received.
        if (this.isAuthenticated) {
            int next = flowState + 99;
            flowStep = next % 128;
            this.readSignatureResponse = CryptoUtil.removeMethod2Padding(responseData);
        }
        // Any result that is not exactly 56 bytes raises ProtocolException before
        // setExecutionOver, so such a reply leaves the command unfinished.
        if (this.readSignatureResponse.length != 56) {
            throw new exceptions.ProtocolException("".intern());
        }
        setExecutionOver(true);
        int last = flowState + 47;
        flowStep = last % 128;
        if (last % 2 == 0) {
            return;
        }
        int unused = 86 / 0;
    }

    @Override
    public Object returnResponse() {
        int step = flowStep + 119;
        int state = flowState = step % 128;
        // Returns the stored array itself, not a copy.
        byte[] response = this.readSignatureResponse;
        int next = state + 5;
        flowStep = next % 128;
        if (next % 2 == 0) {
            return response;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    // Decodes an obfuscated string literal: shifts each char, rotates by the given amount and optionally reverses.
    private static String decryptString(int delta, int rotation, int length, String input, boolean reverse) {
        char[] source = input != null ? input.toCharArray() : null;
        // The lock guards DecodeTables.index, current and shift, which are static fields.
        synchronized (DecodeTables.lock) {
            char[] result = new char[length];
            DecodeTables.index = 0;
            while (DecodeTables.index < length) {
                DecodeTables.current = source[DecodeTables.index];
                // Each char gets delta added and decodeOffset (188) subtracted; for example, a
                // char of value 300 with delta 10 becomes 122.
                result[DecodeTables.index] = (char) (DecodeTables.current + delta);
                int position = DecodeTables.index;
                result[position] -= decodeOffset;
                DecodeTables.index = position + 1;
            }
            // A positive rotation moves the first rotation chars to the end: length 4 and rotation
            // 1 turn [a,b,c,d] into [b,c,d,a].
            if (rotation > 0) {
                DecodeTables.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - DecodeTables.shift, DecodeTables.shift);
                System.arraycopy(copy, DecodeTables.shift, result, 0, length - DecodeTables.shift);
            }
            // Reversal runs after rotation, so [b,c,d,a] becomes [a,d,c,b].
            if (reverse) {
                char[] reversed = new char[length];
                DecodeTables.index = 0;
                while (DecodeTables.index < length) {
                    int position = DecodeTables.index;
                    reversed[position] = result[length - position - 1];
                    DecodeTables.index = position + 1;
                }
                result = reversed;
            }
            return new String(result);
        }
    }
}
