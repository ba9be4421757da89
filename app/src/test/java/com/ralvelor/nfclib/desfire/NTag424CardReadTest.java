package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.DESFireEV3CFileSettingsTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import app.codec.AndroidLogHandler;
import card.DESFireStandInCard;
import exceptions.ProtocolException;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NTAG 424 DNA (TT) file counters and chunked reads through the executor on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class NTag424CardReadTest {
    /**
     * Byte i holds i mod 256, so any read range can be compared with copyOfRange of the same
     * offsets.
     */
    private final byte[] content = new byte[600];
    private final NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Plain,
            (byte) 0x0E, (byte) 0, (byte) 0, (byte) 0);
    private final NTAG424DNATTFileSettings ttSettings = new NTAG424DNATTFileSettings(MFPCard.CommunicationMode.Plain,
            (byte) 0x0E, (byte) 0, (byte) 0, (byte) 0);

    @Before
    public void setUp() {
        DESFireLightContext.getInstance().setLogger(new AndroidLogHandler());
        DESFireStandInCard card = new DESFireStandInCard(hex("04112233445566"));
        DESFireStandInCard.Application app = card.addApplication(0xE110, (byte) 0x10);
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // The read counter 0x010203 is what GetFileCounters must return.
        app.addDataFile(2, 0xE104, DESFireStandInCard.PLAIN, 0x0E, 0x00, 0x0E, 0x00, content).readCounter = 0x010203;
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(card);
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        // Selects application E110, whose ID is sent low byte first.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSelectApplicationOrFileCommand(new byte[]{0x10, (byte) 0xE1}));
        for (NTAG424DNAFileSettings s : new NTAG424DNAFileSettings[]{settings, ttSettings}) {
            s.setFileSize(content.length);
            // FEEE lets both counter reads succeed without a session; the failing test overwrites
            // it.
            s.setSdmAccessRights(hex("FEEE"));
        }
    }

    @Test
    public void fileCounters() {
        // The bytes 03 02 01 are the counter 0x010203, least significant byte first, followed by
        // two zero bytes.
        assertArrayEquals(hex("0302010000"), (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new NTAG424GetFileCounters(2, settings)));
        assertArrayEquals(hex("0302010000"), (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
                new NTAG424DNATTGetFileCounters(2, ttSettings)));
    }

    @Test
    public void fileCountersWithoutFreeSdmRightNeedAuthentication() {
        // counter retrieval by key 1; free metadata reading doesn't make the counters free
        for (String rights : new String[]{"F122", "F1E2"}) {
            settings.setSdmAccessRights(hex(rights));
            ttSettings.setSdmAccessRights(hex(rights));
            assertThrows(ProtocolException.class, () -> MIFAREPrimeCommandController.INS.executeCommand(
                    new NTAG424GetFileCounters(2, settings)));
            assertThrows(ProtocolException.class, () -> MIFAREPrimeCommandController.INS.executeCommand(
                    new NTAG424DNATTGetFileCounters(2, ttSettings)));
        }
    }

    @Test
    public void chunkedReadsContinueAfterTheFirstChunk() {
        // Offset 10 and length 300 need more than one read here, so the result only matches if
        // each later read starts where the one before stopped.
        byte[] expected = Arrays.copyOfRange(content, 10, 310);
        assertArrayEquals(expected, new NTAG424DNAHelper(null).readDataHelper(2, 300, 10, settings));
        assertArrayEquals(expected, new NTAG424DNATTHelper(null).readDataHelper(2, 300, 10, ttSettings));
        assertArrayEquals(expected, new NTAG424DNATTHelper(null).readDataWithCommModeAndAccessRightsHelper(
                2, 300, 10, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0, content.length));
        // length 0: the whole file, read as 247 + 8 bytes
        assertArrayEquals(Arrays.copyOf(content, 255), new NTAG424DNAHelper(null).readDataWithCommModeAndAccessRightsHelper(
                2, 0, 0, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0, content.length));
    }
}
