/*
 * Builds an ISO SELECT command (INS 0xA4, P1 and P2 zero) that carries the identifier in reversed
 * byte order. It is sent and answered in plain mode without authentication. Handling the reply
 * clears the shared secure messaging session, then checks the status word and keeps the response
 * data for returnResponse.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;
import y4.ByteCodecApi;
import nfc.reader.ConnectionHolder;

class MFPSelectApplicationOrFileCommand extends AbstractMIFAREPrimeCommand {
    private byte[] responseBytes;
    private byte[] fileISOIdentifier;

    public MFPSelectApplicationOrFileCommand(byte[] fileISOIdentifier) {
        this.fileISOIdentifier = fileISOIdentifier;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        ByteCodecApi byteCodec = ConnectionHolder.getSharedFactory();
        byte[] identifier = fileISOIdentifier;
        // Overwrites the stored identifier with its byte-reversed form, which then becomes the
        // command data.
        fileISOIdentifier = ((ByteCodec) byteCodec).reverseBytes(identifier);
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0, (byte) -92, (byte) 0, (byte) 0);
        apdu.setCommandData(fileISOIdentifier);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // Runs before the status check, so the session is cleared whatever status word the card
        // returns.
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        responseBytes = responseAPDU.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return responseBytes;
    }
}
