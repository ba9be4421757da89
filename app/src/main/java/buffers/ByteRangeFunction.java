package buffers;

/** Takes a range out of a byte array. */
public interface ByteRangeFunction {
    byte[] slice(byte[] data, int from, int length);
}
