/*
 * Writes a byte array into a data file at an offset, splitting it over several command frames when
 * it is too long for one. Each generateAPDU call first checks the data, file number and offset,
 * then sends either the next 224-byte chunk (authenticated session) or the next 248-byte chunk
 * (plain), advancing mOffset and trimming mData. Only the final frame sets isExecutionOver, which
 * handleResponse passes to setExecutionOver, so the caller keeps calling generateAPDU and
 * handleResponse in turn until the command reports finished. The access bytes decide whether the
 * configured mode or Plain is used, and decodeString is a self-contained 16-round block routine
 * driven by keyTable.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.Objects;

import app.codec.ByteCodec;
import decoder.CipherState;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;

class MFPWriteDataCommand extends AbstractMIFAREPrimeCommand {
    private final int mFileNumber;
    /**
     * Not final because each chunked frame moves mOffset forward and replaces mData with the bytes
     * still to send.
     */
    private int mOffset;
    private byte[] mData;

    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte writeAccess;
    private final byte readWriteAccess;
    /**
     * Stays false until the frame carrying the last chunk has been built.
     */
    private boolean isExecutionOver = false;

    public MFPWriteDataCommand(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess) {
        this.mFileNumber = fileNumber;
        this.mOffset = offset;
        this.mData = data;
        this.mCommunicationMode = communicationMode;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
    }

    // Decodes an encoded string constant
    private static String decodeString(int[] charVals, int lengthInBytes) {
        synchronized (CipherState.lock) {
            char[] plaintextChars = new char[4];
            char[] output = new char[charVals.length << 1];
            // Working on a clone keeps whatever expandKey does to the array off the shared
            // keyTable.
            int[] keys = keyTable.clone();
            for (CipherState.index = 0; CipherState.index < charVals.length; CipherState.index += 2) {
                plaintextChars[0] = (char) (charVals[CipherState.index] >> 16);
                plaintextChars[1] = (char) (charVals[CipherState.index]);
                plaintextChars[2] = (char) (charVals[CipherState.index + 1] >> 16);
                plaintextChars[3] = (char) (charVals[CipherState.index + 1]);
                CipherState.left = (plaintextChars[0] << 16) + plaintextChars[1];
                CipherState.right = (plaintextChars[2] << 16) + plaintextChars[3];
                CipherState.expandKey(keys);
                for (int round = 0; round < 16; round++) {
                    CipherState.left = CipherState.left ^ keys[round];
                    CipherState.right = CipherState.roundFunction(CipherState.left) ^ CipherState.right;
                    int tmp = CipherState.left;
                    CipherState.left = CipherState.right;
                    CipherState.right = tmp;

                }

                // Undoes the swap made by the last round before the final key mixing.
                int tmp = CipherState.left;
                CipherState.left = CipherState.right;
                CipherState.right = tmp;

                // After the 16 round keys, entries 16 and 17 are mixed into the halves.
                CipherState.right = CipherState.right ^ keys[16];
                CipherState.left = CipherState.left ^ keys[17];

                plaintextChars[0] = (char) (CipherState.left >>> 16);
                plaintextChars[1] = (char) (CipherState.left);
                plaintextChars[2] = (char) (CipherState.right >>> 16);
                plaintextChars[3] = (char) (CipherState.right);
                CipherState.expandKey(keys);
                output[CipherState.index << 1] = plaintextChars[0];
                output[(CipherState.index << 1) + 1] = plaintextChars[1];
                output[(CipherState.index << 1) + 2] = plaintextChars[2];
                output[(CipherState.index << 1) + 3] = plaintextChars[3];
            }
            // Output holds twice as many chars as input ints; lengthInBytes cuts off the unused
            // tail.
            return new String(output, 0, lengthInBytes);
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Null or empty data, a masked file number above 31, or a negative offset each raise
        // ProtocolException before any frame is built.
        if (mData == null) {
            throw new ProtocolException("".intern());
        }
        if (mData.length == 0) {
            throw new ProtocolException("".intern());
        }
        // Only the low seven bits count, so 0x85 is sent as file 5 and passes the range check.
        int filteredFileNumber = mFileNumber & 0x7F;
        if (!(!(filteredFileNumber > 31))) {
            throw new ProtocolException("".intern());
        }
        if (!(!(mOffset < 0))) {
            throw new ProtocolException("".intern());
        }

        // Read on every call, so each chunk is sized for the session state at the moment it is
        // built.
        boolean isSecure = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] originalData = mData;

        // Data longer than one frame is sent in chunks of 224 (secure) or 248 (plain) bytes
        if (isSecure && originalData.length > 224) {
            mData = Arrays.copyOfRange(originalData, 0, 224);
            byte[] cmdHeader = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{
                    new byte[]{(byte) filteredFileNumber},
                    ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mOffset, 3),
                    ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mData.length, 3)});
            MIFAREPrimeAPDU command =
                    (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0x90, (byte) -115, (byte) 0, (byte) 0)
                            .setCommandHeader(cmdHeader).setCommandData(mData);
            // Example in a secure session: 500 bytes from offset 0 go as 224 at 0, 224 at 224,
            // then the last 52 at 448, and only the last frame ends the command.
            mOffset += 224;
            mData = Arrays.copyOfRange(originalData, 224, originalData.length);
            return command;
        }
        if (!isSecure) {
            int counter = stateCounter + 69;
            stateBase = counter % 128;
            // Example in plain mode: 500 bytes go as 248, 248, then 4.
            if (originalData.length > 248) {
                mData = Arrays.copyOfRange(originalData, 0, 248);
                byte[] cmdHeader = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{
                        new byte[]{(byte) filteredFileNumber},
                        ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mOffset, 3),
                        ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mData.length, 3)});
                MIFAREPrimeAPDU command =
                        (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0x90, (byte) -115, (byte) 0, (byte) 0)
                                .setCommandHeader(cmdHeader).setCommandData(mData);
                mOffset += 248;
                mData = Arrays.copyOfRange(originalData, 248, originalData.length);
                // State counter check
                counter = stateCounter + 101;
                stateBase = counter % 128;
                if (counter % 2 == 0) {
                    Objects.requireNonNull(null);
                    throw null;
                }
                return command;
            }
        }
        // Reached with whatever remains in mData, which is at most one chunk, so this frame always
        // finishes the command.
        isExecutionOver = true;
        byte[] cmdHeader = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{
                new byte[]{(byte) filteredFileNumber},
                ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mOffset, 3),
                ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(mData.length, 3)});
        return (MIFAREPrimeAPDU) new MIFAREPrimeAPDU((byte) 0x90, (byte) -115, (byte) 0, (byte) 0)
                .setCommandHeader(cmdHeader).setCommandData(mData);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isMFP) {
        int counter = stateCounter + 31;
        stateBase = counter % 128;
        boolean probe = counter % 2 == 0 ? writeAccess != 82 : writeAccess != 14;
        if (probe && readWriteAccess != 14)
        {return mCommunicationMode;}

        counter = stateCounter + 11;
        stateBase = counter % 128;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isMFP) {
        // A writeAccess of 14 always leads to the Plain branch.
        if (writeAccess != 14) {
            int counter = stateCounter + 79;
            stateBase = counter % 128;
            if (counter % 2 != 0 ? readWriteAccess != 14 : readWriteAccess != 107)
                return mCommunicationMode;
        }
        int counter = stateCounter + 67;
        stateBase = counter % 128;
        if (counter % 2 == 0) {
            Objects.requireNonNull(null);
            throw null;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        int counter = stateCounter + 51;
        stateBase = counter % 128;
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(isExecutionOver);
        counter = stateCounter + 17;
        stateBase = counter % 128;
        if (counter % 2 == 0) {
            // State counter check
            int divisionResult = 89 / 0;
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        if(!(writeAccess!=14 && readWriteAccess!=14)){
            return false;
        }
        int current = stateBase;
        int counter = current + 59;
        stateCounter = counter % 128;
        counter = current + 45;
        stateCounter = counter % 128;
        return true;
    }

    @Override
    public Object returnResponse() {
        int counter = stateBase + 117;
        int next = counter % 128;
        stateCounter = next;
        if (counter % 2 != 0) {
            // State counter check
            int divisionResult = 13 / 0;
        }
        next += 47;
        stateBase = next % 128;
        return null;
    }
    /**
     * Eighteen entries: sixteen round keys plus two for the final mixing.
     */
    private static int [] keyTable = {
            1158933661, 199078780, 2050388075, -1195774603, 48464351, 614582099, -1142432050,
            -741868279, 2126462547, -1148339343, -744024078, 1192548240, 530934322, 684524159, 1502890548, 1786316938,
            -607855046, 283399095,
    };


/**
 * The two counters are updated as modulo-128 values by each method.
 */
private static int stateBase=1;
private static int stateCounter;
}
