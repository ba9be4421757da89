/*
 * Builds the single command frame that writes a run of bytes into one record at a given offset,
 * then reads back only a status. generateAPDU packs the file number, record number, offset and
 * data length into the header and sends the data whole in one frame. isAuthenticationRequired
 * decides, from the two access bytes, whether the command and response modes are the configured
 * communicationMode or Plain. handleResponse checks the status and marks the command finished
 * after that one exchange, and returnResponse yields nothing. Statics shared by every instance
 * feed decodeString, so the static block must run initData before any tag is decoded.
 */
package com.ralvelor.nfclib.desfire;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import api.LogHandler;
import app.codec.AndroidLogHandler;
import app.codec.ByteCodec;
import decoder.DecodeRegisters;
import nfc.reader.ConnectionHolder;

class MFPUpdateRecordCommand extends AbstractMIFAREPrimeCommand {
    private final int fileNumber;
    private final int recordNumber;
    private final int offsetInRecord;
    private final byte[] dataToWrite;

    /**
     * Applied to both command and response only when isAuthenticationRequired returns true;
     * otherwise Plain is used.
     */
    private final MFPCard.CommunicationMode communicationMode;
    private final byte writeAccess;
    private final byte readWriteAccess;

    private static final String TAG;

    private final LogHandler mLogger;

    public MFPUpdateRecordCommand(int fileNumber,
                                  int recordNumber, int offset,
                                  byte[] dataToWrite,
                                  MFPCard.CommunicationMode communicationMode,
                                  byte writeAccess,
                                  byte readWriteAccess) {
        this.fileNumber = fileNumber;
        this.recordNumber = recordNumber;
        this.offsetInRecord = offset;
        this.dataToWrite = dataToWrite;
        this.communicationMode = communicationMode;
        this.writeAccess = writeAccess;
        this.readWriteAccess = readWriteAccess;
        // The logger is read from the shared context once, at construction, and this command keeps
        // that reference.
        this.mLogger = DESFireLightContext.getInstance().getLogger();
    }

