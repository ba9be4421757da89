package com.ralvelor.nfclib.desfire;

import nfc.reader.ConnectionHolder;

public class DESFireEV2 {
    /** The largest frame the card takes. */
    public enum PICCFrameSize {
        PICC_FRAME_SIZE_128
    }

    protected final ConnectionHolder connectionHolder;
    protected boolean mIsEv2Authenticated;
    private PICCFrameSize piccFrameSize;

    public DESFireEV2(ConnectionHolder connectionHolder) {
        this.connectionHolder = connectionHolder;
    }

    public void setPICCFrameSize(PICCFrameSize piccFrameSize) {
        this.piccFrameSize = piccFrameSize;
    }

    /** The native command code a command is sent under on this card. */
    public byte getProperFrameCommand(byte command) {
        return command;
    }

    /** Keys 1 to 4 of the PICC level are the originality keys. */
    public boolean isGivenKeyIsOriginalityKey(int keyNumber) {
        return keyNumber >= 1 && keyNumber <= 4;
    }

    /**
     * ISO SELECT (00 A4) of a file or application: selection control P1, P2 = 00 (FCI), or 0C
     * (no answer data) when no FCI is wanted; returns the answer data.
     */
    public byte[] isoSelectFile(boolean returnFci, byte selectionControl, boolean isMultiLevel, byte[] fileIds) {
        byte[] command = new byte[6 + fileIds.length];
        command[1] = (byte) 0xA4;
        command[2] = selectionControl;
        command[3] = returnFci ? 0x00 : (byte) 0x0C;
        command[4] = (byte) fileIds.length;
        System.arraycopy(fileIds, 0, command, 5, fileIds.length);
        byte[] answer = connectionHolder.isoSession.transmit(command);
        Error.checkForISO7816Error(((answer[answer.length - 2] & 0xFF) << 8) | (answer[answer.length - 1] & 0xFF));
        return java.util.Arrays.copyOf(answer, answer.length - 2);
    }


    public static class AdditionalAccessRightsInfo {
        public byte numberOfAdditionalAccessRights;
        public byte[] additionalAccessRights;
    }

    /**
     * Reads the additional access rights of a file settings response: their number is the byte
     * before {@code offset}, and two bytes per right follow from {@code offset}.
     */
    public static AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo(byte[] data, int offset) {
        AdditionalAccessRightsInfo info = new AdditionalAccessRightsInfo();
        info.numberOfAdditionalAccessRights = data[offset - 1];
        info.additionalAccessRights = java.util.Arrays.copyOfRange(data, offset, offset + 2 * info.numberOfAdditionalAccessRights);
        return info;
    }
}
