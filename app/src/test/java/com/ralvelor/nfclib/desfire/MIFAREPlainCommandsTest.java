package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.codec.AndroidLogHandler;
import card.DESFireStandInCard;

/** The command jobs without a session, each through the executor on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class MIFAREPlainCommandsTest {
    static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    DESFireStandInCard card;
    DESFireStandInCard.Application app;
    /**
     * setUp fills this so that byte i holds i mod 256, which lets any read be checked against
     * Arrays.copyOfRange over the same offsets.
     */
    byte[] content = new byte[600];

    /**
     * Every command goes through the controller's static instance, which talks to whatever handler
     * setUp installed; the result comes back as Object, so callers cast it to the type each
     * command returns.
     */
    static Object run(AbstractMIFAREPrimeCommand command) {
        return MIFAREPrimeCommandController.INS.executeCommand(command);
    }

    @Before
    public void setUp() {
        DESFireLightContext.getInstance().setLogger(new AndroidLogHandler());
        card = new DESFireStandInCard(UID);
        // The arguments after the application ID come back from GetKeyVersion: handlerTransceive
        // reads 0x10 for key 0, and getKeyVersion reads 0x21 for key 1.
        app = card.addApplication(0xE110, (byte) 0x10, (byte) 0x21);
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // File 1 is 600 plain bytes with ISO ID E103, and file 2 is created FULL, so reading it
        // needs a session. File 3 is a value file holding 1234, and file 4 is a record file of
        // 8-byte records.
        app.addDataFile(1, 0xE103, DESFireStandInCard.PLAIN, 0x0E, 0x0E, 0x0E, 0x00, content);
        app.addDataFile(2, 0xE104, DESFireStandInCard.FULL, 0x02, 0x02, 0x03, 0x00, new byte[32]);
        app.addValueFile(3, DESFireStandInCard.PLAIN, 0x0E, 0x01, 0x01, 0x00, 1234, false);
        app.addRecordFile(4, DESFireStandInCard.PLAIN, 0x01, 0x0E, 0x0E, 0x00, 8, 3);
        // The handler and the session manager are both reached statically, so each test must
        // install its own card and clear the previous test's session before sending its first
        // command.
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(card);
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        // The application ID is sent low byte first, so {0x10, 0xE1} selects E110.
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x10, (byte) 0xE1}));
    }

    static byte[] hex(String hex) {
        // Takes two hex digits per byte with no separators; an odd trailing digit is dropped by
        // the integer division, so split literals below only need to join into an even length.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    byte[] lastSent() {
        return card.received.get(card.received.size() - 1);
    }

    @Test
    public void getVersion() {
        byte[] version = (byte[]) run(new MFPGetVersionCommand());
        // The command is just the five bytes 90 60 00 00 00 with no data field; the 28-byte answer
        // carries the 7-byte UID at bytes 14 to 20.
        assertArrayEquals(hex("9060000000"), lastSent());
        assertEquals(28, version.length);
        assertArrayEquals(UID, Arrays.copyOfRange(version, 14, 21));
    }

    @Test
    public void getKeyVersion() {
        assertEquals(Byte.valueOf((byte) 0x21), run(new MFPGetKeyVersionCommand((byte) 1)));
        // Key number 1 travels as the single data byte after Lc 01, followed by Le 00.
        assertArrayEquals(hex("906400000101" + "00"), lastSent());
    }

    @Test
    public void getFileSettings() {
        // The last three bytes, 58 02 00, are the file size 600 = 0x000258, least significant byte
        // first.
        assertArrayEquals(hex("0000E0EE580200"), (byte[]) run(new MFPGetFileSettings(1)));
    }

    @Test
    public void getISOFileIDs() {
        // Only the first four bytes are checked: the ISO IDs E103 and E104 of files 1 and 2, each
        // low byte first.
        assertArrayEquals(hex("03E104E1"), (byte[]) Arrays.copyOf((byte[]) run(new MFPGetISOFileIDCommand()), 4));
    }

    @Test
    public void readSignature() {
        assertArrayEquals(card.signature, (byte[]) run(new MFPReadSignatureCommand()));
    }

    @Test
    public void readData() {
        byte[] read = (byte[]) run(new MFPReadDataCommand((byte) 1, 10, 20, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E, 600));
        // The data field is file 1, then offset 10 (0A 00 00), then length 20 (14 00 00), each
        // three bytes low byte first.
        assertArrayEquals(hex("90AD0000070" + "10A0000140000" + "00"), lastSent());
        assertArrayEquals(Arrays.copyOfRange(content, 10, 30), read);
    }

    @Test
    public void writeDataInPlainChunksOf248() {
        byte[] data = new byte[600];
        Arrays.fill(data, (byte) 0x5A);
        int before = card.received.size();
        assertNull(run(new MFPWriteDataCommand(1, 0, data, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E)));
        // The 600 bytes go out as 248 + 248 + 104 in three separate write commands.
        assertEquals(3, card.received.size() - before);
        // Bytes 5 to 11 are the file number, offset and length: the second write starts at 0xF8 =
        // 248 and carries 248 bytes, and the third starts at 0x1F0 = 496 and carries 0x68 = 104.
        assertArrayEquals(hex("01F80000F80000"), Arrays.copyOfRange(card.received.get(before + 1), 5, 12));
        assertArrayEquals(hex("01F00100680000"), Arrays.copyOfRange(card.received.get(before + 2), 5, 12));
        assertArrayEquals(data, app.file(1).data);
    }

    @Test
    public void writeUpdateAndClearRecords() {
        run(new MFPWriteRecordCommand(4, 0, hex("0102030405060708"), MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E));
        // Offset 2 within record 0 replaces the record's third and fourth bytes with AA BB and
        // leaves the other six.
        assertNull(run(new MFPUpdateRecordCommand(4, 0, 2, hex("AABB"), MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E)));
        assertArrayEquals(hex("0102AABB05060708"), app.file(4).records.get(0));
        byte[] cleared = (byte[]) run(new MFPClearRecordFileCommand(4, MFPCard.CommunicationMode.Plain, (byte) 0x01, (byte) 0x0E, (byte) 0x0E));
        assertEquals(0, cleared.length);
        assertEquals(0, app.file(4).records.size());
    }

    @Test
    public void getValue() {
        MFPDESFireFile.ValueFileSettings settings = new MFPDESFireFile.ValueFileSettings(MFPCard.CommunicationMode.Plain,
                (byte) 0x0E, (byte) 0x01, (byte) 0x01, (byte) 0x00, false);
        // These settings repeat the ones file 3 was created with in setUp.
        assertEquals(1234, run(new MFPGetValueCommand((byte) 3, settings)));
    }

    @Test
    public void updateBinaryOnTheSelectedFileAdvancesTheOffset() {
        // Selecting E103 makes file 1 the current file, so the update below passes null instead of
        // a file reference.
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x03, (byte) 0xE1}));
        byte[] data = new byte[600];
        Arrays.fill(data, (byte) 0x33);
        int before = card.received.size();
        assertNull(run(new MFPUpdateBinaryCommand(null, 0, data)));
        // The 600 bytes again go as 248-byte pieces, with the offset in P1 P2 rising 0, 0xF8,
        // 0x1F0.
        assertArrayEquals(hex("00D60000"), Arrays.copyOf(card.received.get(before), 4));
        assertArrayEquals(hex("00D600F8"), Arrays.copyOf(card.received.get(before + 1), 4));
        assertArrayEquals(hex("00D601F0"), Arrays.copyOf(card.received.get(before + 2), 4));
        assertArrayEquals(data, app.file(1).data);
    }

    @Test
    public void updateBinaryBySfiKeepsTheFileId() {
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 0x44);
        int before = card.received.size();
        run(new MFPUpdateBinaryCommand(new byte[]{0x03, (byte) 0xE1}, 0, data));
        // P1 0x83 has its top bit set, the ISO 7816-4 form that names a short file identifier and
        // puts the offset in P2 alone; the second piece keeps P1 and moves P2 to 0xF8 = 248.
        assertArrayEquals(hex("00D68300"), Arrays.copyOf(card.received.get(before), 4));
        assertArrayEquals(hex("00D683F8"), Arrays.copyOf(card.received.get(before + 1), 4));
        assertArrayEquals(Arrays.copyOf(data, 300), Arrays.copyOf(app.file(1).data, 300));
    }

    @Test
    public void handlerTransceive() {
        // The handler can also be driven directly: INS 0x64 with data byte 0 asks for key 0's
        // version, which comes back as 0x10 under status 0x9100.
        ResponseAPDU response = MIFAREPrimeAPDUHandler.INS.transceive(new CommandAPDU((byte) 0x90, (byte) 0x64, (byte) 0, (byte) 0).setCommandHeader(new byte[]{0}));
        assertEquals(0x9100, response.getResponseCode());
        assertArrayEquals(new byte[]{0x10}, response.getResponseData());
    }

    @Test
    public void cardErrorsAndMissingAuthenticationThrow() {
        // Key 5 is not in the application, so the card answers with an error; key 0x0E is refused
        // by the constructor itself.
        assertThrows(() -> run(new MFPGetKeyVersionCommand((byte) 5)));
        assertThrows(() -> new MFPGetKeyVersionCommand((byte) 0x0E));
        // Application 7777 does not exist, and reading 20 bytes from offset 590 runs past the end
        // of the 600-byte file.
        assertThrows(() -> run(new MFPSelectApplicationOrFileCommand(new byte[]{0x77, 0x77})));
        assertThrows(() -> run(new MFPReadDataCommand((byte) 1, 590, 20, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E, 0)));
        // Counting starts here because each call from now on must fail before any frame is sent.
        // Enciphered reads and GetCardUID need a session, and the writes have null data, an empty
        // array, file 32 or offset -1.
        int before = card.received.size();
        assertThrows(() -> run(new MFPReadDataCommand((byte) 2, 0, 8, MFPCard.CommunicationMode.Encrypted, (byte) 0x02, (byte) 0x03, 32)));
        assertThrows(() -> run(new MFPGetCardUIDCommand()));
        for (Object[] bad : new Object[][]{{1, 0, null}, {1, 0, new byte[0]}, {32, 0, new byte[4]}, {1, -1, new byte[4]}})
            assertThrows(() -> run(new MFPWriteDataCommand((int) bad[0], (int) bad[1], (byte[]) bad[2], MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E)));
        assertEquals(before, card.received.size());
    }

    /**
     * Only ProtocolException counts as the expected failure; any other exception escapes and fails
     * the test, and a normal return raises AssertionError.
     */
    static void assertThrows(Runnable call) {
        try {
            call.run();
        } catch (exceptions.ProtocolException expected) {
            return;
        }
        throw new AssertionError("no ProtocolException");
    }
}
