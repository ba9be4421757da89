/*
 * Adds the tamper status mirror settings to the NTAG 424 DNA file settings. They are two mutable
 * fields, set after construction and read back unchanged.
 */
package com.ralvelor.nfclib.desfire;

/**
 * NTAG 424 DNA TT file settings: the NTAG 424 DNA settings plus the tamper status mirror.
 */
public class NTAG424DNATTFileSettings extends NTAG424DNAFileSettings {
    /**
     * Defaults are false and null until a setter runs. The offset array is stored by reference, so
     * later changes to the caller's array show through.
     */
    private boolean ttStatusEnabled;
    private byte[] ttStatusOffset;

    public NTAG424DNATTFileSettings(MFPCard.CommunicationMode mode,
                                    byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        super(mode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }

    public boolean isTTStatusEnabled() {
        return ttStatusEnabled;
    }

    public void setTTStatusEnabled(boolean ttStatusEnabled) {
        this.ttStatusEnabled = ttStatusEnabled;
    }

    public byte[] getTtStatusOffset() {
        return ttStatusOffset;
    }

    public void setTtStatusOffset(byte[] ttStatusOffset) {
        this.ttStatusOffset = ttStatusOffset;
    }
}
