/*
 * Creates a transaction MAC file. generateAPDU puts the file number, the serialized file settings
 * and a key-type byte into the header, and the key data followed by the TM key version into the
 * data field. The command needs authentication, sends its data Encrypted and takes the reply
 * Plain. handleResponse checks the status code and stores the reply bytes, which returnResponse
 * returns, or null before any reply.
 */
package com.ralvelor.nfclib.desfire;

import app.codec.ByteCodec;
import y4.ByteCodecApi;
import nfc.reader.ConnectionHolder;

class MFPCreateTransactionMacFileCommand extends
        AbstractMIFAREPrimeCommand {
    private final byte[] mKeyData;
    private byte[] createTmacResponse;
    private final MFPDESFireFile.TransactionMACFileSettings mFileSettings;
    private final byte mFileNumber;

    public MFPCreateTransactionMacFileCommand(
            int fileNumber, MFPDESFireFile.TransactionMACFileSettings fileSettings, byte[] keyData) {
        // Only the low 8 bits of fileNumber are kept.
        this.mFileNumber = (byte) fileNumber;
        this.mKeyData = keyData;
        this.mFileSettings = fileSettings;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return  true;

    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat cardType) {

        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90,
                (byte) 0xCE, (byte) 0x00, (byte) 0x00);
        byte[] fileSetting = MFPDESFireFile.FileSettings.toByteArray(mFileSettings);
        byte[] fileNumber = new byte[] { mFileNumber };
        // Byte joining uses the shared ConnectionHolder factory, which must be a ByteCodec or the
        // cast throws ClassCastException.
        ByteCodecApi mCodec = ConnectionHolder.getSharedFactory();
        byte[] commandHeaderData = ((ByteCodec) mCodec).concatAll(new byte[][] { fileNumber, fileSetting });
        MFPCard.KeyType keyType = mFileSettings.getKeyType();
        // Only AES maps to 2; every other key type is sent as 0. For example, file 3 with AES
        // settings S gives the header [0x03, S..., 0x02].
        byte keytype =  (keyType== MFPCard.KeyType.AES) ? (byte) 2 : (byte) 0;
        commandHeaderData = ((ByteCodec) ConnectionHolder.getSharedFactory()).appendByte(commandHeaderData,keytype);
        apdu.setCommandHeader(commandHeaderData);
        byte[] commandData = mKeyData;
        mCodec = ConnectionHolder.getSharedFactory();
        // The key version is appended after the key bytes, so it is the last byte of the encrypted
        // data.
        commandData = ((ByteCodec) mCodec).appendByte(commandData,mFileSettings.getTmKeyVersion());
        apdu.setCommandData(commandData);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean command) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean response) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {

        Error.checkForISO7816Error(response.getResponseCode());
        createTmacResponse = response.getResponseData();
        setExecutionOver(true);

    }

    @Override
    public Object returnResponse() {

        return createTmacResponse;
    }

}
