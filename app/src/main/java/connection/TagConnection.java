/*
 * Wraps an Android tag: IsoDep is used where it is available, otherwise NfcA. The UID is kept as
 * captured. Connect, close and transceive rethrow each IOException as an unchecked
 * TransceiveException, keeping only its message.
 */
package connection;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import errors.TransceiveException;

/** The link to a tapped tag: IsoDep where the tag speaks ISO 14443-4, NfcA otherwise. */
public class TagConnection {
    public static final class TagInfo {
        public final byte[] uid;

        public TagInfo(byte[] uid) {
            this.uid = uid;
        }
    }

    private final TagTechnology technology;
    private final TagInfo tagInfo;

    public TagConnection(Tag tag) {
        // IsoDep is tried first, so an ISO 14443-4 tag never goes through raw NfcA frames.
        IsoDep isoDep = IsoDep.get(tag);
        technology = isoDep != null ? isoDep : NfcA.get(tag);
        tagInfo = new TagInfo(tag.getId());
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public boolean isConnected() {
        return technology.isConnected();
    }

    public void connect() {
        try {
            technology.connect();
        } catch (IOException e) {
            // Only the message is carried over, so the IOException's cause and stack are lost.
            throw new TransceiveException(e.getMessage());
        }
    }

    public void close() {
        try {
            technology.close();
        } catch (IOException e) {
            throw new TransceiveException(e.getMessage());
        }
    }

    public byte[] transceive(byte[] command) {
        try {
            // TagTechnology has no transceive method, so the call is made on the concrete class.
            return technology instanceof IsoDep
                    ? ((IsoDep) technology).transceive(command)
                    : ((NfcA) technology).transceive(command);
        } catch (IOException e) {
            throw new TransceiveException(e.getMessage());
        }
    }
}
