/*
 * Asks an authenticated card for its UID (CLA 0x90, INS 0x51, no header or data). The command and
 * the reply are both Encrypted whatever flag is passed. handleResponse keeps only the first seven
 * reply bytes, and returnResponse returns them.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class MFPGetCardUIDCommand extends AbstractMIFAREPrimeCommand {

    private byte[] getCardUIDData;

    public MFPGetCardUIDCommand() {
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat cardType) {
        // Create the APDU
        return new MIFAREPrimeAPDU(
            (byte) 0x90,
            (byte) 0x51,
            (byte) 0x00,
            (byte) 0x00);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean response) {
        // Communication is encrypted
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean response) {
        // Response is encrypted
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        byte[] responseData = response.getResponseData();
        // A null reply, or one shorter than 7 bytes, leaves getCardUIDData as it was, null on a
        // fresh command, yet the command is still marked over. A 10-byte reply keeps bytes 0 to 6.
        if (responseData != null && responseData.length >= 7) {
            getCardUIDData = Arrays.copyOfRange(responseData, 0, 7);
        }
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return getCardUIDData;
    }
}
