/*
 * Reads data-file contents from the card through MIFAREPrimeCommandController, sizing each read by
 * whether MFPSecureMessagingManager reports an authenticated session. A request for the whole file
 * (length 0) or for more than one read's limit is split into two read commands whose results are
 * joined. Any other request is sent as one command. The two public methods differ only in how the
 * MFPReadDataCommand is built: from a FileSettings object, or from an explicit communication mode,
 * access rights and file size.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;

class NTAG424DNAHelper {
    private static final String TAG = "";

    /**
     * This per-command cap applies to authenticated reads and is smaller than the unauthenticated
     * cap below.
     */
    private final int MAX_READ_LENGTH_WITH_AUTH = 239;
    private final int MAX_READ_LENGTH_WITHOUT_AUTH = 247;


    public NTAG424DNAHelper(ConnectionHolder tag) {

    }


    /**
     * Reads this file with given offset and length.
     *
     * @param fileNo   file number
     * @param length   number of bytes to read, 0 for the whole file
     * @param offset   offset to start reading from
     * @param settings settings of the file
     * @return File data
     */
    public byte[] readDataHelper(int fileNo, int length, int offset, MFPDESFireFile.FileSettings settings) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] data = null;
        // Starts with the unauthenticated limits and switches to the authenticated ones below.
        int maxSize = MAX_READ_LENGTH_WITHOUT_AUTH;
        // size of the second read when the whole file is requested
        int fallbackSize = 8;
        if (authenticated) {
            maxSize = MAX_READ_LENGTH_WITH_AUTH;
            fallbackSize = 16;
        }
        // Both authentication arms compare against the same maxSize, so the test comes down to
        // length > maxSize or length == 0.
        if ((authenticated && length > maxSize) || (!authenticated && length > maxSize) || length == 0) {
            int size = maxSize;
            int noOfLoops = 0;
            // The loop runs exactly twice. For example, authenticated with length 300, it reads
            // 239 bytes at offset and then 61 at offset + 239. With length 0 and no
            // authentication, it reads 247 bytes and then 8.
            do {
                byte[] workingData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                        new MFPReadDataCommand((byte) fileNo, offset, size, settings));

                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, workingData});
                // The second read starts right after the span the first read asked for.
                offset += maxSize;
                size = (length != 0) ? (length - maxSize) : fallbackSize;
                noOfLoops++;
            } while (noOfLoops < 2);
        } else {
            // Any length from 1 to maxSize goes out as a single command.
            data = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, length, settings));
        }
        return data;
    }

    /**
     * Same chunking as readDataHelper, but the command is built from explicit communication mode,
     * access rights and file size instead of a FileSettings object.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNo, int length, int offset, MFPCard.CommunicationMode commMode,
                                                            byte readAccess, byte readWriteAccess, int fileSize) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] data = null;
        int maxSize = MAX_READ_LENGTH_WITHOUT_AUTH;
        // size of the second read when the whole file is requested
        int fallbackSize = 8;
        if (authenticated) {
            maxSize = MAX_READ_LENGTH_WITH_AUTH;
            fallbackSize = 16;
        }
        // This reduces to length > maxSize or length == 0, just as in readDataHelper.
        if ((authenticated && length > maxSize) || (!authenticated && length > maxSize) || length == 0) {
            int size = maxSize;
            int noOfLoops = 0;
            do {
                byte[] workingData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                        new MFPReadDataCommand((byte) fileNo, offset, size, commMode, readAccess, readWriteAccess, fileSize));

                data = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{data, workingData});
                offset += maxSize;
                // For a whole-file read, the second chunk is the fixed fallback size. Otherwise it
                // is the remainder after the first maxSize bytes.
                size = (length != 0) ? (length - maxSize) : fallbackSize;
                noOfLoops++;
            }
            while (noOfLoops < 2);
        } else {
            data = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                    new MFPReadDataCommand((byte) fileNo, offset, length, commMode, readAccess, readWriteAccess, fileSize));
        }
        return data;
    }

}
