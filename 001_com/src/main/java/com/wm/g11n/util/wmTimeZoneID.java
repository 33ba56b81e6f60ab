package com.wm.g11n.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Vector;

public class wmTimeZoneID {
    static Vector ms_available = null;

    static {
        try {
	    java.util.ResourceBundle res =
	        java.util.ResourceBundle.getBundle("com.wm.g11n.util.data.tzdata");
	    ms_available = (java.util.Vector) res.getObject("available");
        }
        catch (Exception e) {
            com.wm.g11n.ui.DEBUG.println("ERROR: The resource bundle for time zones was not loaded." );
        }
    }


    protected wmTimeZoneID() {
    }

    /**
     * checks to see if passed in string is a valid tzdata id
     * @param s String the name to check
     * @return boolean returns true if found, false otherwise
     */
    public static boolean isTZsupported(String s) {
        if ( s == null || s.equals("") )
            return false;

        // Normalizing first lets a Java ID be returned in Java's own casing; the loop below still
        // compares ignoring case, so casing alone never makes a match fail.
        String s1 = wmTimeZoneID.IDCapitalizer(s);

        // Throws NullPointerException here if the tzdata bundle failed to load, since ms_available
        // stays null; isValid and restoreFromHash share this dependency.
        for (java.util.Enumeration e = ms_available.elements() ; e.hasMoreElements();) {
             if ( s1.equalsIgnoreCase( ((String)e.nextElement()) ) ) {
                 return true;
             }
        }
        return false;
    }

    /**
     * checks to see if passed in string is supported by java
     * @param java.lang.String s
     * @return java.lang.boolean true if found, false otherwise
     */
    public static boolean isJavaSupported(String s) {
        if ( s == null || s.equals("") )
            return false;

        String myArray[] = java.util.TimeZone.getAvailableIDs();
        for ( int i=0; i < myArray.length; i++) {
             if ( s.equalsIgnoreCase(myArray[i]) ) {
                 return true;
             }
        }
        return false;
    }

    /**
     * get a java.util.TimeZone object for the given time zone id
     * @param timeZoneID - a string time zone id; ids not supported by Java map to GMT
     * @return  java.util.TimeZone the corresponding TimeZone
     */
    public static java.util.TimeZone getJavaTimeZone(String timeZoneID) {
        // The support test ignores case, so "america/new_york" passes, and IDCapitalizer then
        // restores the casing TimeZone.getTimeZone needs to match.
        if ( !isJavaSupported(timeZoneID) )
            timeZoneID = "GMT";

        String s = com.wm.g11n.util.wmTimeZoneID.IDCapitalizer( timeZoneID );
        java.util.TimeZone myTZ = java.util.TimeZone.getTimeZone(s);

        com.wm.g11n.ui.DEBUG.println("wmTimeZoneID: requested:"+ s+  " got:" + myTZ.getID());

        return myTZ;
    }


    /**
     * get an Olsen compatible string time zone id for the given java.util.TimeZone object
     * @param myTZ - a java.util.TimeZone object
     * @return  String the time zone id, or null if it is not a supported tzdata id
     */
    public static String getTZTimeZone(java.util.TimeZone myTZ) {

        // Only the ID is checked, so a Java-only zone gives null even though getJavaTimeZone would
        // accept it.
        String s = myTZ.getID();

        if ( isTZsupported(s) ) {
            return s;
        }
        else {
            return null;
        }
    }


    /**
     * Return the system default time zone id as a String
     */
    public static String getDefault() {
        return java.util.TimeZone.getDefault().getID();
    }

    /**
     * checks to see if the passed in string is a valid time zone id
     * to valid if it truly capitalized properly etc
     * @param s String the value to check
     * @return boolean returns true if found, false otherwise
     */
    public static boolean isValid( String s ) {
        if ( s == null) {
            return false;
        }

        s = wmTimeZoneID.IDCapitalizer(s);

        // The exact-case contains check is the fast path; the loop below only runs when the
        // capitalized form differs in case from the stored entry.
        if ( ms_available.contains(s) ) {
            return true;
        }
        else {
            //if it is a case mapping problem we can catch it here
            java.util.Iterator idEnum = ms_available.iterator();


                com.wm.g11n.ui.DEBUG.println("wmTimeZoneID: isValid: checking: "+s);
                while ( idEnum.hasNext() ){
                    String currentValue = (String)idEnum.next();
                    if ( s.equalsIgnoreCase(currentValue) ) {
                        return true;
                    }
                }

            // An ID known to Java but absent from tzdata still counts as valid, so isValid accepts
            // more than isTZsupported.
            if ( wmTimeZoneID.isJavaSupported(s) ) {
                return true;
            }
            else {
                return false;
            }
        }
    }


