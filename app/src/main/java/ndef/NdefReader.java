package ndef;

import nfc.util.CipherHelper;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.core.Resettable;
import nfc.core.TagStateTracker;
import nfc.core.TagTypes;
import nfc.Tlv;
import nfc.tags.Type2TagReaderAlt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The NDEF Reader class.
 *
 * <p>
 * This class provides methods to read and parse the NDEF data stored in a tag.
 *
 */
public class NdefReader extends TagTypes implements Resettable  {
  public Type2TagReaderAlt tagConnection;
  public CapabilityContainerReader ccFile;
  public TagStateTracker sessionState;

  /**
   * endBlock is a block index, while dataOffset and the sizes are in bytes.
   */
  public int endBlock = 0;
  public int dataOffset = 0;
  public int tlvAreaSize = 0;
  public int tlvAreaRemaining = 0;
  public List<Integer> availableCommands = null;


  /**
   * Generates a reader and computes the NDEF area's bounds.
   *
   * @param reader the NDEF reader to use
   * @param capabilityContainerBytes the bytes of the tag's CapabilityContainer blocks
   */
  public NdefReader(NfcReader reader, final byte[] capabilityContainerBytes) throws NfcException {
    super(reader);
    tagConnection = new Type2TagReaderAlt(reader);
    // Copied, so later changes to the caller's array have no effect here.
    data = Arrays.copyOf(capabilityContainerBytes, capabilityContainerBytes.length);
    ccFile = new CapabilityContainerReader(tagConnection);
    // Byte offset where the TLV area starts
    dataOffset = 16;
    // A new CC reader starts with needsRefresh set, so the CC is read from the tag here. Clearing
    // the flag afterwards makes later toBytes calls rebuild from cached fields.
    if (ccFile.needsRefresh) {
      ccFile.needsRefresh = true;
      ccFile.parseHeader(ccFile.toBytes());
      ccFile.needsRefresh = false;
    }
    tlvAreaSize = ccFile.maxDataSize;
    sessionState = new TagStateTracker();
    sessionState.add(ccFile);
    new ArrayList<>();

    // If TLV reading fails, the whole declared area is treated as usable. Example: 16 + 48 bytes
    // with 4-byte blocks gives endBlock 16.
    try {
      computeEndBlock();
      computeTlvAreaSize();
    } catch (NfcException e) {
      e.printStackTrace();
      endBlock = (dataOffset + tlvAreaSize) / tagConnection.blockSize;
      tlvAreaRemaining = tlvAreaSize;
    }

    availableCommands = new ArrayList<>();
    availableCommands.add(0x02);
    availableCommands.add(0x03);
    availableCommands.add(endBlock);

    tagConnection.cachedBlocks = availableCommands;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    sessionState.resetAll();
  }


  /**
   * Reads Lock-Control TLV (if exists) and computes {@code endBlock} of available NDEF data.
   *
   * @throws NfcException if the TLVs could not be read or parsed
   */
  public final void computeEndBlock() throws NfcException {
    // The first tag-0x01 TLV bounds the data. Example: address 35 with 4-byte blocks gives
    // endBlock 8, truncated.
    var tlvs = readTlvs();
    if (!tlvs.isEmpty()) {
      for (var tlv : tlvs)
        if (tlv.tag == 0x01) {
          int dynamicLockByteOffset = new FileControlInfo(tlv).address;
          endBlock = dynamicLockByteOffset / tagConnection.blockSize;
          return;
        }
      endBlock = (dataOffset + tlvAreaSize) / tagConnection.blockSize;
    }
    else
      endBlock = (dataOffset + tlvAreaSize) / tagConnection.blockSize;
  }


  /**
   * Computes the actual size of TLV area.
   *
   * @throws NfcException if an error occurred during computation
   */
  public void computeTlvAreaSize() throws NfcException {
    // Reads the TLVs from the tag again.
    var tlvs = readTlvs();
    if (tlvs.isEmpty()) {
      tlvAreaRemaining = tlvAreaSize;
      return;
    }

    tlvAreaRemaining = tlvAreaSize;

    // Looking for Areas that are RESERVED (with a TLV-block) and updating available space for NDEF data
    List<int[]> reservedSpaces = new ArrayList<>();
    for (int i = 0; i < tlvs.size(); i++) {
      int spaceOffset, spaceSize;
      if (tlvs.get(i).tag == 0x01) {
        var lockTlv = new FileControlInfo(tlvs.get(i));
        spaceOffset = lockTlv.address;
        // Rounded up to whole 4-byte units: 10 becomes 12, 32 stays 32.
        int dynamicLen = lockTlv.lockByteCount;
        // Rounded up to a multiple of 4 bytes
        spaceSize = (dynamicLen + 4 - 1) / 4 * 4;
      }
      else if (tlvs.get(i).tag == 0x02) {
        var readTlv = new ReadBinaryInfo(tlvs.get(i));
        spaceOffset = readTlv.offset;
        spaceSize = readTlv.maxSize;
      }
      else continue;
      // Merging means overlapping reserved spaces are subtracted once.
      addRange(reservedSpaces, spaceOffset, spaceSize);
    }
    for (var range: reservedSpaces)
      tlvAreaRemaining -= range[1];
    // Overlaps beyond the declared size are clamped to 0 rather than left negative.
    if (tlvAreaRemaining < 0) {
      CipherHelper.warn("Invalid TLVs leading to negative TLVs_Area size!");
      tlvAreaRemaining = 0;
    }
  }


