package channel;

/** A link that carries raw native frames to a card and returns its answers. */
public interface CommandChannel {
    byte[] transceive(byte[] frame);
}
