package com.ralvelor.nfclib.desfire;

final class MFPCardHelper {

    /**
     * @return the communication mode in the low two bits of a file's settings byte
     */
    static MFPCard.CommunicationMode getCommunicationModeForFile(byte settings) {
        switch (settings & 0x03) {
            case 0x01:
                return MFPCard.CommunicationMode.MAC;
            case 0x03:
                return MFPCard.CommunicationMode.Encrypted;
            default:
                return MFPCard.CommunicationMode.Plain;
        }
    }
}
