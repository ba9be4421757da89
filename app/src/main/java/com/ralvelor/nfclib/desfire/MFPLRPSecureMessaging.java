package com.ralvelor.nfclib.desfire;

import javax.crypto.Cipher;

/**
 * EV2 secure messaging in LRP mode (Leakage Resilient Primitive, NXP AN12304, m = 4). From the
 * session master key come 16 plaintexts and two updated keys: SesAuthMACUpdateKey for CMAC-LRP
 * (the same MAC input as in AES mode) and SesAuthENCUpdateKey for LRICB encryption under the
 * 32-bit EncCtr, which counts blocks in both directions for the whole session.
 */
class MFPLRPSecureMessaging extends MFPAESSecureMessaging {
    private static final byte[] UPPER = filled((byte) 0x55);
    private static final byte[] LOWER = filled((byte) 0xAA);

    private final byte[][] plaintexts = new byte[16][];
    private final byte[] macUpdateKey;
    private final byte[] encUpdateKey;
    private int encryptionCounter;

    public MFPLRPSecureMessaging(MFPSecureSessionData sessionData, crypto.Cipher cipher) {
        super(sessionData, cipher, cipher);
        byte[] masterKey = sessionData.getSecureSessionMasterKeyLRP();
        byte[] h = aesEncrypt(masterKey, UPPER);
        for (int i = 0; i < 16; i++) {
            plaintexts[i] = aesEncrypt(h, LOWER);
            h = aesEncrypt(h, UPPER);
        }
        h = aesEncrypt(masterKey, LOWER);
        macUpdateKey = aesEncrypt(h, LOWER);
        h = aesEncrypt(h, UPPER);
        encUpdateKey = aesEncrypt(h, LOWER);
    }

    /** Sets EncCtr; after a first authentication the card's cryptogram has used block 0. */
    public IMFPSecureMessagingType initializeEncryptionDecryptionCounterBy(int counter) {
        this.encryptionCounter = counter;
        return this;
    }

    @Override
    protected byte[] mac(byte[] input) {
        return CryptoUtil.truncateMac(CryptoUtil.cmac(block -> evalLRP(macUpdateKey, block), input));
    }

    @Override
    protected byte[] encrypt(byte[] padded, byte[] label) {
        return lricb(Cipher.ENCRYPT_MODE, padded);
    }

    @Override
    protected byte[] decrypt(byte[] encrypted, byte[] label) {
        return lricb(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] lricb(int mode, byte[] input) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i += 16) {
            byte[] counter = {(byte) (encryptionCounter >>> 24), (byte) (encryptionCounter >>> 16),
                    (byte) (encryptionCounter >>> 8), (byte) encryptionCounter};
            byte[] blockKey = evalLRP(encUpdateKey, counter);
            byte[] block = CryptoUtil.aes(mode, "ECB", blockKey, null, java.util.Arrays.copyOfRange(input, i, i + 16));
            System.arraycopy(block, 0, output, i, 16);
            encryptionCounter++;
        }
        return output;
    }

    /** EvalLRP with finalization: one AES step per nibble of x (most significant first). */
    private byte[] evalLRP(byte[] updatedKey, byte[] x) {
        byte[] y = updatedKey;
        for (byte b : x) {
            y = aesEncrypt(y, plaintexts[(b >> 4) & 0x0F]);
            y = aesEncrypt(y, plaintexts[b & 0x0F]);
        }
        return aesEncrypt(y, new byte[16]);
    }

    private static byte[] aesEncrypt(byte[] key, byte[] block) {
        return CryptoUtil.aes(Cipher.ENCRYPT_MODE, "ECB", key, null, block);
    }

    private static byte[] filled(byte value) {
        byte[] block = new byte[16];
        java.util.Arrays.fill(block, value);
        return block;
    }
}
