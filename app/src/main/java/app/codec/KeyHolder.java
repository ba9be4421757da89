/*
 * Holds one java.security.Key in a public mutable field, so it can be passed wherever a KeyStore
 * is expected.
 */
package app.codec;

import java.security.Key;

import crypto.KeyStore;

public class KeyHolder implements KeyStore {
	public Key key;
}
