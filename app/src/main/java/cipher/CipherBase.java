package cipher;

import api.LogHandler;
import nfc.reader.ConnectionHolder;
import transport.ResponseChannel;

/** Sends one-byte commands over the holder's transceiver and logs through the holder's log handler. */
public class CipherBase {
    public final ConnectionHolder holder;
    public final LogHandler logger;

    public CipherBase(ConnectionHolder holder) {
        this.holder = holder;
        this.logger = holder.logHandler;
    }

    public byte[] sendCommand(byte command) {
        return ((ResponseChannel) holder.transceiver).transceive(new byte[]{command});
    }
}
