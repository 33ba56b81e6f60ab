package com.solrator.toolkit.roaming;

import iaik.asn1.ObjectID;

/** The kinds of files a roaming user keeps on the roaming server. */
public final class EntrustFileContentType {

    /**
     * Holds only constants. EntrustFiles matches files by equals on these identifiers, so each
     * type occurs at most once in a set of files.
     */
    private EntrustFileContentType() {
    }

    /** The Digital Identity (EPF profile). */
    public static final ObjectID entrustRoamingProfile = new ObjectID("1.2.840.113533.7.78.1", "entrustRoamingProfile");
    /** The personal address book. */
    public static final ObjectID entrustRoamingPAB = new ObjectID("1.2.840.113533.7.78.2", "entrustRoamingPAB");
    /** The recipient list. */
    public static final ObjectID entrustRoamingRecipList = new ObjectID("1.2.840.113533.7.78.3", "entrustRoamingRecipList");
    /** The secure logon application data. */
    public static final ObjectID entrustRoamingSLA = new ObjectID("1.2.840.113533.7.78.4", "entrustRoamingSLA");
    /** The private data. */
    public static final ObjectID entrustRoamingPRV = new ObjectID("1.2.840.113533.7.78.5", "entrustRoamingPRV");
    /** The encryption options. */
    public static final ObjectID entrustRoamingEOP = new ObjectID("1.2.840.113533.7.78.6", "entrustRoamingEOP");
    /** The CA address book. */
    public static final ObjectID entrustRoamingCAPAB = new ObjectID("1.2.840.113533.7.78.7", "entrustRoamingCAPAB");
}
