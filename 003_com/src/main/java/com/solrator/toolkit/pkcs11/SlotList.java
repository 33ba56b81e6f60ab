package com.solrator.toolkit.pkcs11;

/** The slots of a Cryptoki library; the native side fills the identifiers. */
public class SlotList {

    /**
     * Starts empty rather than null, so a list the native side leaves unfilled has no slots.
     */
    long[] slotIDs = new long[0];

    public long[] getSlotIDs() {
        return slotIDs;
    }
}
