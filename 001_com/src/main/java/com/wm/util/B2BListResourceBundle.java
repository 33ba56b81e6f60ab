package com.wm.util;

import java.util.ListResourceBundle;

/**
 * A message bundle of one logging facility; its keys are message numbers. Messages of it are
 * identified as [product.facility.number], the product being the one JournalLogger names for the
 * facility.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle {

    /** @return the JournalLogger facility of these messages. */
    public abstract int getFacility();

    /** @return the product ID of the facility, as JournalLogger gives it. */
    public String getComponent() {
        // The product part of a message ID depends on the facility alone, so every bundle of one
        // facility shares it.
        return JournalLogger.getComponentId(getFacility());
    }
}
