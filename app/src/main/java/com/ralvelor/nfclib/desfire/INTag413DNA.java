/*
 * Declares only two enums, of communication modes and file types.
 */
package com.ralvelor.nfclib.desfire;

public interface INTag413DNA {

    enum CommunicationMode {Plain, MACed, FULL}

    enum FileType {StandardData, UNKNOWN}
}
