/*
 * Takes a tag when constructed, but keeps no reference and defines no other members.
 */
package app.nfc.tag;

public class TagEventHandler2 {
    public TagEventHandler2(NfcTagBase tag) {
    }
}
