/*
 * Sends commands through an NfcReader that must also be a TagTransport. transceive checks each
 * reply's status with ResponseStatus unless the transport state is 6 or 7. readBinary and
 * activateApplication wrap transceive and turn failures into CMD_FAILED.
 */
package nfc.tags;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.transport.TagTransport;

public class Iso7816Commands {
    public NfcReader reader;
    /**
     * Upper bound on the length readBinary may request.
     */
    public int maxFileSize;
    public int maxRecordSize;

    public final static Lock commandLock = new ReentrantLock();

    public Iso7816Commands(NfcReader reader, int maxFileSize, int maxRecordSize) {
        this.reader = reader;
        this.maxFileSize = maxFileSize;
        this.maxRecordSize = maxRecordSize;
    }

    /**
     * Sends an empty command twice with different labels. The second attempt runs only if the
     * first throws; if the second also fails, the result is CMD_FAILED.
     */
    public byte[] activateApplication() throws NfcException {
        final NfcException.ErrorCode errorCode = NfcException.ErrorCode.CMD_FAILED;
        try {
            //first we try with mapping version 2.0 :
            try {
                byte[] cmd = new byte[]{};
                return transceive("Activate application MappingVersion2", cmd);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NfcException(errorCode);
            }
        } catch (NfcException ex) {
            //if it fails, then we try with mapping version 1.0 :
            try {
                byte[] cmd = new byte[]{};
                return transceive("Activate application MappingVersion1", cmd);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NfcException(errorCode);
            }
        }
    }

    public byte[] transceive(String cmdName, byte[] command) throws NfcException {
        byte[] resp = this.reader.transceive(this.getClass().getSimpleName(), cmdName, command);
        //for transport states 6 and 7, do not check the response status
        int transportState = ((TagTransport) (this.reader)).state;
        if (transportState == 6 ||
                transportState == 7) {
            //no error check
        } else {
            final ResponseStatus res = new ResponseStatus(resp);
            if (res.isError) {
                throw new NfcException(res.errorCode, resp);
            }
        }
        return resp;
    }

    public byte[] readBinary(byte offset_high, byte offset_low, byte nbrOfbytes) throws NfcException {
        // Masking turns the signed byte into 0..255; for example, (byte)0xF0 becomes 240, which is
        // rejected when maxFileSize is 200.
        int intNbrOfBytes = (nbrOfbytes & 0xFF);
        if (intNbrOfBytes > maxFileSize) {
            //error: can not read more than what the file can store
            throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
        }
        // Class 0x00 and instruction 0xB0, followed by the two offset bytes and the length byte.
        byte[] cmd = new byte[]{0x00, (byte) (0xB0), offset_high, offset_low, nbrOfbytes};
        //send the command
        try {
            return transceive("readBinary", cmd);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NfcException(NfcException.ErrorCode.CMD_FAILED);
        }
    }
}
