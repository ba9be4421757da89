/*
 * Keeps one shared logger in an eagerly built singleton; getInstance returns that instance, and
 * getLogger returns null until setLogger has stored a handler.
 */
package com.ralvelor.nfclib.desfire;

import api.LogHandler;

class DESFireLightContext {

    private static final DESFireLightContext ourInstance = new DESFireLightContext();
    private LogHandler mLogger = null;

    public static DESFireLightContext getInstance() {
        return ourInstance;
    }

    private DESFireLightContext() {
    }

    public void setLogger(LogHandler logHandler){
        mLogger = logHandler;
    }

    public LogHandler getLogger() {
        return mLogger;
    }
}
