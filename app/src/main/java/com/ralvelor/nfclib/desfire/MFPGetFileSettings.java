/*
 * Reads the settings of one file (CLA 0x90, INS 0xF5, file number as a one-byte header) without
 * needing authentication. Both directions use MAC when the boolean passed in is true and Plain
 * when it is false. The reply bytes are stored unparsed after the status check, and returnResponse
 * returns them as they are, or null before any reply.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetFileSettings extends AbstractMIFAREPrimeCommand {
    private byte[] responseBytes;
    private final int fileNumber;

    public MFPGetFileSettings(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
                (byte) 0xF5, (byte) 0x00, (byte) 0x00);
        // Only the low 8 bits of fileNumber are sent, so 0x105 is sent as 0x05.
        byte[] commandHeader = new byte[] { (byte) fileNumber };
        apdu.setCommandHeader(commandHeader);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean response) {
        if (response)
            return MFPCard.CommunicationMode.MAC;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean response) {
        if (response)
            return MFPCard.CommunicationMode.MAC;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // responseBytes is set only once this check has returned, so the last reply that passed it
        // stays in place otherwise.
        Error.checkForISO7816Error(response.getResponseCode());
        responseBytes = response.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return responseBytes;
    }
}
