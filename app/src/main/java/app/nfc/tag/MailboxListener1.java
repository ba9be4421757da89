/*
 * Takes a tag when constructed, but keeps no reference and defines no other members.
 */
package app.nfc.tag;

public class MailboxListener1 {
    public MailboxListener1(ReducedDynamicNfcTag tag) {
    }
}
