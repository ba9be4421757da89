/*
 * Sends raw NfcV frames to a tag, or evaluates or records them instead, depending on the inherited
 * state field. State 3 throws TRANSCEIVE_EVAL_MODE with a copy of the command, state 4 records it
 * and returns a single zero byte without sending, and state 5 records and sends. Commands that
 * isKillOrPwdCommand matches are logged by name only in every logging state. Their bytes are still
 * recorded and carried in the evaluation exception.
 */
package nfc.transport;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import nfc.core.ByteUtils;
import nfc.core.NfcException;

public class NfcVTransport extends TagTransport {
    public NfcV nfcV;

    public NfcVTransport(Tag tag) {
        super(tag);
        nfcV = NfcV.get(tag);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public byte[] transceive(Object sender, String commandType, byte[] commandData) throws NfcException {
        // Unlike the NfcA recording transport, state 2 gets no exemption here: every main-thread
        // call is rejected.
        if (isMainThread())
            throw new NfcException(NfcException.ErrorCode.TAG_CMD_CALLED_FROM_UI_THREAD);

        // 3: evaluate only, 4: record only, 5: record and send
        if (state == 3) {
            if (isKillOrPwdCommand(commandType))
                Log.d(sender.toString(), "==> EVAL " + commandType);
            else
                Log.d(sender.toString(), String.format("==> EVAL " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));
            throw new NfcException(NfcException.ErrorCode.TRANSCEIVE_EVAL_MODE, Arrays.copyOf(commandData, commandData.length));
        } else if (state == 4) {
            if (isKillOrPwdCommand(commandType))
                Log.d(sender.toString(), "==> EVAL_RECORD " + commandType);
            else
                Log.d(sender.toString(), String.format("==> EVAL_RECORD " + commandType + " command: %s", ByteUtils.bytesToString(commandData)));
            // Recording stores the caller's array reference, so later changes to that array change
            // the record.
            recordedCommands.add(commandData);
            return new byte[]{0};
        } else if (state == 5)
            recordedCommands.add(commandData);

        if(!nfcV.isConnected()) {
            try {
                nfcV.close();
                nfcV.connect();
            } catch (IOException e) {
                throw new NfcException(NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD);
            }
        }

        try {
            // state 2 suppresses logging
            if(state != 2) {
                // password and kill commands are logged without their data
                if (isKillOrPwdCommand(commandType))
                    Log.d(sender.toString(), "==> Send " + commandType);
                else
                    Log.d(sender.toString(), "==> Send " + commandType +
                            " command: " +
                            ByteUtils.bytesToString(commandData));
            }

            // A lost tag surfaces as TAG_NOT_IN_THE_FIELD because TagLostException is caught ahead
            // of the generic Exception handler.
            byte[] resultData = nfcV.transceive(commandData);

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

    /**
     * Matches the command type exactly and case-sensitively against four names; a null command
     * throws NullPointerException.
     */
    public final boolean isKillOrPwdCommand(String command) {
        return command.equals("kill") ||
                command.equals("write kill") ||
                command.equals("presentPwd") ||
                command.equals("writePwd");
    }
}
