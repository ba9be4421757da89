/*
 * Configures a tag type with 168 bytes of memory, 144 of them user memory on pages 4–39, and page
 * 41 for configuration. The constructor builds tagName by running 16 rounds per char pair with the
 * keys set in initConstants. It holds the CipherRegisters lock because that class's shared
 * position field drives the loop. isBlockLocked hands blocks 3–15 to the parent and answers higher
 * blocks from the lock bytes in page 40.
 */
package com.ralvelor.nfclib.ntag;

import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import decoding.CipherRegisters;
import java.util.Arrays;
import java.util.Objects;
import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;
import exceptions.ProtocolException;

public class NTagCommandBase extends AbstractNTag {
    /**
     * Key chars used by the constructor's rounds, set by initConstants before any instance exists.
     */
    public static char keyA;
    public static char keyB;
    public static char keyC;
    public static char keyD;
    public static int flowCounter = 1;
    public static int flowCounterNext;

    static {
        initConstants();
        PointF.length(0.0F, 0.0F);
        // flowCounter is already 1 here, so counter is 112, which is even, and the throwing branch
        // is skipped at class load.
        int counter = flowCounter + 111;
        flowCounterNext = counter % 128;
        if (counter % 2 != 0) {
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
    
    public NTagCommandBase(ConnectionHolder nfcReader){
        super(nfcReader);
        this.memorySize = 168;
        this.userMemorySize = 144;
        this.firstUserPage = 4;
        this.lastUserPage = 39;
        this.configPage = 41;
        this.detectResult = DetectResult.COMMAND_BASE;
        
        // For any long-press timeout under 65536 ms the shift gives 0, so 17 chars are taken.
        int length = 17 - (ViewConfiguration.getLongPressTimeout() >> 16);
        char[] str2 = "".toCharArray();
        String dcs;
        // decrypts the name two chars at a time
        synchronized(CipherRegisters.lock){
            // Each pair reads position+1, so the input length must be even.
            char[] v = new char[str2.length];
            CipherRegisters.position = 0;
            char[] k = new char[2];
            while(CipherRegisters.position < str2.length){
            	k[0] = str2[CipherRegisters.position];
            	k[1] = str2[CipherRegisters.position + 1];
            	int sum = 58224;
            	for(int i=0; i<16; i++){
            		// k holds chars, so each compound subtraction wraps modulo 65536.
            		k[1] -= ((k[0] << 4) + keyC) ^ (k[0] + sum) ^ ((k[0] >>> 5) + keyD);
            		k[0] -= ((k[1] << 4) + keyA) ^ (k[1] + sum) ^ ((k[1] >>> 5) + keyB);
            		sum -= 40503;
            	}
            	v[CipherRegisters.position] = k[0];
            	v[CipherRegisters.position + 1] = k[1];
            	CipherRegisters.position += 2;
            }
            dcs = new String(v, 0, length);
        }
        this.tagName = dcs.intern();
    }

    @Override
    public boolean isBlockLocked(int blockNr) {
    	flowCounterNext = (flowCounter + 7) % 128;
    	if(flowCounterNext % 2 != 1){}
        // Blocks 3 through 15 go to AbstractNTag, while blocks 0–2 fall through to the exception
        // below.
        if (blockNr <= 15) {
        	flowCounter = (flowCounterNext + 39) % 128;
        	if(flowCounter % 2 != 1){}
            if (blockNr >= 3) {
                return super.isBlockLocked(blockNr);
            }
        }
        AbstractNTag tag = this;
        int counter = AbstractNTag.flowCounter;
        AbstractNTag.flowCounterNext = (counter + 71) % 128;
        if(AbstractNTag.flowCounterNext % 2 != 1){}

        if (blockNr != 40 && blockNr >= 16) {
        	counter += 117;
        	AbstractNTag.flowCounterNext = counter % 128;
            // The upper bound depends on parity: 68 when flowCounter plus 117 is even, and 39 when
            // it is odd.
            if (counter % 2 == 0 ? blockNr <= 68 : blockNr <= 39) {
                byte[] data2add = Arrays.copyOfRange(tag.readPage(40), 0, 4);
                // one lock bit covers two blocks, starting at block 16
                int lockBitNo = (blockNr - 16) / 2;
                // For example, block 21 gives lock bit 2, byte 0 and mask 0x04. Block 68, the
                // largest allowed, gives bit 26 in byte 3, so the four copied bytes always
                // suffice.
                int byteNo = lockBitNo / 8;
                int bitNo = lockBitNo % 8;
                byte data = data2add[byteNo];
                byte tempByte = (byte) (1 << bitNo);
                boolean isBlockLocked = false;
                if ((byte) (data & tempByte) == tempByte) {
                	AbstractNTag.flowCounterNext = (AbstractNTag.flowCounter + 41) % 128;
                	if(AbstractNTag.flowCounterNext % 2 != 1){}
                	isBlockLocked = true;
                }
                return isBlockLocked;
            }
        }
        
        // Reached for negative blocks, blocks 0–2, block 40 and any block above the bound.
        throw new ProtocolException(AbstractNTag.decryptString((char) (KeyEvent.normalizeMetaState(0) + 43059),
                804 - (ViewConfiguration.getTouchSlop() >> 8), KeyEvent.getDeadChar(0, 0) + 109).intern());
    }
    
    static void initConstants() {
        keyC = '\ub0fd';
        keyD = '\u4f54';
        keyB = '\u04ec';
        keyA = '\u8b3d';
    }
}
