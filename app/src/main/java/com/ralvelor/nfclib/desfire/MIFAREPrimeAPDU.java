package com.ralvelor.nfclib.desfire;

class MIFAREPrimeAPDU extends CommandAPDU
{
   private MFPCard.CommunicationMode commandCommunicationMode;

   private MFPCard.CommunicationMode responseCommunicationMode;

   public MIFAREPrimeAPDU(final byte paramByte1, final byte paramByte2, final byte paramByte3,
                          final byte paramByte4) 
   {
      super(paramByte1, paramByte2, paramByte3, paramByte4);
   }

   public MIFAREPrimeAPDU(final byte paramByte1, final byte paramByte2, final byte paramByte3,
                          final byte paramByte4, final byte paramByte5)
   {
      super(paramByte1, paramByte2, paramByte3, paramByte4, paramByte5);
   }

   public MFPCard.CommunicationMode getCommandCommunicationMode()
   {
      return commandCommunicationMode;
   }

   public MFPCard.CommunicationMode getResponseCommunicationMode()
   {
      return responseCommunicationMode;
   }

   /**
    * Sets the command Communication Mode.
    * @param commandCommunicationMode CommunicationMode - Command Communication Mode.
    *
    */
   public void setCommandCommunicationMode(final MFPCard.CommunicationMode commandCommunicationMode)
   {
      this.commandCommunicationMode = commandCommunicationMode;
   }

   /**
    * Sets the response command Communication Mode.
    * @param responseCommunicationMode CommunicationMode - response command Communication Mode.
    *
    */
   public void setResponseCommunicationMode(final MFPCard.CommunicationMode responseCommunicationMode)
   {
      this.responseCommunicationMode = responseCommunicationMode;
   }
}
