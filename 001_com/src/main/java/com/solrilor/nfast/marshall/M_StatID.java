/*
 * Maps numeric statistic identifiers to their names and back. The int constants define the codes.
 * toString switches over them to give the name for a code, and toInt compares a name against
 * string literals and returns the matching number. Both methods are static and keep no state, so
 * they can be called in any order. They must be edited together, because toInt repeats each code
 * as a literal instead of using the constant. M_StatInfo.printout calls toString to label the id
 * it prints beside the raw number.
 */
package com.solrilor.nfast.marshall;

/**
 *      Identifiers for statistics
 */
public class M_StatID {
    /**
     * Codes run from 1 to 17, then 19 to 54, then 1000, and no constant has the value 18, so that
     * code has no name in either direction. Every constant is also a case label in toString, so
     * giving two constants the same value would stop the class compiling; this keeps the codes
     * distinct.
     */
    public static final int
    /** <code>decodedname Uptime</code> */    Uptime =        1 , 
    /** <code>decodedname CmdCount</code> */                    CmdCount =      2 , 
    /** <code>decodedname ReplyCount</code> */                  ReplyCount =    3 , 
    /** <code>decodedname CmdBytes</code> */  CmdBytes =      4 , 
    /** <code>decodedname ReplyBytes</code> */                ReplyBytes =            5 , 
    /** <code>decodedname CmdMarshalErrors</code> */                            CmdMarshalErrors =      6 , 
    /** <code>decodedname ReplyMarshalErrors</code> */                          ReplyMarshalErrors =    7 , 
    /** <code>decodedname HostWriteCount</code> */                              HostWriteCount =        8 , 
    /** <code>decodedname HostWriteErrors</code> */                             HostWriteErrors =       9 , 
    /** <code>decodedname HostWriteOverruns</code> */                           HostWriteOverruns =     10 , 
    /** <code>decodedname HostWriteNoMemory</code> */                           HostWriteNoMemory =     11 , 
    /** <code>decodedname HostReadCount</code> */                               HostReadCount =         12 , 
    /** <code>decodedname HostReadErrors</code> */                              HostReadErrors =        13 , 
    /** <code>decodedname HostReadEmpty</code> */                               HostReadEmpty =         14 , 
    /** <code>decodedname HostReadUnderruns</code> */                           HostReadUnderruns =     15 , 
    /** <code>decodedname HostReadDeferred</code> */                            HostReadDeferred =      16 , 
    /** <code>decodedname HostReadTerminated</code> */                          HostReadTerminated =    17 , 
    /** <code>decodedname PFNIssued</code> */                    PFNIssued =     19 , 
    /** <code>decodedname PFNRejected</code> */                 PFNRejected =   20 , 
    /** <code>decodedname PFNCompleted</code> */                PFNCompleted =  21 , 
    /** <code>decodedname ANIssued</code> */                    ANIssued =      22 , 
    /** <code>decodedname ChanJobsIssued</code> */              ChanJobsIssued =        23 , 
    /** <code>decodedname ChanJobsCompleted</code> */           ChanJobsCompleted =     24 , 
    /** <code>decodedname CPULoadPercent</code> */              CPULoadPercent =        25 , 
    /** <code>decodedname HostIRQs</code> */                    HostIRQs =              26 , 
    /** <code>decodedname ChanJobErrors</code> */               ChanJobErrors =         27 , 
    /** <code>decodedname HostDebugIRQs</code> */               HostDebugIRQs =         28 , 
    /** <code>decodedname HostUnhandledIRQs</code> */           HostUnhandledIRQs =     29 , 
    /** <code>decodedname HostReadReconnect</code> */           HostReadReconnect =     30 , 
    /** <code>decodedname SCSIConnections</code> */             SCSIConnections =       31 , 
    /** <code>decodedname SCSICommands</code> */                SCSICommands =          32 , 
    /** <code>decodedname SCSIInquiries</code> */               SCSIInquiries =         33 , 
    /** <code>decodedname SCSIDisconnects</code> */             SCSIDisconnects =       34 , 
    /** <code>decodedname SCSIReconnects</code> */              SCSIReconnects =        35 , 
    /** <code>decodedname SCSILUN0Use</code> */                 SCSILUN0Use =           36 , 
    /** <code>decodedname SCSILUN1Use</code> */                 SCSILUN1Use =           37 , 
    /** <code>decodedname SCSICmdErrors</code> */               SCSICmdErrors =         38 , 
    /** <code>decodedname SCSIBusResets</code> */               SCSIBusResets =         39 , 
    /** <code>decodedname SCSICtrlErrors</code> */              SCSICtrlErrors =        40 , 
    /** <code>decodedname SCSITagQUse</code> */                 SCSITagQUse =           41 , 
    /** <code>decodedname SCSIReconFailures</code> */           SCSIReconFailures =     42 , 
    /** <code>decodedname HostWriteBadData</code> */            HostWriteBadData =      43 ,
    /** <code>decodedname ClientCount</code> */                 ClientCount =           44 , 
    /** <code>decodedname MaxClients</code> */                  MaxClients =    45 , 
    /** <code>decodedname QOutstanding</code> */                QOutstanding =  46 , 
    /** <code>decodedname DeviceFails</code> */                 DeviceFails =           47 , 
    /** <code>decodedname DeviceRestarts</code> */              DeviceRestarts =        48 , 
    /** <code>decodedname DevOutstanding</code> */              DevOutstanding =        49 , 
    /** <code>decodedname ObjectsCreated</code> */              ObjectsCreated =        50 , 
    /** <code>decodedname ObjectsDestroyed</code> */            ObjectsDestroyed =      51 , 
    /** <code>decodedname ObjectCount</code> */                 ObjectCount =           52 , 
    /** <code>decodedname SCSIWideNeg</code> */                 SCSIWideNeg =           53 , 
    /** <code>decodedname SCSISyncNeg</code> */                 SCSISyncNeg =           54 , 
    /** <code>decodedname ReservedMax</code> */                 ReservedMax =           1000;

