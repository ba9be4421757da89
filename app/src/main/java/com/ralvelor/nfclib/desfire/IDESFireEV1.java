package com.ralvelor.nfclib.desfire;

public interface IDESFireEV1 {

    /**
     * Communication mode of a file, in the low two bits of its communication settings byte.
     */
    enum CommunicationType {
        Plain((byte) 0x00), MACed((byte) 0x01), Enciphered((byte) 0x03);

        final byte bits;

        CommunicationType(byte bits) {
            this.bits = bits;
        }

        public static CommunicationType get(byte settings) {
            switch (settings & 0x03) {
                case 0x01:
                    return MACed;
                case 0x03:
                    return Enciphered;
                default:
                    return Plain;
            }
        }
    }
}
