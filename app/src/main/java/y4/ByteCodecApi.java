package y4;

/** Marker of the byte codec and of the transceiver kept beside it; callers cast to the class they need. */
public interface ByteCodecApi {
}
