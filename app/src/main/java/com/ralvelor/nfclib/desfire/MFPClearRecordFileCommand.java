/*
 * Builds and handles a card command (CLA 0x90, INS 0xEB) aimed at one file number. Three
 * access-right bytes decide whether authentication is needed and which communication mode each
 * direction uses. A caller builds the APDU with generateAPDU, sends it, passes the reply to
 * handleResponse and then reads the raw reply bytes from returnResponse. Log text is held as int
 * arrays and turned into strings at run time by decryptString, which runs a 16-round block routine
 * over CipherState under CipherState.lock. Each method also steps the static counter and
 * exchangeCounter, whose parity picks between branches.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;

import app.codec.AndroidLogHandler;
import app.crypto.CipherState;
import api.LogHandler;

class MFPClearRecordFileCommand extends AbstractMIFAREPrimeCommand {

    /**
     * These are shared by all instances and read and written without a lock. Each method steps one
     * of them modulo 128 and branches on the parity of the sum, so the result of a call can depend
     * on which calls ran before it.
     */
    private static int counter = 1, exchangeCounter;
    /**
     * This must be filled before decryptString runs, because decryptString clones it.
     */
    private static int[] decodeTable = null;
    private static final String TAG;

    private final int fileNumber;
    private final MFPCard.CommunicationMode commMode;
    private final byte readAccess;
    private final byte readWriteAccess;
    private final byte writeAccess;
    private byte[] responseData = null;
    private final LogHandler mLogger;

    static {
        // This has to run before the decryptString call below. With decodeTable still null, the
        // clone inside decryptString would throw NullPointerException.
        getReader();
        // getEdgeSlop() >> 16 is 0 for any slop below 65536, so the length passed is 25. The 14
        // ints decode to 28 chars and the last 3 are dropped.
        String data = decryptString(new int[] {
            -1849483802, 79772598, -44053357, -202255334, -52731141, 1568069018,
            136621287, 1415110285, -94090991, 1947308567, -1593617118, 82102655,
            2136706924, 1863798595 }, (ViewConfiguration.getEdgeSlop() >> 16) + 25)
            .intern();
        TAG = data;
        // exchangeCounter is still 0 here, so counter starts at 47 when the instance methods first
        // check its parity.
        int a = exchangeCounter + 47;
        counter = a % 128;
        int i = a % 2;
    }

    public static void getReader() {
        // decodeTable holds cipher key material
        decodeTable = new int[] {
            1329195115, -2013476302, 1159108056, 1055842371, -1887589004,
            1851185839, 1714615972, 1502811258, 1829547068, 358928394,
            1373076431, 2115395652, -1002320348, -1187209232, -1216823552,
            697399633, -2132464382, -1419455896
        };
    }

    /**
     * Each pair of ints becomes four chars. Each int is split into its high and low 16 bits, and
     * the halves are rejoined into a left and a right word. The words go through 16 rounds that
     * XOR left with a key word and right with feistel(left), then swap them. The last swap is
     * undone and keySchedule[16] and [17] are XORed in. encoded must have an even length, since
     * every step reads encoded[i + 1], and length may be at most 2 * encoded.length.
     */
    private static String decryptString(int[] encoded, int length) {
        // CipherState's left, right and outIndex are static, so the lock keeps two decodes from
        // interleaving on them.
        synchronized (CipherState.lock) {
            char[] block = new char[4];
            char[] output = new char[encoded.length << 1];
            // The method works on a copy because expandKey changes the schedule in place;
            // decodeTable stays the same for the next call.
            int[] keySchedule = (int[]) decodeTable.clone();
            CipherState.outIndex = 0;
            while (CipherState.outIndex < encoded.length) {
                block[0] = (char) (encoded[CipherState.outIndex] >> 16);
                block[1] = (char) encoded[CipherState.outIndex];
                block[2] = (char) (encoded[CipherState.outIndex + 1] >> 16);
                block[3] = (char) encoded[CipherState.outIndex + 1];
                CipherState.left = (block[0] << 16) + block[1];
                CipherState.right = (block[2] << 16) + block[3];

                CipherState.expandKey(keySchedule);
                for (int i = 0; i < 16; i++) {
                    CipherState.left ^= keySchedule[i];
                    CipherState.right ^= CipherState.feistel(CipherState.left);
                    // swap halves after each round
                    int t = CipherState.left;
                    CipherState.left = CipherState.right;
                    CipherState.right = t;
                }
                // undo last swap
                int t = CipherState.left;
                CipherState.left = CipherState.right;
                CipherState.right = t;
                CipherState.right ^= keySchedule[16];
                CipherState.left ^= keySchedule[17];

                block[0] = (char) (CipherState.left >>> 16);
                block[1] = (char) CipherState.left;
                block[2] = (char) (CipherState.right >>> 16);
                block[3] = (char) CipherState.right;

                CipherState.expandKey(keySchedule);
                output[CipherState.outIndex << 1] = block[0];
                output[(CipherState.outIndex << 1) + 1] = block[1];
                output[(CipherState.outIndex << 1) + 2] = block[2];
                output[(CipherState.outIndex << 1) + 3] = block[3];
                // Each block uses two ints and writes at outIndex * 2, so pair 0 fills chars 0 to
                // 3 and pair 1 fills chars 4 to 7.
                CipherState.outIndex += 2;
            }
            return new String(output, 0, length);
        }
    }

    public MFPClearRecordFileCommand(int fileNumber, MFPCard.CommunicationMode commMode,
            byte readAccess, byte readWriteAccess, byte writeAccess) {
        this.fileNumber = fileNumber;
        this.commMode = commMode;
        this.readAccess = readAccess;
        this.readWriteAccess = readWriteAccess;
        this.writeAccess = writeAccess;
        // The logger is fetched once, from the DESFireLightContext singleton, when the command is
        // built. logDebug later casts it to AndroidLogHandler, so any other LogHandler type here
        // fails with ClassCastException.
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    /**
     * Returns false only when three checks all pass: readWriteAccess matches (0x06 if counter + 3
     * is odd, 0x0E if even), readAccess matches (0x08 if counter + 121 is odd, 0x0E if even) and
     * writeAccess is 0x0E. Any other combination returns true. With counter at 47 both sums are
     * even (50 and 168), so all three bytes must be 0x0E.
     */
    @Override
    public boolean isAuthenticationRequired() {
        int a = counter;
        int b = a + 3;
        exchangeCounter = b % 128;
        boolean used = b % 2 != 0;

        if (used ? readWriteAccess == 0x06 : readWriteAccess == 0x0E) {
            a += 121;
            exchangeCounter = a % 128;
            boolean altUsed = a % 2 != 0;
            if ((altUsed ? readAccess != 0x08 : readAccess != 0x0E)
                    || writeAccess != 0x0E) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both branches pass the same array and a length of 25, since Color.green(0) is 0 and both 25
     * - 0 and 25 << 0 give 25. The parity of exchangeCounter + 119 only changes which branch runs
     * and the value stored in counter.
     */
    private void logDebug(String message) {
        int c = exchangeCounter + 119;
        counter = c % 128;
        int choice = (c % 2 == 0 ? 85 : 9);
        if (choice != 85) {
            ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG,
                decryptString(new int[] { -1849483802, 79772598, -44053357,
                    -202255334, -52731141, 1568069018, 136621287, 1415110285,
                    -94090991, 1947308567, -1593617118, 82102655, 2136706924,
                    1863798595 }, 25 - Color.green(0))
                .intern(), message);
        } else {
            ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG,
                decryptString(new int[] { -1849483802, 79772598, -44053357,
                    -202255334, -52731141, 1568069018, 136621287, 1415110285,
                    -94090991, 1947308567, -1593617118, 82102655, 2136706924,
                    1863798595 }, 25 << Color.green(0))
                .intern(), message);
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(
            (byte) 0x90,
            (byte) 0xEB,
            (byte) 0x00,
            (byte) 0x00);
        // Only the low 8 bits of fileNumber survive the cast, so 0x101 is sent as 0x01.
        apdu.setCommandHeader(new byte[] { (byte) fileNumber });
        int d = counter + 7;
        exchangeCounter = d % 128;
        return apdu;
    }

    /**
     * The stored commMode is used only when isAuthenticationRequired is true. Otherwise the
     * command is sent Plain on the path where counter + 69 is even.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        int e = counter;
        if (!isAuthenticationRequired() ? false : true) {
            int f = e + 61;
            exchangeCounter = f % 128;
            int g = f % 2;
            int h = e + 1;
            exchangeCounter = h % 128;
            int i = h % 2;
            return commMode;
        } else {
            int j = e + 69;
            exchangeCounter = j % 128;
            if (j % 2 == 0) {
                return MFPCard.CommunicationMode.Plain;
            } else {
                // force exception
                Object copy = null;
                throw ((RuntimeException) copy);
            }
        }
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        int k = counter + 85;
        exchangeCounter = k % 128;
        int l = k % 2;
        // The reply follows the same rule: Plain when no authentication is needed, otherwise the
        // mode given to the constructor.
        if (isAuthenticationRequired() ? false : true) {
            return MFPCard.CommunicationMode.Plain;
        }

        int m = exchangeCounter + 57;
        counter = m % 128;
        if (m % 2 == 0) {
            // force exception (division by zero)
            int o = 62 / 0;
        }
        return commMode;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // combineMeasuredStates(0, 0) is 0, so all 32 decoded chars of the 16 ints are kept as the
        // prefix before the response text.
        logDebug(new StringBuilder()
            .append(decryptString(new int[] { -736398407, -1965567106, -456268410,
                950205288, 1597545939, 1862615880, -284390659, 1544516708,
                1262154245, 1098055332, -827822839, 112859625, -1655123815,
                1810423353, 898423253, 712660936 }, 32 - View.combineMeasuredStates(0, 0))
                .intern())
            .append(response)
            .toString());
        // The status is checked before the data is stored and the command marked over. If this
        // check throws, responseData and the execution flag stay as they were.
        Error.checkForISO7816Error(response.getResponseCode());
        responseData = response.getResponseData();
        setExecutionOver(true);
        int n = counter + 119;
        exchangeCounter = n % 128;
        boolean unlikely = n % 2 != 0;
        // unlikely: force exception
        if (unlikely) {
            Object copy = null;
            throw ((RuntimeException) copy);
        }
    }

    @Override
    public Object returnResponse() {
        int p = counter + 97;
        exchangeCounter = p % 128;
        int q = p % 2;
        int r = exchangeCounter + 107;
        counter = r % 128;
        boolean unlikely = r % 2 == 0;
        if (unlikely) {
            Object copy = null;
            throw ((RuntimeException) copy);
        }
        // This is null until handleResponse has stored a reply.
        return responseData;
    }
}
