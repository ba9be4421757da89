package nfc.reader;

import java.util.HashMap;
import java.util.Map;

/** Names of the card status bytes, by status byte. */
public final class StatusCodes {
    public static final Map<Byte, String> names = new HashMap<>();
}
