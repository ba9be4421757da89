/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.ralvelor.nfclib.ntag;

public interface NTagMarker {
}
