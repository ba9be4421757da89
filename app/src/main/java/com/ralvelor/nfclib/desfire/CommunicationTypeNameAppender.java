/*
 * Appends the enum constant's name and returns all the text the builder now holds.
 */
package com.ralvelor.nfclib.desfire;

public final class CommunicationTypeNameAppender {
	public static String appendTypeName(IDESFireEV1.CommunicationType first, StringBuilder second) {
		second.append(first.name());
		return second.toString();
	}
}
