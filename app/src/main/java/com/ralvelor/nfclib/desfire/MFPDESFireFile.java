/*
 * Holds DESFire file settings: an abstract base keeps the communication mode and four access-right
 * nibbles, and one subclass per file type adds its own fields. FileType converts between the type
 * byte and its constant. toByteArray packs the shared part into three bytes: the option byte, then
 * two bytes of access rights. Only DataFileSettings has a mutable field, the file size, which
 * ParameterValidator reads to bound reads.
 */
package com.ralvelor.nfclib.desfire;

/**
 * DESFire file types and file settings: communication mode and the four access rights (key
 * numbers 0x0 to 0xD, 0xE free access, 0xF no access).
 */
public class MFPDESFireFile {

    public enum FileType {
        DATA_FILE((byte) 0x00), VALUE_FILE((byte) 0x02), TRANSACTION_MAC_FILE((byte) 0x05);

        private final byte fileType;

        FileType(byte fileType) {
            this.fileType = fileType;
        }

        public byte getFileType() {
            return fileType;
        }

        /** The file type of a GetFileSettings answer's first byte, or null for another type. */
        public static FileType get(byte fileType) {
            // Scans the three constants in declaration order, so a type byte such as 0x01 falls
            // through to null and callers must check for it.
            for (FileType type : values()) {
                if (type.fileType == fileType) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * All fields are final, so the shared settings cannot change after construction.
     */
    public abstract static class FileSettings {
        protected final FileType fileType;
        protected final MFPCard.CommunicationMode communicationMode;
        protected final byte readAccess;
        protected final byte writeAccess;
        protected final byte readWriteAccess;
        protected final byte changeAccess;

        protected FileSettings(FileType fileType, MFPCard.CommunicationMode communicationMode,
                               byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.fileType = fileType;
            this.communicationMode = communicationMode;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public MFPCard.CommunicationMode getCommunicationMode() {
            return communicationMode;
        }

        /** File option (communication mode) then the access rights: RW|Change, Read|Write. */
        public static byte[] toByteArray(FileSettings settings) {
            // Encrypted maps to 0x03, MAC to 0x01, and any other mode, including a null mode, to
            // 0x00. This is the reverse of MFPCardHelper.getCommunicationModeForFile.
            byte option = (byte) (settings.communicationMode == MFPCard.CommunicationMode.Encrypted ? 0x03
                    : settings.communicationMode == MFPCard.CommunicationMode.MAC ? 0x01 : 0x00);
            // The first right of each pair fills the high nibble: the byte cast drops the bits
            // shifted above bit 7, and the mask keeps only the low nibble of the second right.
            // Example: read 0xE and write 0x3 give 0xE3, and readWrite 0x0 with change 0x0 gives
            // 0x00.
            return new byte[]{option,
                    (byte) ((settings.readWriteAccess << 4) | (settings.changeAccess & 0x0F)),
                    (byte) ((settings.readAccess << 4) | (settings.writeAccess & 0x0F))};
        }
    }

    public static class DataFileSettings extends FileSettings {
        /**
         * Starts at 0 until setFileSize is called. ParameterValidator treats 0 as an unknown size
         * and then skips its end-of-file check.
         */
        private int fileSize;

        public DataFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                                byte readWriteAccess, byte changeAccess) {
            super(FileType.DATA_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }
    }

    public static class ValueFileSettings extends FileSettings {
        private final boolean getValueEnabled;

        public ValueFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
                                 byte readWriteAccess, byte changeAccess, boolean getValueEnabled) {
            super(FileType.VALUE_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
            this.getValueEnabled = getValueEnabled;
        }

        /** Free GetValue: the value may be read without authentication. */
        public boolean isGetValueEnabled() {
            return getValueEnabled;
        }

        /**
         * Of the subclasses, only value files expose their read rights.
         */
        public byte getReadAccess() {
            return readAccess;
        }

        public byte getReadWriteAccess() {
            return readWriteAccess;
        }
    }

    public static class TransactionMACFileSettings extends FileSettings {
        private final MFPCard.KeyType keyType;
        private final byte tmKeyVersion;

        /** writeAccess is the CommitReaderID key. */
        public TransactionMACFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess,
                                          byte writeAccess, byte changeAccess, MFPCard.KeyType keyType,
                                          byte tmKeyVersion) {
            // The read-write right is fixed at 0x0F (no access) for this file type, so callers
            // supply only three rights.
            super(FileType.TRANSACTION_MAC_FILE, communicationMode, readAccess, writeAccess, (byte) 0x0F,
                    changeAccess);
            this.keyType = keyType;
            this.tmKeyVersion = tmKeyVersion;
        }

        public MFPCard.KeyType getKeyType() {
            return keyType;
        }

        public byte getTmKeyVersion() {
            return tmKeyVersion;
        }
    }
}
