package cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.codec.AndroidLogHandler;
import errors.TransceiveException;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;
import standin.Type2Tag;
import transport.ResponseChannel;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {
    static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    static final byte[] VERSION = {0, 4, 4, 2, 1, 0, 0x0F, 3};

    static Type2Tag tag() {
        Type2Tag tag = new Type2Tag(Type2Tag.nfcATag(UID, 0), 45, VERSION, null);
        // Bytes 16 to 19 are page 4 with four bytes per page, the page that the READ of 0x30 0x04
        // below asks for.
        for (int i = 0; i < 4; i++) {
            tag.memory[16 + i] = (byte) (i * 0x11);
        }
        return tag;
    }

    static ConnectionHolder holder(Type2Tag tag) {
        ConnectionHolder holder = new ConnectionHolder();
        holder.transceiver = new ResponseChannel(tag);
        holder.logHandler = new AndroidLogHandler();
        return holder;
    }

    @Test
    public void readerSendsThePayloadAndReturnsTheAnswer() {
        // toBytes lays out the two header bytes followed by the data.
        assertArrayEquals(new byte[]{2, 0x20, 1, 2}, new Payload((byte) 2, (byte) 0x20, new byte[]{1, 2}).toBytes());
        Type2Tag tag = tag();
        Response response = Reader.readCode(new ResponseChannel(tag), new Payload((byte) 0x30, (byte) 4, null));
        // readCode connects once and then sends the two payload bytes; with null data nothing is
        // appended.
        assertEquals(Arrays.asList("connect", ">3004"), tag.trace);
        assertTrue(response.isSuccess());
        // The data is memory[17..32), so the first answer byte, memory[16] (0 here), is taken as
        // the status. The remaining 15 bytes of the 16-byte Type 2 READ answer are the data.
        assertArrayEquals(Arrays.copyOfRange(tag.memory, 17, 32), response.data);
    }

    @Test
    public void readerThrowsOnAFailedStatusOrARefusal() {
        Type2Tag tag = tag();
        // A first answer byte of 0x6E is read as a failed status and raises ProtocolException.
        tag.memory[16] = 0x6E;
        ResponseChannel channel = new ResponseChannel(tag);
        assertThrows(ProtocolException.class, () -> Reader.readCode(channel, new Payload((byte) 0x30, (byte) 4, null)));
        // The same channel, reused after the failure, gets a TransceiveException for page 45.
        assertThrows(TransceiveException.class, () -> Reader.readCode(channel, new Payload((byte) 0x30, (byte) 45, null)));
    }

    @Test
    public void textHolderKeepsTheTagUid() {
        assertArrayEquals(UID, new TextHolder(holder(tag())).data);
    }

    @Test
    public void cryptoProviderSendsOneByteCommands() {
        Type2Tag tag = tag();
        CryptoProvider provider = new CryptoProvider(holder(tag));
        assertArrayEquals(VERSION, provider.sendCommand((byte) 0x60));
        // A second command on the same provider gets the same VERSION answer.
        assertArrayEquals(VERSION, provider.sendCommand((byte) 0x60));
    }
}
