/*
 * Extends CommandAPDU's CLA, INS, P1, P2 and optional Le with two separate communication modes,
 * one for the command and one for its response. Both modes stay null until their setters run.
 */
package com.ralvelor.nfclib.desfire;

class MIFAREPrimeAPDU extends CommandAPDU
{
   /**
    * Neither constructor sets this, so getCommandCommunicationMode returns null until
    * setCommandCommunicationMode is called.
    */
   private MFPCard.CommunicationMode commandCommunicationMode;

   private MFPCard.CommunicationMode responseCommunicationMode;

   public MIFAREPrimeAPDU(final byte cla, final byte ins, final byte p1,
                          final byte p2) 
   {
      super(cla, ins, p1, p2);
   }

   public MIFAREPrimeAPDU(final byte cla, final byte ins, final byte p1,
                          final byte p2, final byte le)
   {
      super(cla, ins, p1, p2, le);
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
