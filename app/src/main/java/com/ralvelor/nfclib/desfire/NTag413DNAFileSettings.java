/*
 * Bundles one file's settings. The enable flag, the four access rights and the communication mode
 * are fixed through getInstance. Everything else is set afterwards through setters and read back
 * through getters: file type, size, the mirroring and counter flags, the SDM keys and the offsets.
 * No setter checks ranges or consistency between fields, so the caller must give values that
 * match.
 */
package com.ralvelor.nfclib.desfire;

/**
 * File settings of an NTAG 413 DNA file, with its secure dynamic messaging options.
 */
public class NTag413DNAFileSettings {
    /**
     * These six are final and come only from getInstance, because the constructor is private.
     */
    private final boolean sdmEnabled;
    private final byte readAccess;
    private final byte writeAccess;
    private final byte readWriteAccess;
    private final byte changeAccess;
    private final INTag413DNA.CommunicationMode communicationMode;
    /**
     * Until set, these hold Java defaults: a null file type, size 0, false flags and zero key and
     * offset bytes.
     */
    private INTag413DNA.FileType fileType;
    private int fileSize;
    private boolean vcuidMirroring;
    private boolean readNfcCounter;
    private boolean piccDataMirroring;
    private byte sdmCounterReadKey;
    private byte sdmFileReadKey;
    /**
     * Each offset is one signed byte. An offset from 0x80 to 0xFF reads back negative, so mask it
     * with 0xFF to get 0 to 255.
     */
    private byte uidOffset;
    private byte nfcCtrOffset;
    private byte macInputOffset;
    private byte macOffset;

    private NTag413DNAFileSettings(boolean sdmEnabled, byte readAccess, byte writeAccess, byte readWriteAccess,
                                   byte changeAccess, INTag413DNA.CommunicationMode communicationMode) {
        this.sdmEnabled = sdmEnabled;
        this.readAccess = readAccess;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
        this.changeAccess = changeAccess;
        this.communicationMode = communicationMode;
    }

    public static NTag413DNAFileSettings getInstance(boolean sdmEnabled, byte readAccess, byte writeAccess, byte readWriteAccess,
                                                     byte changeAccess, INTag413DNA.CommunicationMode communicationMode) {
        return new NTag413DNAFileSettings(sdmEnabled, readAccess, writeAccess, readWriteAccess, changeAccess, communicationMode);
    }

    public void setFileType(INTag413DNA.FileType fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The enable methods store the boolean they are given, so passing false turns the option off
     * again.
     */
    public void enableVCUIDMirroring(boolean enable) {
        this.vcuidMirroring = enable;
    }

    public void enableReadNfcCounter(boolean enable) {
        this.readNfcCounter = enable;
    }

    public void enablePICCDataMirroring(boolean enable) {
        this.piccDataMirroring = enable;
    }

    /**
     * The key byte is stored as given, with no key-number range check.
     */
    public void enableSDMCounterReadWithKey(byte key) {
        this.sdmCounterReadKey = key;
    }

    public void enableSDMFileReadWithKey(byte key) {
        this.sdmFileReadKey = key;
    }

    public boolean isEnableVCUIDMirroring() {
        return vcuidMirroring;
    }

    public boolean isPICCDataMirroringEnable() {
        return piccDataMirroring;
    }

    public boolean isEnableReadNfcCounter() {
        return readNfcCounter;
    }

    /**
     * Returns the byte stored by enableSDMFileReadWithKey, or 0 if that was never called.
     */
    public byte getEnableSDMFileReadWithKey() {
        return sdmFileReadKey;
    }

    public void setUIDOffset(byte uidOffset) {
        this.uidOffset = uidOffset;
    }

    public void setNfcCtrOffset(byte nfcCtrOffset) {
        this.nfcCtrOffset = nfcCtrOffset;
    }

    public void setMacInputOffset(byte macInputOffset) {
        this.macInputOffset = macInputOffset;
    }

    public void setMacOffset(byte macOffset) {
        this.macOffset = macOffset;
    }

    public INTag413DNA.FileType getFileType() {
        return fileType;
    }

    public INTag413DNA.CommunicationMode getCommunicationMode() {
        return communicationMode;
    }

    public int getFileSize() {
        return fileSize;
    }

    public byte getUIDOffset() {
        return uidOffset;
    }

    public byte getNfcCtrOffset() {
        return nfcCtrOffset;
    }

    public byte getMacInputOffset() {
        return macInputOffset;
    }

    public byte getMacOffset() {
        return macOffset;
    }
}
