/*
 * Rejects bad command arguments with ProtocolException before any APDU is built. The
 * settings-based read check takes the file size from DataFileSettings, or uses 0 for any other
 * kind, then runs the same check as a direct call.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.ProtocolException;

/** Checks command arguments before an APDU is built. */
final class ParameterValidator {
    private ParameterValidator() {
    }

    /** Application keys are numbered 0x00 to 0x0D. */
    public static void validateGetKeyVersionKeyNumber(byte keyNumber) {
        // Byte values 0x80 to 0xFF are negative as Java bytes, so they fail the lower bound.
        if (keyNumber < 0 || keyNumber > 0x0D) {
            throw new ProtocolException("Invalid key number " + keyNumber);
        }
    }

    public static void validateReadDataParams(MFPCard.CommunicationMode commMode, byte fileNumber, int offset,
                                              int length, int fileSize) {
        // File numbers run from 0 to 31, and offset and length each fit in three bytes. Both are
        // at most 0xFFFFFF, so their sum cannot overflow. Example: offset 10, length 20 and size
        // 16 give 30 > 16, which is rejected. Size 0 skips the end check.
        if (commMode == null || fileNumber < 0 || fileNumber > 31 || offset < 0 || length < 0
                || offset > 0xFFFFFF || length > 0xFFFFFF || (fileSize > 0 && offset + length > fileSize)) {
            throw new ProtocolException("Invalid read parameters");
        }
    }

    public static void validateReadDataParamsWithFileSettings(byte fileNumber, int offset, int length,
                                                              MFPDESFireFile.FileSettings fileSettings) {
        // Only data files carry a size. For the other types, 0 turns off the end-of-file bound.
        int fileSize = fileSettings instanceof MFPDESFireFile.DataFileSettings
                ? ((MFPDESFireFile.DataFileSettings) fileSettings).getFileSize() : 0;
        validateReadDataParams(fileSettings.getCommunicationMode(), fileNumber, offset, length, fileSize);
    }
}
