/*
 * Takes a tag when constructed, but keeps no reference and defines no other members.
 */
package app.nfc.tag;

public class TagEventHandler1 {
    public TagEventHandler1(NfcTagBase tag) {
    }
}
