/*
 * Parses and regenerates file settings for NTAG 424 DNA, its TT variant and NTAG 413 DNA from raw
 * settings bytes, with no card involved. Each NTAG 424 case parses the bytes, then feeds the
 * settings back through MFPDESFireFile.FileSettings.toByteArray and the helper that builds the SDM
 * part, checking the result byte for byte. The 413 case only checks the parsed fields.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.DESFireEV3CFileSettingsTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import errors.InvalidSettingsException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTagFileSettingsTest {

    @Test
    public void ntag424ParseThenSdmPayload() {
        // File type 00, options 40, access 00E0, size 00 01 00 = 256 least significant byte first,
        // SDM options C1 and SDM rights F1EE are followed by four 3-byte offsets.
        NTAG424DNAFileSettings settings = NTAG424DNAFileSettingsHelper.parse(
                hex("00 40 00E0 000100 C1 F1EE 200000 300000 200000 400000"));
        assertEquals(256, settings.getFileSize());
        assertArrayEquals(hex("300000"), settings.getSdmReadCounterOffset());
        // The regenerated bytes drop the leading file type and the file size; everything else
        // comes back in the same order.
        assertArrayEquals(hex("40 00E0 C1 F1EE 200000 300000 200000 400000"),
                NTAG424DNAFileSettingsHelper.generateFileSettingBitMapForNTAG424DNA(
                        MFPDESFireFile.FileSettings.toByteArray(settings), settings));
        // Options 0x40 parse as Plain communication.
        assertTrue(settings.toString().contains("Plain"));
    }

    @Test
    public void ntag424PayloadOffsetsFollowTheSdmAccessRights() {
        // meta read with key 2: PICC data offset instead of UID/counter; file read 0xF: no MAC offsets
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Plain,
                (byte) 0xE, (byte) 0, (byte) 0, (byte) 0);
        settings.setSDMEnabled(true);
        settings.setUIDMirroringEnabled(true);
        settings.setSDMReadCounterLimitEnabled(true);
        settings.setSdmAccessRights(hex("F12F"));
        settings.setUidOffset(hex("200000"));
        settings.setPiccDataOffset(hex("600000"));
        settings.setSdmMacOffset(hex("400000"));
        settings.setSdmReadCounterLimit(hex("0A0000"));
        // Only the PICC data offset 60 00 00 and the read counter limit 0A 00 00 appear, the UID
        // and MAC offsets set above are left out, and the SDM options byte becomes A1.
        assertArrayEquals(hex("40 00E0 A1 F12F 600000 0A0000"),
                NTAG424DNAFileSettingsHelper.generateFileSettingBitMapForNTAG424DNA(
                        MFPDESFireFile.FileSettings.toByteArray(settings), settings));
    }

    @Test
    public void ntag424ttParseThenSdmPayloadWithTamperStatus() {
        // SDM options C9 differ from C1 by 0x08, which adds a fifth 3-byte field, 500000, read as
        // the TT status offset; options 0x41 give MAC communication.
        NTAG424DNATTFileSettings settings = NTAG424DNATTFileSettingsHelper.parse(
                hex("00 41 00E0 000100 C9 F1EE 200000 300000 500000 200000 400000"));
        assertEquals(MFPCard.CommunicationMode.MAC, settings.getCommunicationMode());
        assertArrayEquals(hex("500000"), settings.getTtStatusOffset());
        assertArrayEquals(hex("41 00E0 C9 F1EE 200000 300000 500000 200000 400000"),
                NTAG424DNATTFileSettingsHelper.generateFileSettingBitMapForNTAG424DNATT(
                        MFPDESFireFile.FileSettings.toByteArray(settings), settings));
    }

    @Test
    public void ntag424ParseRejectsShortAndSkipsOtherFiles() {
        // Five bytes are too short to parse, so they throw.
        assertThrows(InvalidSettingsException.class, () -> NTAG424DNAFileSettingsHelper.parse(hex("00 00 00E0 00")));
        assertThrows(InvalidSettingsException.class, () -> NTAG424DNATTFileSettingsHelper.parse(hex("00 00 00E0 00")));
        // A leading file type of 02 is not parsed at all and yields null instead of an exception.
        assertNull(NTAG424DNAFileSettingsHelper.parse(hex("02 00 00E0 000000 00")));
        assertNull(NTAG424DNATTFileSettingsHelper.parse(hex("02 00 00E0 000000 00")));
    }

    @Test
    public void ntag413Parse() {
        // Size 80 00 00 = 128; the NFC counter and MAC offsets 0x20 and 0x40 come from the second
        // and fourth 3-byte fields.
        NTag413DNAFileSettings settings = new NTag413DNAFileSettingHelper(
                hex("00 41 3412 800000 C0 F1E2 100000 200000 300000 400000")).create();
        assertEquals(128, settings.getFileSize());
        assertEquals(INTag413DNA.CommunicationMode.MACed, settings.getCommunicationMode());
        assertEquals(0x20, settings.getNfcCtrOffset());
        assertEquals(0x40, settings.getMacOffset());
        // Four bytes that stop before the size give null rather than an exception.
        assertNull(new NTag413DNAFileSettingHelper(hex("00 41 3412")).create());
    }
}
