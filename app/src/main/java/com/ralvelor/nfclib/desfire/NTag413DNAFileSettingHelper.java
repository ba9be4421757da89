/*
 * Parses a raw file-settings response into an NTag413DNAFileSettings object. create reads a fixed
 * part first: the file option, then the mode and SDM flag from byte 1, then four access nibbles
 * from bytes 2–3, then the size from bytes 4–6. After that come the SDM option and rights at bytes
 * 7–9. Those values are stored in the settings object and read back to decide which 3-byte offsets
 * follow, so the populate calls must keep their order.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;
import nfc.reader.ConnectionHolder;
import app.codec.ByteCodec;

class NTag413DNAFileSettingHelper {
   /**
    * The array is held by reference, so create reads its current contents on every call.
    */
   private final byte[] mSettingData;

   public NTag413DNAFileSettingHelper(byte[] file) {
      this.mSettingData = file;
   }

   /**
    * Only the low nibble of byte 1 counts: 1 gives MACed and 3 gives FULL, while 0, 2 or any other
    * value falls back to Plain. For example, 0x43 gives FULL.
    */
   private INTag413DNA.CommunicationMode populateCommunicationMode() {
      byte communicationType = (byte)(this.mSettingData[1] & 15);
      switch(communicationType) {
      case 1:
         return INTag413DNA.CommunicationMode.MACed;
      case 2:
      default:
         return INTag413DNA.CommunicationMode.Plain;
      case 3:
         return INTag413DNA.CommunicationMode.FULL;
      }
   }

   /**
    * The decoded int is cast to byte, keeping only its low 8 bits, so 300 is stored as 44. The
    * other offset setters do the same.
    */
   private void populateMacInputOffset(byte[] payload, NTag413DNAFileSettings file) {
      ByteCodec factory = (ByteCodec) ConnectionHolder.getSharedFactory();
      byte macInputOffset = (byte)factory.bytesToIntLe(payload);
      file.setMacInputOffset(macInputOffset);
   }

   private void populateMacOffset(byte[] payload, NTag413DNAFileSettings file) {
      ByteCodec factory = (ByteCodec) ConnectionHolder.getSharedFactory();
      byte macOffset = (byte)factory.bytesToIntLe(payload);
      file.setMacOffset(macOffset);
   }

   private void populateNfcCounterOffset(byte[] payload, NTag413DNAFileSettings file) {
      ByteCodec factory = (ByteCodec) ConnectionHolder.getSharedFactory();
      byte nfcCounterOffset = (byte)factory.bytesToIntLe(payload);
      file.setNfcCtrOffset(nfcCounterOffset);
   }

   /**
    * Mirroring is on only when the high nibble of the second byte is exactly 0xE. For example,
    * bytes 0xF1, 0xE2 give mirroring on, counter-read key 1 and file-read key 2.
    */
   private void populateSDMAccessRights(byte[] sdmAccessRights, NTag413DNAFileSettings file) {
      boolean sdmAccessNeeded = (sdmAccessRights[1] & 240) == 224;
      byte fileReadAccess = (byte)(sdmAccessRights[1] & 15);
      byte sdmCounterRead = (byte)(sdmAccessRights[0] & 15);
      file.enablePICCDataMirroring(sdmAccessNeeded);
      file.enableSDMCounterReadWithKey(sdmCounterRead);
      file.enableSDMFileReadWithKey(fileReadAccess);
   }

   /**
    * Bit 7 turns on VCUID mirroring and bit 6 turns on the read counter, so 0xC0 enables both and
    * 0x40 only the counter.
    */
   private void populateSDMOption(byte sdmOption, NTag413DNAFileSettings file) {
      boolean enableVcuidMirroring = (sdmOption & 128) == 128;
      boolean enableReadCounter = (sdmOption & 64) == 64;
      file.enableVCUIDMirroring(enableVcuidMirroring);
      file.enableReadNfcCounter(enableReadCounter);
   }

   private void populateUIDOffset(byte[] uidOffset, NTag413DNAFileSettings file) {
      ByteCodec factory = (ByteCodec) ConnectionHolder.getSharedFactory();
      byte uidOffsetPosition = (byte)factory.bytesToIntLe(uidOffset);
      file.setUIDOffset(uidOffsetPosition);
   }

   public NTag413DNAFileSettings create() {
      byte[] settingDataTemp = this.mSettingData;
      // Null input or fewer than 7 bytes yields null instead of a partial object.
      if (settingDataTemp != null && settingDataTemp.length >= 7) {
         byte fileOption = this.mSettingData[0];
         // Only a zero option byte is recognised; every other value marks the type UNKNOWN.
         INTag413DNA.FileType fileType = fileOption == 0 ? INTag413DNA.FileType.StandardData : INTag413DNA.FileType.UNKNOWN;
         boolean enableSdm = (byte)(this.mSettingData[1] & 64) == 64;
         INTag413DNA.CommunicationMode communicationType = this.populateCommunicationMode();
         byte[] settingData = this.mSettingData;
         // The four access nibbles are passed high before low, with byte 3 before byte 2.
         NTag413DNAFileSettings file = NTag413DNAFileSettings.getInstance(enableSdm, (byte)((settingData[3] & 240) >> 4), (byte)(settingData[3] & 15), (byte)((settingData[2] & 240) >> 4), (byte)(settingData[2] & 15), communicationType);
         file.setFileType(fileType);
         byte[] fileSizePayload = Arrays.copyOfRange(this.mSettingData, 4, 7);
         ByteCodec factory = (ByteCodec) ConnectionHolder.getSharedFactory();
         int fileSize = factory.bytesToIntLe(fileSizePayload);
         file.setFileSize(fileSize);
         settingData = this.mSettingData;
         // Without SDM, or with exactly 7 bytes, none of the SDM setters run.
         if (settingData.length > 7 && enableSdm) {
            byte sdmOption = settingData[7];
            this.populateSDMOption(sdmOption, file);
            settingData = this.mSettingData;
            byte[] sdmAccessRights = Arrays.copyOfRange(settingData, 8, 10);
            this.populateSDMAccessRights(sdmAccessRights, file);
            // the optional 3-byte offsets follow one another, each only if its feature is enabled
            int sdmDataOffsetReadLen = 10;
            // These checks read back what the two SDM populate calls just stored. With UID and
            // counter both mirrored, the UID takes bytes 10–12 and the counter 13–15; with only
            // the counter, it takes 10–12.
            if (file.isEnableVCUIDMirroring() && file.isPICCDataMirroringEnable()) {
               byte[] uidOffsetPayload = Arrays.copyOfRange(this.mSettingData, 10, 13);
               this.populateUIDOffset(uidOffsetPayload, file);
               sdmDataOffsetReadLen = 13;
            }

            if (file.isEnableReadNfcCounter() && file.isPICCDataMirroringEnable()) {
               byte[] cntOffsetPayload = Arrays.copyOfRange(this.mSettingData, sdmDataOffsetReadLen, sdmDataOffsetReadLen + 3);
               this.populateNfcCounterOffset(cntOffsetPayload, file);
               sdmDataOffsetReadLen += 3;
            }

            // A file-read key of 15 skips both MAC offsets. Otherwise they take the next six
            // bytes, for example 16–18 and 19–21 when both the UID and the counter come before
            // them.
            if (file.getEnableSDMFileReadWithKey() != 15) {
               byte[] macInputOffsetPayload = Arrays.copyOfRange(this.mSettingData, sdmDataOffsetReadLen, sdmDataOffsetReadLen + 3);
               this.populateMacInputOffset(macInputOffsetPayload, file);
               byte[] macOffsetPayload = Arrays.copyOfRange(this.mSettingData, sdmDataOffsetReadLen + 3, sdmDataOffsetReadLen + 6);
               this.populateMacOffset(macOffsetPayload, file);
            }
         }

         return file;
      } else {
         return null;
      }
   }
}
