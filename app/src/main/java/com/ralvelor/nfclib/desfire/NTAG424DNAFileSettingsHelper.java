/*
 * Builds and parses the file-settings bytes of an NTAG 424 DNA data file, including the optional
 * SDM fields. generateFileSettingBitMapForNTAG424DNA starts from base settings bytes and appends
 * the SDM option byte, two SDM access-right bytes and a series of 3-byte offsets. parse reads the
 * same layout back from a card response into an NTAG424DNAFileSettings. Which offsets are present
 * depends on the SDM option bits and on the two nibbles of the second SDM access-right byte, so
 * both methods must test and walk the fields in the same order. All byte joining goes through the
 * shared factory cast to ByteCodec.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;
import errors.InvalidSettingsException;
import nfc.reader.ConnectionHolder;
import strings.StringDecryptor;

import java.util.Arrays;

/**
 * Has no instance state; every member is static.
 */
public final class NTAG424DNAFileSettingsHelper {

    /**
     * Mixed into every character by decryptString alongside a running index.
     */
    private static long key = -1344458710062225552L;

    /**
     * Takes the prepared chars from StringDecryptor and XORs each one from index 4 onward with one
     * of the first four chars (index % 4) and with (index - 4) * key. It returns only the chars
     * after those four.
     */
    private static String decryptString(String value, int stringKey) {
        char[] chars = (value != null) ? value.toCharArray() : null;
        // The loop counter and scratch value live in static fields of StringDecryptor, so the lock
        // keeps concurrent callers from overwriting each other's position mid-loop.
        synchronized (StringDecryptor.lock) {
            char[] processed = StringDecryptor.prepare(key, chars, stringKey);

            StringDecryptor.index = 4;
            while (StringDecryptor.index < processed.length) {
                StringDecryptor.temp = StringDecryptor.index - 4;
                processed[StringDecryptor.index] =
                        (char) (processed[StringDecryptor.index] ^ processed[StringDecryptor.index % 4] ^ StringDecryptor.temp * key);
                StringDecryptor.index++;
            }

            return new String(processed, 4, processed.length - 4);
        }
    }

