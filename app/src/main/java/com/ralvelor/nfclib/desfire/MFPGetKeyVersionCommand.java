/*
 * Asks the card for the version of one key. The constructor validates and stores the key number,
 * generateAPDU sends it as a one-byte command header, and handleResponse keeps the first data
 * byte, which returnResponse boxes as a Byte. Authentication is never required; an authenticated
 * session uses MAC in both directions, otherwise Plain.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetKeyVersionCommand extends AbstractMIFAREPrimeCommand {
    private byte getKeyVersionResponseData;
    private final byte keyNumber;

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    public MFPGetKeyVersionCommand(byte keyNumber) {
        // Validation runs before the key number is stored.
        ParameterValidator.validateGetKeyVersionKeyNumber(keyNumber);
        this.keyNumber = keyNumber;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("100"), Byte.parseByte("0"), Byte.parseByte("0"));
        apdu.setCommandHeader(new byte[]{this.keyNumber});
        return apdu;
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
        Error.checkForISO7816Error(apdu.getResponseCode());
        // Only byte 0 of the reply data is kept; any further bytes are ignored.
        this.getKeyVersionResponseData = apdu.getResponseData()[0];
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return Byte.valueOf(this.getKeyVersionResponseData);
    }
}
