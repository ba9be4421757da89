package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import arith.ModularMath;
import decoding.DecodeState;
import decoding.DigraphDecryptState;
import errors.InvalidSettingsException;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;
import app.codec.AndroidLogHandler;
import app.codec.ByteCodec;
import y4.ByteCodecApi;
import api.LogHandler;

import java.util.Arrays;
import java.util.Objects;

public class DESFireEV3CFileSettingsHelper
{
    public static final ByteCodecApi mUtility;
    private static final String TAG;
    // Counters driving the opaque branches inserted by the obfuscator.
    private static int stateCounter;
    private static int stateIndex;
    private static long xorKey;
    private static char[] digraphTable;
    private static char digraphBase;
    
    public static byte[] generateFileSettingBitMapForDESFireEV3C(byte[] array, final DESFireEV3CFile.EV3CFileSettings ev3CFileSettings) {
        final DESFireEV3File.EV3FileType type = ev3CFileSettings.getType();
        if (type != DESFireEV3File.EV3FileType.DataStandard) {
            if (type != DESFireEV3File.EV3FileType.DataBackup) {
                if (type != DESFireEV3File.EV3FileType.RecordCyclic) {
                    final int counter = DESFireEV3CFileSettingsHelper.stateIndex + 77;
                    DESFireEV3CFileSettingsHelper.stateCounter = counter % 128;
                    if (type != DESFireEV3File.EV3FileType.RecordLinear) {
                        if (type == DESFireEV3File.EV3FileType.Value) {
                            final int valueCounter = DESFireEV3CFileSettingsHelper.stateIndex + 55;
                            DESFireEV3CFileSettingsHelper.stateCounter = valueCounter % 128;
                            final DESFireEV3CFile.ValueFileSettings valueFileSettings = (DESFireEV3CFile.ValueFileSettings)ev3CFileSettings;
                            if (valueFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                                array[0] |= 0x20;
                            }
                            if (valueFileSettings.getNumberOfAdditionalAccessRights() != null) {
                                array[0] |= 0xFFFFFF80;
                                final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
                                final byte[][] parts = {array, {valueFileSettings.getNumberOfAdditionalAccessConditions()},
                                        valueFileSettings.getNumberOfAdditionalAccessRights()};
                                array = ((ByteCodec)codec).concatAll(parts);
                            }
                            return array;
                        }
                        if (type == DESFireEV3File.EV3FileType.TransactionMac) {
                            final DESFireEV3CFile.EV3CTransactionMacFileSettings ev3CTransactionMacFileSettings = (DESFireEV3CFile.EV3CTransactionMacFileSettings)ev3CFileSettings;
                            if (ev3CTransactionMacFileSettings.isTMCLimitEnabled()) {
                                final ByteCodecApi codec = DESFireEV3CFileSettingsHelper.mUtility;
                                final byte[][] parts = {array, ev3CTransactionMacFileSettings.getTmcLimit()};
                                array = ((ByteCodec)codec).concatAll(parts);
                                return array;
                            }
                        }
                        return array;
                    }
                }
                final DESFireEV3CFile.RecordFileSettings recordFileSettings = (DESFireEV3CFile.RecordFileSettings)ev3CFileSettings;
                if (recordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                    array[0] |= 0xFFFFFF80;
                    final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
                    final byte[][] parts = {array, {recordFileSettings.getNumberOfAdditionalAccessConditions()},
                            recordFileSettings.getNumberOfAdditionalAccessRights()};
                    array = ((ByteCodec)codec).concatAll(parts);
                }
                return array;
            }
            final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 53;
            DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
            final DESFireEV3CFile.EV3CDataFileSettings ev3CDataFileSettings2 = (DESFireEV3CFile.BackupEV3CDataFileSettings)ev3CFileSettings;
            if (ev3CDataFileSettings2.isMifareClassicFileLevelSupportEnabled()) {
                final int mifareCounter = DESFireEV3CFileSettingsHelper.stateCounter + 5;
                DESFireEV3CFileSettingsHelper.stateIndex = mifareCounter % 128;
                array[0] |= 0x20;
            }
            if (ev3CDataFileSettings2.getNumberOfAdditionalAccessRights() != null) {
                array[0] |= 0xFFFFFF80;
                final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, {ev3CDataFileSettings2.getNumberOfAdditionalAccessConditions()},
                        ev3CDataFileSettings2.getNumberOfAdditionalAccessRights()};
                array = ((ByteCodec)codec).concatAll(parts);
            }
            return array;
        }
        final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 119;
        DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
        final boolean oddCounter = counter % 2 != 0;
        final DESFireEV3CFile.EV3CDataFileSettings ev3CDataFileSettings = (DESFireEV3CFile.StdEV3CDataFileSettings)ev3CFileSettings;
        if (!oddCounter) {
            ev3CDataFileSettings.getNumberOfAdditionalAccessRights();
            try {
                Objects.requireNonNull(null);
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        if (ev3CDataFileSettings.getNumberOfAdditionalAccessRights() != null) {
            array[0] |= 0xFFFFFF80;
            final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
            final byte[][] parts = {array, {ev3CDataFileSettings.getNumberOfAdditionalAccessConditions()},
                    ev3CDataFileSettings.getNumberOfAdditionalAccessRights()};
            array = ((ByteCodec)codec).concatAll(parts);
        }
        if (ev3CDataFileSettings.isMifareClassicFileLevelSupportEnabled()) {
            final int mifareCounter = DESFireEV3CFileSettingsHelper.stateCounter + 13;
            DESFireEV3CFileSettingsHelper.stateIndex = mifareCounter % 128;
            array[0] |= 0x20;
        }
        if (ev3CDataFileSettings.isSDMEnabled()) {
            array[0] |= 0x40;
            // SDM options byte: 0x80 UID mirroring, 0x40 read counter, 0x20 read counter limit, 0x10 encrypted file data
            byte sdmOptions = -128;
            if (!ev3CDataFileSettings.isUIDMirroringEnabled()) {
                sdmOptions = 0;
            }
            if (ev3CDataFileSettings.isSDMReadCounterEnabled()) {
                sdmOptions |= 0x40;
            }
            if (ev3CDataFileSettings.isSDMReadCounterLimitEnabled()) {
                sdmOptions |= 0x20;
            }
            if (ev3CDataFileSettings.isSDMEncryptFileDataEnabled()) {
                final int encryptCounter = DESFireEV3CFileSettingsHelper.stateIndex + 79;
                DESFireEV3CFileSettingsHelper.stateCounter = encryptCounter % 128;
                sdmOptions |= 0x10;
            }
            final byte options = (byte)(sdmOptions | 1);
            final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
            final byte[][] optionParts = {array, {options}};
            final byte[] withOptions = ((ByteCodec)codec).concatAll(optionParts);
            final ByteCodecApi codec2 = ConnectionHolder.getSharedFactory();
            final byte[][] rightsParts = {withOptions, ev3CDataFileSettings.getSdmAccessRights()};
            array = ((ByteCodec)codec2).concatAll(rightsParts);
            final byte sdmRightHigh = (byte)(ev3CDataFileSettings.getSdmAccessRights()[1] >> 4 & 0xF);
            if (ev3CDataFileSettings.isUIDMirroringEnabled() && sdmRightHigh == 14) {
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getUidOffset()};
                array = ((ByteCodec)offsetCodec).concatAll(parts);
            }
            if (ev3CDataFileSettings.isSDMReadCounterEnabled() && sdmRightHigh == 14) {
                final int readCounter = DESFireEV3CFileSettingsHelper.stateIndex + 41;
                DESFireEV3CFileSettingsHelper.stateCounter = readCounter % 128;
                if (readCounter % 2 != 0) {
                    final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                    final byte[][] parts = new byte[3][];
                    parts[0] = array;
                    parts[1] = ev3CDataFileSettings.getSdmReadCounterOffset();
                    array = ((ByteCodec)offsetCodec).concatAll(parts);
                }
                else {
                    final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                    final byte[][] parts = {array, ev3CDataFileSettings.getSdmReadCounterOffset()};
                    array = ((ByteCodec)offsetCodec).concatAll(parts);
                }
            }
            if (sdmRightHigh >= 0 && sdmRightHigh <= 4) {
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getPiccDataOffset()};
                array = ((ByteCodec)offsetCodec).concatAll(parts);
            }
            final byte sdmRightLow = (byte)(ev3CDataFileSettings.getSdmAccessRights()[1] & 0xF);
            if (sdmRightLow != 15) {
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getSdmMacInputOffset()};
                array = ((ByteCodec)offsetCodec).concatAll(parts);
            }
            if (sdmRightLow != 15 && ev3CDataFileSettings.isSDMEncryptFileDataEnabled()) {
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getSdmEncryptionOffset()};
                final byte[] withEncryptionOffset = ((ByteCodec)offsetCodec).concatAll(parts);
                final ByteCodecApi lengthCodec = ConnectionHolder.getSharedFactory();
                final byte[][] lengthParts = {withEncryptionOffset, ev3CDataFileSettings.getSdmEncryptionLength()};
                array = ((ByteCodec)lengthCodec).concatAll(lengthParts);
            }
            if (sdmRightLow != 15) {
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getSdmMacOffset()};
                array = ((ByteCodec)offsetCodec).concatAll(parts);
            }
            if (ev3CDataFileSettings.isSDMReadCounterLimitEnabled()) {
                final int limitCounter = DESFireEV3CFileSettingsHelper.stateIndex + 23;
                DESFireEV3CFileSettingsHelper.stateCounter = limitCounter % 128;
                final ByteCodecApi offsetCodec = ConnectionHolder.getSharedFactory();
                final byte[][] parts = {array, ev3CDataFileSettings.getSdmReadCounterLimit()};
                array = ((ByteCodec)offsetCodec).concatAll(parts);
            }
        }
        return array;
    }
    
    public static DESFireEV3CFile.EV3CFileSettings parse(final byte[] array) {
        if (array == null || array.length < 6) {
            final String message = decryptXorString("", 3847 - TextUtils.getTrimmedLength("")).intern();
            throw new InvalidSettingsException(message);
        }
        final boolean isStandardData = DESFireEV3File.EV3FileType.get(array[0]) == DESFireEV3File.EV3FileType.DataStandard;
        final boolean isBackupData = DESFireEV3File.EV3FileType.get(array[0]) == DESFireEV3File.EV3FileType.DataBackup;
        if (isStandardData || isBackupData) {
            final IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.get(array[1]);
            final boolean secondAppLevelCryptoEnabled = (array[1] & 0x40) == 0x40;
            final boolean mifareClassicFileLevelSupportEnabled = (array[1] & 0x20) == 0x20;
            final byte readAccess = (byte)(array[3] >> 4 & 0xF);
            final byte writeAccess = (byte)(array[3] & 0xF);
            final byte readWriteAccess = (byte)(array[2] >> 4 & 0xF);
            final byte changeAccess = (byte)(array[2] & 0xF);
            final ByteCodecApi codec = ConnectionHolder.getSharedFactory();
            final int fileSize = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 7));
            DESFireEV3CFile.EV3CDataFileSettings ev3CDataFileSettings;
            if ((array[1] & 0xFFFFFF80) == 0xFFFFFF80) {
                final DESFireEV2.AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(array, 8);
                if (isStandardData) {
                    ev3CDataFileSettings = new DESFireEV3CFile.StdEV3CDataFileSettings(commMode, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize, retrieveAdditionalAccessRightsInfo.numberOfAdditionalAccessRights, retrieveAdditionalAccessRightsInfo.additionalAccessRights);
                }
                else {
                    ev3CDataFileSettings = new DESFireEV3CFile.BackupEV3CDataFileSettings(commMode, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize, retrieveAdditionalAccessRightsInfo.numberOfAdditionalAccessRights, retrieveAdditionalAccessRightsInfo.additionalAccessRights);
                }
            }
            else if (isStandardData) {
                ev3CDataFileSettings = new DESFireEV3CFile.StdEV3CDataFileSettings(commMode, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            }
            else {
                ev3CDataFileSettings = new DESFireEV3CFile.BackupEV3CDataFileSettings(commMode, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            }
            ev3CDataFileSettings.setMifareClassicFileLevelSupport(mifareClassicFileLevelSupportEnabled);
            ev3CDataFileSettings.setSDMEnabled(secondAppLevelCryptoEnabled);
            // the SDM options follow the additional access rights, when there are any
            final int sdm = (array[1] & 0xFFFFFF80) == 0xFFFFFF80 ? 8 + 2 * array[7] : 7;
            if (secondAppLevelCryptoEnabled && array.length > sdm) {
                final byte sdmOptions = array[sdm];
                final boolean uidMirroring = (sdmOptions & 0xFFFFFF80) == 0xFFFFFF80;
                final boolean readCounter = (sdmOptions & 0x40) == 0x40;
                final boolean readCounterLimit = (sdmOptions & 0x20) == 0x20;
                final boolean encryptFileData = (sdmOptions & 0x10) == 0x10;
                ev3CDataFileSettings.setUIDMirroringEnabled(uidMirroring);
                ev3CDataFileSettings.setSDMReadCounterEnabled(readCounter);
                ev3CDataFileSettings.setSDMReadCounterLimitEnabled(readCounterLimit);
                ev3CDataFileSettings.setSDMEncryptFileDataEnabled(encryptFileData);
                // Optional 3-byte offsets follow the SDM access rights, depending on the enabled options
                int offset = sdm + 3;
                final byte[] sdmAccessRights = Arrays.copyOfRange(array, sdm + 1, sdm + 3);
                ev3CDataFileSettings.setSdmAccessRights(sdmAccessRights);
                final byte sdmRightHigh = (byte)(sdmAccessRights[1] >> 4 & 0xF);
                final byte sdmRightLow = (byte)(sdmAccessRights[1] & 0xF);
                if (uidMirroring && sdmRightHigh == 14) {
                    ev3CDataFileSettings.setUidOffset(Arrays.copyOfRange(array, offset, offset + 3));
                    offset += 3;
                }
                if (readCounter && sdmRightHigh == 14) {
                    final int end = offset + 3;
                    ev3CDataFileSettings.setSdmReadCounterOffset(Arrays.copyOfRange(array, offset, end));
                    offset = end;
                }
                if (sdmRightHigh <= 4) {
                    final int end = offset + 3;
                    ev3CDataFileSettings.setPiccDataOffset(Arrays.copyOfRange(array, offset, end));
                    offset = end;
                }
                if (sdmRightLow != 15) {
                    int macOffsetStart = offset + 3;
                    ev3CDataFileSettings.setSdmMacInputOffset(Arrays.copyOfRange(array, offset, macOffsetStart));
                    if (encryptFileData) {
                        final int lengthStart = macOffsetStart + 3;
                        ev3CDataFileSettings.setSdmEncryptionOffset(Arrays.copyOfRange(array, macOffsetStart, lengthStart));
                        macOffsetStart = lengthStart + 3;
                        ev3CDataFileSettings.setSdmEncryptionLength(Arrays.copyOfRange(array, lengthStart, macOffsetStart));
                    }
                    offset = macOffsetStart + 3;
                    ev3CDataFileSettings.setSdmMacOffset(Arrays.copyOfRange(array, macOffsetStart, offset));
                }
                if (readCounterLimit) {
                    ev3CDataFileSettings.setSdmReadCounterLimit(Arrays.copyOfRange(array, offset, offset + 3));
                }
            }
            return ev3CDataFileSettings;
        }
        if (DESFireEV3File.EV3FileType.get(array[0]) == DESFireEV3File.EV3FileType.Value) {
            final boolean mifareSupport = (array[1] & 0x20) == 0x20;
            DESFireEV3CFile.ValueFileSettings valueFileSettings;
            final IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.get(array[1]);
            final byte readAccess = (byte)(array[3] >> 4 & 0xF);
            final byte writeAccess = (byte)(array[3] & 0xF);
            final byte readWriteAccess = (byte)(array[2] >> 4 & 0xF);
            final byte changeAccess = (byte)(array[2] & 0xF);
            final ByteCodecApi codec = DESFireEV3CFileSettingsHelper.mUtility;
            final int lowerLimit = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 8));
            final int upperLimit = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 8, 12));
            final int initialValue = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 12, 16));
            final boolean optionBit0 = (array[16] & 0x1) == 0x1;
            final boolean optionBit1 = (array[16] & 0x2) == 0x2;
            if ((array[1] & 0xFFFFFF80) == 0xFFFFFF80) {
                final DESFireEV2.AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo2 = DESFireEV2.retrieveAdditionalAccessRightsInfo(array, 18);
                valueFileSettings = new DESFireEV3CFile.ValueFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, lowerLimit, upperLimit, initialValue, optionBit0, optionBit1, retrieveAdditionalAccessRightsInfo2.numberOfAdditionalAccessRights, retrieveAdditionalAccessRightsInfo2.additionalAccessRights);
            }
            else {
                valueFileSettings = new DESFireEV3CFile.ValueFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, lowerLimit, upperLimit, initialValue, optionBit0, optionBit1);
            }
            valueFileSettings.setMifareClassicFileLevelSupport(mifareSupport);
            final LogHandler logger = DESFireLightContext.getInstance().getLogger();
            final LogHandler.LogLevel info = LogHandler.LogLevel.INFO;
            final String logTag = decryptXorString("", 63317 - Color.green(0)).intern();
            final StringBuilder message = new StringBuilder()
                    .append(decryptXorString("", TextUtils.indexOf("", '0', 0) + 47382).intern()).append(valueFileSettings.lowerLimit)
                    .append("".intern())
                    .append(valueFileSettings.upperLimit)
                    .append(decryptXorString("", 15460 - TextUtils.indexOf("", '0', 0, 0)).intern()).append(valueFileSettings.changeAccess)
                    .append("".intern())
                    .append(valueFileSettings.readAccess)
                    .append("".intern()).append(valueFileSettings.readWriteAccess)
                    .append(decryptXorString("", 48816 - (byte)KeyEvent.getModifierMetaStateMask()).intern()).append(valueFileSettings.writeAccess)
                    .append("".intern());
            final String text = CommunicationTypeNameAppender.appendTypeName(valueFileSettings.comSettings, message);
            ((AndroidLogHandler)logger).log(info, logTag, text);
            return valueFileSettings;
        }
        DESFireEV3CFile.RecordFileSettings recordFileSettings;
        LogHandler logger;
        LogHandler.LogLevel info;
        String logTag;
        StringBuilder message;
        String suffix;
        if (DESFireEV3File.EV3FileType.get(array[0]) == DESFireEV3File.EV3FileType.RecordLinear) {
            final IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.get(array[1]);
            final byte readAccess = (byte)(array[3] >> 4 & 0xF);
            final byte writeAccess = (byte)(array[3] & 0xF);
            final byte readWriteAccess = (byte)(array[2] >> 4 & 0xF);
            final byte changeAccess = (byte)(array[2] & 0xF);
            final ByteCodecApi codec = DESFireEV3CFileSettingsHelper.mUtility;
            if ((array[1] & 0xFFFFFF80) == 0xFFFFFF80) {
                final DESFireEV2.AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo4 = DESFireEV2.retrieveAdditionalAccessRightsInfo(array, 14);
                final int recordSize = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 7));
                final int maxNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 7, 10));
                final int currentNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 10, 13));
                recordFileSettings = new DESFireEV3CFile.LinearRecordFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords, retrieveAdditionalAccessRightsInfo4.numberOfAdditionalAccessRights, retrieveAdditionalAccessRightsInfo4.additionalAccessRights);
            }
            else {
                final int recordSize = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 7));
                final int maxNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 7, 10));
                final int currentNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 10, 13));
                recordFileSettings = new DESFireEV3CFile.LinearRecordFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords);
            }
            logger = DESFireLightContext.getInstance().getLogger();
            info = LogHandler.LogLevel.INFO;
            final float minVolume = AudioTrack.getMinVolume();
            logTag = decryptXorString("", (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 63317).intern();
            message = new StringBuilder();
            message.append(decryptXorString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 29983).intern());
            message.append(recordFileSettings.maxNumberOfRecords);
            message.append(decryptXorString("", MotionEvent.axisFromString("") + 58364).intern());
            message.append(recordFileSettings.recordSize);
            message.append(decryptXorString("", (android.os.Process.myTid() >> 22) + 17747).intern());
            message.append(recordFileSettings.currentNumberOfRecords);
            message.append(decryptXorString("", 6990 - TextUtils.lastIndexOf("", '0')).intern());
            message.append(recordFileSettings.changeAccess);
            final int partLength = Color.argb(0, 0, 0, 0) + 27;
            final float minVolume2 = AudioTrack.getMinVolume();
            message.append("".intern());
            message.append(recordFileSettings.readAccess);
            message.append(decryptXorString("", 30109 - Color.argb(0, 0, 0, 0)).intern());
            message.append(recordFileSettings.readWriteAccess);
            message.append(decryptXorString("", KeyEvent.getDeadChar(0, 0) + 57389).intern());
            message.append(recordFileSettings.writeAccess);
            suffix = decryptXorString("", 33827 - View.MeasureSpec.getSize(0));
        }
        else {
            if (DESFireEV3File.EV3FileType.get(array[0]) != DESFireEV3File.EV3FileType.RecordCyclic) {
                if (DESFireEV3File.EV3FileType.get(array[0]) != DESFireEV3File.EV3FileType.TransactionMac) {
                    final String error = decryptXorString("", ExpandableListView.getPackedPositionType(0L) + 43189).intern();
                    throw new ProtocolException(error);
                }
                final boolean tmcLimitEnabled = (array[1] & 0x20) == 0x20;
                final IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.get(array[1]);
                final byte readAccess = (byte)(array[3] >> 4 & 0xF);
                final byte writeAccess = (byte)(array[3] & 0xF);
                final byte readWriteAccess = (byte)(array[2] >> 4 & 0xF);
                final byte changeAccess = (byte)(array[2] & 0xF);
                final byte tmKeyOption = array[4];
                final byte tmKeyVersion = array[5];
                final DESFireEV3CFile.EV3CTransactionMacFileSettings transactionMacFileSettings = new DESFireEV3CFile.EV3CTransactionMacFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, tmKeyOption, tmKeyVersion);
                if (tmcLimitEnabled) {
                    transactionMacFileSettings.setTMCLimitEnabled(true);
                    transactionMacFileSettings.setTmcLimit(Arrays.copyOfRange(array, 6, 10));
                }
                return transactionMacFileSettings;
            }
            final IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.get(array[1]);
            final byte readAccess = (byte)(array[3] >> 4 & 0xF);
            final byte writeAccess = (byte)(array[3] & 0xF);
            final byte readWriteAccess = (byte)(array[2] >> 4 & 0xF);
            final byte changeAccess = (byte)(array[2] & 0xF);
            final ByteCodecApi codec = DESFireEV3CFileSettingsHelper.mUtility;
            if ((array[1] & 0xFFFFFF80) == 0xFFFFFF80) {
                final DESFireEV2.AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo3 = DESFireEV2.retrieveAdditionalAccessRightsInfo(array, 14);
                final int recordSize = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 7));
                final int maxNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 7, 10));
                final int currentNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 10, 13));
                recordFileSettings = new DESFireEV3CFile.CyclicRecordFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords, retrieveAdditionalAccessRightsInfo3.numberOfAdditionalAccessRights, retrieveAdditionalAccessRightsInfo3.additionalAccessRights);
            }
            else {
                final int recordSize = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 4, 7));
                final int maxNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 7, 10));
                final int currentNumberOfRecords = ((ByteCodec)codec).bytesToIntLe(Arrays.copyOfRange(array, 10, 13));
                recordFileSettings = new DESFireEV3CFile.CyclicRecordFileSettings(communicationType, readAccess, writeAccess, readWriteAccess, changeAccess, recordSize, maxNumberOfRecords, currentNumberOfRecords);
            }
            logger = DESFireLightContext.getInstance().getLogger();
            info = LogHandler.LogLevel.INFO;
            logTag = decryptXorString("", 63317 - TextUtils.getOffsetBefore("", 0)).intern();
            message = new StringBuilder();
            message.append(decryptXorString("", (ViewConfiguration.getTouchSlop() >> 8) + 34123).intern());
            message.append(recordFileSettings.maxNumberOfRecords);
            message.append("".intern());
            message.append(recordFileSettings.recordSize);
            final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            message.append("".intern());
            message.append(recordFileSettings.currentNumberOfRecords);
            message.append("".intern());
            message.append(recordFileSettings.changeAccess);
            message.append(decryptXorString("", 43987 - View.getDefaultSize(0, 0)).intern());
            message.append(recordFileSettings.readAccess);
            message.append("".intern());
            message.append(recordFileSettings.readWriteAccess);
            final long uptimeMillis = SystemClock.uptimeMillis();
            message.append(decryptXorString("", (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 37956).intern());
            message.append(recordFileSettings.writeAccess);
            suffix = "";
        }
        final StringBuilder fullMessage = message.append(suffix.intern());
        final String text = CommunicationTypeNameAppender.appendTypeName(recordFileSettings.comSettings, fullMessage);
        ((AndroidLogHandler)logger).log(info, logTag, text);
        return recordFileSettings;
    }
    
    public static byte[] toByteArray(final DESFireEV3CFile.EV3CFileSettings ev3CFileSettings) {
        byte[] byteArray = null;
        final DESFireEV3File.EV3FileType type = ev3CFileSettings.type;
        if (type == DESFireEV3File.EV3FileType.DataStandard) {
            final DESFireEV3CFile.EV3CDataFileSettings ev3CDataFileSettings = (DESFireEV3CFile.StdEV3CDataFileSettings)ev3CFileSettings;
            byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
            if (ev3CDataFileSettings.isSDMEnabled()) {
                byteArray[0] |= 0x40;
            }
            if (ev3CDataFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 87;
                DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
                byteArray[0] |= 0x20;
            }
            if (ev3CDataFileSettings.getNumberOfAdditionalAccessRights() != null) {
                final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 69;
                DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
                if (counter % 2 == 0) {
                    byteArray[0] = (byte)((byte)(byteArray[0] & 0x5E) | byteArray[0]);
                }
                else {
                    byteArray[0] = (byte)((byte)(byteArray[0] | 0xFFFFFF80) | byteArray[0]);
                }
            }
        }
        else if (type == DESFireEV3File.EV3FileType.DataBackup) {
            final DESFireEV3CFile.EV3CDataFileSettings ev3CDataFileSettings2 = (DESFireEV3CFile.BackupEV3CDataFileSettings)ev3CFileSettings;
            byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
            if (ev3CDataFileSettings2.isMifareClassicFileLevelSupportEnabled()) {
                int counter = DESFireEV3CFileSettingsHelper.stateCounter;
                final int next = counter + 83;
                DESFireEV3CFileSettingsHelper.stateIndex = next % 128;
                if (next % 2 == 0) {
                    byteArray[1] |= 0x7;
                }
                else {
                    byteArray[0] |= 0x20;
                }
                counter += 91;
                DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
            }
            if (ev3CDataFileSettings2.getNumberOfAdditionalAccessRights() != null) {
                final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 91;
                DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
                if (counter % 2 != 0) {
                    byteArray[0] = (byte)((byte)(byteArray[0] | 0xFFFFFF80) | byteArray[0]);
                }
                else {
                    byteArray[1] = (byte)((byte)(byteArray[1] ^ 0) ^ byteArray[1]);
                }
            }
            final int counter = DESFireEV3CFileSettingsHelper.stateIndex + 115;
            DESFireEV3CFileSettingsHelper.stateCounter = counter % 128;
        }
        else if (type == DESFireEV3File.EV3FileType.RecordLinear) {
            final DESFireEV3CFile.RecordFileSettings recordFileSettings = (DESFireEV3CFile.LinearRecordFileSettings)ev3CFileSettings;
            byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
            if (recordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                byteArray[0] = (byte)((byte)(byteArray[0] | 0xFFFFFF80) | byteArray[0]);
            }
        }
        else if (type != DESFireEV3File.EV3FileType.RecordCyclic) {
            if (type == DESFireEV3File.EV3FileType.Value) {
                final DESFireEV3CFile.ValueFileSettings valueFileSettings = (DESFireEV3CFile.ValueFileSettings)ev3CFileSettings;
                byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
                if (valueFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                    final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 31;
                    DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
                    if (counter % 2 == 0) {
                        byteArray[0] |= 0x4F;
                    }
                    else {
                        byteArray[0] |= 0x20;
                    }
                }
                if (valueFileSettings.getNumberOfAdditionalAccessRights() != null) {
                    byteArray[0] = (byte)((byte)(byteArray[0] | 0xFFFFFF80) | byteArray[0]);
                }
            }
            else if (type == DESFireEV3File.EV3FileType.TransactionMac) {
                final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 33;
                DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
                if (counter % 2 == 0) {
                    final DESFireEV3CFile.EV3CTransactionMacFileSettings transactionMacFileSettings = (DESFireEV3CFile.EV3CTransactionMacFileSettings)ev3CFileSettings;
                    byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
                    final boolean tmcLimitEnabled = transactionMacFileSettings.isTMCLimitEnabled();
                    int marker;
                    try {
                        final int trap = 58 / 0;
                        marker = tmcLimitEnabled ? 22 : 48;
                    }
                    catch (Throwable t) {
                        throw t;
                    }
                    if (marker == 48) {
                        return byteArray;
                    }
                }
                else {
                    final DESFireEV3CFile.EV3CTransactionMacFileSettings transactionMacFileSettings = (DESFireEV3CFile.EV3CTransactionMacFileSettings)ev3CFileSettings;
                    byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
                    if (!transactionMacFileSettings.isTMCLimitEnabled()) {
                        return byteArray;
                    }
                }
                byteArray[0] |= 0x20;
            }
        }
        else {
            final DESFireEV3CFile.RecordFileSettings recordFileSettings = (DESFireEV3CFile.CyclicRecordFileSettings)ev3CFileSettings;
            byteArray = DESFireEV3File.EV3FileSettings.toByteArray(ev3CFileSettings);
            if (recordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                final int counter = DESFireEV3CFileSettingsHelper.stateIndex + 89;
                DESFireEV3CFileSettingsHelper.stateCounter = counter % 128;
                byteArray[0] = (byte)((byte)(byteArray[0] | 0xFFFFFF80) | byteArray[0]);
            }
        }
        return byteArray;
    }
    
    static {
        DESFireEV3CFileSettingsHelper.stateIndex = 1;
        initTables();
        TAG = decryptXorString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 63317).intern();
        mUtility = ConnectionHolder.getSharedFactory();
        final int counter = DESFireEV3CFileSettingsHelper.stateCounter + 123;
        DESFireEV3CFileSettingsHelper.stateIndex = counter % 128;
        if (counter % 2 == 0) {
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
    }
    
    public static void initTables() {
        DESFireEV3CFileSettingsHelper.xorKey = 383100578164931462L;
        DESFireEV3CFileSettingsHelper.digraphTable = new char[]{};
        DESFireEV3CFileSettingsHelper.digraphBase = '\u0006';
    }
    
    private static String decryptXorString(final String str, final int key) {
        char[] charArray = null;
        if (str != null) {
            charArray = str.toCharArray();
        }
        synchronized (DecodeState.lock) {
            DecodeState.key = key;
            final char[] array = new char[charArray.length];
            for (DecodeState.index = 0; DecodeState.index < charArray.length; ++DecodeState.index) {
                array[DecodeState.index] = (char)(charArray[DecodeState.index] ^ DecodeState.key * DecodeState.index ^ DESFireEV3CFileSettingsHelper.xorKey);
            }
            return new String(array);
        }
    }
    
    private static String decryptDigraphString(final int length, String encoded, final byte shift) {
        char[] charArray = null;
        if (encoded != null) {
            charArray = encoded.toCharArray();
        }
        synchronized (DigraphDecryptState.lock) {
            final char[] digraphTable = DESFireEV3CFileSettingsHelper.digraphTable;
            final char digraphBase = DESFireEV3CFileSettingsHelper.digraphBase;
            final char[] array = new char[length];
            int pairLength;
            if (length % 2 != 0) {
                pairLength = length - 1;
                array[pairLength] = (char)(charArray[pairLength] - shift);
            }
            else {
                pairLength = length;
            }
            if (pairLength > 1) {
                for (DigraphDecryptState.index = 0; DigraphDecryptState.index < pairLength; DigraphDecryptState.index += 2) {
                    DigraphDecryptState.charA = charArray[DigraphDecryptState.index];
                    DigraphDecryptState.charB = charArray[DigraphDecryptState.index + 1];
                    if (DigraphDecryptState.charA == DigraphDecryptState.charB) {
                        array[DigraphDecryptState.index] = (char)(DigraphDecryptState.charA - shift);
                        array[DigraphDecryptState.index + 1] = (char)(DigraphDecryptState.charB - shift);
                    }
                    else {
                        DigraphDecryptState.quotientA = DigraphDecryptState.charA / digraphBase;
                        DigraphDecryptState.remainderA = DigraphDecryptState.charA % digraphBase;
                        DigraphDecryptState.quotientB = DigraphDecryptState.charB / digraphBase;
                        DigraphDecryptState.remainderB = DigraphDecryptState.charB % digraphBase;
                        if (DigraphDecryptState.remainderA == DigraphDecryptState.remainderB) {
                            DigraphDecryptState.quotientA = ModularMath.addMod(DigraphDecryptState.quotientA, digraphBase, 1, digraphBase);
                            DigraphDecryptState.quotientB = ModularMath.addMod(DigraphDecryptState.quotientB, digraphBase, 1, digraphBase);
                            array[DigraphDecryptState.index] = digraphTable[DigraphDecryptState.quotientA * digraphBase + DigraphDecryptState.remainderA];
                            array[DigraphDecryptState.index + 1] = digraphTable[DigraphDecryptState.quotientB * digraphBase + DigraphDecryptState.remainderB];
                        }
                        else if (DigraphDecryptState.quotientA == DigraphDecryptState.quotientB) {
                            DigraphDecryptState.remainderA = ModularMath.addMod(DigraphDecryptState.remainderA, digraphBase, 1, digraphBase);
                            DigraphDecryptState.remainderB = ModularMath.addMod(DigraphDecryptState.remainderB, digraphBase, 1, digraphBase);
                            array[DigraphDecryptState.index] = digraphTable[DigraphDecryptState.quotientA * digraphBase + DigraphDecryptState.remainderA];
                            array[DigraphDecryptState.index + 1] = digraphTable[DigraphDecryptState.quotientB * digraphBase + DigraphDecryptState.remainderB];
                        }
                        else {
                            array[DigraphDecryptState.index] = digraphTable[DigraphDecryptState.quotientA * digraphBase + DigraphDecryptState.remainderB];
                            array[DigraphDecryptState.index + 1] = digraphTable[DigraphDecryptState.quotientB * digraphBase + DigraphDecryptState.remainderA];
                        }
                    }
                }
            }
            for (int i = 0; i < length; ++i) {
                array[i] ^= '\u359a';
            }
            encoded = new String(array);
            return encoded;
        }
    }
}