    int value;

    /**
     *      Return id name from an integer value
     */
    public static String toString(long id) {

        // The long argument is narrowed to int before the switch, which keeps only its low 32
        // bits. So 4294967297 (2^32 + 1) becomes 1 and is reported as "Uptime", and -4294967295
        // also narrows to 1 and is named rather than rejected.
        switch ((int)id) {
            // Each case returns at once, so no case falls through into the next, and the order of
            // the cases does not affect the result.
            case Uptime:
                return "Uptime";
            case CmdCount:
                return "CmdCount";
            case ReplyCount:
                return "ReplyCount";
            case CmdBytes:
                return "CmdBytes";
            case ReplyBytes:
                return "ReplyBytes";
            case CmdMarshalErrors:
                return "CmdMarshalErrors";
            case ReplyMarshalErrors:
                return "ReplyMarshalErrors";
            case HostWriteCount:
                return "HostWriteCount";
            case HostWriteErrors:
                return "HostWriteErrors";
            case HostWriteOverruns:
                return "HostWriteOverruns";
            case HostWriteNoMemory:
                return "HostWriteNoMemory";
            case HostReadCount:
                return "HostReadCount";
            case HostReadErrors:
                return "HostReadErrors";
            case HostReadEmpty:
                return "HostReadEmpty";
            case HostReadUnderruns:
                return "HostReadUnderruns";
            case HostReadDeferred:
                return "HostReadDeferred";
            case HostReadTerminated:
                return "HostReadTerminated";
            // Code 17 is followed directly by 19 here, so a call with 18 matches no case and
            // reaches the fallback below.
            case PFNIssued:
                return "PFNIssued";
            case PFNRejected:
                return "PFNRejected";
            case PFNCompleted:
                return "PFNCompleted";
            case ANIssued:
                return "ANIssued";
            case ChanJobsIssued:
                return "ChanJobsIssued";
            case ChanJobsCompleted:
                return "ChanJobsCompleted";
            case CPULoadPercent:
                return "CPULoadPercent";
            case HostIRQs:
                return "HostIRQs";
            case ChanJobErrors:
                return "ChanJobErrors";
            case HostDebugIRQs:
                return "HostDebugIRQs";
            case HostUnhandledIRQs:
                return "HostUnhandledIRQs";
            case HostReadReconnect:
                return "HostReadReconnect";
            case SCSIConnections:
                return "SCSIConnections";
            case SCSICommands:
                return "SCSICommands";
            case SCSIInquiries:
                return "SCSIInquiries";
            case SCSIDisconnects:
                return "SCSIDisconnects";
            case SCSIReconnects:
                return "SCSIReconnects";
            case SCSILUN0Use:
                return "SCSILUN0Use";
            case SCSILUN1Use:
                return "SCSILUN1Use";
            case SCSICmdErrors:
                return "SCSICmdErrors";
            case SCSIBusResets:
                return "SCSIBusResets";
            case SCSICtrlErrors:
                return "SCSICtrlErrors";
            case SCSITagQUse:
                return "SCSITagQUse";
            case SCSIReconFailures:
                return "SCSIReconFailures";
            case HostWriteBadData:
                return "HostWriteBadData";
            case ClientCount:
                return "ClientCount";
            case MaxClients:
                return "MaxClients";
            case QOutstanding:
                return "QOutstanding";
            case DeviceFails:
                return "DeviceFails";
            case DeviceRestarts:
                return "DeviceRestarts";
            case DevOutstanding:
                return "DevOutstanding";
            case ObjectsCreated:
                return "ObjectsCreated";
            case ObjectsDestroyed:
                return "ObjectsDestroyed";
            case ObjectCount:
                return "ObjectCount";
            case SCSIWideNeg:
                return "SCSIWideNeg";
            case SCSISyncNeg:
                return "SCSISyncNeg";
            // ReservedMax is handled like the other codes, so 1000 yields "ReservedMax", while 55
            // to 999 and anything above 1000 yield the fallback.
            case ReservedMax:
                return "ReservedMax";
        }

        // Reached for any code with no constant, such as 0, 18, 55 or -1. All of them get the same
        // "???" string, so the result alone does not tell a caller which unknown value was passed.
        return "???";
    }

