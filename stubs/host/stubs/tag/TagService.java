// Stand-in for Android's NFC service: the INfcTag behind an android.nfc.Tag, forwarding every frame to a MemoryTag.
package stubs.tag;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the android.nfc.Tag that the NFC service would hand an app for a MemoryTag: Type V as
 * NfcV, Type 2 as NfcA + MifareUltralight, Type 4 as NfcA + IsoDep, each with Ndef when its memory
 * holds a message. By default the tag comes connected over NfcV or NfcA, the technologies the
 * transports use.
 */
public class TagService extends INfcTag.Default {
    public final MemoryTag memoryTag;

    public TagService(MemoryTag memoryTag) {
        this.memoryTag = memoryTag;
    }

    public static Tag tag(MemoryTag memoryTag) {
        return tag(memoryTag, memoryTag.kind == MemoryTag.Kind.TYPE_V ? TagTechnology.NFC_V : TagTechnology.NFC_A);
    }

    /**
     * @param connected the technology the tag comes connected over (Robolectric's connect() only
     *                  flips a flag), e.g. TagTechnology.NDEF for Ndef.getNdefMessage()
     */
    public static Tag tag(MemoryTag memoryTag, int connected) {
        List<Integer> techs = new ArrayList<>();
        List<Bundle> extras = new ArrayList<>();
        Bundle first = new Bundle();
        boolean typeV = memoryTag.kind == MemoryTag.Kind.TYPE_V;
        if (typeV) {
            first.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
            first.putByte(NfcV.EXTRA_DSFID, (byte) memoryTag.dsfid);
            add(techs, extras, TagTechnology.NFC_V, first);
        } else {
            boolean type4 = memoryTag.kind == MemoryTag.Kind.TYPE_4;
            first.putShort(NfcA.EXTRA_SAK, (short) (type4 ? 0x20 : 0x00));
            first.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
            add(techs, extras, TagTechnology.NFC_A, first);
            if (type4) {
                Bundle iso = new Bundle();
                iso.putByteArray(IsoDep.EXTRA_HIST_BYTES, new byte[0]);
                add(techs, extras, TagTechnology.ISO_DEP, iso);
            } else {
                add(techs, extras, TagTechnology.MIFARE_ULTRALIGHT, new Bundle());
            }
        }
        NdefMessage message = memoryTag.readNdef();
        if (message != null) {
            Bundle ndef = new Bundle();
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, memoryTag.kind == MemoryTag.Kind.TYPE_4 ? 1022 : memoryTag.memory.length - 18);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, typeV ? Ndef.TYPE_ICODE_SLI
                    : memoryTag.kind == MemoryTag.Kind.TYPE_2 ? Ndef.TYPE_2 : Ndef.TYPE_4);
            add(techs, extras, TagTechnology.NDEF, ndef);
        }
        int[] techList = techs.stream().mapToInt(Integer::intValue).toArray();
        // on air (and in Tag.getId()) an ISO 15693 UID goes LSB first
        byte[] id = memoryTag.uid.clone();
        if (typeV)
            for (int i = 0; i < id.length / 2; i++) {
                byte b = id[i];
                id[i] = id[id.length - 1 - i];
                id[id.length - 1 - i] = b;
            }
        Tag tag = new Tag(id, techList, extras.toArray(new Bundle[0]), 1, 1L, new TagService(memoryTag));
        tag.setConnectedTechnology(connected);
        return tag;
    }

    private static void add(List<Integer> techs, List<Bundle> extras, int tech, Bundle bundle) {
        techs.add(tech);
        extras.add(bundle);
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public int connect(int handle, int technology) {
        return 0;
    }

    @Override
    public boolean isNdef(int handle) {
        return memoryTag.readNdef() != null;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return memoryTag.readNdef();
    }

    /**
     * A silent tag is reported as lost, as the service does when no answer comes.
     */
    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        byte[] answer = memoryTag.answer(data);
        return answer == null ? new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
                : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }
}
