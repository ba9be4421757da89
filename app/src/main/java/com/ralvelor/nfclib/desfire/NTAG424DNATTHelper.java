/*
 * Reads file data through MFPReadDataCommand, splitting a request into two reads when it exceeds
 * one read's size: 239 bytes in an authenticated session, 247 otherwise. Both methods share the
 * same splitting rule. They differ only in whether the read command gets a settings object or
 * explicit mode, access rights and file size. Authentication state comes from
 * MFPSecureMessagingManager at call time, each read runs through MIFAREPrimeCommandController.INS,
 * and pieces are joined with ByteCodec.concatAll.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;

class NTAG424DNATTHelper {
    private static final String TAG = "";
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 247;
    private final int MAX_READ_LENGTH_WITH_AUTH = 239;

    public NTAG424DNATTHelper(ConnectionHolder iso7816Transceiver) {
    }

    /**
     * A length of 0 fetches 239 + 16 or 247 + 8 bytes, 255 either way. Otherwise the second read
     * asks for length minus the first chunk. Example: an authenticated length of 300 reads 239
     * bytes at offset, then 61 at offset + 239. Lengths within the limit go out as a single read.
     */
    public byte[] readDataHelper(int fileNo, int length, int offset, NTAG424DNATTFileSettings fileSettings) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] data = null;
        if (authenticated && (length > 239 || length == 0)) {
            int readLen = 239;
            // Exactly two reads are issued; data starts as null and grows by concatenation.
            for (int i = 0; i < 2; i++) {
                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLen, fileSettings))});
                readLen = length != 0 ? length - 239 : 16;
                offset += 239;
            }
        } else if (!authenticated && (length > 247 || length == 0)) {
            int readLen = 247;
            for (int j = 0; j < 2; j++) {
                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLen, fileSettings))});
                readLen = length != 0 ? length - 247 : 8;
                offset += 247;
            }
        } else {
            data = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, length, fileSettings));
        }
        return data;
    }

    /**
     * Same splitting as readDataHelper, for callers that supply communication mode, access rights
     * and file size instead of a settings object.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNo, int length, int offset, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess, int fileSize) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] data = null;
        if (authenticated && (length > 239 || length == 0)) {
            int readLen = 239;
            for (int i = 0; i < 2; i++) {
                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLen, commMode, readAccess, readWriteAccess, fileSize))});
                readLen = length != 0 ? length - 239 : 16;
                offset += 239;
            }
        } else if (!authenticated && (length > 247 || length == 0)) {
            int readLen = 247;
            for (int j = 0; j < 2; j++) {
                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLen, commMode, readAccess, readWriteAccess, fileSize))});
                readLen = length != 0 ? length - 247 : 8;
                offset += 247;
            }
        } else {
            data = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, length, commMode, readAccess, readWriteAccess, fileSize));
        }
        return data;
    }
}
