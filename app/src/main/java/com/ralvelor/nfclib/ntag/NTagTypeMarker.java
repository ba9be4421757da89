/*
 * Declares nothing, so implementing it only marks a type.
 */
package com.ralvelor.nfclib.ntag;

public interface NTagTypeMarker {
}
