package com.solrator.toolkit.pkcs11;

/** The CK_SLOT_INFO of a slot; the native side fills the fields. */
public class SlotInfo {

    String slotDescription;
    String manufacturerID;
    long flags;

    public String getSlotDescription() {
        return slotDescription;
    }

    public boolean isFlagSet(long flag) {
        // A mask of several flags is true only if all of them are set.
        return (flags & flag) == flag;
    }
}
