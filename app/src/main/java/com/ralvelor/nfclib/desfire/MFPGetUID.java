package com.ralvelor.nfclib.desfire;

class MFPGetUID {
    private final nfc.reader.ConnectionHolder mCustomModules;

    public MFPGetUID(nfc.reader.ConnectionHolder customModules) {
        this.mCustomModules = customModules;
    }

    public y4.TagConnection getReader() {
        return (y4.TagConnection) ((i3.ResponseChannel) this.mCustomModules.primaryStore).tagConnection;
    }

    public byte[] getUID() {
        y4.TagConnection reader = getReader();
        if (reader == null || reader.getTagInfo() == null) {
            return null;
        }
        return reader.getTagInfo().uid;
    }
}
