/*
 * Sends raw NfcA frames to a tag from a background thread, with the inherited state field
 * selecting evaluation or recording. State 3 throws TRANSCEIVE_EVAL_MODE carrying a copy of the
 * command, and state 4 is rejected with NOT_IMPLEMENTED. State 5 records the command and then
 * sends it. A dropped link is reopened before sending, and failures are turned into NfcException.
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

public class NfcATransport extends TagTransport {
    public NfcA nfcA;

    public NfcATransport(Tag tag) {
        super(tag);
        nfcA = NfcA.get(tag);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public byte[] transceive(Object sender, String commandType, byte[] commandData) throws NfcException {
        // Every state, including 2, rejects a call from the main thread.
        if (isMainThread())
            throw new NfcException(NfcException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);

        // 3: evaluate only, 4: record only, 5: record and send
        if (state == 3) {
            Log.d(sender.toString(), String.format("==> EVAL " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));
            throw new NfcException(NfcException.ErrorCode.TRANSCEIVE_EVAL_MODE, Arrays.copyOf(commandData, commandData.length));
        } else if (state == 4)
            throw new NfcException(NfcException.ErrorCode.NOT_IMPLEMENTED);
        else if (state == 5)
            recordedCommands.add(commandData);

        if(!nfcA.isConnected()) {
            try {
                // The handle is closed before connect is retried; an IOException from either step
                // reports the tag as out of the field.
                nfcA.close();
                nfcA.connect();
            } catch (IOException e) {
                throw new NfcException(NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD);
            }
        }

        try {
            // state 2 suppresses logging
            if(state != 2)
                Log.d(sender.toString(), String.format("==> Send " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));

            // TagLostException is matched before the general handler, so a lost tag is reported as
            // TAG_NOT_IN_THE_FIELD rather than wrapped.
            byte[] resultData = nfcA.transceive(commandData);

            if(state != 2)
                Log.d(sender.toString(), String.format("Response: %s", ByteUtils.bytesToString(resultData)));

            return resultData;
        } catch (TagLostException e) {
            throw new NfcException(NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD);
        } catch (Exception e) {
            throw new NfcException(e);
        }
    }
}
