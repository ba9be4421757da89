/*
 * Requests the SDM counters of one file as an AbstractMIFAREPrimeCommand, for files described by
 * NTAG424DNAFileSettings. The counter-access nibble, the low four bits of the first SDM
 * access-rights byte, decides both the communication mode and whether authentication is required.
 * Value 14 means plain mode with no authentication; anything else means the file's mode with
 * authentication. handleResponse stores the first five response bytes for returnResponse, which
 * returns null until then.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class NTAG424GetFileCounters extends AbstractMIFAREPrimeCommand {
    private byte[] getFileCounterResponse;
    private final int fileNumber;
    private final MFPCard.CommunicationMode mCommunicationMode;
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;

    public NTAG424GetFileCounters(int fileNumber, NTAG424DNAFileSettings fileSettings) {
        this.fileNumber = fileNumber;
        this.mCommunicationMode = fileSettings.getCommunicationMode();
        byte[] ar = fileSettings.getSdmAccessRights();
        this.sdmReadAccess = (byte) ((ar[1] >> 4) & 15);
        this.sdmCtrAccess = (byte) (ar[0] & 15);
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Class 0x90 and instruction 0xF6, with the file number as the single header byte.
        MIFAREPrimeAPDU getFileCountersAPDU = new MIFAREPrimeAPDU((byte) -112, (byte) -10, (byte) 0, (byte) 0);
        getFileCountersAPDU.setCommandHeader(new byte[]{(byte) this.fileNumber});
        return getFileCountersAPDU;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (this.sdmCtrAccess != 14) {
            return this.mCommunicationMode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (this.sdmCtrAccess != 14) {
            return this.mCommunicationMode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] resData = responseAPDU.getResponseData();
        // Responses with no data or fewer than five bytes leave the stored result untouched.
        if (resData != null && resData.length >= 5) {
            this.getFileCounterResponse = Arrays.copyOfRange(resData, 0, 5);
        }
        setExecutionOver(true);
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public boolean isAuthenticationRequired() {
        // Authentication is needed unless the counter-access nibble is 14, the same value that
        // selects plain mode above.
        return this.sdmCtrAccess != 14;
    }

    @Override // com.ralvelor.nfclib.desfire.AbstractMIFAREPrimeCommand
    public Object returnResponse() {
        return this.getFileCounterResponse;
    }
}
