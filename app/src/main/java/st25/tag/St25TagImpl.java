/*
 * Construction loads the capability container through St25Tag's constructor, so it can throw
 * NfcException.
 */
package st25.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;

/**
 * Adds nothing beyond St25Tag.
 */
public class St25TagImpl extends St25Tag {
  public St25TagImpl(NfcReader reader, byte[] uid) throws NfcException {
    super(reader, uid);
  }
}
