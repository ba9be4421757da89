/*
 * Classifies a MIFARE Classic or Plus tag from its SAK and a version reply, returning a
 * DetectResult. A SAK of 18 or 8 first marks the result MIFARE_CLASSIC. Three frames are then sent
 * through holder.transceiver, and the third reply can upgrade the result to a Plus variant.
 */
package nfc.reader;

import android.nfc.tech.NfcA;

import app.util.CommSettingsFormatter;
import transport.ResponseChannel;
import y4.ByteCodecApi;

// ────────────────────────────────────────────────────────────────────────────────
//  SAK probe — SAK 0x12 or 0x08, then version check
// ────────────────────────────────────────────────────────────────────────────────
public final class SakProbe extends AbstractTagHandler {
    @Override
    public final DetectResult detect(ConnectionHolder holder) {
        DetectResult result = DetectResult.NOT_DETECTED;
        try {
            short sak = NfcA.get(tag).getSak();
            if (sak == 18 || sak == 8) {
                result = DetectResult.MIFARE_CLASSIC;
            }
            ByteCodecApi transceiver = holder.transceiver;
            byte[] command = CommSettingsFormatter.concatBytes(new byte[][]{});
            byte[] byteArray = ((ResponseChannel) transceiver).transceive(command);
            ((ResponseChannel) holder.transceiver).transceive(byteArray);
            byte[] versionCommand = {};
            byteArray = ((ResponseChannel) holder.transceiver).transceive(versionCommand);
            // Bytes 1 and 2 must be 4 and 2. Byte 4 then picks EV1 for 17 or EV2 for 34, and other
            // values keep the SAK-based result. An index past the end of the reply throws and
            // lands in the catch.
            if (byteArray[1] == 4 && byteArray[2] == 2) {
                if (byteArray[4] == 17) {
                    result = DetectResult.MIFARE_PLUS_EV1;
                } else if (byteArray[4] == 34) {
                    result = DetectResult.MIFARE_PLUS_EV2;
                }
            }
        } catch (Exception unused) {
            // a classic tag that refuses the version command stays classic
            result = result == DetectResult.MIFARE_CLASSIC ? result : DetectResult.NOT_DETECTED;
        }
        return result;
    }
}
