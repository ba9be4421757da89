package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

import crypto.Cipher;

/**
 * What an authenticated session shares with the card: the key number, the transaction
 * identifier (TI), the command counter (CmdCtr) and the session keys (AES: SesAuthENCKey and
 * SesAuthMACKey; LRP: the session master key they are derived from).
 */
final class MFPSecureSessionData {
    private final int keyNumber;
    private byte[] key;
    private byte[] transactionIdentifier;
    private byte[] sessionEncKey;
    private byte[] sessionMacKey;
    private int commandCounter;

    /** AES: the authentication key; the session keys follow with setSecureSessionKeys. */
    public MFPSecureSessionData(int keyNumber, byte[] key) {
        this.keyNumber = keyNumber;
        this.key = key;
    }

    /** LRP: the session master key and the card's authentication cryptogram, TI first. */
    public MFPSecureSessionData(int keyNumber, byte[] masterKey, byte[] cryptogram) {
        this(keyNumber, masterKey);
        this.transactionIdentifier = Arrays.copyOf(cryptogram, 4);
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    /** A following LRP authentication: new session master key, same TI and command counter. */
    public void setSecureSessionMasterKeyLRP(byte[] masterKey) {
        this.key = masterKey;
    }

    /** AES: sessionKeys is SesAuthENCKey || SesAuthMACKey, cryptogram the card's answer, TI first. */
    public void setSecureSessionKeys(Cipher cipher, byte[] sessionKeys, byte[] cryptogram) {
        this.sessionEncKey = Arrays.copyOfRange(sessionKeys, 0, 16);
        this.sessionMacKey = Arrays.copyOfRange(sessionKeys, 16, 32);
        this.transactionIdentifier = Arrays.copyOf(cryptogram, 4);
        this.commandCounter = 0;
    }

    byte[] getSecureSessionMasterKeyLRP() {
        return key;
    }

    byte[] getSessionEncKey() {
        return sessionEncKey;
    }

    byte[] getSessionMacKey() {
        return sessionMacKey;
    }

    byte[] getTransactionIdentifier() {
        return transactionIdentifier;
    }

    /** CmdCtr, two bytes LSB first. */
    byte[] getCommandCounterBytes() {
        return new byte[]{(byte) commandCounter, (byte) (commandCounter >> 8)};
    }

    void incrementCommandCounter() {
        commandCounter = (commandCounter + 1) & 0xFFFF;
    }
}
