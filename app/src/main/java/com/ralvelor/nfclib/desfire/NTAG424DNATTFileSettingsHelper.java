/*
 * Converts tag file settings between objects and their byte layout.
 * generateFileSettingBitMapForNTAG424DNATT extends an existing settings bitmap with the SDM
 * options byte and the two SDM access-rights bytes. It then appends a chain of 3-byte offset
 * fields, each present only when its option flag or access-rights nibble calls for it. parse reads
 * a settings response in the same field order while advancing a running offset, so both methods
 * must keep the same sequence of conditional fields for a round trip to line up. Bytes are joined
 * through the ByteCodec returned by ConnectionHolder.getSharedFactory().
 */
package com.ralvelor.nfclib.desfire;

import android.view.KeyEvent;

import app.codec.ByteCodec;
import crypto.StringDecryptor;
import errors.InvalidSettingsException;
import nfc.reader.ConnectionHolder;

import java.util.Arrays;

public class NTAG424DNATTFileSettingsHelper {
    private static int controlFlowState;
    private static int controlFlowSeed = 1;
    private static long stringKey = 6659225069394158583L;

    /**
     * Every read and write of StringDecryptor's static index and position happens inside the
     * shared lock, since concurrent callers would otherwise overwrite each other's loop counters.
     * Each character from index 4 on is XORed with one of the first four characters and with its
     * position times stringKey.
     */
    private static String decryptString(String encrypted, int variant) {
        char[] chars = encrypted != null ? encrypted.toCharArray() : null;
        synchronized (StringDecryptor.lock) {
            char[] decoded = StringDecryptor.decrypt(stringKey, chars, variant);
            StringDecryptor.index = 4;
            while (StringDecryptor.index < decoded.length) {
                StringDecryptor.position = StringDecryptor.index - 4;
                int current = StringDecryptor.index;
                decoded[current] = (char) (decoded[current] ^ decoded[current % 4] ^ StringDecryptor.position * stringKey);
                StringDecryptor.index++;
            }
            // The first four characters only seed the decryption
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    /**
     * Sets bit 0x40 in aBitMap[0] in place, so the caller's array changes as well as the returned
     * one; when SDM is disabled, that same input array is returned with nothing appended.
     * aFileSetting must be an NTAG424DNATTFileSettings or the cast fails. getSdmAccessRights()
     * must hold at least two bytes when SDM is enabled.
     */
    public static byte[] generateFileSettingBitMapForNTAG424DNATT(byte[] aBitMap, MFPDESFireFile.FileSettings aFileSetting) {
        int step = controlFlowState + 119;
        controlFlowSeed = step % 128;
        int parity = step % 2;
        NTAG424DNATTFileSettings settings = (NTAG424DNATTFileSettings) aFileSetting;
        if (parity == 0) {
            settings.isSDMEnabled();
            throw null;
        }
        byte[] myBitMap = aBitMap;
        if (settings.isSDMEnabled()) {
            myBitMap[0] |= 0x40;
            byte sdmOptions;
            // Options byte flags are UID mirroring 0x80, read counter 0x40, read-counter limit
            // 0x20, encrypted file data 0x10 and TT status 0x08, and bit 0x01 is always set.
            // Example: UID mirroring plus read counter gives 0x80 | 0x40 | 0x01 = 0xC1.
            if (settings.isUIDMirroringEnabled()) {
                sdmOptions = -128;
            } else {
                sdmOptions = 0;
            }
            if (settings.isSDMReadCounterEnabled()) {
                sdmOptions |= 0x40;
            }
            if (settings.isSDMReadCounterLimitEnabled()) {
                sdmOptions |= 0x20;
            }
            if (settings.isSDMEncryptFileDataEnabled()) {
                sdmOptions |= 0x10;
            }
            byte sdmOptionsByte = (byte) ((settings.isTTStatusEnabled() ? (byte) (sdmOptions | 8) : sdmOptions) | 1);
            byte[] withOptions = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, {sdmOptionsByte}});
            myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{withOptions, settings.getSdmAccessRights()});
            // High nibble of the second access-rights byte; the mask keeps it in 0 to 15 despite
            // the sign extension of the shifted byte. Example: rights {0x00, 0xE1} give 14 here
            // and 1 for the low nibble read further down.
            byte sdmMetaRead = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xf);
            // The UID offset and read-counter offset are written only when this nibble is 14,
            // matching the checks in parse.
            if (settings.isUIDMirroringEnabled() && sdmMetaRead == 14) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getUidOffset()});
            }
            if (settings.isSDMReadCounterEnabled() && sdmMetaRead == 14) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getSdmReadCounterOffset()});
            }
            // Values 0 to 4 add a PICC data offset instead, so a bitmap can carry the UID/counter
            // offsets or the PICC data offset but never both.
            if (sdmMetaRead >= 0 && sdmMetaRead <= 4) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getPiccDataOffset()});
                int piccStep = controlFlowState + 85;
                controlFlowSeed = piccStep % 128;
            }
            if (settings.isTTStatusEnabled()) {
                int ttStep = controlFlowState + 95;
                controlFlowSeed = ttStep % 128;
                if (ttStep % 2 == 0) {
                    ByteCodec codec = (ByteCodec) ConnectionHolder.getSharedFactory();
                    byte[][] parts = new byte[3][];
                    parts[1] = myBitMap;
                    parts[0] = settings.getTtStatusOffset();
                    myBitMap = codec.concatAll(parts);
                } else {
                    myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getTtStatusOffset()});
                }
            }
            // Low nibble of the same byte. Any value other than 15 brings the MAC input offset,
            // the optional encryption offset and length, and the MAC offset, in that order.
            byte sdmFileRead = (byte) (settings.getSdmAccessRights()[1] & 0xf);
            if (sdmFileRead != 15) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getSdmMacInputOffset()});
            }
            if (sdmFileRead != 15 && settings.isSDMEncryptFileDataEnabled()) {
                byte[] withEncOffset = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getSdmEncryptionOffset()});
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{withEncOffset, settings.getSdmEncryptionLength()});
            }
            if (sdmFileRead != 15) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getSdmMacOffset()});
            }
            // The read-counter limit always comes last, independent of the access-rights nibbles.
            if (settings.isSDMReadCounterLimitEnabled()) {
                myBitMap = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{myBitMap, settings.getSdmReadCounterLimit()});
            }
        }
        return myBitMap;
    }

    /**
     * Returns null when byte 0 is not a data file, and throws InvalidSettingsException for null or
     * fewer than 7 bytes. Byte 1 holds the communication mode and the SDM bit 0x40. Byte 2 splits
     * into read-write (high nibble) and change (low) access, byte 3 into read (high) and write
     * (low). Bytes 4 to 6 hold the little-endian file size. A 7-byte input leaves the SDM fields
     * unset even when the SDM bit is on.
     */
    public static NTAG424DNATTFileSettings parse(byte[] bArr) {
        int step = controlFlowSeed + 19;
        controlFlowState = step % 128;
        if (bArr == null || bArr.length < 7) {
            throw new InvalidSettingsException("".intern());
        }
        if (MFPDESFireFile.FileType.get(bArr[0]) == MFPDESFireFile.FileType.DATA_FILE) {
            MFPCard.CommunicationMode communicationModeForFile = MFPCardHelper.getCommunicationModeForFile(bArr[1]);
            boolean sdmEnabled = (bArr[1] & 0x40) == 64;
            byte readAccess = (byte) (bArr[3] >> 4 & 0xf);
            byte writeAccess = (byte) (bArr[3] & 0xf);
            byte readWriteAccess = (byte) (bArr[2] >> 4 & 0xf);
            byte changeAccess = (byte) (bArr[2] & 0xf);
            int fileSize = ((ByteCodec) ConnectionHolder.getSharedFactory()).bytesToIntLe(Arrays.copyOfRange(bArr, 4, 7));
            NTAG424DNATTFileSettings nTAG424DNATTFileSettings = new NTAG424DNATTFileSettings(communicationModeForFile, readAccess, writeAccess, readWriteAccess, changeAccess);
            nTAG424DNATTFileSettings.setFileSize(fileSize);
            nTAG424DNATTFileSettings.setSDMEnabled(sdmEnabled);
            // SDM fields start at byte 7. Later reads use Arrays.copyOfRange, which pads with
            // zeros when the input ends early and throws when a field starts beyond its end.
            if (sdmEnabled && bArr.length > 7) {
                byte sdmOptions = bArr[7];
                boolean uidMirroring;
                if ((sdmOptions & 0x80) == 0x80) {
                    int uidStep = controlFlowSeed + 23;
                    controlFlowState = uidStep % 128;
                    uidMirroring = true;
                } else {
                    uidMirroring = false;
                }
                boolean readCounter = (sdmOptions & 0x40) == 64;
                boolean readCounterLimit = (sdmOptions & 0x20) == 32;
                boolean encryptFileData = (sdmOptions & 0x10) == 16;
                boolean ttStatus = (sdmOptions & 8) == 8;
                nTAG424DNATTFileSettings.setUIDMirroringEnabled(uidMirroring);
                nTAG424DNATTFileSettings.setSDMReadCounterEnabled(readCounter);
                nTAG424DNATTFileSettings.setSDMReadCounterLimitEnabled(readCounterLimit);
                nTAG424DNATTFileSettings.setSDMEncryptFileDataEnabled(encryptFileData);
                nTAG424DNATTFileSettings.setTTStatusEnabled(ttStatus);
                // offset tracks the next unread byte after the access-rights bytes at 8 and 9, and
                // each optional 3-byte field moves it forward by three. Example: options 0xC1 and
                // rights {x, 0xE1} read the UID offset at 10-12 and the read-counter offset at
                // 13-15. PICC data is skipped since 14 > 4, then the MAC input offset is read at
                // 16-18 and the MAC offset at 19-21.
                int offset = 10;
                byte[] sdmAccessRights = Arrays.copyOfRange(bArr, 8, 10);
                nTAG424DNATTFileSettings.setSdmAccessRights(sdmAccessRights);
                byte sdmMetaRead = (byte) (sdmAccessRights[1] >> 4 & 0xf);
                byte sdmFileRead = (byte) (sdmAccessRights[1] & 0xf);
                if (uidMirroring) {
                    int mirrorStep = controlFlowState + 19;
                    controlFlowSeed = mirrorStep % 128;
                    if (mirrorStep % 2 == 0 ? sdmMetaRead == 19 : sdmMetaRead == 14) {
                        nTAG424DNATTFileSettings.setUidOffset(Arrays.copyOfRange(bArr, 10, 13));
                        offset = 13;
                    }
                }
                if (readCounter) {
                    int counterStep = controlFlowSeed + 49;
                    controlFlowState = counterStep % 128;
                    if (sdmMetaRead == 14) {
                        int end = offset + 3;
                        nTAG424DNATTFileSettings.setSdmReadCounterOffset(Arrays.copyOfRange(bArr, offset, end));
                        int afterStep = controlFlowSeed + 97;
                        controlFlowState = afterStep % 128;
                        offset = end;
                    }
                }
                // sdmMetaRead is masked to 0-15, so this covers 0 to 4 only, the same range the
                // generator uses.
                if (sdmMetaRead <= 4) {
                    int end = offset + 3;
                    nTAG424DNATTFileSettings.setPiccDataOffset(Arrays.copyOfRange(bArr, offset, end));
                    offset = end;
                }
                if (ttStatus) {
                    int end = offset + 3;
                    nTAG424DNATTFileSettings.setTtStatusOffset(Arrays.copyOfRange(bArr, offset, end));
                    offset = end;
                }
                if (sdmFileRead != 15) {
                    int macStep = controlFlowSeed + 55;
                    controlFlowState = macStep % 128;
                    int macInputEnd = offset + 3;
                    nTAG424DNATTFileSettings.setSdmMacInputOffset(Arrays.copyOfRange(bArr, offset, macInputEnd));
                    if (encryptFileData) {
                        int encStep = controlFlowSeed + 69;
                        controlFlowState = encStep % 128;
                        // With encryption, the encryption offset and length follow the MAC input
                        // offset, pushing the MAC offset six bytes later. macInputEnd is reused to
                        // point at the MAC offset field.
                        int encOffsetEnd = macInputEnd + 3;
                        nTAG424DNATTFileSettings.setSdmEncryptionOffset(Arrays.copyOfRange(bArr, macInputEnd, encOffsetEnd));
                        macInputEnd = encOffsetEnd + 3;
                        nTAG424DNATTFileSettings.setSdmEncryptionLength(Arrays.copyOfRange(bArr, encOffsetEnd, macInputEnd));
                    }
                    offset = macInputEnd + 3;
                    nTAG424DNATTFileSettings.setSdmMacOffset(Arrays.copyOfRange(bArr, macInputEnd, offset));
                    int afterMacStep = controlFlowSeed + 107;
                    controlFlowState = afterMacStep % 128;
                }
                // The read-counter limit is the final field, read at whatever offset the earlier
                // fields left.
                if (readCounterLimit) {
                    nTAG424DNATTFileSettings.setSdmReadCounterLimit(Arrays.copyOfRange(bArr, offset, offset + 3));
                }
            }
            return nTAG424DNATTFileSettings;
        }
        return null;
    }
}
