/*
 * Serializes a command into bytes: the mode byte, then the checksum byte, then the optional body.
 */
package cipher;

public final class Payload {
    public final byte mode;
    public final byte checksum;
    public final byte[] body;

    public Payload(byte mode, byte checksum, byte[] body) {
        this.mode = mode;
        this.checksum = checksum;
        this.body = body;
    }



    public final byte[] toBytes() {
        // Two header bytes plus the body: a null or empty body yields 2, and a 5-byte body yields
        // 7.
        int payloadLength = 2 + (body == null || body.length == 0 ?

                0 :

                body.length);

        byte[] payload = new byte[payloadLength];

        payload[0] = mode;



        payload[1] = checksum;

        if (!(body == null) && !(body.length == 0)) {


            // Body bytes start at index 2, right after the header.
            System.arraycopy(

                    body, 0,

                    payload, 2,

                    body.length);
        }

        return payload;
    }
}
