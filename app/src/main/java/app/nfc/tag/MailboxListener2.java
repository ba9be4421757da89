/*
 * Takes a tag when constructed, but keeps no reference and defines no other members.
 */
package app.nfc.tag;

public class MailboxListener2 {
    public MailboxListener2(ReducedDynamicNfcTag tag) {
    }
}
