package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import y4.ByteCodecApi;
import app.codec.ByteCodec;
import decode.DecodeTables;
import exceptions.ProtocolException;
import nfc.reader.ConnectionHolder;

public class DESFireEV3CFile extends DESFireEV3File {

    private static ByteCodecApi mUtility;

    public static class BackupEV3CDataFileSettings extends EV3CDataFileSettings {

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c file
         * in backup mode.
         *
         * @param commSettings        the communication settings
         * @param rwAccessRights      the RW access rights for the file
         * @param wAccessRights       the write access rights for the file
         * @param rAccessRights       the read access rights for the file
         * @param cAccessRights       the change access rights for the file
         * @param fileSize            the size of the file
         */
        public BackupEV3CDataFileSettings(final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                          final byte rAccessRights, final byte cAccessRights, final int fileSize) {
            super(DESFireEV3File.EV3FileType.DataBackup, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, fileSize, (byte) 0x00, null);
        }

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c file
         * in backup mode with proprietary access conditions.
         *
         * @param commSettings                      the communication settings
         * @param rwAccessRights                    the RW access rights for the file
         * @param wAccessRights                     the W access rights for the file
         * @param rAccessRights                     the R access rights for the file
         * @param cAccessRights                     the C access rights for the file
         * @param fileSize                          the size of the file
         * @param numberOfAdditionalAccessRights    the number of additional access rights
         * @param additionalAccessRights            the additional access rights
         */
        public BackupEV3CDataFileSettings(final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                          final byte rAccessRights, final byte cAccessRights, final int fileSize,
                                          final byte numberOfAdditionalAccessRights, final byte[] additionalAccessRights) {
            super(DESFireEV3File.EV3FileType.DataBackup, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, fileSize,
                    numberOfAdditionalAccessRights, additionalAccessRights);
        }

        public static byte[] toByteArray(final BackupEV3CDataFileSettings sett) {
            byte[] par = EV3CDataFileSettings.toByteArray(sett);
            if (sett.mifareClassicFileLevelSupport)
                par[0] |= (byte) 0x20;

            return par;
        }
    }

    public static class CyclicRecordFileSettings extends RecordFileSettings {

        public CyclicRecordFileSettings(final IDESFireEV1.CommunicationType encType, final byte rwAccessRights, final byte wAccessRights,
                                        final byte rAccessRights, final byte cAccessRights, final int recordSize,
                                        final int maxNumberOfRecords, final int currentNumberOfRecords) {
            super(EV3FileType.RecordCyclic, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte) 0x00, null);
        }

        public CyclicRecordFileSettings(final IDESFireEV1.CommunicationType encType, final byte rwAccessRights, final byte wAccessRights,
                                        final byte rAccessRights, final byte cAccessRights, final int recordSize,
                                        final int maxNumberOfRecords, final int currentNumberOfRecords,
                                        final byte numberOfAdditionalAccessRights, final byte[] additionalAccessRights) {
            super(EV3FileType.RecordCyclic, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessRights, additionalAccessRights);
        }