    /**
     *      Return integer value from id name
     */
    public static int toInt(String name) {
        // Each test uses compareTo equal to zero, which holds only when both strings have the same
        // characters, so matching is case-sensitive: "uptime" or " Uptime" returns -1. A null name
        // throws NullPointerException at this first comparison. The names are distinct, so at most
        // one test can succeed, and the order of the tests only changes how many comparisons run
        // before a match. "ReservedMax" is checked last, after 53 earlier comparisons.
        if (name.compareTo("Uptime") == 0)
          return 1;
        if (name.compareTo("CmdCount") == 0)
          return 2;
        if (name.compareTo("ReplyCount") == 0)
          return 3;
        if (name.compareTo("CmdBytes") == 0)
          return 4;
        if (name.compareTo("ReplyBytes") == 0)
          return 5;
        if (name.compareTo("CmdMarshalErrors") == 0)
          return 6;
        if (name.compareTo("ReplyMarshalErrors") == 0)
          return 7;
        if (name.compareTo("HostWriteCount") == 0)
          return 8;
        if (name.compareTo("HostWriteErrors") == 0)
          return 9;
        if (name.compareTo("HostWriteOverruns") == 0)
          return 10;
        if (name.compareTo("HostWriteNoMemory") == 0)
          return 11;
        if (name.compareTo("HostReadCount") == 0)
          return 12;
        if (name.compareTo("HostReadErrors") == 0)
          return 13;
        if (name.compareTo("HostReadEmpty") == 0)
          return 14;
        if (name.compareTo("HostReadUnderruns") == 0)
          return 15;
        if (name.compareTo("HostReadDeferred") == 0)
          return 16;
        if (name.compareTo("HostReadTerminated") == 0)
          return 17;
        // The returned number skips from 17 to 19 in step with the constants, so no name yields
        // 18.
        if (name.compareTo("PFNIssued") == 0)
          return 19;
        if (name.compareTo("PFNRejected") == 0)
          return 20;
        if (name.compareTo("PFNCompleted") == 0)
          return 21;
        if (name.compareTo("ANIssued") == 0)
          return 22;
        if (name.compareTo("ChanJobsIssued") == 0)
          return 23;
        if (name.compareTo("ChanJobsCompleted") == 0)
          return 24;
        if (name.compareTo("CPULoadPercent") == 0)
          return 25;
        if (name.compareTo("HostIRQs") == 0)
          return 26;
        if (name.compareTo("ChanJobErrors") == 0)
          return 27;
        if (name.compareTo("HostDebugIRQs") == 0)
          return 28;
        if (name.compareTo("HostUnhandledIRQs") == 0)
          return 29;
        if (name.compareTo("HostReadReconnect") == 0)
          return 30;
        // From here to SCSIReconFailures the literals run without a gap from 31 to 42, matching
        // the constants one for one; a renumbered constant needs its literal here changed to keep
        // the two methods inverse.
        if (name.compareTo("SCSIConnections") == 0)
          return 31;
        if (name.compareTo("SCSICommands") == 0)
          return 32;
        if (name.compareTo("SCSIInquiries") == 0)
          return 33;
        if (name.compareTo("SCSIDisconnects") == 0)
          return 34;
        if (name.compareTo("SCSIReconnects") == 0)
          return 35;
        if (name.compareTo("SCSILUN0Use") == 0)
          return 36;
        if (name.compareTo("SCSILUN1Use") == 0)
          return 37;
        if (name.compareTo("SCSICmdErrors") == 0)
          return 38;
        if (name.compareTo("SCSIBusResets") == 0)
          return 39;
        if (name.compareTo("SCSICtrlErrors") == 0)
          return 40;
        if (name.compareTo("SCSITagQUse") == 0)
          return 41;
        if (name.compareTo("SCSIReconFailures") == 0)
          return 42;
        if (name.compareTo("HostWriteBadData") == 0)
          return 43;
        if (name.compareTo("ClientCount") == 0)
          return 44;
        if (name.compareTo("MaxClients") == 0)
          return 45;
        if (name.compareTo("QOutstanding") == 0)
          return 46;
        if (name.compareTo("DeviceFails") == 0)
          return 47;
        if (name.compareTo("DeviceRestarts") == 0)
          return 48;
        if (name.compareTo("DevOutstanding") == 0)
          return 49;
        if (name.compareTo("ObjectsCreated") == 0)
          return 50;
        if (name.compareTo("ObjectsDestroyed") == 0)
          return 51;
        if (name.compareTo("ObjectCount") == 0)
          return 52;
        if (name.compareTo("SCSIWideNeg") == 0)
          return 53;
        if (name.compareTo("SCSISyncNeg") == 0)
          return 54;
        // ReservedMax is the only name whose number lies outside 1 to 54.
        if (name.compareTo("ReservedMax") == 0)
          return 1000;

        // -1 is not the value of any constant, so it marks an unrecognised name, and passing it
        // back to toString gives "???". For every listed name, toInt followed by toString returns
        // the same name: "CPULoadPercent" gives 25, and 25 gives "CPULoadPercent".
        return -1;
    }
}
