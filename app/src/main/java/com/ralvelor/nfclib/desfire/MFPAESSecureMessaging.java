/*
 * Wraps each outgoing command and checks and unwraps each answer within an authenticated session,
 * reading the keys, transaction identifier and command counter from one shared
 * MFPSecureSessionData. encipherCommunicationData must run before sending and
 * decipherCommunicationData after the answer, once per command: only the latter advances the
 * counter, so skipping it leaves the next MAC computed with a stale counter.
 */
package com.ralvelor.nfclib.desfire;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import exceptions.ProtocolException;

/**
 * EV2 secure messaging (AES mode). MAC: the truncated AES-CMAC with SesAuthMACKey over
 * Cmd || CmdCtr || TI || header || data (answers: RC || CmdCtr || TI || data). Full: the data
 * is padded (ISO/IEC 9797-1 method 2), AES-CBC encrypted with SesAuthENCKey under the IV
 * E(A5 5A || TI || CmdCtr || 0^8) (answers: 5A A5), then MACed. CmdCtr grows by one with every
 * native command while the session lasts; ISO commands go as they are.
 */
class MFPAESSecureMessaging implements IMFPSecureMessagingType {
    protected final MFPSecureSessionData sessionData;

    public MFPAESSecureMessaging(MFPSecureSessionData sessionData, crypto.Cipher cipher, crypto.Cipher sessionCipher) {
        this.sessionData = sessionData;
    }

    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU plainApdu) {
        MFPCard.CommunicationMode mode = plainApdu.getCommandCommunicationMode();
        // Only native commands (CLA 0x90) in MAC or Encrypted mode are wrapped; ISO commands and
        // Plain ones come back unchanged, as the same object.
        if (plainApdu.getCla() != (byte) 0x90 || mode == MFPCard.CommunicationMode.Plain) {
            return plainApdu;
        }
        byte[] header = plainApdu.getCommandHeader();
        byte[] data = plainApdu.getCommandData();
        // Padding always adds at least one byte, so 5 data bytes encrypt to 16 and 16 bytes to 32;
        // an empty data field is MACed but not encrypted.
        if (mode == MFPCard.CommunicationMode.Encrypted && data.length > 0) {
            data = encrypt(CryptoUtil.addMethod2Padding(data), new byte[]{(byte) 0xA5, 0x5A});
        }
        // The MAC covers the data after encryption, and the counter is the value before this
        // command's increment.
        byte[] mac = mac(concat(new byte[]{plainApdu.getIns()}, sessionData.getCommandCounterBytes(),
                sessionData.getTransactionIdentifier(), header, data));
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(plainApdu.getCla(), plainApdu.getIns(), plainApdu.getP1(),
                plainApdu.getP2(), plainApdu.getLe());
        apdu.setCommandHeader(header).setCommandData(concat(data, mac));
        apdu.setCommandCommunicationMode(mode);
        apdu.setResponseCommunicationMode(plainApdu.getResponseCommunicationMode());
        return apdu;
    }

    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU sentApdu, ResponseAPDU response) {
        if (sentApdu.getCla() != (byte) 0x90) {
            return response;
        }
        // Raised before the answer MAC is checked, so the answer is verified against the counter
        // plus one; it also runs for failed and Plain answers.
        sessionData.incrementCommandCounter();
        int status = response.getResponseCode();
        MFPCard.CommunicationMode mode = sentApdu.getResponseCommunicationMode();
        // Answers other than 9100 and 91AF are returned without a MAC check.
        if ((status != 0x9100 && status != 0x91AF) || mode == MFPCard.CommunicationMode.Plain) {
            return response;
        }
        byte[] data = response.getResponseData();
        if (data.length < 8) {
            throw new ProtocolException("Response without MAC");
        }
        byte[] body = Arrays.copyOf(data, data.length - 8);
        // The cast keeps only the low status byte: 0x9100 is MACed as 00, 0x91AF as AF.
        byte[] expected = mac(concat(new byte[]{(byte) status}, sessionData.getCommandCounterBytes(),
                sessionData.getTransactionIdentifier(), body));
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, data.length - 8, data.length))) {
            throw new ProtocolException("Response MAC mismatch");
        }
        if (mode == MFPCard.CommunicationMode.Encrypted && body.length > 0) {
            body = decrypt(body, new byte[]{0x5A, (byte) 0xA5});
        }
        return new ResponseAPDU(body, status);
    }

    protected byte[] mac(byte[] input) {
        return CryptoUtil.truncateMac(CryptoUtil.cmac(
                block -> CryptoUtil.aes(javax.crypto.Cipher.ENCRYPT_MODE, "ECB", sessionData.getSessionMacKey(), null, block),
                input));
    }

    protected byte[] encrypt(byte[] padded, byte[] label) {
        return CryptoUtil.aes(javax.crypto.Cipher.ENCRYPT_MODE, "CBC", sessionData.getSessionEncKey(), iv(label), padded);
    }

    protected byte[] decrypt(byte[] encrypted, byte[] label) {
        return CryptoUtil.aes(javax.crypto.Cipher.DECRYPT_MODE, "CBC", sessionData.getSessionEncKey(), iv(label), encrypted);
    }

    /**
     * The input is the label, TI and counter, cut or zero-filled by copyOf to one 16-byte block,
     * then encrypted in ECB mode.
     */
    private byte[] iv(byte[] label) {
        return CryptoUtil.aes(javax.crypto.Cipher.ENCRYPT_MODE, "ECB", sessionData.getSessionEncKey(), null,
                Arrays.copyOf(concat(label, sessionData.getTransactionIdentifier(), sessionData.getCommandCounterBytes()), 16));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
