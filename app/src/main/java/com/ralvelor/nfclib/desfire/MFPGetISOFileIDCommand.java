/*
 * Sends a four-byte command APDU with no command data, checks the status of the card's reply and
 * keeps the first eight bytes of its data for returnResponse. Two static counters, flowStep and
 * flowState, are shared by every instance and advanced modulo 128 in most of its methods. Their
 * parity picks branches, so results such as the length required in handleResponse depend on the
 * order of earlier calls across all instances. Debug output goes through the context logger, and a
 * static table set up by initDecoder backs decryptString.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.KeyEvent;

import decoder.ByteScrambleState;

import java.util.Arrays;
import java.util.Objects;

class MFPGetISOFileIDCommand extends AbstractMIFAREPrimeCommand {
    /**
     * flowStep and flowState are static, so all instances and threads share them; every update is
     * taken modulo 128, which keeps them in 0..127.
     */
    private static int flowStep;
    private static char[] charTable;
    private static boolean useCharInput;
    private static boolean useByteInput;
    private static int charOffset;
    private static final String TAG;
    private static int flowState;
    /**
     * Holds the first eight bytes of the last reply that passed the length check in
     * handleResponse; it is null until such a reply arrives.
     */
    private byte[] getISOFileIDResponse;
    /**
     * Taken from the DESFireLightContext singleton when the command is constructed.
     */
    private final api.LogHandler mLogger = DESFireLightContext.getInstance().getLogger();

    static {
        // flowState starts at 1, and after initDecoder the block sets it to (flowStep + 45) % 128;
        // flowStep is still 0 at that point, so flowState ends at 45.
        flowState = 1;
        initDecoder();
        TAG = "".intern();
        int step = flowStep + 45;
        flowState = step % 128;
    }

    public MFPGetISOFileIDCommand() {
    }

    /**
     * Sets the table, the offset and both input flags that decryptString reads; because
     * useByteInput is true, decryptString takes its byte-array path first.
     */
    public static void initDecoder() {
        useByteInput = true;
        charTable = new char[]{};
        useCharInput = true;
        charOffset = 259;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // The four bytes are parsed from decimal strings; -112 is 0x90 as an unsigned byte, and
        // the last two arguments are zero.
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("97"), Byte.parseByte("0"), Byte.parseByte("0"));
        int step = flowStep + 75;
        flowState = step % 128;
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        // The branch taken depends on the parity of flowState + 87 and of the counters after it;
        // on the branches that return, an unauthenticated session gets Plain and an authenticated
        // one gets MAC.
        int step = flowState + 87;
        int state = step % 128;
        flowStep = state;
        if (step % 2 == 0) {
            if (authenticated) {
                state += 59;
                flowState = state % 128;
                if (state % 2 != 0) {
                    return MFPCard.CommunicationMode.MAC;
                }
                throw null;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        // Mirrors the command side, MAC when authenticated and Plain otherwise, while advancing
        // the shared counters.
        int step = flowStep + 87;
        flowState = step % 128;
        if (!authenticated) {
            MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Plain;
            int next = flowStep + 37;
            flowState = next % 128;
            if (next % 2 != 0) {
                return communicationMode;
            }
            throw null;
        }
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        // The status code is checked before the reply data is read or logged.
        Error.checkForISO7816Error(apdu.getResponseCode());
        byte[] responseData = apdu.getResponseData();
        StringBuilder builder = new StringBuilder();
        // The whole reply is logged at debug level before any length check, so short replies still
        // appear in the log.
        logDebug(BytesToStringAppender.appendBytes((app.codec.ByteCodec) InternedStringAppender.appendInterned("", builder), responseData, builder));
        if (responseData != null) {
            int step = flowState + 71;
            flowStep = step % 128;
            // The minimum length depends on counter parity: with flowState at 1, step is 72, which
            // is even, so eight bytes are enough; with flowState at 2, step is 73, which is odd,
            // so 124 bytes are needed.
            boolean longEnough = step % 2 == 0 ? responseData.length >= 8 : responseData.length >= 124;
            if (longEnough) {
                // Only the first eight bytes are kept; a null or too-short reply leaves the field
                // as it was, so returnResponse may give null.
                this.getISOFileIDResponse = Arrays.copyOfRange(responseData, 0, 8);
                int next = flowState + 105;
                flowStep = next % 128;
            }
        }
        // The command is marked finished whether or not data was stored.
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The result is true when flowState + 59 is odd: flowState 45 gives 104, which is even, so
        // no authentication is required, while 44 gives 103 and requires it.
        int step = flowState + 59;
        int state = step % 128;
        flowStep = state;
        boolean required = step % 2 != 0;
        state += 3;
        flowState = state % 128;
        if (state % 2 != 0) {
            return required;
        }
        int unused = 34 / 0;
        return required;
    }

    @Override
    public Object returnResponse() {
        // Returns the stored array itself rather than a copy.
        int step = flowStep + 75;
        int state = flowState = step % 128;
        byte[] response = this.getISOFileIDResponse;
        int next = state + 113;
        flowStep = next % 128;
        return response;
    }

    private void logDebug(String message) {
        // Logs at DEBUG level through the context logger; the cast requires that logger to be an
        // AndroidLogHandler, otherwise a ClassCastException is thrown.
        int step = flowState + 7;
        flowStep = step % 128;
        api.LogHandler logger = this.mLogger;
        api.LogHandler.LogLevel level = api.LogHandler.LogLevel.DEBUG;
        String tag = "".intern();
        ((app.codec.AndroidLogHandler) logger).log(level, tag, message);
        int next = flowStep + 7;
        flowState = next % 128;
        if (next % 2 != 0) {
            return;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    // Decodes an obfuscated string literal through the shared character table.
    private static String decryptString(int offset, String chars, int[] codes, String bytes) {
        try {
            byte[] byteInput = bytes != null ? bytes.getBytes("") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            String result;
            // The lock guards ByteScrambleState.index and length, which are static fields reused
            // by each loop below.
            synchronized (ByteScrambleState.lock) {
                char[] table = charTable;
                int charOffset = MFPGetISOFileIDCommand.charOffset;
                // The first enabled input wins: bytes when useByteInput is set, otherwise chars
                // when useCharInput is set, otherwise the int codes. Each path walks its input
                // from the last element to the first.
                if (useByteInput) {
                    char[] decoded = new char[ByteScrambleState.length = byteInput.length];
                    ByteScrambleState.index = 0;
                    while (ByteScrambleState.index < ByteScrambleState.length) {
                        int position = ByteScrambleState.index;
                        // Each output char is the table entry at the input value plus offset,
                        // minus charOffset; the char and code paths subtract offset from the index
                        // instead.
                        decoded[position] = (char) (table[byteInput[(ByteScrambleState.length - 1) - position] + offset] - charOffset);
                        ByteScrambleState.index = position + 1;
                    }
                    return new String(decoded);
                }
                if (useCharInput) {
                    char[] decoded = new char[ByteScrambleState.length = charInput.length];
                    ByteScrambleState.index = 0;
                    while (ByteScrambleState.index < ByteScrambleState.length) {
                        int position = ByteScrambleState.index;
                        decoded[position] = (char) (table[charInput[(ByteScrambleState.length - 1) - position] - offset] - charOffset);
                        ByteScrambleState.index = position + 1;
                    }
                    return new String(decoded);
                }
                char[] decoded = new char[ByteScrambleState.length = codes.length];
                ByteScrambleState.index = 0;
                while (ByteScrambleState.index < ByteScrambleState.length) {
                    int position = ByteScrambleState.index;
                    decoded[position] = (char) (table[codes[(ByteScrambleState.length - 1) - position] - offset] - charOffset);
                    ByteScrambleState.index = position + 1;
                }
                result = new String(decoded);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
