package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.MIFAREPlainCommandsTest.assertThrows;
import static com.ralvelor.nfclib.desfire.MIFAREPlainCommandsTest.hex;
import static com.ralvelor.nfclib.desfire.MIFAREPlainCommandsTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.codec.AndroidLogHandler;
import card.DESFireStandInCard;

/** Secure-session setup and reset, AES and LRP, with the commands that need a session. */
@RunWith(RobolectricTestRunner.class)
public class MIFARESecureMessagingTest {
    static final byte[] TI = hex("9D00C4DF");
    /**
     * These 32 bytes are handed unchanged to both the manager and the card, so both sides compute
     * the same MACs and ciphertexts.
     */
    static final byte[] SESSION_KEYS = hex("1309C877509E5A215007FF0ED19CA564" + "4C6DF5E9A3E4A4C0F6B95F5F1C4E2A0B");
    static final byte[] CRYPTOGRAM = hex("9D00C4DF" + "0000000000000000000000000000000000000000000000000000000000000000");
    DESFireStandInCard card;
    DESFireStandInCard.Application app;
    MFPSecureMessagingManager manager;

    @Before
    public void setUp() {
        DESFireLightContext.getInstance().setLogger(new AndroidLogHandler());
        card = new DESFireStandInCard(MIFAREPlainCommandsTest.UID);
        // There is one more key-version argument than in the plain test, because the sessions
        // below run under key 2.
        app = card.addApplication(0xE110, (byte) 0x10, (byte) 0x21, (byte) 0x32);
        // File 2 holds 18 known bytes and needs enciphered transfer, while file 5 holds 300 bytes
        // sent with a MAC only.
        app.addDataFile(2, 0xE104, DESFireStandInCard.FULL, 0x02, 0x02, 0x03, 0x00, hex("00112233445566778899AABBCCDDEEFF0011"));
        app.addDataFile(5, 0xE105, DESFireStandInCard.MAC, 0x02, 0x02, 0x03, 0x00, new byte[300]);
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(card);
        manager = MFPSecureMessagingManager.getIns();
        manager.resetAuthStateAndClearSecureSessionData();
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x10, (byte) 0xE1}));
    }

    @After
    public void tearDown() {
        // The manager is reached statically, so a session left open here would change how the next
        // test's commands are sent.
        manager.resetAuthStateAndClearSecureSessionData();
    }

    void startAES() {
        // The manager and the card must agree on key number 2, the TI and the session keys, or the
        // first MAC check fails on one side.
        manager.initiateAESSecureMessaging(2, new byte[16]);
        manager.setAESSessionKeysAndCryptoGram(SESSION_KEYS, CRYPTOGRAM, null, null);
        card.startAESSession(2, TI, SESSION_KEYS);
    }

    void startLRP() {
        manager.initiateLRPSecureMessaging(2, SESSION_KEYS, CRYPTOGRAM, null);
        card.startLRPSession(2, TI, SESSION_KEYS, 1);
    }

    byte[] readFile2() {
        // Reads all 18 bytes of file 2 in enciphered mode, using the access bytes the file was
        // created with.
        return (byte[]) run(new MFPReadDataCommand((byte) 2, 0, 18, MFPCard.CommunicationMode.Encrypted, (byte) 0x02, (byte) 0x03, 18));
    }

    @Test
    public void aesSessionMacsAndEncryptsCommandsAndAnswers() {
        startAES();
        assertEquals(MFPCard.AuthState.AESAuthMode, manager.getAuthState());
        assertEquals(2, manager.getCurrentAuthenticationKeyIndex());
        // GetVersion, which works without a session, still returns its 28 bytes once the session
        // wraps it.
        assertEquals(28, ((byte[]) run(new MFPGetVersionCommand())).length);
        assertArrayEquals(MIFAREPlainCommandsTest.UID, (byte[]) run(new MFPGetCardUIDCommand()));
        byte[] sent = card.received.get(card.received.size() - 1);
        // Lc is 8 because GetCardUID carries no data of its own, so these eight bytes are what the
        // session appends.
        assertArrayEquals(hex("905100000" + "8"), Arrays.copyOf(sent, 5));
        assertArrayEquals(app.file(2).data, readFile2());
        assertArrayEquals(card.signature, (byte[]) run(new MFPReadSignatureCommand()));
    }

    @Test
    public void authenticatedWriteDataGoesInChunksOf224() {
        startAES();
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 0x7C);
        int before = card.received.size();
        // Under a session the piece size drops to 224, so 300 bytes go as 224 + 76 in two
        // commands.
        run(new MFPWriteDataCommand(5, 0, data, MFPCard.CommunicationMode.MAC, (byte) 0x02, (byte) 0x03));
        assertEquals(2, card.received.size() - before);
        // Bytes 5 to 8 of the second command are file 5 and offset 0xE0 = 224.
        assertArrayEquals(hex("05E00000"), Arrays.copyOfRange(card.received.get(before + 1), 5, 9));
        assertArrayEquals(data, app.file(5).data);
    }

    @Test
    public void transactionMacFileAndCommitReaderId() {
        startAES();
        MFPDESFireFile.TransactionMACFileSettings settings = new MFPDESFireFile.TransactionMACFileSettings(
                MFPCard.CommunicationMode.Plain, (byte) 0x01, (byte) 0x02, (byte) 0x00, MFPCard.KeyType.AES, (byte) 0x07);
        byte[] key = hex("F0E1D2C3B4A5968778695A4B3C2D1E0F");
        run(new MFPCreateTransactionMacFileCommand(15, settings, key));
        assertArrayEquals(key, app.file(15).tmKey);
        byte[] tmri = hex("00112233445566778899AABBCCDDEEFF");
        // CommitReaderId returns 16 zero bytes here, and the card keeps the reader ID as the
        // file's data.
        assertArrayEquals(new byte[16], (byte[]) run(new MFPCommitReaderIdCommand(tmri)));
        assertArrayEquals(tmri, app.file(15).data);
        run(new MFPDeleteTransactionMacFileCommand(15));
        assertEquals(null, app.file(15));
    }

    @Test
    public void lrpSessionMacsAndEncryptsCommandsAndAnswers() {
        startLRP();
        assertEquals(MFPCard.AuthState.LRPAuthMode, manager.getAuthState());
        assertArrayEquals(MIFAREPlainCommandsTest.UID, (byte[]) run(new MFPGetCardUIDCommand()));
        assertArrayEquals(app.file(2).data, readFile2());
        byte[] data = hex("A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2");
        // Writing enciphered data and then reading it back checks both directions of LRP
        // encryption.
        run(new MFPWriteDataCommand(2, 0, data, MFPCard.CommunicationMode.Encrypted, (byte) 0x02, (byte) 0x03));
        assertArrayEquals(data, app.file(2).data);
        assertArrayEquals(data, readFile2());
        byte[] nextMasterKey = hex("00CF3BA3E3CC6CC2887CA4115725F521");
        // Both sides move to the next LRP session with the new key together; the read afterwards
        // only succeeds if they still agree.
        manager.initializeNonFirstLRPSecureMessaging(nextMasterKey, null);
        card.restartLRPSession(nextMasterKey);
        assertArrayEquals(data, readFile2());
    }

    @Test
    public void resetAndSelectEndTheSession() {
        startAES();
        // A successful ChangeKey on key 2, the key the session runs under, ends the
        // authentication.
        manager.onChangeKeySuccessful(2);
        assertFalse(manager.isAuthenticated());
        startLRP();
        // Selecting an application ends the session on the library side and on the card alike, so
        // GetCardUID, which needs a session, is then refused.
        run(new MFPSelectApplicationOrFileCommand(new byte[]{0x10, (byte) 0xE1}));
        assertFalse(manager.isAuthenticated() || card.isAuthenticated());
        assertThrows(() -> run(new MFPGetCardUIDCommand()));
    }

    @Test
    public void wrongMacsAndIsoWritesInASessionAreRefused() {
        startAES();
        // ISO UpdateBinary is refused while a session is open, whatever the data.
        assertThrows(() -> run(new MFPUpdateBinaryCommand(null, 0, new byte[4])));
        // This handler flips the lowest bit of the first byte of every answer, so the answer no
        // longer matches its MAC or ciphertext and GetVersion must fail.
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(apdu -> {
            byte[] answer = card.transmit(apdu);
            answer[0] ^= 1;
            return answer;
        });
        assertThrows(() -> run(new MFPGetVersionCommand()));
        MIFAREPrimeAPDUHandler.INS.setAPDUHandler(card);
        // The card restarts with session keys that differ from the manager's, so its answer cannot
        // be verified either; afterwards the card is no longer authenticated.
        card.startAESSession(2, TI, new byte[32]);
        assertThrows(() -> run(new MFPGetVersionCommand()));
        assertTrue(!card.isAuthenticated());
    }

    @Test
    public void cmacAndPaddingFollowRfc4493AndIso9797() {
        byte[] key = hex("2B7E151628AED2A6ABF7158809CF4F3C");
        // One AES-ECB block encryption under the test key, which cmac uses as its block cipher.
        java.util.function.UnaryOperator<byte[]> aes = block -> CryptoUtil.aes(javax.crypto.Cipher.ENCRYPT_MODE, "ECB", key, null, block);
        // The inputs are 0, 16 and 40 bytes long: the empty and 40-byte messages end in a partial
        // block and take the padded subkey path, while the 16-byte one is a single full block and
        // takes the unpadded path.
        assertArrayEquals(hex("BB1D6929E95937287FA37D129B756746"), CryptoUtil.cmac(aes, new byte[0]));
        assertArrayEquals(hex("070A16B46B4D4144F79BDD9DD04A287C"), CryptoUtil.cmac(aes, hex("6BC1BEE22E409F96E93D7E117393172A")));
        assertArrayEquals(hex("DFA66747DE9AE63030CA32611497C827"), CryptoUtil.cmac(aes,
                hex("6BC1BEE22E409F96E93D7E117393172AAE2D8A571E03AC9C9EB76FAC45AF8E5130C81C46A35CE411")));
        // A trailing 0x80 and the zeros after it are stripped, leaving the data before them.
        assertArrayEquals(hex("0102"), CryptoUtil.removeMethod2Padding(hex("0102800000")));
    }
}
