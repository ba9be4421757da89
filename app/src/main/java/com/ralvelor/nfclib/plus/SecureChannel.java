/*
 * Base for a channel that reaches a card through a ConnectionHolder; subclasses use concat to join
 * byte arrays.
 */
package com.ralvelor.nfclib.plus;

import app.codec.ByteCodec;
import nfc.reader.ConnectionHolder;

/** A channel to a card through the connection holder's session. */
public abstract class SecureChannel {
    public enum ChannelMode {
        SECURE, PLAIN
    }

    protected final ConnectionHolder context;
    protected boolean defaultMode;

    protected SecureChannel(ConnectionHolder context) {
        this.context = context;
    }

    protected byte[] concat(byte[] first, byte[] second) {
        // Joins the arrays with the shared factory, first then second, and needs that factory to
        // be a ByteCodec.
        return ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(new byte[][]{first, second});
    }
}
