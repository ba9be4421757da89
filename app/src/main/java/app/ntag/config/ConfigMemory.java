/*
 * Models the configuration memory of an ISO 15693 tag as a set of register setting objects, and
 * derives the tag's memory area layout from them. The constructor builds one setting per register
 * over the shared connection and probes whether the tamper registers answer. It then fills the
 * ordered register map, initialises each entry, loads the areas and configures the block count.
 * The area boundary methods all go through getArea1End, so one area is reported whenever that
 * register points at the last block. writeKey makes two requests: it fetches a random value from
 * the tag, masks the password with it, and sends the masked password with its identifier.
 */
package app.ntag.config;

import app.device.AreaListCard;
import app.device.ExtendedResponseParser;
import nfc.util.CipherHelper;
import app.util.Initializer;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import nfc.core.NfcException;
import nfc.core.NfcReader;
import app.device.ConfigReader;
import nfc.tags.Iso15693Command;
import nfc.tags.Iso15693ConfigCommands;
import nfc.transport.TagTransport;

public class ConfigMemory extends AreaListCard {
   /**
    * Stays false unless the constructor's probe read of the tamper status field succeeds, and it
    * decides whether the tamper settings are put in the register map.
    */
   public boolean tamperSupported = false;
   /**
    * Keyed by feature id times 256 plus register offset, so feature 2 offset 1 gives 513;
    * iteration therefore runs in feature order, then offset order. It is filled only in the
    * constructor.
    */
   public TreeMap<Integer, ConfigReader> registers;
   public Area1AccessRightsSetting area1Protection;
   public Area1EndAddressSetting area1End;
   public Area2AccessRightsSetting area2Protection;
   public UniqueTapCodeConfigSetting uniqueTapCodeEnabled;
   public AfiProtectionSetting afiProtection;
   public AndefEnableSetting andefEnable;
   public AndefConfigSetting andefConfig;
   public AndefSeparatorSetting andefSeparator;
   public AndefCustomMessageSetting andefPrimary;
   public AndefCustomMessageSetting andefSecondary;
   public UntraceableConfigSetting privacyConfig;
   public ConfigLockSetting lockConfig;
   public UniqueTapCodeValueSetting uniqueTapCodeValue;
   public RevSetting revNumber;
   public SignatureKeyIdSetting keyId;
   public TamperEventUpdateEnableSetting tamperDetectEventUpdateEnable;
   public TamperOpenMessageSetting tamperDetectOpenMsg;
   public TamperShortMessageSetting tamperDetectShortMsg;
   public TamperResealMessageSetting tamperDetectResealMsg;
   public TamperUnsealMessageSetting tamperDetectUnsealMsg;
   public TamperSealMessageSetting tamperDetectSealMsg;
   public TamperEventStatusSetting tamperDetectStatus;

