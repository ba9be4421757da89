/*
 * Builds and runs a command that asks the tag for the SDM counters of one file, inside the
 * AbstractMIFAREPrimeCommand framework. The constructor takes the counter-access nibble from the
 * file's SDM access rights. That nibble decides whether the exchange is plain and unauthenticated
 * (value 14) or uses the file's own communication mode with authentication. handleResponse checks
 * the status, logs the data and keeps its first five bytes for returnResponse; the stored bytes
 * are null until then.
 */
package com.ralvelor.nfclib.desfire;

import android.view.ViewConfiguration;

import app.codec.ByteCodec;
import crypto.StringDecryptor;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Objects;

class NTAG424DNATTGetFileCounters extends AbstractMIFAREPrimeCommand {
    private static int controlFlowState;
    private static int controlFlowSeed = 1;
    private static long stringKey = 7560672858752434239L;
    private byte[] getFileCounterResponse;
    private final int fileNumber;
    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;

    /**
     * fileSettings.getSdmAccessRights() must hold at least two bytes. sdmCtrAccess is the low
     * nibble of the first byte and drives every mode and authentication decision below.
     */
    public NTAG424DNATTGetFileCounters(int fileNumber, NTAG424DNATTFileSettings fileSettings) {
        this.fileNumber = fileNumber;
        this.mCommunicationMode = fileSettings.getCommunicationMode();
        byte[] ar = fileSettings.getSdmAccessRights();
        this.sdmReadAccess = (byte) ((ar[1] >> 4) & 15);
        this.sdmCtrAccess = (byte) (ar[0] & 15);
    }

    private static String decryptString(String encrypted, int variant) {
        char[] chars = encrypted != null ? encrypted.toCharArray() : null;
        synchronized (StringDecryptor.lock) {
            char[] decoded = StringDecryptor.decrypt(stringKey, chars, variant);
            StringDecryptor.index = 4;
            while (StringDecryptor.index < decoded.length) {
                StringDecryptor.position = StringDecryptor.index - 4;
                int current = StringDecryptor.index;
                decoded[current] = (char) (decoded[current] ^ decoded[current % 4] ^ StringDecryptor.position * stringKey);
                StringDecryptor.index++;
            }
            // The first four characters only seed the decryption
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        // Class byte 0x90 and instruction byte 0xF6 are written as the signed literals -112 and
        // -10. The only header byte is the file number, truncated to one byte.
        MIFAREPrimeAPDU getFileCountersAPDU = new MIFAREPrimeAPDU((byte) -112, (byte) -10, (byte) 0, (byte) 0);
        getFileCountersAPDU.setCommandHeader(new byte[]{(byte) this.fileNumber});
        int step = controlFlowSeed + 77;
        controlFlowState = step % 128;
        if (step % 2 != 0) {
            int trap = 84 / 0;
        }
        return getFileCountersAPDU;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        int state = controlFlowSeed;
        int step = state + 35;
        controlFlowState = step % 128;
        if (this.sdmCtrAccess == 14) {
            return MFPCard.CommunicationMode.Plain;
        }
        MFPCard.CommunicationMode communicationMode = this.mCommunicationMode;
        state += 81;
        controlFlowState = state % 128;
        return communicationMode;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean plainResponseExpected) {
        int state = controlFlowState;
        int step = state + 101;
        controlFlowSeed = step % 128;
        if (this.sdmCtrAccess != 14) {
            state += 7;
            int next = state % 128;
            controlFlowSeed = next;
            MFPCard.CommunicationMode communicationMode = this.mCommunicationMode;
            next += 21;
            controlFlowState = next % 128;
            if (next % 2 != 0) {
                int trap = 2 / 0;
            }
            return communicationMode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public void handleResponse(ResponseAPDU rspApdu) {
        // The status code is checked through Error.checkForISO7816Error before the data is read.
        Error.checkForISO7816Error(rspApdu.getResponseCode());
        byte[] responseData = rspApdu.getResponseData();
        PrintStream out = System.out;
        StringBuilder builder = new StringBuilder();
        // Writes the response data as upper-case hex to standard output.
        out.println(builder.append(((ByteCodec) InternedStringAppender.appendInterned("", builder)).toHexUpper(responseData)).toString());
        // Keeps only the first five bytes. With null data, the stored response stays as it was.
        if (responseData != null) {
            int step = controlFlowState + 113;
            controlFlowSeed = step % 128;
            boolean longEnough = step % 2 != 0 ? responseData.length >= 5 : responseData.length >= 3;
            if (longEnough) {
                getFileCounterResponse = Arrays.copyOfRange(responseData, 0, 5);
                int afterStep = controlFlowState + 17;
                controlFlowSeed = afterStep % 128;
            }
        }
        // Execution is marked over whether or not data was stored, which ends this command's
        // exchange.
        setExecutionOver(true);
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public boolean isAuthenticationRequired() {
        int step = controlFlowState + 71;
        int next = step % 128;
        controlFlowSeed = next;
        if (this.sdmCtrAccess == 14) {
            next += 43;
            controlFlowState = next % 128;
            if (next % 2 != 0) {
                int trap = 25 / 0;
            }
            return false;
        }
        return true;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public Object returnResponse() {
        int state = controlFlowState;
        int step = state + 85;
        controlFlowSeed = step % 128;
        // Hands back the bytes stored by handleResponse, or null if none were stored.
        byte[] bArr = this.getFileCounterResponse;
        int check = state + 3;
        controlFlowSeed = check % 128;
        if (check % 2 != 0) {
            return bArr;
        }
        Objects.requireNonNull(null);
        throw null;
    }
}
