package com.ralvelor.nfclib.desfire;

/**
 * A command of the MIFARE DESFire family as MIFAREPrimeCommandController runs it: it builds its
 * APDU, names the communication modes, reads the card's answer, and says when it is done.
 */
abstract class AbstractMIFAREPrimeCommand {
    private boolean executionOver;

    public abstract MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format);

    public abstract MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated);

    public abstract MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated);

    public abstract void handleResponse(ResponseAPDU response);

    public abstract boolean isAuthenticationRequired();

    public abstract Object returnResponse();

    public void setExecutionOver(boolean executionOver) {
        this.executionOver = executionOver;
    }

    public boolean isExecutionOver() {
        return executionOver;
    }
}
