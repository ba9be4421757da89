/*
 * Configures a smaller tag type: 64 bytes of memory, 48 of them user memory on pages 4–15, with
 * page 15 also used for configuration. decodeString rebuilds text from the static table set by
 * initStatics, walking it backwards and deriving each char from the one before. It holds the
 * DecodeRegisters lock because that class's position, current, previous and count fields are
 * shared. buildPayload sends one of two commands and returns the reply.
 */
package com.ralvelor.nfclib.ntag;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import decoding.DecodeRegisters;
import nfc.reader.ConnectionHolder;
import nfc.reader.DetectResult;

public class NTagCommandVariant extends NTagCommandBase {
	public static byte[] encodedData;
	public static int dataLength;
	public static int keyOffset;
	public static int baseOffset;
	public static long seedValue;
	
	/**
	 * These hide the inherited counters of the same name; buildPayload uses these, and flowCounter
	 * starts at 0.
	 */
	public static int flowCounter;
    public static int flowCounterNext;

    static {
    	flowCounterNext = 1;
    	initStatics();
    	TextUtils.indexOf("", "", 0, 0);
    	Color.green(0);
    	View.resolveSize(0, 0);
    	TextUtils.indexOf("", '0', 0, 0);
    	android.os.Process.myTid();
    	Color.argb(0, 0, 0, 0);
    	PointF.length(0.0F, 0.0F);
    	android.os.Process.myTid();
    	android.os.Process.getThreadPriority(0);
    	android.os.Process.myPid();
    	// flowCounter is 0 here, so counter is 67, which is odd, and the throwing branch is
    	// skipped.
    	int counter = flowCounter + 67;
    	flowCounterNext = counter % 128;
    	if (counter % 2 == 0) {
    		try {
    			int quotient = 63 / 0;
    		} catch (Throwable e) {
    			throw e;
    		}
    	}
	}
    
    public NTagCommandVariant(ConnectionHolder nfcReader){
        super(nfcReader);
        this.memorySize = 64;
        this.userMemorySize = 48;
        this.firstUserPage = 4;
        this.lastUserPage = 15;
        this.configPage = 15;
        this.detectResult = DetectResult.COMMAND_VARIANT;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int length = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 22;
        byte xorKey = (byte) (-80 - TextUtils.getOffsetBefore("", 0));
        short addKey = (short) (-63 - ExpandableListView.getPackedPositionType(0L));
        float minVolume = AudioTrack.getMinVolume();
        this.tagName = decodeString(length, xorKey, addKey,
        		(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1120699686,
        		Color.red(0) - 1521050276).intern();
    }
    

    /**
     * Returns an empty string when the computed length is zero or negative. The first char is
     * charBase plus keyOffset and uses no byte.
     */
    public static String decodeString(int length, byte xorKey, short addKey, int startOffset, int charBase) {
    	String decoded;
    	synchronized(DecodeRegisters.lock) {
    		StringBuilder dch = new StringBuilder();
    		int lengthToUse = length + dataLength;
    		boolean fullChecker = lengthToUse == -1;
    		// the length is then taken from the encoded data itself
    		if (fullChecker) {
    			byte[] data = encodedData;
    			if (data == null) {
    				throw null;
    			}
    			// The stored length byte is sign-extended, so values above 127 read as negative
    			// before dataLength is added.
    			lengthToUse = (byte) (data[baseOffset + startOffset] + dataLength);
	        }
    	    
    		if (lengthToUse > 0) {
    	        // The loop reads lengthToUse−1 bytes and ends at baseOffset+startOffset. In the
    	        // data-length mode the extra 1 makes it stop one byte earlier, so the length byte
    	        // itself is never decoded.
    	        DecodeRegisters.position = startOffset + lengthToUse - 2 + baseOffset + (fullChecker ? 1 : 0);
    	        DecodeRegisters.current = (char) (charBase + keyOffset);
    	        dch.append(DecodeRegisters.current);
    	        DecodeRegisters.previous = DecodeRegisters.current;
    	        DecodeRegisters.count = 1;
    	        // each char is the previous one plus the next byte, read backwards
    	        while(DecodeRegisters.count < lengthToUse) {
    	        	byte[] data = encodedData;
    	        	if (data == null) {
	    	        	DecodeRegisters.position--;
	    	            throw null;
    	        	} 
    	            byte currentVal = data[DecodeRegisters.position--];
    	            // The byte cast wraps the sum into −128..127 before the xor, so a char can
    	            // also be lower than the one before. For example, after 'A' (65), a byte 4
    	            // with addKey 2 and xorKey 1 gives 6 ^ 1 = 7, which yields 'H' (72).
    	            DecodeRegisters.current = (char) (DecodeRegisters.previous + ((byte) (currentVal + addKey) ^ xorKey));
    	            dch.append(DecodeRegisters.current);
    	            DecodeRegisters.previous = DecodeRegisters.current;
    	            DecodeRegisters.count++;
    	        }
    	    }
    		
    		decoded = dch.toString();
    	}
    	return decoded;
    }

    /**
     * The static block calls this first, so the first decodeString call sees these values.
     */
    public static void initStatics() {
    	encodedData = new byte[] {};
    	dataLength = 44;
    	keyOffset = 1521050354;
    	baseOffset = -1120699686;
    	seedValue = -5864621348324480245L;
    }

    public byte[] buildPayload(){
    	// While flowCounter stays 0 the sum is 79, which is odd, so the empty command is sent. An
    	// even sum sends four bytes with only byte 1 set to 1.
    	int counter = flowCounter + 79;
    	flowCounterNext = counter % 128;
    	byte[] payloadData;
    	if (counter % 2 == 0) {
    		byte[] command = new byte[4];
    		command[1] = 1;
    		command[1] = 1;
    		payloadData = sendCommand(command);
    	} else {
    		payloadData = sendCommand(new byte[] {});
    	}
    	
    	flowCounterNext = (flowCounter + 125) % 128;
    	if(flowCounterNext % 2 != 1){}
        return payloadData;
    }
}
