package transport;

import api.IsoSession;
import connection.TagConnection;
import y4.ByteCodecApi;

/** Sends commands over the tag connection, connecting first when the link is down. */
public class ResponseChannel implements ByteCodecApi, IsoSession {
    public final TagConnection connection;

    public ResponseChannel(TagConnection connection) {
        this.connection = connection;
    }

    public byte[] transceive(byte[] command) {
        if (!connection.isConnected()) {
            connection.connect();
        }
        return connection.transceive(command);
    }

    @Override
    public byte[] transmit(byte[] command) {
        return transceive(command);
    }
}