    /**
     * Make the first letter of each part of id's capital, lower case the rest
     * @param ID the string ID
     * @return String the new id
     */
    public static String IDCapitalizer(String ID) {

        if ( ID == null || ID.equals("") )
            return ID;

        // A case-insensitive match against Java's IDs wins over the rules below, so IDs with mixed
        // casing keep their canonical form.
        java.lang.String myArray[] = java.util.TimeZone.getAvailableIDs();
        for ( int i=0; i < myArray.length; i++) {
             if ( (ID.equalsIgnoreCase(myArray[i]) ) ) {
                 return myArray[i];
             }
        }

        // IDs with no slash are treated as abbreviations and fully upper-cased, e.g. "est" becomes
        // "EST".
        if ( ID.indexOf("/") == -1 ) {
            return ID.toUpperCase();
        }
        StringCharacterIterator myCharacterIterator = new StringCharacterIterator(ID);
        StringBuffer buffer = new StringBuffer();

        boolean isFirstChar = true;
        char c = myCharacterIterator.first();
        while (c != CharacterIterator.DONE) {
            // Each '/', '_' or '-' starts a new word, so "america/port-au-prince" becomes
            // "America/Port-Au-Prince".
            if ( (c != '/' && c != '_' && c != '-')  ) {
                 if ( isFirstChar ) {
                     buffer.append( Character.toUpperCase(c) );
                     isFirstChar = false;
                 }
                 else {
                     buffer.append( Character.toLowerCase(c) );
                 }
            }
            else {
                buffer.append(c);
                isFirstChar = true;
            }
            c = myCharacterIterator.next();
        }
        return buffer.toString();
    }

    /**
     * Strip slash, underscore and hyphen characters from name
     * , replace + with qxq
     * @param ID the string to create a hash name from
     * @return String the new name
     */
    public static String createHashId(String ID) {

        if ( ID == null || ID.equals("") )
            return "GMT";

        // Invalid or empty input collapses to "GMT", so different bad inputs all produce the same
        // hash.
        if ( !isValid(ID) )
            return "GMT";

        String ID1 = wmTimeZoneID.IDCapitalizer(ID);

        StringBuffer buf = new StringBuffer(ID1);
        int sub = buf.indexOf("/");

        // The slash, underscore and hyphen are all dropped, so IDs that differ only in these
        // separators share one hash.
        while( sub >= 0){
            buf.deleteCharAt(sub);
            sub = buf.indexOf("/");
        }
        sub = buf.indexOf("_");
        while( sub >= 0){
            buf.deleteCharAt(sub);
            sub = buf.indexOf("_");
        }
        sub = buf.indexOf("-");
        while( sub >= 0){
            buf.deleteCharAt(sub);
            sub = buf.indexOf("-");
        }
        sub = buf.indexOf("+");
        while( sub >= 0){
            // Replacing one character with three keeps indexOf valid, because "qxq" holds no '+'
            // and the loop ends.
            buf.replace(sub,sub+1,"qxq");
            sub = buf.indexOf("+");
        }
        return buf.toString();
    }

    /**
     * check all ids until the passed hashid matches one created from the passed in id
     */
    public static String restoreFromHash (String hashID ) {
        com.wm.g11n.ui.DEBUG.println("wmTimeZoneID: restoreFromHash: start");
        String tmpStr = null;
        // Linear scan that recomputes every hash per call; the first tzdata entry whose hash
        // matches, ignoring case, wins, and no match yields "GMT".
        for (java.util.Enumeration e = wmTimeZoneID.ms_available.elements() ; e.hasMoreElements();) {
           tmpStr = ((String) e.nextElement());
           String hackStr = createHashId(tmpStr);
           if ( hackStr.compareToIgnoreCase(hashID) == 0 ) {
                    return tmpStr;
           }
        }
        return "GMT";
    }

    protected static void printIt(String s ) {
        System.out.print("*");
        if ( !wmTimeZoneID.isJavaSupported(s) ) {
            System.out.println(s+" not Java");
        }
        if ( !wmTimeZoneID.isTZsupported(s) ) {
            System.out.println(s+" not Olsen");
        }
    }

}
