/*
 * Returns the tag's UID by following the connection holder's transceiver to its TagConnection; it
 * returns null when there is no reader or the reader has no tag info.
 */
package com.ralvelor.nfclib.desfire;

class MFPGetUID {
    private final nfc.reader.ConnectionHolder mConnectionHolder;

    public MFPGetUID(nfc.reader.ConnectionHolder connectionHolder) {
        this.mConnectionHolder = connectionHolder;
    }

    public connection.TagConnection getReader() {
        return (connection.TagConnection) ((transport.ResponseChannel) this.mConnectionHolder.transceiver).connection;
    }

    public byte[] getUID() {
        connection.TagConnection reader = getReader();
        if (reader == null || reader.getTagInfo() == null) {
            return null;
        }
        return reader.getTagInfo().uid;
    }
}
