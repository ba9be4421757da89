package com.ralvelor.nfclib.ntag;

import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;
import transport.ResponseChannel;

/** An NTAG or Ultralight tag: its memory layout, page reads and the static lock bits. */
public abstract class AbstractNTag {
    // Counters only used to scramble the control flow
    public static int flowCounter;
    public static int flowCounterNext;

    public final ConnectionHolder reader;
    public int memorySize;
    public int userMemorySize;
    public int firstUserPage;
    public int lastUserPage;
    public int lastPage;
    public int configPage;
    public DetectResult detectResult;
    public String tagName;
    public byte[] rawKey;
    public byte[] cache;

    public AbstractNTag(ConnectionHolder reader) {
        this.reader = reader;
    }

    public byte[] sendCommand(byte[] command) {
        return ((ResponseChannel) reader.transceiver).transceive(command);
    }

    /** READ: the four pages (16 bytes) from the given page on. */
    public byte[] readPage(int page) {
        return sendCommand(new byte[]{0x30, (byte) page});
    }

    /** Whether a page of 3 to 15 is locked by the static lock bytes (bytes 2 and 3 of page 2). */
    public boolean isBlockLocked(int page) {
        byte[] lockPage = readPage(2);
        int lockBits = (lockPage[2] & 0xff) | (lockPage[3] & 0xff) << 8;
        return (lockBits >> page & 1) == 1;
    }

    /** The string decoder of the tag messages is not part of this code. */
    public static String decryptString(char key, int offset, int length) {
        throw new UnsupportedOperationException();
    }
}
