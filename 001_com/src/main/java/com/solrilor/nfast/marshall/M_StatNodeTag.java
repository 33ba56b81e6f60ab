/*
 * Converts between the numeric node tags of a statistics tree and their names. It uses static int
 * constants, a switch in toString and a chain of string comparisons in toInt that repeats each
 * number as a literal, so a change to a constant must be made in both places.
 */
package com.solrilor.nfast.marshall;

/**
 * Node types within statistics tree.
 */
public class M_StatNodeTag {
    public static final int
    /** <code>decodedname ServerGlobals</code> */    ServerGlobals =        1 , 
    /** <code>decodedname Connections</code> */      Connections =  2 , 
    /** <code>decodedname PerModule</code> */        PerModule =    3 , 
    /** <code>decodedname ModuleJobStats</code> */   ModuleJobStats =       4 , 
    /** <code>decodedname ModuleSCSIStats</code> */  ModuleSCSIStats =      5 , 
    /** <code>decodedname ModulePCIStats</code> */   ModulePCIStats =       6 , 
    /** <code>decodedname ModuleObjStats</code> */   ModuleObjStats =       7 , 
    /** <code>decodedname ReservedMax</code> */      ReservedMax =  1000;

    int value;

    /**
     *     Returns tag as string
     */
    public static String toString(long tag) {

        // Only the low 32 bits of the long are compared, so 4294967297 (2^32 + 1) is named
        // "ServerGlobals".
        switch ((int)tag) {
            case ServerGlobals:
                return "ServerGlobals";
            case Connections:
                return "Connections";
            case PerModule:
                return "PerModule";
            case ModuleJobStats:
                return "ModuleJobStats";
            case ModuleSCSIStats:
                return "ModuleSCSIStats";
            case ModulePCIStats:
                return "ModulePCIStats";
            case ModuleObjStats:
                return "ModuleObjStats";
            case ReservedMax:
                return "ReservedMax";
        }

        // Returned for 0, 8 through 999, anything above 1000 and any other unmatched value.
        return "???";
    }

    /**
     *     Returns integer value from string tag
     */
    public static int toInt(String tag) {
        // Matching is exact and case-sensitive, and a null tag throws NullPointerException here.
        if (tag.compareTo("ServerGlobals") == 0)
          return 1;
        if (tag.compareTo("Connections") == 0)
          return 2;
        if (tag.compareTo("PerModule") == 0)
          return 3;
        if (tag.compareTo("ModuleJobStats") == 0)
          return 4;
        if (tag.compareTo("ModuleSCSIStats") == 0)
          return 5;
        if (tag.compareTo("ModulePCIStats") == 0)
          return 6;
        if (tag.compareTo("ModuleObjStats") == 0)
          return 7;
        if (tag.compareTo("ReservedMax") == 0)
          return 1000;

        // -1 marks an unknown name and matches no constant.
        return -1;
    }
}
