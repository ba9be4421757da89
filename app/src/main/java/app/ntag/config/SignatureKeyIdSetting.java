/*
 * Describes the signature key ID value as a single field over the low byte, 0xFF. Every
 * constructor argument passes through to ConfigReader unchanged.
 */
package app.ntag.config;

import java.util.ArrayList;
import app.device.ConfigReader;
import nfc.tags.Iso15693ConfigCommands;

public class SignatureKeyIdSetting extends ConfigReader {

    public SignatureKeyIdSetting(Iso15693ConfigCommands configCommands, int featureId, int offset, String name, String description, int access, int sizeInBytes) {
        super(configCommands, featureId, offset, name, description, access, sizeInBytes);

        setFields(new ArrayList<Field>() {{
            add(new Field("KID", "Signature Key ID\n", 0xFF));
        }});

    }

}
