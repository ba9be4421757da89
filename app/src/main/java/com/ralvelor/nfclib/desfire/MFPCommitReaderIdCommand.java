/*
 * Sends the commit-reader-ID command (CLA 0x90, INS 0xC8) with the reader ID bytes given to the
 * constructor as its data. It requires authentication and uses MAC mode in both directions
 * whatever flag is passed. After handleResponse checks the status code, returnResponse hands back
 * the raw reply bytes, or null if no reply was handled.
 */
package com.ralvelor.nfclib.desfire;

class MFPCommitReaderIdCommand extends AbstractMIFAREPrimeCommand {

    private final byte[] mTMRI;
    private byte[] commitReaderIdResponse;

    public MFPCommitReaderIdCommand(byte[] tmri) {
        // The caller's array itself is kept, so changes made to it before generateAPDU runs show
        // up in the command data.
        this.mTMRI = tmri;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat cardType) {
        // Build the commit-reader-ID APDU
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(
            (byte) 0x90,
            (byte) 0xC8,
            (byte) 0,
            (byte) 0);
        apdu.setCommandData(mTMRI);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean secure) {
        // Always use MAC for this command
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean secure) {
        // Response also uses MAC
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        // The flag and the data are set only once the status check has returned normally.
        setExecutionOver(true);
        commitReaderIdResponse = response.getResponseData();
    }

    @Override
    public Object returnResponse() {
        return commitReaderIdResponse;
    }
}
