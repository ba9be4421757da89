/*
 * Splits an answer frame into its leading status byte and a copy of the remaining data bytes, and
 * turns a failure status into a ProtocolException.
 */
package cipher;

import java.util.Arrays;

import exceptions.ProtocolException;

/** An answer frame: the status byte, then the data. Status 0x00 is success. */
public final class Response {
    public final byte status;
    public final byte[] data;

    private Response(byte status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public static Response parse(byte[] frame) {
        if (frame == null || frame.length == 0) {
            throw new ProtocolException("empty answer");
        }
        // A one-byte frame gives empty data.
        return new Response(frame[0], Arrays.copyOfRange(frame, 1, frame.length));
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public byte getStatus() {
        return status;
    }

    public static void throwForStatus(byte status) {
        // Always throws; a negative byte prints as two hex digits, so (byte) 0x91 gives "status
        // 91".
        throw new ProtocolException(String.format("status %02X", status));
    }
}
