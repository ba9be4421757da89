/*
 * Takes a tag when constructed, but keeps no reference and defines no other members.
 */
package app.nfc.tag;

public class MailboxListener3 {
    public MailboxListener3(ReducedDynamicNfcTag tag) {
    }
}