  /**
   * Reads the TLV blocks from the NDEF data and returns them.
   * <br>
   * Reading stops after a Terminator TLV, at a TLV whose size is not positive, or at a leading NULL TLV
   *   (in which case the returned list is empty).
   *
   * @return the list of the NDEF data's TLVs
   *
   * @throws NfcException if for some reason, dumping the tag's data failed
   */
  public List<Tlv> readTlvs() throws NfcException {
    // Reads 5 bytes at each TLV offset, starting at byte 16. Stops only at a terminator, a
    // non-positive size, a leading NULL TLV or a failed read.
    var out = new ArrayList<Tlv>();
    Tlv newTlv;
    byte[] bytesRead;
    int tagOffset = 16;
    for (int offset = tagOffset; ; /*incremented below*/) {
      int blockSize = tagConnection.blockSize;
      if (offset < 0)
        throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
      int blockIndex = offset / blockSize;
      int offsetInBlock = offset % blockSize;
      // Index of the block holding byte offset+4. Example: offset 18 with 4-byte blocks reads
      // blocks 4 and 5 and copies from index 2.
      int endIndex = 1 + (offset + 5 - 1) / blockSize - 1;
      int nbBlocks = (endIndex - blockIndex) + 1;
      int totalSize = nbBlocks * blockSize;
      var useless = new byte[totalSize];
      Arrays.fill(useless, (byte)0xff);
      bytesRead = tagConnection.readBlocks(blockIndex, nbBlocks);
      // A short read is rejected before arraycopy can run past it.
      if (bytesRead.length != totalSize)
        throw new NfcException(NfcException.ErrorCode.CMD_FAILED, bytesRead);
      var tlvBytes = new byte[5];
      System.arraycopy(bytesRead, offsetInBlock, tlvBytes, 0, 5);
      newTlv = new Tlv(tlvBytes);
      int newTlvSize = newTlv.size;
      byte newTlvTag = newTlv.tag;
      if (newTlvSize > 0) {
        // The tag byte is signed, so 0xFE compares as -2.
        if (newTlvTag == -2) { //0xFE Terminator TLV
          out.add(newTlv);
          break;
        }
        // A NULL TLV after other TLVs is kept and reading goes on.
        if (newTlvTag == 0) { //0x00 NULL TLV
          /* A NULL TLV ends the reading only if no other TLV block is in the list. */
          if (out.isEmpty()) break;
        }
        out.add(newTlv);
      }
      offset += newTlvSize;
      // Stopping here keeps a zero size from rereading the same offset forever.
      if (newTlvSize <= 0)
        break;
      /* offset is incremented by the size of
      the Tlv handled, then the next one is read. */
    }
    return out;
  }


  /**
   * Adds the given range to a list of ranges (each range is represented a 2-integers array:
   *   {@code range[0]} is an offset and {@code range[1]} is a length.)
   * <p>
   * Each time it is called, {@code addRange()} checks if the given range overlaps with another already listed
   *   :
   * If YES, it updates the range in the list so that it includes both ranges.
   * If NOT, it just adds it.
   * In all cases, {@code addRange} makes sure the resulting range list is ordered from the start offset of
   *   each range stored in the list.
   * <br>
   * REM: The list is not sorted by length of the ranges.
   *
   * @param ranges the range on which to add our new range
   * @param rangeOffset the range to add: offset of the range
   * @param rangeLength the range to add: length of the range
   */
  public final void addRange(List<int[]>ranges, int rangeOffset, int rangeLength) {
    // Inserting ourselves at the right place : will be sorted by the first range's field (rangeOffset)
    int insertAt = 0;
    // A new range goes before any existing range with an equal start.
    while ((insertAt < ranges.size()) && (rangeOffset > ranges.get(insertAt)[0]))
      insertAt++;
    ranges.add(insertAt, new int[]{rangeOffset, rangeLength});
    // i advances only past a gap; after a merge, the same range is checked against its new
    // neighbour.
    for (int i = 0; (i + 1) < ranges.size(); ) {
      var range1 = ranges.get(i);
      var range2 = ranges.get(i + 1);
      int start1 = range1[0];
      int end1 = range1[0] + range1[1] - 1;
      int start2 = range2[0];
      int end2 = range2[0] + range2[1] - 1;
      if (end1 < end2) {
        if (end1 < start2) {
          i++;
          continue;
        }
        // Example: {0,10} and {5,10} become {0,15}. Adjacent ranges such as {0,4} and {4,4} stay
        // separate.
        range1[1] += (end2 - end1);
      }
      // A range ending inside or at range1's end is dropped as contained.
      ranges.remove(i + 1);
    }
  }
}
