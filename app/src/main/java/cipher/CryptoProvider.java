/*
 * Sends one-byte commands through CipherBase, updating shared static parity counters around each
 * send, and holds two static string decoders. decrypt maps input bytes through charTable in
 * reverse order. decryptBlocks runs pairs of ints through a 16-round Feistel network keyed by
 * keySchedule. Both decoders keep their loop state in static fields of scramble classes and hold
 * those classes' locks for the whole loop. The static initializer calls initStatics before either
 * decoder can run.
 */
package cipher;

import api.LogHandler;
import app.codec.AndroidLogHandler;
import scramble.BlockCipher;
import scramble.ByteScrambleState;

import java.util.Objects;

public class CryptoProvider extends CipherBase {

    public static char charTable[];
    public static int charOffset;

    public static int keySchedule[];
    public static boolean initialized;
    public static boolean ready;

    // Parity counters used by the opaque branch checks
    public static int opaqueSeed = 1;
    public static int opaqueState;

    public int blockSize;
    public int rounds;

    public byte fillByte;
    public int position;

    static {
        initStatics();
        // With opaqueSeed at its initial 1 the sum is 116, so opaqueState becomes 116 and the even
        // sum skips the throw.
        int seed = opaqueSeed + 115;
        opaqueState = seed % 128;
        if (seed % 2 != 0) {
            throw null;
        }
    }

    public CryptoProvider(nfc.reader.ConnectionHolder holder) {
        super(holder);
        try {
            ((AndroidLogHandler) logger).log(
                    LogHandler.LogLevel.ERROR,
                    "",
                    ""
            );
        } catch (Exception e) {
            ((AndroidLogHandler) logger).log(
                    LogHandler.LogLevel.ERROR,
                    "",
                    e.getMessage()
            );

            // A logging failure ends construction here, so the fields below are set only after a
            // successful log call.
            throw new errors.TransceiveException(e.getMessage());
        }

        position = 0;
        fillByte = (byte) 0x20;
        rounds = 4;
        blockSize = 2048;
    }

    public static void initStatics() {
        initialized = true;
        charTable = new char[] {};
        ready = true;
        charOffset = 158;
        keySchedule = new int[] {};
    }

    public static String decrypt(
            int offset, String ignoredText, int[] ignoredKeys, String stringToDecrypt
    ) {
        try {
            byte[] inputBuffer = stringToDecrypt.getBytes("");

            String result = "";

            // ByteScrambleState's static length and index are the loop variables, so the lock
            // keeps concurrent calls from sharing them.
            synchronized (ByteScrambleState.LOCK) {

                char localCharTable[] = charTable;
                int localCharOffset = charOffset;

                if (!initialized) {
                    if (ready) {
                        throw null;
                    }
                    throw null;
                }

                char[] newOutBuffer = new char[ByteScrambleState.length = inputBuffer.length];

                // Reads the input backwards and maps each byte through the table
                for (
                        ByteScrambleState.index = 0;
                        ByteScrambleState.index < ByteScrambleState.length;
                        ByteScrambleState.index++) {

                    // Output i comes from input byte length − 1 − i plus offset, used as a table
                    // index, minus charOffset: for three input bytes, output 0 uses byte 2 and
                    // output 2 uses byte 0.
                    newOutBuffer[ByteScrambleState.index] =

                            (char) (localCharTable[

                                    inputBuffer[

                                            ByteScrambleState.length - 1

                                                    - ByteScrambleState.index] + offset

                                    ] - localCharOffset);
                }
                result = new String(newOutBuffer);
            }

            return result;
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchanged; writing it as a throw lets the method end without
            // a return.
            throw sneakyThrow(thrown);
        }
    }

    public static String decryptBlocks(int[] blocks, int length) {

        String result = "";

        synchronized (BlockCipher.LOCK) {

            char inputBuffer[] = new char[4];
            // Each pair of ints yields four chars; blocks.length has to be even, because each step
            // also reads blocks[index + 1].
            char outputBuffer[] = new char[blocks.length << 1];

            // expandKey gets a copy, not the shared static array; the copy needs at least 18
            // entries, since entries 16 and 17 are applied after the rounds.
            int localKeySchedule[] = keySchedule.clone();

            for (
                    BlockCipher.index = 0;
                    BlockCipher.index < blocks.length;
                    BlockCipher.index += 2) {

                inputBuffer[0] = (char) (blocks[BlockCipher.index] >> 16);
                inputBuffer[1] = (char) (blocks[BlockCipher.index]);
                inputBuffer[2] = (char) (blocks[BlockCipher.index + 1] >> 16);
                inputBuffer[3] = (char) (blocks[BlockCipher.index + 1]);

                // The two unsigned 16-bit halves rebuild the int's bits: 0xFFFF and 0x0001 give
                // 0xFFFF0001.
                BlockCipher.left =
                        (inputBuffer[0] << 16) + inputBuffer[1];

                BlockCipher.right =
                        (inputBuffer[2] << 16) + inputBuffer[3];

                BlockCipher.expandKey(localKeySchedule);

                for (int i = 0; i < 16; i++) {

                    BlockCipher.left ^= localKeySchedule[i];

                    BlockCipher.right ^= BlockCipher.roundFunction(BlockCipher.left);

                    int swap = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = swap;
                }

                int swap = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = swap;

                BlockCipher.right ^= localKeySchedule[16];
                BlockCipher.left ^= localKeySchedule[17];

                inputBuffer[0] = (char) (BlockCipher.left >>> 16);
                inputBuffer[1] = (char) (BlockCipher.left);
                inputBuffer[2] = (char) (BlockCipher.right >>> 16);
                inputBuffer[3] = (char) (BlockCipher.right);

                BlockCipher.expandKey(localKeySchedule);

                // index steps by two ints, so index << 1 is the block's char position: ints 2 and
                // 3 fill chars 4 to 7.
                outputBuffer[BlockCipher.index << 1] = inputBuffer[0];
                outputBuffer[(BlockCipher.index << 1) + 1] = inputBuffer[1];
                outputBuffer[(BlockCipher.index << 1) + 2] = inputBuffer[2];
                outputBuffer[(BlockCipher.index << 1) + 3] = inputBuffer[3];
            }

            // Keeps only the first length chars; a length above twice blocks.length throws.
            result = new String(outputBuffer, 0, length);
        }

        return result;
    }

    @Override
    public byte[] sendCommand(byte cmd) {
        // While opaqueSeed is odd, as it starts, opaqueState is even and next is odd, so the
        // response is returned and the new seed is odd again: from 1 the states are 124 and 219,
        // leaving a seed of 91.
        int seed = opaqueSeed + 123;
        opaqueState = seed % 128;

        byte[] response = super.sendCommand(cmd);

        int next = opaqueState + 95;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return response;
        }

        Objects.requireNonNull(null);
        throw null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
