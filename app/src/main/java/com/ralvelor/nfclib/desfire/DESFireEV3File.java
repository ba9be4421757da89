package com.ralvelor.nfclib.desfire;

/**
 * File types and the common file settings of DESFire EV3 files.
 */
public class DESFireEV3File {

    public enum EV3FileType {
        DataStandard(0), DataBackup(1), Value(2), RecordLinear(3), RecordCyclic(4), TransactionMac(5);

        private final int code;

        EV3FileType(int code) {
            this.code = code;
        }

        /**
         * @return the file type for the given code, or null for an unknown code
         */
        public static EV3FileType get(byte code) {
            for (EV3FileType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    public abstract static class EV3FileSettings {
        public final EV3FileType type;
        public final IDESFireEV1.CommunicationType comSettings;
        public final byte readAccess;
        public final byte writeAccess;
        public final byte readWriteAccess;
        public final byte changeAccess;

        public EV3FileSettings(EV3FileType type, IDESFireEV1.CommunicationType comSettings, byte readAccess,
                               byte writeAccess, byte readWriteAccess, byte changeAccess) {
            this.type = type;
            this.comSettings = comSettings;
            this.readAccess = readAccess;
            this.writeAccess = writeAccess;
            this.readWriteAccess = readWriteAccess;
            this.changeAccess = changeAccess;
        }

        public EV3FileType getType() {
            return type;
        }

        /**
         * @return communication settings, then the access rights: RW and Change, then Read and Write
         */
        public static byte[] toByteArray(EV3FileSettings sett) {
            return new byte[]{sett.comSettings.bits,
                    (byte) ((sett.readWriteAccess << 4) | (sett.changeAccess & 0x0F)),
                    (byte) ((sett.readAccess << 4) | (sett.writeAccess & 0x0F))};
        }
    }
}
