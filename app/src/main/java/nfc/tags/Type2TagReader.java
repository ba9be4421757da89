package nfc.tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import nfc.transport.TagTransport;

public class Type2TagReader {
    public int blocksPerRead; //number of blocks read at a time
    public int blockSize;  //size of a block in bytes
    public List<Integer> cachedBlocks;
    public NfcReader reader;
    public int selectedSector; //sector last selected; a new reader starts in sector 0, as the tag does

    public Type2TagReader(NfcReader reader) {
        new ArrayList<Integer>();
        this.reader = reader;
        // default values
        this.blockSize = 4;
        this.blocksPerRead = 4;
    }

    public byte[] readBlocks(int blockAddr, int blockCount) throws NfcException {
        final NfcException.ErrorCode errorCode = NfcException.ErrorCode.CMD_FAILED;
        int blocksPerRead = this.blocksPerRead; //local copy, shortened for the last read
        final int bytesPerBlock = this.blockSize;
        //create the main buffer
        byte[] mainBuffer = new byte[blockCount * bytesPerBlock];
        Arrays.fill(mainBuffer, (byte) 0xFF); //fill with 0xFF bytes
        int count = 0; //position of the copy from response buffer to main buffer
        for (count = 0; count < blockCount; count += blocksPerRead) {
            int remainingBlocks = blockCount - count; //remaining blocks to read
            if (remainingBlocks < this.blocksPerRead) {
                blocksPerRead = remainingBlocks; //adjust the number of blocks to read for the last read.
            }
            int currentBlockNbr = (blockAddr + count); //offset current block by 'count' blocks
            byte[] apdu;
            byte[] response;

            //Select the correct sector
            byte sectorAddr = (byte) (currentBlockNbr / 256);
            if (sectorAddr != selectedSector) {
                try {
                    transceive("type2_sectorSelectCmdPacket1", new byte[]{(byte) 0xC2, (byte) 0xFF});
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new NfcException(errorCode);
                }
                apdu = new byte[]{
                        sectorAddr,
                        0x00, //RFUI
                        0x00, //RFUI
                        0x00 //RFUI
                };
                try {
                    transceive("type2_sectorSelectCmdPacket2", apdu);
                } catch (NfcException e) {
                    if (e.code != NfcException.ErrorCode.RFREADER_NO_RESPONSE &&
                            e.code != NfcException.ErrorCode.TAG_NOT_IN_THE_FIELD) {
                        e.printStackTrace();
                        throw new NfcException(errorCode);
                    }
                    //else, no response is a normal case here
                }
                selectedSector = sectorAddr;
            }
            apdu = new byte[]{
                    0x30, // READ command code (1 byte)
                    (byte) (currentBlockNbr % 256)      // Address (1 byte)
            };
            try {
                response = transceive("type2_read", apdu);
            } catch (Exception e) {
                e.printStackTrace();
                throw new NfcException(errorCode);
            }
            if (response == null) {
                throw new NfcException(errorCode);
            } else if (response.length != this.blocksPerRead * bytesPerBlock) { //could be error like 0x01
                throw new NfcException(errorCode, response);
            }
            //copy the response to the main buffer.
            System.arraycopy(response, 0, mainBuffer, (count * bytesPerBlock), (blocksPerRead * bytesPerBlock));
        }
        if (count == 0) {
            throw new NfcException(errorCode);
        } else {
            return mainBuffer;
        }
    }

    public byte[] transceive(String cmdName, byte[] command) throws NfcException {
        byte[] response = this.reader.transceive(Iso14443aFrameType.ISO14443A_STANDARD_FRAME, cmdName, command);
        int transportState = ((TagTransport) (this.reader)).state;
        if (transportState == 6) {
            //no error check
        } else {
            if (response == null) {
                throw new NfcException(NfcException.ErrorCode.CMD_FAILED);
            } else if (response.length == 1 && response[0] != 0xA) { //1 byte response other than ACK (0xA)
                if ((response[0] != 0x00) &&
                        (response[0] != 0x01) &&
                        //NACK response values
                        (response[0] != 0x04) &&
                        (response[0] != 0x05)) {
                    throw new NfcException(NfcException.ErrorCode.NFC_TYPE2_WRONG_ACK_NACK, response);
                } else {
                    throw new NfcException(NfcException.ErrorCode.NFC_TYPE2_NACK, response);
                }
            }
        }
        return response;
    }
}