    /**
     * The tag is rebuilt by decodeString on every call, and the log goes through a cast to
     * AndroidLogHandler, so a logger of any other type throws ClassCastException here.
     */
    private void logDebug(String msg) {
        int counter = nextState + 55;
        state = counter % 128;
        // The log tag is decoded at runtime
        int tagLength = -103 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        String tag = decodeString(tagLength,
                (byte) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 82),
                (short) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1),
                -1019874685 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                ExpandableListView.getPackedPositionGroup(0L) - 560092654).intern();
        ((AndroidLogHandler) mLogger).log(LogHandler.LogLevel.DEBUG, tag, msg);
        counter = nextState + 87;
        state = counter % 128;
    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // Class byte 0x90, instruction byte 0xBA (-70), and both parameter bytes zero.
        MIFAREPrimeAPDU command =
                new MIFAREPrimeAPDU((byte) 0x90, (byte) -70, (byte) 0, (byte) 0);

        // Command header: file number | record number | offset in record | length of data
        byte fileNumberFinal[] = new byte[]{(byte) fileNumber};
        // Record number, offset and length each go through intToBytesLe with width 3, so the
        // header is 1+3+3+3 = 10 bytes; for file 3, record 1, offset 0 and 16 bytes of data that
        // is 10 header bytes followed by the 16 data bytes.
        byte recordNumberFinal[] =
                ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(recordNumber, 3);
        byte offsetInRecordFinal[] =
                ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(offsetInRecord, 3);
        byte lengthInRecordFinal[] =
                ((ByteCodec) ConnectionHolder.getSharedFactory()).intToBytesLe(dataToWrite.length, 3);
        command.setCommandHeader(((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(
                new byte[][]{fileNumberFinal, recordNumberFinal, offsetInRecordFinal, lengthInRecordFinal}));
        // The whole array goes in one frame; nothing here splits long data.
        command.setCommandData(dataToWrite);

        // State counter check
        int counter = state + 107;
        nextState = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return command;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean secure) {
        int counter = state + 71;
        nextState = counter % 128;
        if(isAuthenticationRequired()!=true){
            counter = nextState + 1;
            state = counter % 128;
            return MFPCard.CommunicationMode.Plain;
        }else{
            counter = state + 85;
            nextState = counter % 128;
            if (counter % 2 != 0) {
                // State counter check
                int divisionResult = 0 / 0;
            }
            return communicationMode;
        }
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean secure) {
        int counter = state + 27;
        nextState = counter % 128;
        if (counter % 2 == 0) {
            if (isAuthenticationRequired()==true) {
                return communicationMode;
            } else {
                counter = state + 31;
                nextState = counter % 128;
                return MFPCard.CommunicationMode.Plain;
            }
        }
        isAuthenticationRequired();
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        int counter = nextState + 93;
        state = counter % 128;
        // The status check runs before setExecutionOver, so if it throws the command is not marked
        // finished.
        Error.checkForISO7816Error(response.getResponseCode());
        this.setExecutionOver(true);
        counter = nextState + 41;
        state = counter % 128;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int current = state;
        int counter = current + 17;
        nextState = counter % 128;
        boolean required = false;
        boolean writeRestricted = counter % 2 != 0 ? writeAccess != 72 : writeAccess != 14;
        if (writeRestricted && readWriteAccess != 14) {
            current += 83;
            nextState = current % 128;
            if (current % 2 == 0) {
                required = true;
            }
        }
        return required;
    }

    @Override
    public Object returnResponse() {
        int current = state;
        int counter = current + 47;
        nextState = counter % 128;
        counter = current + 27;
        nextState = counter % 128;
        return null;
    }

    /**
     * These tables and offsets stay unset until initData runs, and decodeString reads all of them.
     */
    private static int indexOffset;
    private static int xorKey;

    private static byte[] byteData;
    private static short[] shortData;

    private static int charOffset;

    // Decodes an encoded string constant
    private static String decodeString(int offset,byte xorMask,short byteOffset,int byteDiff,int constant) {
        String out;

        // The registers in DecodeRegisters are shared statics, so the lock keeps two decodes from
        // overwriting each other's pointer and characters.
        synchronized (DecodeRegisters.lock) {
            final StringBuilder sb = new StringBuilder();

            int len = offset + xorKey;
            boolean isByte = false;
            // A computed length of exactly -1 means the real length is read from the table at
            // indexOffset + byteDiff, and the pointer then starts one entry further on.
            if (len == -1) {
                isByte = true;
            }
            if (isByte) {
                if(byteData != null) {
                    len = (byte) (byteData[indexOffset + byteDiff] + xorKey);
                }else {
                    len = (short) (shortData[indexOffset + byteDiff] + xorKey);
                }
            }
            // A zero or negative length yields an empty string.
            if (len > 0) {
                DecodeRegisters.pointer =  len + byteDiff - 2 + indexOffset+(isByte ? 1:0);
                DecodeRegisters.current = (char) (charOffset + constant);
                sb.append(DecodeRegisters.current);
                DecodeRegisters.previous = DecodeRegisters.current;
                // Entries are read backwards: the pointer decrements after each character.
                for (DecodeRegisters.index = 1; DecodeRegisters.index < len; DecodeRegisters.index++) {
                    if(byteData != null) {
                        DecodeRegisters.current = (char) (DecodeRegisters.previous + (byte) (((byte) (xorMask ^ ((byte) (byteData[DecodeRegisters.pointer--] + byteOffset)))) ));
                    }
                    else {
                        DecodeRegisters.current = (char) (DecodeRegisters.previous + (short) (((short) (xorMask ^ ((short) (shortData[DecodeRegisters.pointer--] + byteOffset)))) ));
                    }
                    sb.append(DecodeRegisters.current);
                    DecodeRegisters.previous = DecodeRegisters.current;
                }
            }
            out = sb.toString();
        }
        return out;
    }

    /**
     * Fills byteData and the three integers; if this has not run, byteData is null and
     * decodeString falls through to shortData, which is also null.
     */
    public static void initData(){
        byteData = new byte[] {
                -91, 94, -89, 83, -83, 127, -116, -95, 80, 95, -83, 64, -66, -94, 64, -82, -89, 72, 86, 89,-86,0
        };
        xorKey =125;
        charOffset = 560092731;
        indexOffset = 1019874685;
    }
/**
 * Starting value that the modulo-128 counter updates in every method build on.
 */
private static int state=1;
private static int nextState;

    static {
        // initData has to come before the TAG decode because decodeString reads the tables it
        // sets.
        initData();
        TAG = decodeString((ViewConfiguration.getEdgeSlop() >> 16) - 103,
                (byte) (View.combineMeasuredStates(0, 0) + 83),
                (short) (ViewConfiguration.getFadingEdgeLength() >> 16),
                -1019874685 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (ViewConfiguration.getLongPressTimeout() >> 16) - 560092654).intern();
        int counter = state + 73;
        nextState = counter % 128;
    }
}
