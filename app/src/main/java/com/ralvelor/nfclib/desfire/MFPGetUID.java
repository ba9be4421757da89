package com.ralvelor.nfclib.desfire;

class MFPGetUID {
    private final nfc.reader.ConnectionHolder mCustomModules;

    public MFPGetUID(nfc.reader.ConnectionHolder customModules) {
        this.mCustomModules = customModules;
    }

    public connection.TagConnection getReader() {
        return (connection.TagConnection) ((transport.ResponseChannel) this.mCustomModules.primaryStore).connection;
    }

    public byte[] getUID() {
        connection.TagConnection reader = getReader();
        if (reader == null || reader.getTagInfo() == null) {
            return null;
        }
        return reader.getTagInfo().uid;
    }
}
