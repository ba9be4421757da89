package st25.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.tags.Iso7816CommandsAlt;

public class TagSetup extends St25TagImpl {
  public Iso7816CommandsAlt sessionFile;
  public ProprietaryFile proprietaryFile;

  /**
   * Reuses the container limits, which are cached after the superclass load. It passes them,
   * uncapped, to a separate command channel on the raw reader, then registers the proprietary file
   * for reset.
   */
  public TagSetup(NfcReader reader, byte[] uid) throws NfcException {
    super(reader, uid);

    capabilityContainer.loadIfNeeded();
    int maxReadSize = capabilityContainer.maxReadSize;
    capabilityContainer.loadIfNeeded();
    int maxWriteSize = capabilityContainer.maxWriteSize;

    sessionFile = new Iso7816CommandsAlt(reader, maxReadSize, maxWriteSize);

    proprietaryFile = new ProprietaryFile(this.reader);
    fileRegistry.add(proprietaryFile);
  }
}
