/*
 * Reads the tag's capability container file 0xE103. It reads the file length first, then the
 * contents in chunks, and parses the result into size limits and 8-byte control blocks. Results
 * are cached until reset() sets needsRefresh again. readFileSize and readRawData hold the shared
 * command lock, which is reentrant. So selecting the file and reading it cannot be interleaved
 * with other commands.
 */
package st25.tag;

import nfc.core.NfcException;
import nfc.core.NfcException.ErrorCode;
import nfc.core.Resettable;
import nfc.tags.Iso7816Commands;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Used for capability negotiation
 */
public class CapabilityContainer extends SelectableFile implements Resettable {
  public int maxReadSize;
  public int maxWriteSize;
  public int fileSize;

  public List<FileControlTlv> fileControls;
  public byte[] rawData;

  // cache
  public boolean needsRefresh = true;

  public CapabilityContainer(Iso7816Commands reader) {
    super(reader, 0xE103);
  }

  /**
   * needsRefresh is cleared only when data arrived, so a null read is retried on the next call.
   */
  public final void loadIfNeeded() throws NfcException {
    if (needsRefresh) {
      needsRefresh = true;
      byte[] data = readRawData();
      if (data != null) {
        parse(data);
        needsRefresh = false;
      }
    }
  }

  @Override
  public void reset() {
    needsRefresh = true;
  }

  public int readFileSize() throws NfcException {
    if (needsRefresh) {
      fileSize = 0;

      byte[] responseData;

      // select this file before reading its length
      synchronized (Iso7816Commands.commandLock) {
        selectFile();

        // Reads the first two bytes, which hold the big-endian file length, plus the trailing
        // status word.
        responseData = reader.readBinary((byte) 0x00, (byte) 0x00, (byte) 2);
      }

      char sw1 = (char) (responseData[responseData.length - 2] & 0xFF);
      if (sw1 == 0x90) {
        // Example: 0x00 0x17 followed by status 0x90 gives 23. Any other status leaves 0.
        fileSize = ((responseData[0] & 0xFF) << 8) + (responseData[1] & 0xFF);
      }
    }
    return fileSize;
  }

  public void parse(byte[] data) {
    ByteBuffer buffer = ByteBuffer.wrap(data);
    // Layout: 2-byte size, 1-byte mapping version, 2-byte max read, 2-byte max write, all
    // big-endian.
    fileSize = (buffer.get() & 0xFF);
    fileSize = fileSize << 8;
    fileSize += (buffer.get() & 0xFF);
    byte mappingVersion = buffer.get();
    maxReadSize = (buffer.get() & 0xFF);
    maxReadSize = maxReadSize << 8;
    maxReadSize += buffer.get() & 0xFF;
    maxWriteSize = (buffer.get() & 0xFF);
    maxWriteSize = maxWriteSize << 8;
    maxWriteSize += buffer.get() & 0xFF;

    if (fileControls == null) {
      fileControls = new ArrayList<>();
    }
    fileControls.clear();

    byte[] controlTlvBytes = new byte[8];
    // Only complete 8-byte blocks are taken. With 22 bytes, one block is read after the 7-byte
    // header and the last 7 bytes are ignored.
    while (buffer.limit() - buffer.position() > 7) {
      buffer.get(controlTlvBytes, 0, 8);
      fileControls.add(new FileControlTlv(controlTlvBytes[0], controlTlvBytes[1] & 0xFF));
    }
    // The header size is replaced by the whole array's length, and the array is kept as rawData.
    fileSize = (rawData = buffer.array()).length;
  }

  public byte[] readRawData() throws NfcException {
    if (needsRefresh) {
      try {

        byte[] total = null;
        synchronized (Iso7816Commands.commandLock) {
          int fileLength = readFileSize();
          if (fileLength > 0) {
            int offset = 0;
            int chunkSize;
            for (int remaining = fileLength; remaining > 0; remaining -= chunkSize) {
              // Each chunk is at most reader.maxFileSize. For example, 300 bytes with a limit of
              // 255 are read as 255, then 45.
              chunkSize = reader.maxFileSize;
              if (remaining <= chunkSize) {
                chunkSize = remaining;
              }
              // The offset is split into high and low bytes, and the chunk length is cut to one
              // byte.
              byte[] response = reader.readBinary((byte) ((0xFF00 & offset) >> 8), (byte) (offset & 0xFF),
                      (byte) (chunkSize & 0xFF));
              if (total == null) {
                total = new byte[fileLength];
              }
              // the last two bytes of each response are the status word
              if (response.length - 2 + offset > fileLength) {
                throw new NfcException(ErrorCode.INVALID_DATA);
              }
              System.arraycopy(response, 0, total, offset, response.length - 2);
              offset += chunkSize;
            }
          }
        }
        if (total != null) {
          return Arrays.copyOfRange(total, 0, total.length);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new NfcException(ErrorCode.CMD_FAILED);
      }

    } else {
      // The cached array itself is returned here, whereas fresh reads return a copy.
      return rawData;
    }
    // Reached when the length read as zero or failed.
    return null;
  }

}