   public ConfigMemory(NfcReader reader, byte[] uid) throws NfcException {
      super(reader, uid);
      new ArrayList<>();
      new ByteArrayOutputStream();
      new ByteArrayOutputStream();
      this.parser = new ExtendedResponseParser(this.connection);
      Initializer.init(this.parser);
      this.registers = new TreeMap();
      // Every setting below is built over this one connection, so all register reads and writes
      // share its flags and reader.
      Iso15693ConfigCommands configCommands = this.connection;
      this.area1Protection = new Area1AccessRightsSetting(configCommands, 0, 0, "Area1Protection", "Bits [7:2] : RFU\nBits [1:0] : Area 1 access rights\n", 2, 1);
      // Each listener pairs this object with its own index; the tap code value, revision, key id
      // and tamper status settings are built without one.
      this.area1Protection.listeners.add(new ConfigSettings(this, 0));
      this.area1End = new Area1EndAddressSetting(configCommands, 0, 1, "Area1End", "Bits [7:0] : END_A1\n", 2, 1);
      this.area1End.listeners.add(new ConfigSettings(this, 9));
      this.area2Protection = new Area2AccessRightsSetting(configCommands, 1, 0, "Area2Protection", "Bits [7:2] : RFU\nBits [1:0] : Area 2 access rights\n", 2, 1);
      this.area2Protection.listeners.add(new ConfigSettings(this, 10));
      this.uniqueTapCodeEnabled = new UniqueTapCodeConfigSetting(configCommands, 2, 0, "UniqueTapCodeEnabled", "Bits [7:1] : RFU\nBit [0] : UTC_CFG\n", 2, 1);
      this.uniqueTapCodeEnabled.listeners.add(new ConfigSettings(this, 11));
      this.afiProtection = new AfiProtectionSetting(configCommands, 8, 0, "AfiProtection", "Protects the WriteAFI and LockAFI commands with the AREA1 security session", 2, 1);
      this.afiProtection.listeners.add(new ConfigSettings(this, 12));
      this.andefEnable = new AndefEnableSetting(configCommands, 4, 0, "AndefEnable", "Bits [7:1] : RFU\nBit [0] : ANDEF_EN\n", 2, 1);
      this.andefEnable.listeners.add(new ConfigSettings(this, 13));
      this.andefConfig = new AndefConfigSetting(configCommands, 4, 1, "AndefConfig", "Augmented NDEF Configuration register.\r\nSets various parameters to be included in the ANDEF data, as well as its physical location in EEPROM", 2, 2);
      this.andefConfig.listeners.add(new ConfigSettings(this, 14));
      this.andefSeparator = new AndefSeparatorSetting(configCommands, 4, 2, "AndefSeparator", "Bits [7:0] : ANDEF_SEP\n", 2, 1);
      this.andefSeparator.listeners.add(new ConfigSettings(this, 15));
      this.andefPrimary = AndefCustomMessageSetting.create(configCommands, 4);
      this.andefPrimary.listeners.add(new ConfigSettings(this, 16));
      this.andefSecondary = AndefCustomMessageSetting.create(configCommands, 3);
      this.andefSecondary.listeners.add(new ConfigSettings(this, 17));
      this.privacyConfig = new UntraceableConfigSetting(configCommands, 5, 0, "PrivacyConfig", "Defines Privacy behaviour", 2, 1);
      this.privacyConfig.listeners.add(new ConfigSettings(this, 1));
      // Feature 255 offset 0 gives map key 65280 below, the highest key, so the lock register is
      // iterated last.
      this.lockConfig = new ConfigLockSetting(configCommands, 255, 0, "LockConfig", "Lock mechanism. It can be set separately for each feature ID", 3, 2);
      this.lockConfig.listeners.add(new ConfigSettings(this, 2));
      this.uniqueTapCodeValue = new UniqueTapCodeValueSetting(configCommands, 2, 1, "UniqueTapCodeValue", "Bits [23:0] : UTC\n", 1, 3);
      this.revNumber = new RevSetting(configCommands, 254, 0, "RevNumber", "IC Revision Number", 1, 1);
      this.keyId = new SignatureKeyIdSetting(configCommands, 6, 0, "KeyID", "Bit [7:0] : Key Id", 1, 1);
      this.tamperDetectEventUpdateEnable = new TamperEventUpdateEnableSetting(configCommands, 3, 0, "TamperDetectEventUpdateEnable", "Bits [7:1]: RFU\nBit  [0]  : TD_EVENT_UPDATE_ENABLE\n", 2, 1);
      this.tamperDetectEventUpdateEnable.listeners.add(new ConfigSettings(this, 3));
      this.tamperDetectOpenMsg = new TamperOpenMessageSetting(configCommands, 3, 5, "TamperDetectOpenMsg", "Bits [7:0] : TD_OPEN_MSG\n", 2, 1);
      this.tamperDetectOpenMsg.listeners.add(new ConfigSettings(this, 4));
      this.tamperDetectShortMsg = new TamperShortMessageSetting(configCommands, 3, 4, "TamperDetectShortMsg", "Bits [7:0] : TD_SHORT_MSG\n", 2, 1);
      this.tamperDetectShortMsg.listeners.add(new ConfigSettings(this, 5));
      this.tamperDetectResealMsg = new TamperResealMessageSetting(configCommands, 3, 3, "TamperDetectResealMsg", "Bits [15:0] : TD_RESEAL_MSG\n", 2, 2);
      this.tamperDetectResealMsg.listeners.add(new ConfigSettings(this, 6));
      this.tamperDetectUnsealMsg = new TamperUnsealMessageSetting(configCommands, 3, 2, "TamperDetectUnsealMsg", "Bits [15:0] : TD_UNSEAL_MSG\n", 2, 2);
      this.tamperDetectUnsealMsg.listeners.add(new ConfigSettings(this, 7));
      this.tamperDetectSealMsg = new TamperSealMessageSetting(configCommands, 3, 1, "TamperDetectSealMsg", "Bits [15:0] : TD_SEAL_MSG\n", 2, 2);
      this.tamperDetectSealMsg.listeners.add(new ConfigSettings(this, 8));
      // The tamper settings are always constructed, but they are added to the register map only
      // when the probe below succeeds.
      this.tamperDetectStatus = new TamperEventStatusSetting(configCommands, 3, 6, "TamperDetectStatus", "Bits [23:16] : TD_STATUS\nBits [15:0]  : TD_EVENT\n", 1, 3);

      // Probe whether the tag supports tamper detection
      try {
         // The result is discarded; only whether this read throws matters.
         this.tamperDetectStatus.getField("TD_LOOP").getValue();
         this.tamperSupported = true;
      } catch (NfcException e) {
         NfcException.ErrorCode errorCode = e.code;
         // Only error ordinal 23 takes the quiet branch, and any other error is printed. In both
         // cases the flag remains false, because the throw skipped the assignment above.
         if (errorCode.ordinal() != 23) {
            e.printStackTrace();
         } else {
            this.tamperSupported = false;
         }
      }

      this.registers.put(0, this.area1Protection);
      this.registers.put(1, this.area1End);
      this.registers.put(256, this.area2Protection);
      this.registers.put(512, this.uniqueTapCodeEnabled);
      this.registers.put(513, this.uniqueTapCodeValue);
      this.registers.put(1024, this.andefEnable);
      this.registers.put(1025, this.andefConfig);
      this.registers.put(1026, this.andefSeparator);
      // The two custom message settings come from a factory whose second argument, 4 or 3, matches
      // the offset part of their keys, 1028 and 1027.
      this.registers.put(1028, this.andefPrimary);
      this.registers.put(1027, this.andefSecondary);
      this.registers.put(1280, this.privacyConfig);
      this.registers.put(1536, this.keyId);
      this.registers.put(2048, this.afiProtection);
      this.registers.put(65024, this.revNumber);
      this.registers.put(65280, this.lockConfig);
      // Tamper registers sit under feature 3, so their keys run from 768 to 774.
      if (this.tamperSupported) {
         this.registers.put(768, this.tamperDetectEventUpdateEnable);
         this.registers.put(773, this.tamperDetectOpenMsg);
         this.registers.put(772, this.tamperDetectShortMsg);
         this.registers.put(771, this.tamperDetectResealMsg);
         this.registers.put(770, this.tamperDetectUnsealMsg);
         this.registers.put(769, this.tamperDetectSealMsg);
         this.registers.put(774, this.tamperDetectStatus);
      }

      // Initialisation runs only after the map is complete, in ascending key order, so unsupported
      // tamper settings are never initialised here.
      for (Map.Entry<Integer, ConfigReader> entry : this.registers.entrySet()) {
         Initializer.init(entry.getValue());
      }

      // Areas are loaded after the registers are set up, because the area methods read the
      // area1End register.
      this.loadAreas();
      this.configure(this.getBlockCount());
   }

