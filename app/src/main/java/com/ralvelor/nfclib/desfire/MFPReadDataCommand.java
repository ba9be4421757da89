/*
 * Reads a byte range from a file. Either constructor validates the file number, offset and length
 * and captures the communication mode and the two access values, and generateAPDU encodes the
 * range into a seven-byte header. The access values decide whether authentication is needed, and
 * that decides whether the captured mode or Plain is used in both directions. handleResponse trims
 * the reply to the requested length.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class MFPReadDataCommand extends AbstractMIFAREPrimeCommand {
    private final MFPCard.CommunicationMode commMode;
    private final byte fileNumber;
    private final int length;
    private final int offset;
    private byte[] readDataResponse;
    private final byte readAccess;
    private final byte readWriteAccess;

    @Override
    public boolean isAuthenticationRequired() {
        // If either access value equals 14, the read runs without authentication; otherwise
        // authentication is required.
        return (this.readAccess == 14 || this.readWriteAccess == 14) ? false : true;
    }

    public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess, int fileSize) {
        // This constructor takes the mode, the access values and the file size directly, and it
        // validates the range against that size.
        ParameterValidator.validateReadDataParams(commMode, fileNumber, offset, length, fileSize);
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.length = length;
        this.commMode = commMode;
        this.readAccess = readAccess;
        this.readWriteAccess = readWriteAccess;
    }

    public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPDESFireFile.FileSettings fileSettings) {
        // This constructor takes the mode and both access values from the file settings.
        ParameterValidator.validateReadDataParamsWithFileSettings(fileNumber, offset, length, fileSettings);
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.length = length;
        this.commMode = fileSettings.getCommunicationMode();
        this.readAccess = fileSettings.readAccess;
        this.readWriteAccess = fileSettings.readWriteAccess;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("-83"), Byte.parseByte("0"), Byte.parseByte("0"));
        byte[] fileNumberBytes = {this.fileNumber};
        // The header is the file number, then the offset and the length as three little-endian
        // bytes each. For example, offset 32 and length 16 give fn 20 00 00 10 00 00 in hex.
        byte[] withOffset = ((app.codec.ByteCodec) nfc.reader.ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{fileNumberBytes, ((app.codec.ByteCodec) nfc.reader.ConnectionHolder.getSharedFactory()).intToBytesLe(this.offset, 3)});
        apdu.setCommandHeader(((app.codec.ByteCodec) nfc.reader.ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{withOffset, ((app.codec.ByteCodec) nfc.reader.ConnectionHolder.getSharedFactory()).intToBytesLe(this.length, 3)}));
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (isAuthenticationRequired()) {
            return this.commMode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (isAuthenticationRequired()) {
            return this.commMode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        byte[] responseData = apdu.getResponseData();
        this.readDataResponse = responseData;
        if (responseData != null && responseData.length != 0) {
            // Non-empty replies become exactly length bytes, because Arrays.copyOfRange pads with
            // zeros when the reply is shorter. Null or empty replies are kept as they are.
            this.readDataResponse = Arrays.copyOfRange(responseData, 0, this.length);
        }
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return this.readDataResponse;
    }
}
