package api;

/** A session that carries commands to a tag or card and returns its answers. */
public interface IsoSession {
    byte[] transmit(byte[] command);
}
