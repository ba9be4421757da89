/*
 * Immutable holder for a value file's number, lower and upper limits, value and two command flags.
 * It is built only through getInstance and read through its getters.
 */
package com.ralvelor.nfclib.desfire;

public final class ValueFileConfigurationStructure {
   private final int fileNumber;
   private final boolean enableLimitedCreditCommand;
   private final boolean setFreeAccessToGetValueCommand;
   private final int lowerLimit;
   private final int upperLimit;
   private final int value;

   /**
    * Arguments are stored as given; nothing keeps lower below upper or the value between them.
    */
   private ValueFileConfigurationStructure(int fileNo, int lowerLimit, int upperLimit, int value, boolean freeGetValueCommand, boolean enableLimitedCredit) {
      this.fileNumber = fileNo;
      this.lowerLimit = lowerLimit;
      this.upperLimit = upperLimit;
      this.value = value;
      this.setFreeAccessToGetValueCommand = freeGetValueCommand;
      this.enableLimitedCreditCommand = enableLimitedCredit;
   }

   /**
    * The two booleans come last: free GetValue access first and limited credit second. The
    * constructor takes them in the same order, so swapping the arguments silently flips which flag
    * is set.
    */
   public static ValueFileConfigurationStructure getInstance(int fileNo, int lowerLimit, int upperLimit, int value, boolean setFreeAccessToGetValueCommand, boolean limitedCreditCommand) {
      return new ValueFileConfigurationStructure(fileNo, lowerLimit, upperLimit, value, setFreeAccessToGetValueCommand, limitedCreditCommand);
   }

   public final byte[] generateByteArrayRepresentation() {
      return null;
   }

   public final int getFileNumber() {
      return this.fileNumber;
   }

   public final int getLowerLimit() {
      return this.lowerLimit;
   }

   public final int getUpperLimit() {
      return this.upperLimit;
   }

   public final int getValue() {
      return this.value;
   }

   public final boolean isEnableLimitedCreditCommand() {
      return this.enableLimitedCreditCommand;
   }

   public final boolean isSetFreeAccessToGetValueCommand() {
      return this.setFreeAccessToGetValueCommand;
   }
}
