/*
 * Selectable file bound to ID 0xE101. Its reset does nothing because it holds no cached state.
 */
package st25.tag;

import nfc.core.Resettable;
import nfc.tags.Iso7816Commands;

public class ProprietaryFile extends SelectableFile implements Resettable {

  public ProprietaryFile(Iso7816Commands reader) {
    super(reader, 0xE101);
  }

  @Override
  public void reset() {
  }


}
