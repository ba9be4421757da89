/*
 * Holds the fields of one card command and lays them out as the byte frame sent to the card; the
 * header and data are set through chained setters and joined only in getBytes.
 */
package com.ralvelor.nfclib.desfire;

/**
 * An ISO 7816-4 command APDU: CLA INS P1 P2 [Lc CmdHeader||CmdData] Le. The header and the data
 * are kept apart because secure messaging encrypts only the data.
 */
class CommandAPDU {
    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte le;
    /**
     * Both arrays start empty and are never null, since the setters swap null for an empty array,
     * and getBytes relies on this.
     */
    private byte[] commandHeader = new byte[0];
    private byte[] commandData = new byte[0];

    public CommandAPDU(byte cla, byte ins, byte p1, byte p2) {
        this(cla, ins, p1, p2, (byte) 0);
    }

    public CommandAPDU(byte cla, byte ins, byte p1, byte p2, byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
    }

    public CommandAPDU setCommandHeader(byte[] commandHeader) {
        this.commandHeader = commandHeader != null ? commandHeader : new byte[0];
        return this;
    }

    public CommandAPDU setCommandData(byte[] commandData) {
        this.commandData = commandData != null ? commandData : new byte[0];
        return this;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte getLe() {
        return le;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's later changes show up in later
     * frames.
     */
    public byte[] getCommandHeader() {
        return commandHeader;
    }

    public byte[] getCommandData() {
        return commandData;
    }

    /**
     * Example: a 1-byte header and 3 data bytes give Lc 4 and a 10-byte frame; with neither, the
     * frame is the 5 bytes CLA INS P1 P2 Le. Lc is one byte, so header plus data must not pass
     * 255.
     */
    public byte[] getBytes() {
        int lc = commandHeader.length + commandData.length;
        byte[] bytes = new byte[4 + (lc > 0 ? 1 + lc : 0) + 1];
        bytes[0] = cla;
        bytes[1] = ins;
        bytes[2] = p1;
        bytes[3] = p2;
        if (lc > 0) {
            bytes[4] = (byte) lc;
            System.arraycopy(commandHeader, 0, bytes, 5, commandHeader.length);
            System.arraycopy(commandData, 0, bytes, 5 + commandHeader.length, commandData.length);
        }
        bytes[bytes.length - 1] = le;
        return bytes;
    }
}
