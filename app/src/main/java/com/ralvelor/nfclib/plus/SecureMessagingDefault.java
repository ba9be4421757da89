package com.ralvelor.nfclib.plus;

import nfc.reader.ConnectionHolder;

public class SecureMessagingDefault extends SecureMessagingBase {
	{
		defaultMode = true;
	}

	public SecureMessagingDefault(ConnectionHolder con) {
		super(con);
	}
}
