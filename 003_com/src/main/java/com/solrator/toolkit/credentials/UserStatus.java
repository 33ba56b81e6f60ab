package com.solrator.toolkit.credentials;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a User after login and key management: named status entries (for example
 * PASSWORD_EXPIRED, VERIFICATION_CERTIFICATE_UPDATE_OCCURRED) with their messages. The login status
 * sums the User warning flags of the entries present.
 */
public class UserStatus {

    /**
     * Each flag is a distinct power of two, so getLoginStatus can OR them; a status missing from
     * this table adds no flag.
     */
    private static final Object[][] WARNINGS = {
        { "OPTIONS_NOT_AVAILABLE", Integer.valueOf(2) },
        { "ENCRYPTION_CERTIFICATE_UPDATE_OCCURRED", Integer.valueOf(8) },
        { "VERIFICATION_CERTIFICATE_UPDATE_OCCURRED", Integer.valueOf(16) },
        { "PASSWORD_EXPIRED", Integer.valueOf(32) },
        { "VERIFICATION_CERTIFICATE_UPDATE_REQUIRED", Integer.valueOf(64) },
        { "ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED", Integer.valueOf(128) },
        { "PASSWORD_NOT_VALID", Integer.valueOf(256) },
        { "DN_CHANGE_OCCURRED", Integer.valueOf(512) },
        { "DN_CHANGE_REQUIRED", Integer.valueOf(1024) },
        { "DIRECTORY_IS_OLD", Integer.valueOf(2048) } };

    /**
     * Insertion order is kept, so getStatuses and toString list statuses in the order first added;
     * putStatus on a present status keeps its place.
     */
    private final Map statuses = new LinkedHashMap();

    public UserStatus() {
    }

    /** Sets the message of a status, replacing an earlier one. */
    public void putStatus(String status, String message) {
        statuses.put(status, message);
    }

    /** Adds a message to a status, after the messages it already has. */
    public void addStatus(String status, String message) {
        String old = (String) statuses.get(status);
        // A status put with a null message counts as having none, so the new message replaces it.
        statuses.put(status, old == null ? message : old + "; " + message);
    }

    public void removeStatus(String status) {
        statuses.remove(status);
    }

    public boolean isStatusPresent(String status) {
        return statuses.containsKey(status);
    }

    /** The message of a status, or null if it is not present. */
    public String getStatusMessage(String status) {
        // Also null for a present status whose message is null; isStatusPresent tells the two
        // apart.
        return (String) statuses.get(status);
    }

    /** The names of the statuses present. */
    public String[] getStatuses() {
        return (String[]) statuses.keySet().toArray(new String[statuses.size()]);
    }

    /** The User WARNING_* flags of the statuses present, combined. */
    public int getLoginStatus() {
        // Example: PASSWORD_EXPIRED and DN_CHANGE_REQUIRED present give 32 | 1024 = 1056.
        int flags = 0;
        for (int i = 0; i < WARNINGS.length; i++)
            if (statuses.containsKey(WARNINGS[i][0]))
                flags |= ((Integer) WARNINGS[i][1]).intValue();
        return flags;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = statuses.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
