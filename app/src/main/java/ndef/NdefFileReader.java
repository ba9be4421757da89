package ndef;

import nfc.core.NfcException;
import nfc.core.NfcReader;

/**
 * The class to represent an NDEF file.
 *
 */
public class NdefFileReader extends NdefReader {

  /**
   * Generates a reader for the given tag data.
   *
   * @param reader the NDEF file reader to use
   * @param capabilityContainerBytes the bytes of the tag's CapabilityContainer blocks
   */
  public NdefFileReader(NfcReader reader, byte[] capabilityContainerBytes) throws NfcException {
    // Adds nothing to NdefReader. Construction reads the tag and may throw.
    super(reader, capabilityContainerBytes);
  }
}
