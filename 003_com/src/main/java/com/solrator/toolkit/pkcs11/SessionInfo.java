package com.solrator.toolkit.pkcs11;

/** The CK_SESSION_INFO of a session; the native side fills the fields. */
public class SessionInfo {

    long slotID;
    long state;
    long flags;

    public long getSlotID() {
        return slotID;
    }

    public long getState() {
        return state;
    }

    public boolean isFlagSet(long flag) {
        // True only when every bit of flag is set; a flag of 0 is always true.
        return (flags & flag) == flag;
    }
}
