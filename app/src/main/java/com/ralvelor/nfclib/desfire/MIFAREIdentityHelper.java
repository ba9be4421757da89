package com.ralvelor.nfclib.desfire;

import nfc.reader.ConnectionHolder;

class MIFAREIdentityHelper extends DESFireEV2 {
    public MIFAREIdentityHelper(final ConnectionHolder tagConnection) {
        super(tagConnection);

        this.setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
    }

    @Override
    public byte getProperFrameCommand(final byte command) {

        switch (command) {
            // maps the given command code to the frame command used by this card
            case -67:
                return -83;

            case 61:
                return -115;
        }
        return super.getProperFrameCommand(command);
    }

    @Override
    public boolean isGivenKeyIsOriginalityKey(final int keyNumber) {
        return false;
    }

    @Override
    public byte[] isoSelectFile(boolean returnFci, byte selectionControl, boolean isMultiLevel, byte[] fileIds) {
        // the select is sent without EV2 authentication, then the state is restored
        boolean wasEv2Authenticated = this.mIsEv2Authenticated;

        this.mIsEv2Authenticated = false;
        byte[] answer = super.isoSelectFile(returnFci, selectionControl, isMultiLevel, fileIds);
        this.mIsEv2Authenticated = wasEv2Authenticated;

        return answer;
    }
}