   /**
    * Area 1 starts at byte 0. Area 2 starts at area 1's end rounded down to a whole block: with
    * 4-byte blocks and an area 1 end of 64, 64 / 4 = 16 blocks, so it starts at 16 * 4 = 64. An
    * invalid area number throws BAD_PARAMETER.
    */
   @Override
   public int getAreaStart(int area) throws NfcException {
      NfcException.ErrorCode badParameter = NfcException.ErrorCode.BAD_PARAMETER;
      if (!this.isValidArea(area)) {
         throw new NfcException(badParameter);
      } else if (!this.isValidArea(area)) {
         throw new NfcException(badParameter);
      } else {
         int startBlock = 0;
         if (area == 2) {
            startBlock = this.getAreaEnd(1) / this.bytesPerBlock;
         }

         return startBlock * this.bytesPerBlock;
      }
   }

   /**
    * Returns the full capacity when area 1 reaches the last block. Otherwise area 1 gives
    * (register value + 1) * 4 bytes, so a register value of 15 gives 64, and area 2 gives the
    * capacity minus that figure through a recursive call.
    */
   @Override
   public int getAreaEnd(int area) throws NfcException {
      if (!this.isValidArea(area)) {
         throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
      } else {
         byte singleArea;
         if (this.getArea1End() == this.getBlockCount() - 1) {
            singleArea = 1;
         } else {
            singleArea = 0;
         }

         int end;
         if (singleArea != 0) {
            end = this.getCapacity();
         } else if (area == 1) {
            end = (this.getArea1End() + 1) * 4;
         } else {
            end = this.getCapacity() - this.getAreaEnd(1);
         }

         return end;
      }
   }

