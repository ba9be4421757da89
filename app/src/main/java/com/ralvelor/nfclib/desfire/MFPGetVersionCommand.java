/*
 * Requests the card's version data with no command data and stores the reply bytes as received,
 * without parsing them. No authentication is required; authenticated sessions use MAC in both
 * directions, otherwise Plain.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetVersionCommand extends AbstractMIFAREPrimeCommand {
    private byte[] mGetVersionData;

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    public MFPGetVersionCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        return new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("96"), Byte.parseByte("0"), Byte.parseByte("0"));
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        // The status check comes first; only then is the command marked finished and the raw data
        // stored for returnResponse.
        Error.checkForISO7816Error(apdu.getResponseCode());
        setExecutionOver(true);
        this.mGetVersionData = apdu.getResponseData();
    }

    @Override
    public Object returnResponse() {
        return this.mGetVersionData;
    }
}
