package st25.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;

/**
 * Construction passes straight to TagSetup with the same reader and UID.
 */
public class TagSetupWrapper extends TagSetup {

  public TagSetupWrapper(NfcReader reader, byte[] uid) throws NfcException {
    super(reader, uid);
  }
}