    /**
     * If SDM is disabled, fss is returned as it was passed in. Otherwise the caller's fss[0] is
     * changed in place and a new, longer array is returned. The settings argument must be an
     * NTAG424DNAFileSettings, or the cast below throws ClassCastException.
     */
    public static byte[] generateFileSettingBitMapForNTAG424DNA(byte[] fss,
                                                                MFPDESFireFile.FileSettings settings) {
        stateB = (stateA + 51) % 128;
        NTAG424DNAFileSettings fileSettingsNTAG424 =
                (NTAG424DNAFileSettings) settings;
        boolean isSdmSupported = fileSettingsNTAG424.isSDMEnabled();
        if (isSdmSupported)
        {

            // set SDM enabled bit.
            fss[0] = (byte) (fss[0] & 0xFF | 0x40);
            // The option byte takes bits 7, 6, 5 and 4 from the four SDM flags. For example, UID
            // mirroring plus read counter with nothing else gives 0x80 | 0x40 | 0x01 = 0xC1.
            byte fileOption = (byte) 0x00;
            if (fileSettingsNTAG424.isUIDMirroringEnabled())    // 7 bit
            {
                fileOption = (byte) (fileOption | (1 << 7));
            }
            if (fileSettingsNTAG424.isSDMReadCounterEnabled())    //Bit 6
            {
                stateA = (stateB + 117) % 128;
                fileOption = (byte) (fileOption | (1 << 6));
            }
            if (fileSettingsNTAG424.isSDMReadCounterLimitEnabled()) // Bit 5
            {
                fileOption = (byte) (fileOption | (1 << 5));
            }
            if (fileSettingsNTAG424.isSDMEncryptFileDataEnabled())   // Bit 4
            {
                fileOption = (byte) (fileOption | (1 << 4));
            }
            // Bit 0 is set in every case, whatever the flags are.
            fileOption = (byte) (fileOption | 0x01); // Bit 0

            // Appended order so far: base bytes, option byte, then the SDM access-right bytes.
            fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, new byte[]{fileOption}});
            // The second access-right byte holds two nibbles: the high one is meta read and the
            // low one is file read. For example, 0xE5 gives meta read 14 and file read 5.
            fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmAccessRights()});
            //SDM Access Rights
            byte sdmMetaReadAccessRights = (byte) ((fileSettingsNTAG424.getSdmAccessRights()[1] >> 4) & 0x0F);

            // UID offset only when the meta read access right is 14
            if (fileSettingsNTAG424.isUIDMirroringEnabled() && sdmMetaReadAccessRights == 14) // 3 bytes
            {
                stateA = (stateB + 77) % 128;
                // The UID offset is written only when both conditions hold, and it goes directly
                // after the access-right bytes.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getUidOffset()});
            }

            if (fileSettingsNTAG424.isSDMReadCounterEnabled() && sdmMetaReadAccessRights == 14)
            {
                stateA = (stateB + 77) % 128;
                if (stateA % 2 != 0) {
                    byte[][] parts = new byte[5][];
                    parts[0] = fss;
                    parts[0] = fileSettingsNTAG424.getSdmReadCounterOffset();
                    fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(parts);
                } else {
                    fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmReadCounterOffset()});
                }
            }
            // PICC data offset only for meta read access rights 0x00 to 0x04
            if (sdmMetaReadAccessRights >= 0x00 && sdmMetaReadAccessRights <= 0x04) {
                // After masking, the nibble is in 0..15, so the >= 0 test always passes. In effect
                // only values 0..4 add the PICC data offset, and 14 or 15 do not.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getPiccDataOffset()});
            }
            // A file read value of 0x0F turns off the MAC-input, encryption and MAC-offset fields
            // below.
            byte sdmFileReadAccessRights = (byte) (fileSettingsNTAG424.getSdmAccessRights()[1] & 0x0F);

            if (sdmFileReadAccessRights != 0x0F) {
                stateB = (stateA + 29) % 128;
                // The MAC input offset comes before any encryption fields; parse expects exactly
                // this order.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmMacInputOffset()});

            }

            // if 'SdmFileRead access right' is set to 0x0F, encrypted of file data is not required.
            if (sdmFileReadAccessRights != 0x0F && fileSettingsNTAG424.isSDMEncryptFileDataEnabled()) {
                stateB = (stateA + 41) % 128;
                // The encryption offset and length are appended back to back, between the MAC
                // input offset and the MAC offset.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmEncryptionOffset()});
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmEncryptionLength()});
            }
            if (sdmFileReadAccessRights != 0x0F) {
                // The MAC offset closes the group of fields that depend on file read access.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmMacOffset()});
            }

            if (fileSettingsNTAG424.isSDMReadCounterLimitEnabled()) {
                // The read counter limit goes last and depends only on its flag, not on the access
                // rights.
                fss = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fss, fileSettingsNTAG424.getSdmReadCounterLimit()});
                stateA = (stateB + 9) % 128;
            }
        }
        return fss;
    }

    // Counters that steer some of the branches below
    private static int stateA = 0;

    private static int stateB = 1;

    /**
     * Expected layout: [0] file type, [1] options, [2] RW and Change nibbles, [3] Read and Write
     * nibbles, [4..6] size, [7] SDM options, [8..9] SDM access rights, then 3-byte fields. A null
     * or under-7-byte response throws InvalidSettingsException, and any file type other than
     * DATA_FILE returns null.
     */
    public static NTAG424DNAFileSettings parse(byte[] response) {
        if (response == null || response.length < 7) {
            throw new InvalidSettingsException("".intern());
        }
        MFPDESFireFile.FileType types = MFPDESFireFile.FileType.get(response[0]);
        if (types == MFPDESFireFile.FileType.DATA_FILE) {
            MFPCard.CommunicationMode mode = MFPCardHelper.getCommunicationModeForFile(response[1]);
            // The ternary reduces to testing bit 0x40 of the options byte.
            boolean sdm = ((((response[1] & 0x40) == 0x40) ? 58 : 85) == 58);//0x40 Bit 6
            if (sdm) {
                stateA = (stateB + 69) % 128;
            }
            // For example, response[2] = 0x30 and response[3] = 0x12 give RW 3, Change 0, Read 1
            // and Write 2.
            byte readAccRights = (byte) ((response[3] >> 4) & 0x0F);
            byte writeAccRights = (byte) (response[3] & 0x0F);
            byte rwAccRights = (byte) ((response[2] >> 4) & 0x0F);
            byte chgAccRights = (byte) (response[2] & 0x0F);
            // Size is 3 bytes little-endian, so 00 01 00 reads as 256.
            int fileSize = ((ByteCodec) ConnectionHolder.getSharedFactory()).bytesToIntLe(Arrays.copyOfRange(response, 4, 7));
            NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(mode, readAccRights, writeAccRights, rwAccRights,
                    chgAccRights);
            settings.setFileSize(fileSize);
            settings.setSDMEnabled(sdm);

            // A 7-byte response with the SDM bit set still marks SDM enabled but sets none of the
            // SDM fields.
            if (sdm && response.length > 7) {
                byte sdmOptions = response[7];
                boolean uidMirroring = (sdmOptions & 0x80) == 0x80;
                if (uidMirroring) {
                    stateA = (stateB + 63) % 128;
                }
                boolean sdmReadCounter = (sdmOptions & 0x40) == 0x40;
                boolean sdmReadCounterLimit = (sdmOptions & 0x20) == 0x20;
                if (sdmReadCounterLimit) {
                    stateA = (stateB + 27) % 128;
                }
                boolean sdmEncryptFileData = (sdmOptions & 0x10) == 0x10;
                settings.setUIDMirroringEnabled(uidMirroring);
                settings.setSDMReadCounterEnabled(sdmReadCounter);
                settings.setSDMReadCounterLimitEnabled(sdmReadCounterLimit);
                settings.setSDMEncryptFileDataEnabled(sdmEncryptFileData);
                // This is the read cursor. It starts at 10, just past the access-right bytes at 8
                // and 9, and each field moves it forward. Arrays.copyOfRange zero-pads when the
                // end goes past the array, and throws only if the start does.
                int sdmAR1AndAR2 = 10;//8-9
                byte[] sdmAccRights = Arrays.copyOfRange(response, 8, sdmAR1AndAR2);
                settings.setSdmAccessRights(sdmAccRights);
                //SDM Access Rights
                byte sdmMetaReadAccessRights = (byte) ((sdmAccRights[1] >> 4) & 0x0F);
                byte sdmReadAccesRights = (byte) (sdmAccRights[1] & 0x0F);
                // tempNxt receives each field's end index inside the copy call, then becomes the
                // new cursor.
                int tempNxt = sdmAR1AndAR2;
                if (uidMirroring) {
                    stateB = (stateA + 99) % 128;
                    if (sdmMetaReadAccessRights == 14) {
                        // Example: options 0x81 with access byte [9] = 0xE5 puts the UID offset at
                        // 10..12, then the MAC input offset at 13..15 and the MAC offset at
                        // 16..18.
                        settings.setUidOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt = sdmAR1AndAR2 + 3));
                        sdmAR1AndAR2 = tempNxt;
                    }
                }
                if (sdmReadCounter && sdmMetaReadAccessRights == 14) {
                    stateB = (stateA + 107) % 128;
                    if (stateB % 2 != 0) {
                        settings.setSdmReadCounterOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                                sdmAR1AndAR2 + 3));
                        sdmAR1AndAR2 = tempNxt;
                    } else {
                        settings.setSdmReadCounterOffset(Arrays.copyOfRange(response, sdmAR1AndAR2,
                                sdmAR1AndAR2 * 3));
                        sdmAR1AndAR2 /= 3;
                    }
                }
                // When it is present, the PICC data offset follows the UID and counter offsets.
                if (sdmMetaReadAccessRights >= 0x00 && sdmMetaReadAccessRights <= 0x04) {
                    tempNxt = sdmAR1AndAR2;
                    settings.setPiccDataOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                            sdmAR1AndAR2 + 3));
                    sdmAR1AndAR2 = tempNxt;
                }
                // The ternary reduces to: file read access is not 0x0F.
                if ((sdmReadAccesRights != 0x0F ? 76 : 94) == 76) {
                    tempNxt = sdmAR1AndAR2;
                    settings.setSdmMacInputOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                            sdmAR1AndAR2 + 3));
                    sdmAR1AndAR2 = tempNxt;
                    // The encryption offset and length are read only inside the file-read branch,
                    // matching the order the generator writes them.
                    if (sdmEncryptFileData) {
                        tempNxt = sdmAR1AndAR2;
                        settings.setSdmEncryptionOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                                sdmAR1AndAR2 + 3));
                        sdmAR1AndAR2 = tempNxt;

                        settings.setSdmEncryptionLength(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                                sdmAR1AndAR2 + 3));
                        sdmAR1AndAR2 = tempNxt;
                    }
                    tempNxt = sdmAR1AndAR2;
                    // The MAC offset follows the encryption fields when they exist, and otherwise
                    // follows the MAC input offset directly.
                    settings.setSdmMacOffset(Arrays.copyOfRange(response, sdmAR1AndAR2, tempNxt =
                            sdmAR1AndAR2 + 3));
                    sdmAR1AndAR2 = tempNxt;
                }

                if (sdmReadCounterLimit) {
                    stateB = (stateA + 103) % 128;
                    if (stateB % 2 == 0) {
                        settings.setSdmReadCounterLimit(Arrays.copyOfRange(response, sdmAR1AndAR2,
                                sdmAR1AndAR2 * 2));
                    } else {
                        settings.setSdmReadCounterLimit(Arrays.copyOfRange(response, sdmAR1AndAR2,
                                sdmAR1AndAR2 + 3));
                    }
                }
            }
            // Non-SDM fields are always set here; the SDM fields are set only when the option byte
            // was present.
            return settings;
        }
        return null;
    }
}
