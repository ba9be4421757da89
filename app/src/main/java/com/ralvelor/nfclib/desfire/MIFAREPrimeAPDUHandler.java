/*
 * Sends command APDUs to the card through an IsoSession and parses the replies. transceive logs
 * the command bytes, transmits them, logs the raw response and turns it into a ResponseAPDU. The
 * single instance INS is created at class load after initAlphabet, and setAPDUHandler must supply
 * the session before transceive is used. decryptString is a digraph substitution over alphabet
 * laid out in rows of radix characters, guarded by the DigraphDecryptState lock.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import api.IsoSession;
import api.LogHandler;
import app.codec.AndroidLogHandler;
import app.codec.ByteCodec;
import mathutil.ModularMath;
import y4.ByteCodecApi;

class MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler
{
   /**
    * mLogger is read from DESFireLightContext while this instance is built during class
    * initialisation, so that context must exist before the class is first used.
    */
   public static final MIFAREPrimeAPDUHandler INS;
   private final String TAG = getClass().getSimpleName();
   /**
    * This is null until setAPDUHandler runs, and transceive dereferences it, so calling transceive
    * earlier ends in NullPointerException.
    */
   private IsoSession iApduHandler;
   private final LogHandler mLogger = DESFireLightContext.getInstance().getLogger();
   private static char radix;
   private static char[] alphabet;
   private static int counter = 1;
   private static int stateCounter;
   static {

      // initAlphabet runs first so that alphabet and radix are in place before INS is built and
      // before decryptString reads them.
      MIFAREPrimeAPDUHandler.initAlphabet();
      INS = new MIFAREPrimeAPDUHandler();

      int step = counter + 89;
      stateCounter = step % 128;
      if (step % 2 != 0) {
         throw new NullPointerException();
      }

   }

   /**
    * keyOffset is the output length and characters are processed in pairs. For an odd length, the
    * last character is only shifted down by stride before the pairs are handled.
    */
   private static String decryptString(int keyOffset, final String encoded, byte stride) {
      char[] arr = (encoded != null ? encoded.toCharArray() : null);

      synchronized (cipher.DigraphDecryptState.lock) {
         char[] key = alphabet;
         int radix = MIFAREPrimeAPDUHandler.radix;

         char[] out = new char[keyOffset];
         int len = keyOffset;

         if (keyOffset % 2 != 0) {
            len = keyOffset - 1;
            out[len] = (char) (arr[len] - stride);
         }

         if (len > 1) {
            cipher.DigraphDecryptState.index = 0;

            while (cipher.DigraphDecryptState.index < len) {

               cipher.DigraphDecryptState.first = arr[cipher.DigraphDecryptState.index];
               cipher.DigraphDecryptState.second = arr[cipher.DigraphDecryptState.index + 1];

               // An identical pair has no rectangle in the grid, so both characters are simply
               // shifted down by stride.
               if (cipher.DigraphDecryptState.first == cipher.DigraphDecryptState.second) {
                  out[cipher.DigraphDecryptState.index] = (char) (cipher.DigraphDecryptState.first - stride);
                  out[cipher.DigraphDecryptState.index + 1] =
                          (char) (cipher.DigraphDecryptState.second - stride);
               }
               else {
                  // A code point splits into row code / radix and column code % radix. With radix
                  // 3, code 7 is row 2, column 1.
                  cipher.DigraphDecryptState.firstRow = cipher.DigraphDecryptState.first / radix;
                  cipher.DigraphDecryptState.firstCol = cipher.DigraphDecryptState.first % radix;
                  cipher.DigraphDecryptState.secondRow = cipher.DigraphDecryptState.second / radix;
                  cipher.DigraphDecryptState.secondCol = cipher.DigraphDecryptState.second % radix;

                  // In the same column, both rows move by ModularMath.adjust. In the same row,
                  // both columns move instead. The new indices then look up alphabet at row *
                  // radix + col.
                  if (cipher.DigraphDecryptState.firstCol == cipher.DigraphDecryptState.secondCol) {
                     cipher.DigraphDecryptState.firstRow = ModularMath
                             .adjust(cipher.DigraphDecryptState.firstRow, radix, 1, radix);
                     cipher.DigraphDecryptState.secondRow = ModularMath
                             .adjust(cipher.DigraphDecryptState.secondRow, radix, 1, radix);

                     int r1 = cipher.DigraphDecryptState.firstRow * radix
                             + cipher.DigraphDecryptState.firstCol;
                     int r2 = cipher.DigraphDecryptState.secondRow * radix
                             + cipher.DigraphDecryptState.secondCol;

                     out[cipher.DigraphDecryptState.index] = key[r1];
                     out[cipher.DigraphDecryptState.index + 1] = key[r2];
                  }
                  else if (cipher.DigraphDecryptState.firstRow == cipher.DigraphDecryptState.secondRow) {
                     cipher.DigraphDecryptState.firstCol = ModularMath
                             .adjust(cipher.DigraphDecryptState.firstCol, radix, 1, radix);
                     cipher.DigraphDecryptState.secondCol = ModularMath
                             .adjust(cipher.DigraphDecryptState.secondCol, radix, 1, radix);

                     int r1 = cipher.DigraphDecryptState.firstRow * radix
                             + cipher.DigraphDecryptState.firstCol;
                     int r2 = cipher.DigraphDecryptState.secondRow * radix
                             + cipher.DigraphDecryptState.secondCol;

                     out[cipher.DigraphDecryptState.index] = key[r1];
                     out[cipher.DigraphDecryptState.index + 1] = key[r2];
                  }
                  else {
                     // Otherwise the pair swaps columns. For example, codes 7 (row 2, column 1)
                     // and 5 (row 1, column 2) give indices 2 * 3 + 2 = 8 and 1 * 3 + 1 = 4.
                     int r1 = cipher.DigraphDecryptState.firstRow * radix
                             + cipher.DigraphDecryptState.secondCol;
                     int r2 = cipher.DigraphDecryptState.secondRow * radix
                             + cipher.DigraphDecryptState.firstCol;

                     out[cipher.DigraphDecryptState.index] = key[r1];
                     out[cipher.DigraphDecryptState.index + 1] = key[r2];
                  }
               }

               cipher.DigraphDecryptState.index += 2;
            }
         }

         // As the last step, every output character, including an odd trailing one, is XORed with
         // the same constant.
         for (int i = 0; i < keyOffset; i++) {
            out[i] ^= 0x359A;
         }

         return new String(out);
      }
   }


   /**
    * radix is the row width that decryptString uses when it divides and takes the remainder of
    * each code point.
    */
   public static void initAlphabet() {
      alphabet = new char [] {};
      radix = (char) 0x3;
   }

   /**
    * Logs at DEBUG under TAG, the simple class name, through mLogger cast to AndroidLogHandler.
    */
   public void logDebug(final String message) {
      int step = stateCounter + 45;
      counter = step % 128;

      boolean odd = step % 2 != 0;


      if (odd) {
         ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG, TAG, message);


         int next = counter + 45;
         stateCounter = next % 128;

         if (next % 2 != 0) {

            int dummy = 41 / 0; // deliberate crash path
         }
         return;
      }

      ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG, TAG, message);

      throw new NullPointerException();
   }

   /**
    * Replaces any previously set session, so every later transceive uses the new one.
    */
   public void setAPDUHandler(final IsoSession iApduHandler) {

      int step = stateCounter + 123;
      counter = step % 128;

      boolean even = step % 2 == 0;

      this.iApduHandler = iApduHandler;

      if (!even) {
         counter = (stateCounter + 117) % 128;
         return;
      }

      throw new NullPointerException();
   }

   /**
    * The command is logged before it is transmitted, so it is recorded even when transmit fails.
    * getBytes is called a second time for the actual send.
    */
   @Override
   public ResponseAPDU transceive(final CommandAPDU commandAPDU) {
      // byte level logging
      StringBuilder sb = new StringBuilder();
      int descLen = 12 - ImageFormat.getBitsPerPixel(0);
      String desc = "";

      ByteCodecApi byteOperations = InternedStringAppender.appendInterned(desc, sb);

      byte[] commandBytes = commandAPDU.getBytes();
      String commandStr = BytesToStringAppender.appendBytes((ByteCodec) byteOperations, commandBytes, sb);
      logDebug(commandStr);

      byte[] rawResponse = iApduHandler.transmit(commandAPDU.getBytes());

      // response byte-level logging
      StringBuilder sb2 = new StringBuilder();
      String desc2 = "";

      // The raw response is logged before ResponseAPDU.parse runs, so a reply that parse rejects
      // still appears in the log.
      String responseStr = BytesToStringAppender.appendBytes(
              (ByteCodec) InternedStringAppender.appendInterned(desc2, sb2), rawResponse, sb2);

      logDebug(responseStr);
      ResponseAPDU responseAPDU = ResponseAPDU.parse(rawResponse);

      int step = counter + 35;
      stateCounter = step % 128;


      return responseAPDU;
   }

}
