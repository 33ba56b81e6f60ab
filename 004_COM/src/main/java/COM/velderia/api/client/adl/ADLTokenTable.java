/*
 * Maps each ADL keyword string to a Short token code, 288 for boolean through 314 for extends, one
 * step apart for 27 keywords. The static block fills the table once when the class loads. Keys are
 * matched exactly and are case-sensitive, as in _fileVersion. A word that is not a keyword gets
 * null from Hashtable.get.
 */
package COM.velderia.api.client.adl;

import java.util.Hashtable;

/**
 * The following is the table of keyword tokens of the ADL.
 *
 */
class ADLTokenTable {
    /**
     * Shared by every caller. ArrayInitializerElement.getTypedArray switches on these same codes,
     * so renumbering an entry means changing that switch as well.
     */
    private static Hashtable tokenTable = new Hashtable();
    static {
        tokenTable.put("boolean", new Short((short) 288));
        tokenTable.put("byte", new Short((short) 289));
        tokenTable.put("char", new Short((short) 290));
        tokenTable.put("date", new Short((short) 291));
        tokenTable.put("double", new Short((short) 292));
        tokenTable.put("float", new Short((short) 293));
        tokenTable.put("int", new Short((short) 294));
        tokenTable.put("long", new Short((short) 295));
        tokenTable.put("short", new Short((short) 296));
        tokenTable.put("string", new Short((short) 297));
        tokenTable.put("struct", new Short((short) 298));
        tokenTable.put("unicode_char", new Short((short) 299));
        tokenTable.put("unicode_string", new Short((short) 300));
        tokenTable.put("acl", new Short((short) 301));
        tokenTable.put("broker", new Short((short) 302));
        tokenTable.put("client", new Short((short) 303));
        tokenTable.put("clientgroup", new Short((short) 304));
        tokenTable.put("eventtype", new Short((short) 305));
        tokenTable.put("infoset", new Short((short) 306));
        tokenTable.put("server", new Short((short) 307));
        tokenTable.put("territory", new Short((short) 308));
        tokenTable.put("gateway", new Short((short) 309));
        tokenTable.put("_fileVersion", new Short((short) 310));
        tokenTable.put("import", new Short((short) 311));
        tokenTable.put("typedef", new Short((short) 312));
        tokenTable.put("const", new Short((short) 313));
        tokenTable.put("extends", new Short((short) 314));
    }

    /**
     * Returns the live table rather than a copy, so a put or remove through this reference changes
     * the keyword set for every later lookup.
     */
    public static Hashtable getTokenTable() {
        return tokenTable;
    }
} /* End of ADLTokenTable */
