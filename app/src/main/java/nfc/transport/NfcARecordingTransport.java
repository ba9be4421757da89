/*
 * Sends raw NfcA frames to the tag, or records or evaluates them instead, as chosen by the
 * inherited state field. Unlike NfcATransport, state 4 records the command without sending it and
 * answers with a single zero byte, and state 2 may run on the main thread. Before a real send, the
 * link is reopened if it has dropped. A failed connect or a lost tag becomes TAG_NOT_IN_THE_FIELD.
 */
package nfc.transport;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import nfc.core.ByteUtils;
import nfc.core.NfcException;

public class NfcARecordingTransport extends TagTransport {
    public NfcA nfcA;

    public NfcARecordingTransport(Tag tag) {
        super(tag);
        nfcA = NfcA.get(tag);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public byte[] transceive(Object sender, String commandType, byte[] commandData) throws NfcException {
        // Only state 2 may be called from the main thread; every other state rejects a UI-thread
        // call before anything is logged or recorded.
        if (state != 2 &&
                isMainThread())
            throw new NfcException(NfcException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);

        // 3: evaluate only, 4: record only, 5: record and send
        if (state == 3) {
            Log.d(sender.toString(), String.format("==> EVAL " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));
            throw new NfcException(NfcException.ErrorCode.TRANSCEIVE_EVAL_MODE, Arrays.copyOf(commandData, commandData.length));
        } else if (state == 4) {
            Log.d(sender.toString(), String.format("==> EVAL_RECORD " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));
            // The array itself is stored, not a copy, so a caller that changes it later alters the
            // record.
            recordedCommands.add(commandData);
            return new byte[]{0};
        } else if (state == 5)
            recordedCommands.add(commandData);

        if(!nfcA.isConnected()) {
            try {
                nfcA.close();
                nfcA.connect();
            } catch (IOException e) {
                throw new NfcException(NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD);
            }
        }

        // TagLostException is caught before the general handler because it is also an IOException,
        // so a lost tag is reported as TAG_NOT_IN_THE_FIELD instead of being wrapped generically.
        try {
            // state 2 suppresses logging
            if(state != 2)
                Log.d(sender.toString(), String.format("==> Send " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));

            byte[] resultData = nfcA.transceive(commandData);

            if(state != 2)
                Log.d(sender.toString(), String.format("Response: %s", ByteUtils.bytesToString(resultData)));

            if (resultData.length == 1) {
                byte responseCode = resultData[0];
            }

            return resultData;
        } catch (TagLostException  e) {
            throw new NfcException(NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD);
        } catch (Exception e) {
            throw new NfcException(e);
        }
    }
}
