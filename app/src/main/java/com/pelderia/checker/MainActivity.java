/*
 * Shows dialogs asking for NFC and a network, routes tapped tags to this activity through
 * foreground dispatch, and opens a web page for each tag. A tag from the launch intent or from
 * onNewIntent goes to readTag. readTag reads the tag's NDEF message on a worker thread and hands
 * the first record's URI, or the fallback page, to openWebPage on the UI thread. readNdefMessage
 * walks the TLVs of a Type 2 tag or of a Type V tag.
 */
package com.pelderia.checker;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import ndef.CapabilityContainerReader;
import ndef.NdefReader;
import nfc.Tlv;
import nfc.core.ByteUtils;
import nfc.core.NfcException;
import nfc.core.TagTypes;
import nfc.tags.Iso15693SystemCommands;
import nfc.tags.Type2TagReader;
import nfc.transport.NfcATransport;
import nfc.transport.NfcVTransport;
import nfc.transport.TagTransport;
import util.HttpHelper;
import util.NfcSettingsListener;
import util.WifiSettingsListener;

/**
 * The NFC mode screen: asks for NFC and a network when they are off, and opens the page that a
 * tapped tag's URI record names (the fallback page for a tag without one).
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Opened when the tag has no NDEF message, its first record is not a URI, or reading fails.
     */
    public static final String FALLBACK_URL = "https://checker.example/nfcTag/xxx.html";

    public Dialog nfcDialog;
    public Dialog netDialog;
    public NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        nfcDialog = new Dialog(this);
        nfcDialog.setContentView(R.layout.activity_nfc_dialog);
        nfcDialog.findViewById(R.id.nfcButton).setOnClickListener(new NfcSettingsListener(this));

        netDialog = new Dialog(this);
        netDialog.setContentView(R.layout.activity_net_dialog);
        netDialog.findViewById(R.id.wifiButton).setOnClickListener(new WifiSettingsListener(this));
        netDialog.findViewById(R.id.mobileButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        });

        // The tag that launched the activity arrives in the start intent; later tags come through
        // onNewIntent.
        readTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the dialogs appear again if the user comes back from
        // settings with NFC or the network still off.
        if (nfcAdapter == null || !nfcAdapter.isEnabled())
            nfcDialog.show();
        if (!HttpHelper.isNetworkAvailable(this))
            netDialog.show();
        if (nfcAdapter != null) {
            // SINGLE_TOP lets tag intents reach onNewIntent of this instance. The pending intent
            // is mutable because the system adds the tag extra to it, and the null filters send
            // every tag here.
            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcAdapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch may only be active while the activity is resumed, so it is turned
        // off here.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    /** Reads a tapped tag off the UI thread (the transports refuse it), then opens its page. */
    public void readTag(Intent intent) {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // An intent without a tag, such as a plain launch, changes nothing.
        if (tag == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure while reading is logged and leaves the fallback page in place.
                String url = FALLBACK_URL;
                try {
                    NdefMessage message = readNdefMessage(tag);
                    // Only the first record counts; toUri gives null when that record is not a URI
                    // record, which keeps the fallback.
                    Uri uri = message == null ? null : message.getRecords()[0].toUri();
                    if (uri != null)
                        url = uri.toString();
                } catch (Exception e) {
                    Log.e(TAG, "tag not read: " + e);
                }
                final String page = url;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openWebPage(page);
                    }
                });
            }
        }).start();
    }

    public void openWebPage(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("strUrl", url);
        // An existing WebViewActivity is brought forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The NDEF message of a Type 2 tag (capability container, then its TLV area) or a Type V tag
     * (capability container in block 0, TLVs from block 1); null when it holds none.
     */
    public static NdefMessage readNdefMessage(Tag tag) throws Exception {
        TagTypes.TagType type = TagTransport.detectTagType(tag);
        if (type == TagTypes.TagType.NFC_TAG_TYPE_2) {
            NfcATransport transport = new NfcATransport(tag);
            NdefReader ndef = new NdefReader(transport, new CapabilityContainerReader(new Type2TagReader(transport)).toBytes());
            Type2TagReader blocks = ndef.tagConnection; // the reader that knows the sector it left the tag in
            int offset = ndef.dataOffset;
            for (Tlv tlv : ndef.readTlvs()) {
                if (tlv.tag == 0x03 && tlv.length > 0) {
                    // The value starts size − length bytes into the TLV, past its header. A TLV 03
                    // 0A at byte 16 has size 12 and value start 18, so with 4-byte blocks, blocks
                    // 4 to 6 are read and bytes 2 to 12 of them are kept.
                    int start = offset + tlv.size - tlv.length;
                    int first = start / blocks.blockSize;
                    byte[] data = blocks.readBlocks(first, (start + tlv.length - 1) / blocks.blockSize - first + 1);
                    int from = start - first * blocks.blockSize;
                    return new NdefMessage(Arrays.copyOfRange(data, from, from + tlv.length));
                }
                // TLVs that are not a non-empty NDEF message are skipped; when none is found the
                // method ends with null.
                offset += tlv.size;
            }
        } else if (type == TagTypes.TagType.NFC_TAG_TYPE_V) {
            byte[] uid = ByteUtils.reverseBytes(tag.getId()); // NfcV ids come least significant byte first
            TypeVArea area = new TypeVArea(new Iso15693SystemCommands(new NfcVTransport(tag), uid), uid);
            for (int pos = 0; pos < area.size; ) {
                // Four bytes cover the tag byte and the longest length form; a 0xFE tag ends the
                // TLV area.
                Tlv tlv = new Tlv(area.bytes(pos, 4));
                if (tlv.tag == (byte) 0xFE)
                    break;
                if (tlv.tag == 0x03 && tlv.length > 0)
                    return new NdefMessage(area.bytes(pos + tlv.size - tlv.length, tlv.length));
                pos += tlv.size;
            }
        }
        return null;
    }

    /** A Type V tag's data area, read block by block as far as it is asked for. */
    static class TypeVArea {
        private static final byte FLAGS = 0x22; // addressed, high data rate
        final Iso15693SystemCommands commands;
        final byte[] uid;
        final byte[] data;
        final int size;
        /**
         * The number of data bytes fetched so far, always a multiple of 4.
         */
        int read = 0;

        TypeVArea(Iso15693SystemCommands commands, byte[] uid) throws NfcException {
            this.commands = commands;
            this.uid = uid;
            byte[] cc = commands.readSingleBlock((byte) 0, FLAGS, uid);
            // The answer's first byte is the response flags, so cc[1] is the first byte of block
            // 0. With 0xE1 there, cc[3] gives the area size in 8-byte units (0x40 gives 512
            // bytes); otherwise the area is empty and no TLV is read.
            size = cc[1] == (byte) 0xE1 ? (cc[3] & 0xFF) * 8 : 0;
            data = new byte[size];
        }

        byte[] bytes(int from, int length) throws NfcException {
            while (read < Math.min(from + length, size)) {
                // Data starts at block 1 with four bytes per block, so byte read comes from block
                // 1 + read / 4. Asking for bytes 6 to 9 after block 1 has been read fetches blocks
                // 2 and 3.
                byte[] block = commands.readSingleBlock((byte) (1 + read / 4), FLAGS, uid);
                // The last block copies only the bytes that fit in the area.
                System.arraycopy(block, 1, data, read, Math.min(4, size - read));
                read += 4;
            }
            // Past the area's end, the copy is padded with zeros.
            return Arrays.copyOfRange(data, from, from + length);
        }
    }
}
