/*
 * Checks the DESFireEV3CFile settings classes and DESFireEV3CFileSettingsHelper against
 * hand-written byte strings. It covers the payload each file type serializes for creation and the
 * change-settings payload that generateFileSettingBitMapForDESFireEV3C builds from toByteArray. It
 * also covers how parse turns a get-settings response into the matching settings class. Wherever
 * read 1, write 2, readWrite 3 and change 4 are passed, they appear as 34 12. The hex helper is
 * shared with KeySettingsTest.
 */
package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.codec.AndroidLogHandler;
import errors.InvalidSettingsException;
import exceptions.ProtocolException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESFireEV3CFileSettingsTest {
    private static final IDESFireEV1.CommunicationType PLAIN = IDESFireEV1.CommunicationType.Plain;

    @BeforeClass
    public static void registerLogger() {
        DESFireLightContext.getInstance().setLogger(new AndroidLogHandler());
    }

    /**
     * Drops spaces and reads each pair of characters as one hex byte. With an odd count the last
     * character is ignored, and a non-hex pair throws NumberFormatException. It is package-private
     * and static so that KeySettingsTest can import it.
     */
    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Create payloads hold the option byte, the two access-right bytes, then the type's own fields
     * in little-endian order. For example, the standard file's size 256 becomes 00 01 00.
     */
    @Test
    public void createFilePayloadForEachFileType() {
        // constructor order as parse calls it: read, write, readWrite, change
        assertArrayEquals(hex("00 3412 000100"), DESFireEV3CFile.StdEV3CDataFileSettings.toByteArray(
                new DESFireEV3CFile.StdEV3CDataFileSettings(PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 256)));
        DESFireEV3CFile.BackupEV3CDataFileSettings backup = new DESFireEV3CFile.BackupEV3CDataFileSettings(
                IDESFireEV1.CommunicationType.MACed, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 32, (byte) 1, hex("1234"));
        // With MACed communication and this flag set, the first byte reads A1 and the size 32 is
        // written as 20 00 00. The additional access rights passed to the constructor are not part
        // of this payload.
        backup.setMifareClassicFileLevelSupport(true);
        assertArrayEquals(hex("A1 3412 200000"), DESFireEV3CFile.BackupEV3CDataFileSettings.toByteArray(backup));
        // The value file writes lower limit 0, upper limit 1000 (E8 03 00 00) and limited credit
        // 10 (0A 00 00 00) as four little-endian bytes each. The two true flags give the final 03.
        assertArrayEquals(hex("03 3412 00000000 E8030000 0A000000 03"), DESFireEV3CFile.ValueFileSettings.toByteArray(
                new DESFireEV3CFile.ValueFileSettings(IDESFireEV1.CommunicationType.Enciphered, (byte) 1, (byte) 2,
                        (byte) 3, (byte) 4, 0, 1000, 10, true, true)));
        // The linear record file writes record size 16 as 10 00 00 and max records 5 as 05 00 00.
        // The last constructor argument, 0, is not written.
        assertArrayEquals(hex("00 3412 100000 050000"), DESFireEV3CFile.LinearRecordFileSettings.toByteArray(
                new DESFireEV3CFile.LinearRecordFileSettings(PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 16, 5, 0)));
        // each transaction MAC file keeps its own key, option and version
        DESFireEV3CFile.EV3CTransactionMacFileSettings tmac = new DESFireEV3CFile.EV3CTransactionMacFileSettings(
                PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 2, hex("A0A1"), (byte) 7);
        // Its values 00, FF and 09 must not show up in tmac's bytes below.
        new DESFireEV3CFile.EV3CTransactionMacFileSettings(PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 0, hex("FF"), (byte) 9);
        // The transaction MAC payload ends with key option 02, key A0A1 and version 07.
        assertArrayEquals(hex("00 3412 02 A0A1 07"), DESFireEV3CFile.EV3CTransactionMacFileSettings.toByteArray(tmac));
    }

    @Test
    public void transactionMacFileWithoutKeyIsRefused() {
        // A key option of 2 with a null key fails in the constructor, before any payload exists.
        assertThrows(ProtocolException.class, () -> new DESFireEV3CFile.EV3CTransactionMacFileSettings(
                PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 2, null, (byte) 7));
    }

    @Test
    public void changeFileSettingsPayloadWithSdmMirroring() {
        // A read right of 0xE with the other rights at 0 gives the rights bytes 00 E0.
        DESFireEV3CFile.StdEV3CDataFileSettings std = new DESFireEV3CFile.StdEV3CDataFileSettings(
                PLAIN, (byte) 0xE, (byte) 0, (byte) 0, (byte) 0, 256);
        std.setSDMEnabled(true);
        std.setUIDMirroringEnabled(true);
        std.setSDMReadCounterEnabled(true);
        std.setSdmAccessRights(hex("F1EE"));
        std.setUidOffset(hex("200000"));
        std.setSdmReadCounterOffset(hex("300000"));
        std.setSdmMacInputOffset(hex("200000"));
        std.setSdmMacOffset(hex("400000"));
        // The helper takes the create-style bytes together with the settings object. Its result
        // leaves out the file size and appends the SDM block.
        byte[] payload = DESFireEV3CFileSettingsHelper.generateFileSettingBitMapForDESFireEV3C(
                DESFireEV3CFileSettingsHelper.toByteArray(std), std);
        // The expected bytes are option 40 for plain communication with SDM, rights 00 E0, then C1
        // and the SDM access rights F1EE. The four 3-byte offsets follow in the same order as
        // their setters above.
        assertArrayEquals(hex("40 00E0 C1 F1EE 200000 300000 200000 400000"), payload);
    }

    @Test
    public void changeFileSettingsPayloadAddsAccessRightsAndTmcLimit() {
        DESFireEV3CFile.CyclicRecordFileSettings cyclic = new DESFireEV3CFile.CyclicRecordFileSettings(
                PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, 16, 5, 0, (byte) 1, hex("5678"));
        // For the cyclic record file, option 80 is followed by the rights, then the
        // additional-rights count 01 and its bytes 5678. Record size and record counts are left
        // out.
        assertArrayEquals(hex("80 3412 01 5678"), DESFireEV3CFileSettingsHelper.generateFileSettingBitMapForDESFireEV3C(
                DESFireEV3CFileSettingsHelper.toByteArray(cyclic), cyclic));
        DESFireEV3CFile.EV3CTransactionMacFileSettings tmac = new DESFireEV3CFile.EV3CTransactionMacFileSettings(
                PLAIN, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 2, (byte) 1);
        // Enabling the TMC limit turns the option byte into 20 and appends the 4-byte limit. Key
        // option and version are not part of the change payload.
        tmac.setTMCLimitEnabled(true);
        tmac.setTmcLimit(hex("10000000"));
        assertArrayEquals(hex("20 3412 10000000"), DESFireEV3CFileSettingsHelper.generateFileSettingBitMapForDESFireEV3C(
                DESFireEV3CFileSettingsHelper.toByteArray(tmac), tmac));
    }

    @Test
    public void parseStandardFileWithSdmAndRebuildIt() {
        // The response holds file type 00, option 40, rights 0000, size 00 01 00 (256), then the
        // same SDM block as in the change-settings test.
        byte[] response = hex("00 40 0000 000100 C1 F1EE 200000 300000 200000 400000");
        DESFireEV3CFile.StdEV3CDataFileSettings std = (DESFireEV3CFile.StdEV3CDataFileSettings) DESFireEV3CFileSettingsHelper.parse(response);
        assertEquals(256, std.getFileSize());
        assertArrayEquals(hex("300000"), std.getSdmReadCounterOffset());
        assertArrayEquals(hex("400000"), std.getSdmMacOffset());
        // Rebuilding the parsed object gives the response without its type byte and size.
        assertArrayEquals(hex("40 0000 C1 F1EE 200000 300000 200000 400000"),
                DESFireEV3CFileSettingsHelper.generateFileSettingBitMapForDESFireEV3C(DESFireEV3CFileSettingsHelper.toByteArray(std), std));
        // with additional access rights, the SDM settings come after them
        std = (DESFireEV3CFile.StdEV3CDataFileSettings) DESFireEV3CFileSettingsHelper.parse(
                hex("00 C0 0000 000100 01 5678 C1 F1EE 200000 300000 200000 400000"));
        // Option C0 places 01 5678 between the size and the SDM block. parse must read those bytes
        // first, or the SDM fields would be taken from the wrong offsets.
        assertArrayEquals(hex("5678"), std.getNumberOfAdditionalAccessRights());
        assertArrayEquals(hex("F1EE"), std.getSdmAccessRights());
        assertArrayEquals(hex("300000"), std.getSdmReadCounterOffset());
        assertArrayEquals(hex("400000"), std.getSdmMacOffset());
    }

    @Test
    public void parseValueRecordAndTransactionMacFiles() {
        // Type 02 is a value file. Option A3 yields Enciphered, MIFARE Classic support and the
        // trailing additional rights 01 5678, and rights 34 12 give read 1 and change 4.
        DESFireEV3CFile.ValueFileSettings value = (DESFireEV3CFile.ValueFileSettings) DESFireEV3CFileSettingsHelper.parse(
                hex("02 A3 3412 00000000 E8030000 0A000000 03 01 5678"));
        assertEquals(IDESFireEV1.CommunicationType.Enciphered, value.comSettings);
        assertEquals(1000, value.getUpperLimit());
        assertTrue(value.isMifareClassicFileLevelSupportEnabled());
        assertArrayEquals(hex("5678"), value.getNumberOfAdditionalAccessRights());
        assertEquals(1, value.readAccess);
        assertEquals(4, value.changeAccess);
        // Types 03 and 04 share RecordFileSettings and differ only in getType. After 3412 come
        // record size 16, max records 5 and current records 2, three bytes each.
        DESFireEV3CFile.RecordFileSettings linear = (DESFireEV3CFile.RecordFileSettings) DESFireEV3CFileSettingsHelper.parse(
                hex("03 01 3412 100000 050000 020000"));
        assertEquals(DESFireEV3File.EV3FileType.RecordLinear, linear.getType());
        assertEquals(2, linear.getCurrentNumberOfRecords());
        DESFireEV3CFile.RecordFileSettings cyclic = (DESFireEV3CFile.RecordFileSettings) DESFireEV3CFileSettingsHelper.parse(
                hex("04 00 3412 100000 050000 020000"));
        assertEquals(DESFireEV3File.EV3FileType.RecordCyclic, cyclic.getType());
        assertEquals(5, cyclic.getMaxNumberOfRecords());
        // Type 05 with option 20 has its last four bytes read as the TMC limit.
        DESFireEV3CFile.EV3CTransactionMacFileSettings tmac = (DESFireEV3CFile.EV3CTransactionMacFileSettings)
                DESFireEV3CFileSettingsHelper.parse(hex("05 20 3412 02 01 10000000"));
        assertArrayEquals(hex("10000000"), tmac.getTmcLimit());
    }

    @Test
    public void parseRejectsShortAndUnknownSettings() {
        // Four bytes are too few for a standard file and raise InvalidSettingsException. Type 07
        // is not a known file type and raises ProtocolException.
        assertThrows(InvalidSettingsException.class, () -> DESFireEV3CFileSettingsHelper.parse(hex("00 00 3412 00")));
        assertThrows(ProtocolException.class, () -> DESFireEV3CFileSettingsHelper.parse(hex("07 00 3412 000100")));
    }
}