   /**
    * Two areas unless the clamped Area 1 end equals the last block index; a 64-block tag whose
    * register reads 63 reports one area.
    */
   @Override
   public int getAreaCount() throws NfcException {
      byte singleArea;
      if (this.getArea1End() == this.getBlockCount() - 1) {
         singleArea = 1;
      } else {
         singleArea = 0;
      }

      byte count;
      if (singleArea != 0) {
         count = 1;
      } else {
         count = 2;
      }

      return count;
   }

   /**
    * The register byte is read as unsigned (0..255) and clamped to the last block index with a log
    * line. For example, 0xFF on a 64-block tag becomes 63, which the area methods then treat as a
    * single area.
    */
   public int getArea1End() throws NfcException {
      int area1EndValue = this.area1End.getValue() & 0xFF;
      int lastBlock = this.getBlockCount() - 1;
      if (area1EndValue > lastBlock) {
         CipherHelper.log(android.support.v4.media.b_2.a("area1EndValue clamped to ")
               .append(String.format(": 0x%x", Integer.valueOf(lastBlock))).toString());
         area1EndValue = lastBlock;
      }

      return area1EndValue;
   }

   /**
    * The password id must be 0..3 and the password 4 or 8 bytes long, otherwise BAD_PARAMETER is
    * thrown before any tag traffic.
    */
   public void writeKey(int passwordId, byte[] password) throws NfcException {
      Iso15693Command command = this.connection;
      byte flags = command.flags;
      NfcException.ErrorCode badParameter = NfcException.ErrorCode.BAD_PARAMETER;
      boolean validId;
      if (passwordId >= 0) {
         validId = passwordId <= 3;
      } else {
         validId = false;
      }

      if (!validId) {
         throw new NfcException(badParameter);
      }

      NfcException.ErrorCode cmdFailed = NfcException.ErrorCode.CMD_FAILED;
      if (password.length != 4 && password.length != 8) {
         throw new NfcException(badParameter);
      }

      byte[] uid = this.uid;
      NfcReader reader = command.reader;
      // The reader state is switched to 2 only for the random number request, and the finally
      // block restores it even when that exchange throws.
      int previousState = ((TagTransport)reader).state;

      int headerLength;
      byte[] response;
      try {
         ((TagTransport)reader).setState(2);
         boolean addressed = command.isAddressed(flags);
         // An addressed request holds the flags, the command byte and the value 2, then the UID
         // written from offset 3, filling 11 bytes; an unaddressed request keeps only the first 3
         // bytes.
         headerLength = 11;
         byte[] request;
         if (addressed) {
            request = new byte[11];
         } else {
            request = new byte[3];
         }

         request[0] = flags;
         request[1] = -76;
         request[2] = 2;
         if (command.isAddressed(flags)) {
            command.writeUid(request, 3, uid);
         }

         response = command.transceive("getRandomNumber", request);
      } finally {
         ((TagTransport)reader).setState(previousState);
      }

      // The reply must be exactly 3 bytes, and bytes 1 and 2 become the random value; any other
      // length throws CMD_FAILED carrying the raw response.
      if (response.length != 3) {
         throw new NfcException(cmdFailed, response);
      }

      byte[] random = new byte[]{response[1], response[2]};
      if (password.length != 4 && password.length != 8) {
         throw new NfcException(badParameter);
      }

      // Repeats the two random bytes across the password length, giving r0 r1 r0 r1 for a 4-byte
      // password and four such pairs for 8 bytes.
      byte[] randomPattern = new byte[password.length];
      for (int i = 0; i < password.length / 2; ++i) {
         int pos = i * 2;
         randomPattern[pos] = random[0];
         randomPattern[pos + 1] = random[1];
      }

      // Mask the password with the tag's random number
      int length = password.length;
      byte[] masked = new byte[length];
      byte[] noise = new byte[length];
      (new Random()).nextBytes(noise);

      // The first pass mixes each password byte with random noise and with the pattern byte taken
      // from the opposite end.
      for (int i = 0; i < length; ++i) {
         masked[i] = (byte)(password[i] ^ noise[i] ^ randomPattern[length - i - 1]);
      }

      // This pass XORs the same noise and reversed-pattern terms again, so they cancel and each
      // byte ends as password[i] XOR randomPattern[i]; for example, 0x12 with pattern byte 0x34
      // gives 0x26.
      for (int i = length - 1; i >= 0; --i) {
         masked[i] ^= (byte)(randomPattern[length - i - 1] ^ randomPattern[i] ^ noise[i]);
      }

      // headerLength keeps its value of 11 only for addressed requests.
      if (!command.isAddressed(flags)) {
         headerLength = 3;
      }

      // The layout is the header, then the password id at headerLength, then the masked bytes. An
      // addressed 4-byte password gives 11 + 1 + 4 = 16 bytes and an unaddressed one 3 + 1 + 4 =
      // 8. This request goes out in whatever reader state is current.
      int dataOffset = headerLength + 1;
      byte[] presentRequest = new byte[length + dataOffset];
      presentRequest[0] = flags;
      presentRequest[1] = -77;
      presentRequest[2] = 2;
      if (command.isAddressed(flags)) {
         command.writeUid(presentRequest, 3, this.uid);
      }

      presentRequest[headerLength] = (byte)passwordId;
      System.arraycopy(masked, 0, presentRequest, dataOffset, length);
      byte status = command.transceive("presentPwd", presentRequest)[0];
   }

   /**
    * Accepts feature ids 0 to 8 plus 254 and 255, and throws BAD_PARAMETER for any other id. The
    * offset is narrowed to a byte, so 256 would wrap to 0.
    */
   public byte[] readBlock(int featureId, int offset) throws NfcException {
      if (featureId < 0 || featureId >= 9 && featureId != 254 && featureId != 255) {
         throw new NfcException(NfcException.ErrorCode.BAD_PARAMETER);
      }
      return this.connection.readConfig((byte)featureId, (byte)offset);
   }
}
