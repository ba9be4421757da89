/*
 * Base transport that holds the scanned tag, its detected tag type, an integer mode and the list
 * of commands captured while recording. Subclasses read state in transceive to choose between
 * sending, evaluating and recording. setState empties the record when a recording mode is entered.
 * Tag type detection prefers the NDEF type string and falls back to the technology list.
 */
package nfc.transport;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.core.TagTypes;

public class TagTransport implements NfcReader {
    //TAG OBJECT
    public TagTypes.TagType tagType;
    public Tag tag;

    //STATE
    public int state = 1;

    //EVALUATION
    public List<byte[]> recordedCommands;

    public TagTransport(Tag tag) {
        this.tag = tag;
        // With a null tag, tagType stays null rather than UNKNOWN.
        if (tag != null)
            this.tagType = detectTagType(tag);
        this.recordedCommands = new ArrayList<>();
    }

    /**
     * The checks are ordered: an NDEF type decides first, and within each branch NfcA wins over
     * NfcB. For example, a non-NDEF tag listing IsoDep and NfcA yields TYPE_4A, while one listing
     * only NfcA yields TYPE_2.
     */
    public static TagTypes.TagType detectTagType(Tag tag) {
        String[] technologies = tag.getTechList();
        List<String> technologyList = Arrays.asList(technologies);
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            if (ndef.getType().equals("org.nfcforum.ndef.type1"))
                return TagTypes.TagType.NFC_TAG_TYPE_1;
            else if (ndef.getType().equals("org.nfcforum.ndef.type2"))
                return TagTypes.TagType.NFC_TAG_TYPE_2;
            else if (ndef.getType().equals("org.nfcforum.ndef.type3"))
                return TagTypes.TagType.NFC_TAG_TYPE_3;
            else if (ndef.getType().equals("org.nfcforum.ndef.type4")) {
                // A Type 4 NDEF tag with neither NfcA nor NfcB falls through to UNKNOWN.
                if (technologyList.contains("android.nfc.tech.NfcA"))
                    return TagTypes.TagType.NFC_TAG_TYPE_4A;
                else if (technologyList.contains("android.nfc.tech.NfcB"))
                    return TagTypes.TagType.NFC_TAG_TYPE_4B;
            } else if (technologyList.contains("android.nfc.tech.NfcV"))
                return TagTypes.TagType.NFC_TAG_TYPE_V;
        } else {
            if (IsoDep.get(tag) != null) {
                if (technologyList.contains("android.nfc.tech.NfcA"))
                    return TagTypes.TagType.NFC_TAG_TYPE_4A;
                else if (technologyList.contains("android.nfc.tech.NfcB"))
                    return TagTypes.TagType.NFC_TAG_TYPE_4B;
            } else if (technologyList.contains("android.nfc.tech.NfcA"))
                return TagTypes.TagType.NFC_TAG_TYPE_2;
            else if (technologyList.contains("android.nfc.tech.NfcB"))
                return TagTypes.TagType.NFC_TAG_TYPE_B;
            else if (technologyList.contains("android.nfc.tech.NfcF"))
                return TagTypes.TagType.NFC_TAG_TYPE_F;
            else if (technologyList.contains("android.nfc.tech.NfcV"))
                return TagTypes.TagType.NFC_TAG_TYPE_V;
        }
        return TagTypes.TagType.NFC_TAG_TYPE_UNKNOWN;
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public byte[] transceive(Object sender, String commandType, byte[] commandData) throws NfcException {
        // The base class sends nothing and returns null.
        return null;
    }


    public boolean isMainThread() {
        // Compares the current thread by identity with the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void setState(int state) {
        this.state = state;

        // entering a recording state starts a fresh record
        if (state == 5 ||
                state == 4) {
            // Clearing happens on every entry into state 4 or 5, even when the state already had
            // that value.
            recordedCommands.clear();
        }
    }
}
