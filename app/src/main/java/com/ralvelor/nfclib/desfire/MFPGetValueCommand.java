/*
 * Reads the integer held in a value file. The file number is sent as a one-byte header, and the
 * reply data is decoded as a little-endian int and returned boxed. The file settings decide
 * whether authentication is needed and, when it is, which communication mode applies in both
 * directions.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetValueCommand extends AbstractMIFAREPrimeCommand {
    private final byte fileNumber;
    private final MFPDESFireFile.ValueFileSettings fileSettings;
    private int getValueResponseData;

    @Override
    public boolean isAuthenticationRequired() {
        // Authentication is skipped when get-value is enabled or when the read or read-write
        // access equals 14. For example, get-value disabled, read access 3 and read-write access
        // 14 give false.
        return !this.fileSettings.isGetValueEnabled() && this.fileSettings.getReadAccess() != 14 && this.fileSettings.getReadWriteAccess() != 14;
    }

    public MFPGetValueCommand(byte fileNumber, MFPDESFireFile.ValueFileSettings fileSettings) {
        this.fileNumber = fileNumber;
        this.fileSettings = fileSettings;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(Byte.parseByte("-112"), Byte.parseByte("108"), Byte.parseByte("0"), Byte.parseByte("0"));
        apdu.setCommandHeader(new byte[]{this.fileNumber});
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        // The authenticated flag is ignored; only the file settings choose between the file's own
        // mode and Plain.
        if (isAuthenticationRequired()) {
            return this.fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (isAuthenticationRequired()) {
            return this.fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        // Little-endian decoding means reply bytes 10 27 00 00 (hex) give 0x2710, which is 10000.
        this.getValueResponseData = ((app.codec.ByteCodec) nfc.reader.ConnectionHolder.getSharedFactory()).bytesToIntLe(apdu.getResponseData());
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return Integer.valueOf(this.getValueResponseData);
    }
}
