/*
 * Writes data to a file with ISO UPDATE BINARY (INS 0xD6), at most 248 bytes per APDU. Each
 * generateAPDU call sends one chunk, then moves offset forward and keeps only the unsent bytes in
 * data. It sets isExecutionOver only when the final chunk is built, and handleResponse passes that
 * flag to setExecutionOver so the command is repeated until all bytes are written. Only plain
 * communication is supported, and an authenticated session is rejected with ProtocolException.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import app.codec.ByteCodec;
import y4.ByteCodecApi;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;
import strings.DecodeState1;

import java.util.Arrays;

class MFPUpdateBinaryCommand extends AbstractMIFAREPrimeCommand {
    private static char key1 = '\ub832';
    private static int stateIndex = 1;
    private static char key4 = '\ubf9e';
    private static char key3 = '\u5230';
    private static int stateCounter;
    private static char key2 = '\ua911';
    private byte[] fileId;
    private int offset;
    private boolean isExecutionOver;
    private byte[] data;

    // Decrypts a string constant two characters at a time.
    private static String decodeString(String fieldName, int length) {
        // Takes input in pairs, so the text must have an even length. Each pair goes through 16
        // rounds that subtract key-mixed terms using key1 to key4 and a delta that starts at 58224
        // and drops by 40503 each round, with char arithmetic wrapping at 16 bits. The output is
        // cut to length.
        char[] input = (char[]) (fieldName != null ? fieldName.toCharArray() : fieldName);
        synchronized (DecodeState1.lock) {
            char[] output = new char[input.length];
            int DELTA = 58224;
            final int ROUNDS = 0x10;
            for (DecodeState1.index = 0; DecodeState1.index < input.length; DecodeState1.index += 2) {
                final int DELTA_STEP = 40503;
                char[] pair = new char[2];
                pair[0] = input[DecodeState1.index];
                pair[1] = input[DecodeState1.index + 1];
                int delta = DELTA;
                for (int j = 0; j < ROUNDS; j++) {
                    pair[1] -= ((pair[0] << 4) + key1) ^ (pair[0] + delta) ^ ((pair[0] >>> 5) + key2);
                    pair[0] -= ((pair[1] << 4) + key3) ^ (pair[1] + delta) ^ ((pair[1] >>> 5) + key4);
                    delta -= DELTA_STEP;
                }
                output[DecodeState1.index] = pair[0];
                output[DecodeState1.index + 1] = pair[1];
            }
            return new String(output, 0, length);
        }
    }

    public MFPUpdateBinaryCommand(byte[] fileId, int offset, byte[] data) {
        this.fileId = fileId;
        this.offset = offset;
        this.data = data;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Rejects a negative offset and null or empty data before any APDU is built.
        if (offset < 0) {
            throw new ProtocolException("".intern());
        }
        if (data == null || data.length <= 0) {
            throw new ProtocolException("".intern());
        }
        byte p1;
        if (fileId == null) {
            // In offset mode, bit 7 of P1 is clear and P1 holds the offset's high byte, while P2
            // gets the low byte through (byte) offset. For offset 0x1234, P1 is 0x12 and P2 is
            // 0x34. P1 is recalculated on every call, so later chunks carry the advanced offset.
            p1 = (byte) ((byte) (offset >> 8) & 127);
        } else {
            ByteCodecApi codec = ConnectionHolder.getSharedFactory();
            byte[] fileIdBE = ((ByteCodec) codec).reverseBytes(fileId);
            // With a file ID, bit 7 is set and the low five bits of byte 1 of the reversed ID
            // select the file. A reversed ID {0xE1, 0x05} gives P1 = 0x85.
            p1 = (byte) (0x80 | (fileIdBE[1] & 0x1f));
        }

        int APDU_FORMAT_MAX_BYTES = 248;
        MIFAREPrimeAPDU result;
        // For 600 bytes starting at offset 0, the first call sends 248 bytes at 0, the second
        // sends 248 at 248, and the third sends the last 104 at 496 and marks execution as over.
        if (data.length > APDU_FORMAT_MAX_BYTES) {
            byte[] temp = data;
            data = Arrays.copyOfRange(data, 0, APDU_FORMAT_MAX_BYTES);
            result = (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0, (byte) -42, p1, (byte) offset).setCommandData(data);
            offset += APDU_FORMAT_MAX_BYTES;
            data = Arrays.copyOfRange(temp, APDU_FORMAT_MAX_BYTES, temp.length);
        } else {
            isExecutionOver = true;
            result = (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0, (byte) -42, p1, (byte) offset).setCommandData(data);
        }
        return result;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        // A secure messaging session cannot wrap this command, so both directions accept only the
        // unauthenticated case.
        if (authenticated) {
            throw new ProtocolException("".intern());
        } else {
            return MFPCard.CommunicationMode.Plain;
        }
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (authenticated) {
            throw new ProtocolException("".intern());
        } else {
            return MFPCard.CommunicationMode.Plain;
        }
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        // Stays false while chunks remain, so the command is run again for the next part of data.
        setExecutionOver(isExecutionOver);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return null;
    }
}
