/*
 * Copies length bytes starting at index from into a new array; the constructor argument is
 * ignored.
 */
package app.util2;

import java.util.Arrays;

import buffers.ByteRangeFunction;

public final class ByteRangeCopier implements ByteRangeFunction {
   public ByteRangeCopier(int kind) {
   }

   @Override
   public byte[] slice(byte[] data, int from, int length) {
      return Arrays.copyOfRange(data, from, length + from);
   }
}
