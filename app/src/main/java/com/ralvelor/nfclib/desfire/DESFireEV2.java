package com.ralvelor.nfclib.desfire;

public class DESFireEV2 {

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
