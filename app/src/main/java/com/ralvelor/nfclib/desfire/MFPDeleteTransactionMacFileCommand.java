/*
 * Deletes a transaction MAC file by sending CLA 0x90, INS 0xDF with the file number as a one-byte
 * header. It needs authentication, sends the command in MAC mode and takes the reply Plain,
 * whatever flag is passed. handleResponse checks the status code before storing the reply and
 * marking the command done. returnResponse returns those bytes, or null before any reply.
 */
package com.ralvelor.nfclib.desfire;

class MFPDeleteTransactionMacFileCommand extends
        AbstractMIFAREPrimeCommand {
    private byte[] deleteTmacResponse;
    private final byte mFileNumber;

    public MFPDeleteTransactionMacFileCommand(int fileNumber) {
        // The cast keeps the low 8 bits, so 256 becomes file 0.
        this.mFileNumber = (byte) fileNumber;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return  true;

    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat cardType) {

        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
                (byte) 0xDF, (byte) 0x00, (byte) 0x00);
        byte[] fileNumber = new byte[] { mFileNumber };
        apdu.setCommandHeader(fileNumber);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean command) {
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean response) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {

        Error.checkForISO7816Error(response.getResponseCode());
        deleteTmacResponse = response.getResponseData();
        setExecutionOver(true);

    }

    @Override
    public Object returnResponse() {

        return deleteTmacResponse;
    }

}
