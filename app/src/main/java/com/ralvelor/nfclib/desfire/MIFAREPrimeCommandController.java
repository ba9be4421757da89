package com.ralvelor.nfclib.desfire;

import exceptions.ProtocolException;

/**
 * Runs a command against the card: builds its APDU, sets the communication modes from the
 * session state, wraps it in the session's secure messaging, sends it through
 * MIFAREPrimeAPDUHandler, unwraps the answer and hands it to the command until it is done.
 */
final class MIFAREPrimeCommandController {
    public static final MIFAREPrimeCommandController INS = new MIFAREPrimeCommandController();

    private MIFAREPrimeCommandController() {
    }

    public Object executeCommand(AbstractMIFAREPrimeCommand command) {
        MFPSecureMessagingManager manager = MFPSecureMessagingManager.getIns();
        do {
            MIFAREPrimeAPDU apdu = command.generateAPDU(MFPCard.APDUFormat.ISO7816);
            boolean authenticated = manager.isAuthenticated();
            if (command.isAuthenticationRequired() && !authenticated) {
                throw new ProtocolException("Authentication required");
            }
            apdu.setCommandCommunicationMode(command.getCommandCommunicationMode(authenticated));
            apdu.setResponseCommunicationMode(command.getResponseCommunicationMode(authenticated));
            IMFPSecureMessagingType secureMessaging = manager.getSecureMessagingType();
            ResponseAPDU response = MIFAREPrimeAPDUHandler.INS.transceive(secureMessaging.encipherCommunicationData(apdu));
            command.handleResponse(secureMessaging.decipherCommunicationData(apdu, response));
        } while (!command.isExecutionOver());
        return command.returnResponse();
    }
}
