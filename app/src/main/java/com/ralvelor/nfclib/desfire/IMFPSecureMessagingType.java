package com.ralvelor.nfclib.desfire;

/** The session's secure messaging: wraps a command and unwraps the card's answer to it. */
interface IMFPSecureMessagingType {
    MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU plainApdu);

    ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU sentApdu, ResponseAPDU response);
}
