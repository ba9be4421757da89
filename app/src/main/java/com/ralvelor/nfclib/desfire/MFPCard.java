package com.ralvelor.nfclib.desfire;

/**
 * The card model of the MIFARE DESFire family (DESFire EV2/EV3, NTAG 424 DNA): the modes and
 * states the commands and the secure messaging share.
 */
public interface MFPCard {

    /** How a command or a response travels: as is, with an 8-byte MAC, or encrypted and MACed. */
    enum CommunicationMode {
        Plain, MAC, Encrypted
    }

    /** The secure-messaging state of the card session. */
    enum AuthState {
        NoAuth, Unknown, AESAuthMode, LRPAuthMode
    }

    /** The frame format commands are built for: native DESFire commands wrapped in ISO 7816-4. */
    enum APDUFormat {
        ISO7816
    }

    /** Key types; a transaction MAC key is sent as 2 for AES. */
    enum KeyType {
        TwoK3DES, ThreeK3DES, AES
    }
}
