/*
 * Builds a write-record command. The constructor captures the file number, offset, data,
 * communication mode and two access-right bytes. generateAPDU packs these into an APDU with a
 * seven-byte header, the mode and authentication queries are derived from the access bytes, and
 * handleResponse checks the status and ends execution. The static counters counter and
 * stateCounter are shared by every instance and advanced modulo 128 by most methods. Their parity
 * selects branches, so the order of calls changes which path runs.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;

import api.LogHandler;
import app.codec.AndroidLogHandler;
import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;

class MFPWriteRecordCommand extends AbstractMIFAREPrimeCommand {
    /**
     * keyA through keyD are the round keys that decryptString reads, and initKeys sets all four.
     */
    private static char keyB;
    private static final String TAG;
    /**
     * The array is stored by reference, so changes the caller makes to it before generateAPDU show
     * up in both the APDU body and its length field.
     */
    private final byte[] dataToWrite;
    private static char keyC;
    private final MFPCard.CommunicationMode communicationMode;
    private final int offset;
    private final byte readWriteAccess;
    private final int fileNumber;
    private static char keyA;
    private static char keyD;
    /**
     * writeAccess and readWriteAccess are compared with 14 to choose between the configured mode
     * and Plain, and to decide whether authentication is needed.
     */
    private final byte writeAccess;
    private final LogHandler mLogger;
    private static int stateCounter;

    private static int counter = 1;

    /**
     * Runs sixteen rounds of two-character mixing backwards over each pair of input characters.
     * The sum starts at KEY_B and drops by KEY_A each round, and the result is the first key
     * characters. The StringDecryptState lock serialises use of its static index.
     */
    private static String decryptString(final String str, int key) {
        char[] chars0 = (str != null ? str.toCharArray() : null);
        synchronized (cipher.StringDecryptState.lock) {
            final int KEY_A = 40503;
            final int KEY_B = 0xe370; // 58224
            final int ROUNDS = 16;
            final int BLOCK_SIZE = 2;

            char[] output = new char[chars0.length];
            cipher.StringDecryptState.index = 0;
            char[] buffer = new char[BLOCK_SIZE];

            while (cipher.StringDecryptState.index < chars0.length) {

                buffer[0] = chars0[cipher.StringDecryptState.index];
                buffer[1] = chars0[cipher.StringDecryptState.index + 1];

                int sum = KEY_B;
                for (int i = 0; i < ROUNDS; i++) {
                    buffer[1] -= (sum + buffer[0]) ^ (keyA + (buffer[0] << 4)) ^ (keyB + (buffer[0] >>> 5));
                    buffer[0] -= (sum + buffer[1]) ^ (keyD + (buffer[1] << 4)) ^ (keyC + (buffer[1] >>> 5));
                    sum -= KEY_A;
                }

                output[cipher.StringDecryptState.index] = buffer[0];
                output[cipher.StringDecryptState.index + 1] = buffer[1];

                cipher.StringDecryptState.index += BLOCK_SIZE;
            }

            return new String(output, 0, key);
        }
    }


    static {

        int offset = 1;
        int length = 20;

        // initKeys runs here so that keyA to keyD are set before anything in the class can reach
        // decryptString's rounds.
        MFPWriteRecordCommand.initKeys();

        StringBuilder builder = new StringBuilder();
        String fallbackTag = "";
        builder.append(fallbackTag);
        TAG = builder.toString().intern();

        int step = stateCounter + 25;
        counter = step % 128;

        if (step % 2 == 0) {
            throw new NullPointerException();
        }
    }


    /**
     * The logger comes from the DESFireLightContext singleton at construction time, so that
     * context must be set up before any command is built.
     */
    public MFPWriteRecordCommand(final int fileNumber, final int offset,
                                 final byte[] dataToWrite, final MFPCard.CommunicationMode communicationMode,
                                 final byte writeAccess, final byte readWriteAccess) {
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.dataToWrite = dataToWrite;
        this.communicationMode = communicationMode;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    public static void initKeys() {
        keyA = '\u5e18';
        keyB = '\ua1d9';
        keyC = '\ud226';
        keyD = '\ub7aa';
    }

    /**
     * Logs at DEBUG through mLogger cast to AndroidLogHandler, so a logger of any other type fails
     * with ClassCastException. Both branches make the same log call.
     */
    private void logDebug(String message) {
        int step = counter + 77;
        stateCounter = step % 128;



        if (step % 2 == 0) {

             String tag = "".intern();

            ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG, tag, message);

        } else {
             String tag = "".intern();
            ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG, tag, message);

        }



    }

    /**
     * Uses CLA 0x90, INS 0x8B and zero P1 and P2. The header is the file number, offset and data
     * length, and dataToWrite goes out as the command body.
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU commandAPDU;

        commandAPDU = new MIFAREPrimeAPDU(
                (byte)0x90, (byte)0x8B, (byte)0x00, (byte)0x00
        );

        // The cast keeps only the low eight bits, so file number 0x105 is sent as 0x05.
        byte[] fileNumberBytes = new byte[]{(byte)this.fileNumber};

        // Offset and length each take three bytes from intToBytesLe. For example, file 1, offset 0
        // and 16 data bytes give a header of 1 + 3 + 3 = 7 bytes.
        byte[] offsetBytes = ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(this.offset, 3);

        byte[] lengthBytes = ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(this.dataToWrite.length, 3);

        byte[] commandHeader = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(
                new byte[][]{fileNumberBytes, offsetBytes, lengthBytes}
        );

        commandAPDU.setCommandHeader(commandHeader);
        commandAPDU.setCommandData(this.dataToWrite);

        int step = counter + 73;
        stateCounter = step % 128;


        if (step % 2 == 0) {


            return commandAPDU;
        }

        throw new NullPointerException();
    }

    /**
     * Returns the configured mode only when readWriteAccess is not 14 and writeAccess passes a
     * parity-dependent test: not 61 when stateCounter + 9 is even, not 14 when it is odd.
     * Otherwise it returns Plain. For example, stateCounter 0 gives 9, which is odd, so
     * writeAccess 14 yields Plain.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(
            final boolean authenticated) {
        int counterLocal = stateCounter + 9;

        counter = counterLocal % 128;
        int mod = counterLocal % 2;

        boolean condition0 = (mod == 0)
                ? (this.writeAccess != 61)
                : (this.writeAccess != 14);

        if (condition0) {
            int nextState = (stateCounter + 11) % 128;
            counter = nextState;

            if (this.readWriteAccess != 14) {
                stateCounter = (nextState + 79) % 128;
                return this.communicationMode;
            }
        }

        return MFPCard.CommunicationMode.Plain;
    }


    /**
     * Here both access bytes are tested against 14 with no parity dependence. So writeAccess 61
     * returns the configured mode here, while getCommandCommunicationMode can return Plain for it.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(
            final boolean authenticated) {

        int iteration = counter + 25;
        stateCounter = iteration % 128;

        if (this.writeAccess != 14 && this.readWriteAccess != 14) {
            return this.communicationMode;
        }

        MFPCard.CommunicationMode returnCommunicationMode = MFPCard.CommunicationMode.Plain;

        iteration = counter + 3;
        stateCounter = iteration % 128;

        return returnCommunicationMode;
    }

    /**
     * Error.checkForISO7816Error runs first, so execution is marked over only when that check
     * returns normally.
     */
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {

        int step = counter + 69;
        stateCounter = step % 128;

        Error
                .checkForISO7816Error(responseAPDU.getResponseCode());

        this.setExecutionOver(true);

        int next = stateCounter + 3;
        counter = next % 128;
    }

    /**
     * Agrees with getResponseCommunicationMode: this is true exactly when the response uses the
     * configured mode rather than Plain.
     */
    @Override
    public boolean isAuthenticationRequired() {

        int step = counter + 69;
        int state = step % 128;
        stateCounter = state;

        // authentication is needed only when neither access right is 14
        if (this.writeAccess != 14) {

            counter = (state + 7) % 128;

            if (this.readWriteAccess != 14) {
                return true;
            }
        }

        counter = (state + 43) % 128;

        return false;
    }

    /**
     * A write has no payload to hand back, so the returning branch yields null.
     */
    @Override
    public Object returnResponse() {
        int step = stateCounter + 105;
        counter = step % 128;

        if (step % 2 != 0) {
            return null;
        }

        throw new NullPointerException();
    }
}
