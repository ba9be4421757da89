package reader;

/**
 * Key type of application keys, bits 7-6 of the second key settings byte: 00, 01, 10.
 */
public enum KeyType {
    TWO_KEY_3DES, THREE_KEY_3DES, AES
}
