/*
 * Passes data through unchanged: the outgoing APDU and the incoming response are both returned
 * exactly as given.
 */
package com.ralvelor.nfclib.desfire;

class NoSecureMessaging implements IMFPSecureMessagingType {
   public NoSecureMessaging() {
   }

   @Override
   public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU plainApdu) {
      return plainApdu;
   }

   @Override
   public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU encipheredAPDUs, ResponseAPDU plainResponse) {
      return plainResponse;
   }
}