        public static byte[] toByteArray(DESFireEV3CFile.RecordFileSettings sett) {
            return DESFireEV3CFile.RecordFileSettings.toByteArray(sett);
        }
    }

    static public class EV3CDataFileSettings extends EV3CFileSettings {

        public final int fileSize;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] numberOfAdditionalAccessRights;

        public boolean mifareClassicFileLevelSupport;

        public boolean isUIDMirroringEnabled;
        public byte[] uidOffset;
        public boolean isSDMEnabled;
        public boolean isSDMReadCounterEnabled;
        public boolean isSDMReadCounterLimitEnabled;
        public boolean isSDMEncryptFileDataEnabled;
        public byte[] piccDataOffset;
        public byte[] sdmMacInputOffset;
        public byte[] sdmMacOffset;
        public byte[] sdmReadCounterOffset;
        public byte[] sdmEncryptionLength;
        public byte[] sdmEncryptionOffset;
        public byte[] sdmReadCounterLimit;
        public byte[] sdmAccessRights;

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c file
         * with proprietary access rights.
         *
         * @param fileType                     The file type. The type can be either backup data or standard data
         * @param encType                      The communication type
         * @param rwAccessRights               The RW access rights for the file
         * @param wAccessRights                The W access rights for the file
         * @param rAccessRights                The R access rights for the file
         * @param cAccessRights                The C access rights for the file
         * @param fileSize                     Length of the file
         * @param numOfAdditionalAccessRights  Number of additional access rights
         * @param additionalAccessRights       The additional access rights
         */
        public EV3CDataFileSettings(final DESFireEV3File.EV3FileType fileType, final IDESFireEV1.CommunicationType encType, final byte rwAccessRights,
                                    final byte wAccessRights, final byte rAccessRights, final byte cAccessRights, final int fileSize,
                                    final byte numOfAdditionalAccessRights,
                                    final byte[] additionalAccessRights) {
            super(fileType, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);
            this.fileSize = fileSize;
            this.numberOfAdditionalAccessConditions = numOfAdditionalAccessRights;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        public static byte[] toByteArray(final EV3CDataFileSettings sett) {
            byte[] par;

            byte[] fSet = DESFireEV3File.EV3FileSettings.toByteArray(sett);
            par = ((ByteCodec) mUtility).concatAll(fSet, ((ByteCodec) mUtility).intToBytesLe(sett.fileSize, 3));

            if (sett.numberOfAdditionalAccessRights != null) {
                par[0] |= (byte) 0x80;
            }
            return par;
        }

        public int getFileSize() {
            return fileSize;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }

        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return mifareClassicFileLevelSupport;
        }

        public boolean isSDMEnabled() {
            return isSDMEnabled;
        }

        public boolean isUIDMirroringEnabled() {
            return isUIDMirroringEnabled;
        }

        public void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
            this.isUIDMirroringEnabled = isUIDMirroringEnabled;
        }

        public byte[] getUidOffset() {
            return uidOffset;
        }

        public void setUidOffset(byte[] uidOffset) {
            this.uidOffset = uidOffset;
        }

        public void setSDMEnabled(boolean isSDMEnabled) {
            this.isSDMEnabled = isSDMEnabled;
        }

        public boolean isSDMReadCounterEnabled() {
            return isSDMReadCounterEnabled;
        }

        public void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
            this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
        }

        public boolean isSDMReadCounterLimitEnabled() {
            return isSDMReadCounterLimitEnabled;
        }

        public void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
            this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
        }

        public boolean isSDMEncryptFileDataEnabled() {
            return isSDMEncryptFileDataEnabled;
        }

        public void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
            this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
        }

        public byte[] getPiccDataOffset() {
            return piccDataOffset;
        }

        public void setPiccDataOffset(byte[] piccDataOffset) {
            this.piccDataOffset = piccDataOffset;
        }

        public byte[] getSdmMacInputOffset() {
            return sdmMacInputOffset;
        }

        public void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
            this.sdmMacInputOffset = sdmMacInputOffset;
        }

        public byte[] getSdmMacOffset() {
            return sdmMacOffset;
        }

        public void setSdmMacOffset(byte[] sdmMacOffset) {
            this.sdmMacOffset = sdmMacOffset;
        }

        public byte[] getSdmReadCounterOffset() {
            return sdmReadCounterOffset;
        }

        public void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
            this.sdmReadCounterOffset = sdmReadCounterOffset;
        }

        public byte[] getSdmEncryptionLength() {
            return sdmEncryptionLength;
        }

        public void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
            this.sdmEncryptionLength = sdmEncryptionLength;
        }

        public byte[] getSdmEncryptionOffset() {
            return sdmEncryptionOffset;
        }

        public void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
            this.sdmEncryptionOffset = sdmEncryptionOffset;
        }

        public byte[] getSdmReadCounterLimit() {
            return sdmReadCounterLimit;
        }

        public void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
            this.sdmReadCounterLimit = sdmReadCounterLimit;
        }

        public byte[] getSdmAccessRights() {
            return sdmAccessRights;
        }

        public void setSdmAccessRights(byte[] sdmAccessRights) {
            this.sdmAccessRights = sdmAccessRights;
        }
    }

    public abstract static class EV3CFileSettings extends DESFireEV3File.EV3FileSettings {
        public EV3CFileSettings(final DESFireEV3File.EV3FileType fileType, final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights,
                                final byte wAccessRights, final byte rAccessRights, final byte cAccessRights) {
            super(fileType, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);
            mUtility = ConnectionHolder.getSharedFactory();
        }
    }

    public static class EV3CTransactionMacFileSettings extends EV3CFileSettings
    {
        private static int apduExchange = 189;

        private boolean isTMCLimitEnabled;
        private byte[] tmcLimit;

        public byte mTmKeyOption;
        public byte mTmKeyVersion;
        public byte[] mKey;

        public EV3CTransactionMacFileSettings (final IDESFireEV1.CommunicationType communicationType, final byte rwAccessRights, final byte wAccessRights, final byte rAccessRights,
                                               final byte cAccessRights,final byte tmKeyOption, final byte tmKeyVersion) {
            super(EV3FileType.TransactionMac, communicationType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);
            mTmKeyOption = tmKeyOption;
            mTmKeyVersion = tmKeyVersion;
            mKey = new byte[0];
        }

        public EV3CTransactionMacFileSettings (final IDESFireEV1.CommunicationType communicationType, final byte rwAccessRights, final byte wAccessRights, final byte rAccessRights,
                                               final byte cAccessRights,final byte tmKeyOption, final byte[] key, final byte tmKeyVersion){
            super(EV3FileType.TransactionMac, communicationType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);
            mTmKeyOption = tmKeyOption;
            mTmKeyVersion = tmKeyVersion;
            mKey = key;

            if (mKey == null) {
                throw new ProtocolException("".intern());
            }
        }

        /**
         * This method returns the byte array built from the file settings passed, followed by the
         * transaction MAC key option, key and key version.
         *
         * @param sett  the object of the structure EV3CFileSettings
         * @return      the byte array containing the byte values of the settings
         */
        public static byte[] toByteArray(final EV3CFileSettings sett) {
            byte fSet[] = DESFireEV3File.EV3FileSettings.toByteArray(sett);
            final EV3CTransactionMacFileSettings tmac = (EV3CTransactionMacFileSettings) sett;

            fSet = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(
                    fSet, new byte[] {tmac.mTmKeyOption});

            fSet = ((ByteCodec) ConnectionHolder.getSharedFactory()).concatAll(
                    fSet, tmac.mKey, new byte[] {tmac.mTmKeyVersion});
            return fSet;
        }

        public byte[] getTmcLimit() {
            return tmcLimit;
        }

        public boolean isTMCLimitEnabled() {
            return isTMCLimitEnabled;
        }

        public void setTMCLimitEnabled(boolean isTMCLimitEnabled) {
            this.isTMCLimitEnabled = isTMCLimitEnabled;
        }

        public void setTmcLimit(byte[] tmcLimit) {
            this.tmcLimit = tmcLimit;
        }

        // Decodes an obfuscated string: shifts each char, rotates the result and optionally reverses it.
        private static String decodeString(int offset, int rotation, int length, String str, boolean reverse) {
            char[] charArray = str != null ? str.toCharArray() : null;
            synchronized (DecodeTables.lock) {
                char[] cArr = new char[length];
                DecodeTables.index = 0;
                while (true) {
                    int i = DecodeTables.index;
                    if (i >= length) {
                        break;
                    }
                    DecodeTables.current = charArray[i];
                    cArr[DecodeTables.index] = (char) (DecodeTables.current + offset);
                    int j = DecodeTables.index;
                    cArr[j] -= apduExchange;
                    DecodeTables.index = j + 1;
                }
                if (rotation > 0) {
                    DecodeTables.rotation = rotation;
                    char[] cArr2 = new char[length];
                    System.arraycopy(cArr, 0, cArr2, 0, length);
                    int r = DecodeTables.rotation;
                    System.arraycopy(cArr2, 0, cArr, length - r, r);
                    int r2 = DecodeTables.rotation;
                    System.arraycopy(cArr2, r2, cArr, 0, length - r2);
                }
                if (reverse) {
                    char[] cArr3 = new char[length];
                    DecodeTables.index = 0;
                    while (true) {
                        int i3 = DecodeTables.index;
                        if (i3 >= length) {
                            break;
                        }
                        cArr3[i3] = cArr[((length - i3) - 1)];
                        DecodeTables.index = i3 + 1;
                    }
                    cArr = cArr3;
                }
                return new String(cArr);
            }
        }
    }

    public static class LinearRecordFileSettings extends RecordFileSettings {

        public LinearRecordFileSettings(final IDESFireEV1.CommunicationType encType, final byte rwAccessRights,final  byte wAccessRights,
                                        final byte rAccessRights, final byte cAccessRights, final int recordSize,
                                        final int maxNumberOfRecords, final int currentNumberOfRecords) {
            super(EV3FileType.RecordLinear, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, (byte) 0x00, null);
        }

        public LinearRecordFileSettings(final IDESFireEV1.CommunicationType encType, final byte rwAccessRights,final  byte wAccessRights,
                                        final byte rAccessRights, final byte cAccessRights, final int recordSize,
                                        final int maxNumberOfRecords, final int currentNumberOfRecords,
                                        final byte numberOfAdditionalAccessRights, final byte[] additionalAccessRights) {
            super(EV3FileType.RecordLinear, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, recordSize, maxNumberOfRecords, currentNumberOfRecords, numberOfAdditionalAccessRights, additionalAccessRights);
        }

        public static byte[] toByteArray(DESFireEV3CFile.RecordFileSettings sett) {
            return DESFireEV3CFile.RecordFileSettings.toByteArray(sett);
        }
    }

    public static class RecordFileSettings extends EV3CFileSettings {

        public final int recordSize;
        public final int maxNumberOfRecords;
        public final int currentNumberOfRecords;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] numberOfAdditionalAccessRights;

        /**
         * The constructor is used by the record file subclasses to pass the record file values.
         *
         * @param fileType                         the fileType of the file to be created
         * @param encType                          the communication type with the card
         * @param rwAccessRights                   the RW access rights for the file
         * @param wAccessRights                    the W access rights for the file
         * @param rAccessRights                    the R access rights for the file
         * @param cAccessRights                    the C access rights for the file
         * @param recordSize                       size of a record
         * @param maxNumberOfRecords               the max number records that can be stored
         * @param currentNumberOfRecords           the current number of records stored
         * @param numAdditionalAccessRights        the number of additional access rights
         * @param additionalAccessRights           the additional access rights
         */
        public RecordFileSettings(final EV3FileType fileType, final IDESFireEV1.CommunicationType encType, final byte rwAccessRights,
                                  final byte wAccessRights, final byte rAccessRights, final byte cAccessRights,
                                  final int recordSize, final int maxNumberOfRecords, final int currentNumberOfRecords,
                                  final byte numAdditionalAccessRights, final byte[] additionalAccessRights) {
            super(fileType, encType, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);

            this.recordSize = recordSize;
            this.maxNumberOfRecords = maxNumberOfRecords;
            this.currentNumberOfRecords = currentNumberOfRecords;
            this.numberOfAdditionalAccessConditions = numAdditionalAccessRights;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        /**
         * This method returns the byte array created from the object passed
         *
         * @param sett  the object of the structure RecordFileSettings
         * @return      the byte array containing the byte values of the structure RecordFileSettings
         */
        public static byte[] toByteArray(final DESFireEV3CFile.RecordFileSettings sett)
        {
            byte[] par;

            byte[] fSet = DESFireEV3File.EV3FileSettings.toByteArray(sett);
            par = (((ByteCodec) mUtility).concatAll(fSet, ((ByteCodec) mUtility).intToBytesLe(sett.recordSize, 3), ((ByteCodec) mUtility).intToBytesLe(sett.maxNumberOfRecords, 3)));

            if (sett.numberOfAdditionalAccessRights != null) {
                par[0] |= (byte)0x80;
            }

            return par;
        }

        public int getRecordSize() {
            return recordSize;
        }

        public int getMaxNumberOfRecords() {
            return maxNumberOfRecords;
        }

        public int getCurrentNumberOfRecords() {
            return currentNumberOfRecords;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }
    }

    public static class StdEV3CDataFileSettings extends EV3CDataFileSettings {

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c file
         * in standard mode.
         *
         * @param commSettings        the communication settings
         * @param rwAccessRights      the RW access rights for the file
         * @param wAccessRights       the write access rights for the file
         * @param rAccessRights       the read access rights for the file
         * @param cAccessRights       the change access right for the file
         * @param fileSize            the size of the file
         */
        public StdEV3CDataFileSettings(final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                       final byte rAccessRights, final byte cAccessRights, final int fileSize) {
            super(DESFireEV3File.EV3FileType.DataStandard, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, fileSize, (byte) 0x00, null);
        }

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c file standard
         * with proprietary access conditions.
         *
         * @param commSettings                      the communication settings
         * @param rwAccessRights                    the RW access rights for the file
         * @param wAccessRights                     the W access rights for the file
         * @param rAccessRights                     the R access rights for the file
         * @param cAccessRights                     the C access rights for the file
         * @param fileSize                          the size of the file
         * @param numOfAdditionalAccessConditions   the number of additional access conditions
         * @param additionalAccessRights            the additional access rights
         */
        public StdEV3CDataFileSettings (final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                        final byte rAccessRights, final byte cAccessRights , final int fileSize,
                                        final byte numOfAdditionalAccessConditions, final byte[] additionalAccessRights) {
            super(DESFireEV3File.EV3FileType.DataStandard, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights, fileSize, numOfAdditionalAccessConditions, additionalAccessRights);
        }

        public static byte[] toByteArray(final StdEV3CDataFileSettings sett) {
            byte[] par=EV3CDataFileSettings.toByteArray(sett);
            if (sett.mifareClassicFileLevelSupport)
                par[0] |= (byte) 0x20;

            if (sett.isSDMEnabled) {
                par[0] |= (byte) 0x40;
            }
            return par;
        }

    }

    public static class ValueFileSettings extends EV3CFileSettings {

        public final int lowerLimit;
        public final int upperLimit;
        public final int initialValue;
        public final boolean limitedCreditValueEnabled;
        public final boolean getFreeValueEnabled;
        public final byte numberOfAdditionalAccessConditions;
        public final byte[] numberOfAdditionalAccessRights;

        public boolean mifareClassicFileLevelSupport;

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c value file
         * with standard mode of access rights.
         *
         * @param commSettings                         the communication settings
         * @param rwAccessRights                       the RW access rights for the file
         * @param wAccessRights                        the write access rights for the file
         * @param rAccessRights                        the read access rights for the file
         * @param cAccessRights                        the change access rights for the file
         * @param lowerLimit                           the lower limit for the credition
         * @param upperLimit                           the upper limit for the credition
         * @param initialValue                         the initial value of the file
         * @param limitedCreditValueEnabled            the limited credit enabled flag
         * @param getFreeValueEnabled                  the free value read flag
         */
        public ValueFileSettings(final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                 final byte rAccessRights, final byte cAccessRights, final int lowerLimit, final int upperLimit,
                                 final int initialValue, final boolean limitedCreditValueEnabled, final boolean getFreeValueEnabled) {
            super(EV3FileType.Value, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);

            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            this.numberOfAdditionalAccessConditions = 0x00;
            this.numberOfAdditionalAccessRights = null;
        }

        /**
         * The constructor shall be used to create the structure when the user intends to create an EV3c value file
         * with proprietary access rights.
         *
         * @param commSettings                         the communication settings
         * @param rwAccessRights                       the RW access rights for the file
         * @param wAccessRights                        the write access rights for the file
         * @param rAccessRights                        the read access rights for the file
         * @param cAccessRights                        the change access rights for the file
         * @param lowerLimit                           the lower limit for the credition
         * @param upperLimit                           the upper limit for the credition
         * @param initialValue                         the initial value of the file
         * @param limitedCreditValueEnabled            the limited credit enabled flag
         * @param getFreeValueEnabled                  the free value read flag
         * @param numOfAdditionalAccessRights          the number of additional access rights
         * @param additionalAccessRights               the additional access rights
         */
        public ValueFileSettings(final IDESFireEV1.CommunicationType commSettings, final byte rwAccessRights, final byte wAccessRights,
                                 final byte rAccessRights, final byte cAccessRights, final int lowerLimit, final int upperLimit,
                                 final int initialValue, final boolean limitedCreditValueEnabled, final boolean getFreeValueEnabled,
                                 final byte numOfAdditionalAccessRights, final byte[] additionalAccessRights) {
            super(EV3FileType.Value, commSettings, rwAccessRights, wAccessRights, rAccessRights, cAccessRights);

            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.limitedCreditValueEnabled = limitedCreditValueEnabled;
            this.initialValue = initialValue;
            this.getFreeValueEnabled = getFreeValueEnabled;
            this.numberOfAdditionalAccessConditions = numOfAdditionalAccessRights;
            this.numberOfAdditionalAccessRights = additionalAccessRights;
        }

        public static byte[] toByteArray(final DESFireEV3CFile.ValueFileSettings sett) {
            byte par[];

            byte lTrl = sett.limitedCreditValueEnabled ? (byte)0x01 : (byte)0x00;
            byte gFv = sett.getFreeValueEnabled ? (byte)(0x02 | lTrl) : lTrl;

            par = ((ByteCodec) mUtility).concatAll(DESFireEV3File.EV3FileSettings.toByteArray(sett),
                    ((ByteCodec) mUtility).intToBytesLe(sett.lowerLimit, 4),
                    ((ByteCodec) mUtility).intToBytesLe(sett.upperLimit, 4),
                    ((ByteCodec) mUtility).intToBytesLe(sett.initialValue, 4),
                    new byte[] {(gFv)});

            if (sett.numberOfAdditionalAccessRights != null)
                par[0] |= (byte)0x80;

            if (sett.mifareClassicFileLevelSupport) {
                par[0] |= (byte) 0x20;
            }

            return par;
        }

        public int getInitialValue() {
            return initialValue;
        }

        public int getLowerLimit() {
            return lowerLimit;
        }

        public int getUpperLimit() {
            return upperLimit;
        }

        public boolean isGetFreeValueEnabled() {
            return getFreeValueEnabled;
        }

        public boolean isLimitedCreditValueEnabled() {
            return limitedCreditValueEnabled;
        }

        public byte getNumberOfAdditionalAccessConditions() {
            return numberOfAdditionalAccessConditions;
        }

        public byte[] getNumberOfAdditionalAccessRights() {
            return numberOfAdditionalAccessRights;
        }

        public void setMifareClassicFileLevelSupport(boolean mifareClassicFileLevelSupport) {
            this.mifareClassicFileLevelSupport = mifareClassicFileLevelSupport;
        }

        public boolean isMifareClassicFileLevelSupportEnabled() {
            return mifareClassicFileLevelSupport;
        }
    }
}
