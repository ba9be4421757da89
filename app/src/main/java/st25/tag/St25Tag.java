package st25.tag;

import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.core.Resettable;
import nfc.core.TagStateTracker;
import nfc.core.TagTypes;
import nfc.tags.Iso7816Commands;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class St25Tag extends TagTypes implements Resettable {
  public Iso7816Commands reader;

  public CapabilityContainer capabilityContainer;

  public TagStateTracker fileRegistry;

  /**
   * Sets up a tag by loading the capability container. The container's read and write limits then
   * lower the reader's chunk sizes. The container is registered so that reset() clears its cache.
   * The first load uses the reader's starting chunk size.
   */
  public St25Tag(NfcReader reader, byte[] uid) throws NfcException {
    super(reader);

    this.reader = new Iso7816Commands(reader, 0xF6, 0xF6);

    capabilityContainer = new CapabilityContainer(this.reader);
    capabilityContainer.loadIfNeeded();
    this.reader.maxFileSize = Math.min(capabilityContainer.maxReadSize, this.reader.maxFileSize);
    // This only reads again when the first load returned nothing.
    capabilityContainer.loadIfNeeded();
    this.reader.maxRecordSize = Math.min(capabilityContainer.maxWriteSize, this.reader.maxRecordSize);

    // The UID is copied, so later changes to the caller's array do not affect it.
    this.uid = Arrays.copyOf(uid, uid.length);

    fileRegistry = new TagStateTracker();
    fileRegistry.add(capabilityContainer);

    new LinkedHashMap<>();

  }

  @Override
  public void reset() {
    fileRegistry.resetAll();
  }
}
