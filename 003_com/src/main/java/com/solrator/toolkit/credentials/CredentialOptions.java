/*
 * Keeps the options of a Digital Identity as string keys and string values in one HashMap, with
 * typed getters that parse the stored text and setters that format values into it. Getters return
 * null when the key is absent and wrap a value that will not parse in UserKeyManagementException.
 * A new instance starts with publication pending set to "0" and profile type "PKIX_2".
 * loadFromCredential then adds event data from a CredentialData, and the copy constructor clones
 * the map so later puts on either object do not reach the other.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventInfo;
import com.solrator.toolkit.exceptions.UserKeyManagementException;

import iaik.utils.Util;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Credential options, kept as string key/value pairs.
 */
final class CredentialOptions
{

    static final String CERT_PUBLICATION_PENDING_KEY = "CertificatePublicationPending";

    static final String PROFILE_TYPE_KEY = "ProfileType";

    static final String EVENT_IDENTIFIER_KEY = "EventIdentifier";

    static final String EVENT_INDICATOR_KEY = "EventIndicator";

    static final String NO_KEY_ROLLOVER_KEY = "NoKeyRollover";

    static final String EVENT_TIME_KEY = "EventTime";

    /**
     * Raw, untyped map; every value this class puts is a String, and getOptions hands out this
     * same map.
     */
    private HashMap options;

    CredentialOptions()
    {
        this.options = new HashMap();
        resetCertificatePublicationPending();
        setProfileType("PKIX_2");
    }

    CredentialOptions(CredentialOptions other)
    {
        // The clone copies the map but shares its String entries, which cannot change.
        this.options = (HashMap) other.options.clone();
    }

    String getProfileType()
    {
        return (String) this.options.get(PROFILE_TYPE_KEY);
    }

    Integer getCertificatePublicationPending() throws UserKeyManagementException
    {
        String option = (String) this.options.get(CERT_PUBLICATION_PENDING_KEY);

        if (option == null)
        {
            return null;
        }
        try
        {
            // A non-numeric value such as "abc" fails here and is reported as the exception below.
            return Integer.valueOf(option);
        }
        catch (Exception e)
        {
            throw new UserKeyManagementException("The user's Digital Identity "
                    + "contains an incorrectly formatted CertificatePublicationPending option", e);
        }
    }

    EntrustEventIdentifier getEventIdentifier() throws UserKeyManagementException
    {
        String identifier = (String) this.options.get(EVENT_IDENTIFIER_KEY);
        if (identifier == null)
        {
            return null;
        }

        try
        {
            // Decodes the Base64 text to the 12-byte layout built by setEventIdentifier: byte 0 is
            // a flag, bytes 4-7 are the partition and bytes 8-11 are the position, each
            // little-endian. Too few bytes cause an index exception, which is reported as a format
            // error below.
            byte[] identifierBytes = Util.Base64Decode(Util.toASCIIBytes(identifier));

            // bytes 1-3 are ignored
            int evtPart = (identifierBytes[4] & 0xFF) | ((identifierBytes[5] & 0xFF) << 8)
                    | ((identifierBytes[6] & 0xFF) << 16) | (identifierBytes[7] << 24);

            EntrustEventIdentifier result = new EntrustEventIdentifier(BigInteger.valueOf(evtPart));

            // Flag 1 means a position was stored; any other value yields an identifier with only
            // the partition.
            if (identifierBytes[0] == 1)
            {
                int evtPos = (identifierBytes[8] & 0xFF) | ((identifierBytes[9] & 0xFF) << 8)
                        | ((identifierBytes[10] & 0xFF) << 16) | (identifierBytes[11] << 24);
                result.setEventPosition(BigInteger.valueOf(evtPos));
            }

            return result;
        }
        catch (Exception e)
        {
            throw new UserKeyManagementException(
                    "The user's Digital Identity contains an incorrectly formatted EventIdentifier option: "
                            + "must contain an ASCII string representation of a Base64 encoded 12-byte value", e);
        }
    }

    BigInteger getEventIndicator() throws UserKeyManagementException
    {
        String indicator = (String) this.options.get(EVENT_INDICATOR_KEY);

        if ((indicator == null))
        {
            return null;
        }
        try
        {
            return new BigInteger(indicator);
        }
        catch (Exception e)
        {
            throw new UserKeyManagementException(
                    "The user's  contains an incorrectly formatted EventIndicator option", e);
        }
    }

    boolean isRolloverAllowed()
    {
        // Any value under the key, not only "1", means rollover is not allowed.
        return ((String) this.options.get(NO_KEY_ROLLOVER_KEY)) == null ? true : false;
    }

    Date getEventTime() throws UserKeyManagementException
    {
        String time = (String) this.options.get(EVENT_TIME_KEY);
        if (time == null)
        {
            return null;
        }
        try
        {
            // Stored as whole seconds since the epoch; for example "1000" gives a Date 1,000,000
            // milliseconds after it.
            return new Date(Long.valueOf(time).longValue() * 1000L);
        }
        catch (Exception e)
        {
            throw new UserKeyManagementException(
                    "The user's Digital Identity contains an incorrectly formatted EventTime option", e);
        }
    }

    /** The IdentityVersion option (a generation 4 identity has one), or null. */
    Integer getIdentityVersion() throws UserKeyManagementException
    {
        String version = (String) this.options.get("IdentityVersion");
        try
        {
            // Only NumberFormatException is caught here; a missing option returns null.
            return version == null ? null : Integer.valueOf(version);
        }
        catch (NumberFormatException e)
        {
            throw new UserKeyManagementException("The user's Digital Identity contains an incorrectly formatted IdentityVersion option", e);
        }
    }

    /** The IdentityType option, or null. */
    String getIdentityType()
    {
        return (String) this.options.get("IdentityType");
    }

    String getOption(String key)
    {
        return (String) this.options.get(key);
    }

    Map getOptions()
    {
        // Returns the live map, so changes made through it change these options.
        return this.options;
    }

    boolean hasEventInfo()
    {
        // Non-short-circuit OR checks all three keys and is true if any one of them is present;
        // the rollover key is not counted.
        return this.options.containsKey(EVENT_IDENTIFIER_KEY) | this.options.containsKey(EVENT_INDICATOR_KEY)
                | this.options.containsKey(EVENT_TIME_KEY);
    }

    void loadFromCredential(CredentialData credentialData)
    {
        // A null identifier or indicator leaves its existing entry in place, and with no event
        // info the rollover entry is also untouched.
        setProfileType("PKIX_2");
        setEventIdentifier(credentialData.getEventIdentifier());
        EntrustEventInfo evtInfo = credentialData.getEventInfo();
        if (evtInfo != null)
        {
            setEventIndicator(evtInfo.getEventIndicator());
            setRolloverAllowed(evtInfo.getRolloverAllowed());
        }
    }

    void setProfileType(String profileType)
    {
        // A null profile type keeps the current value.
        if (profileType != null)
        {
            this.options.put(PROFILE_TYPE_KEY, profileType);
        }
    }

    void setPublicationPendingNow()
    {
        // Current time in whole seconds, narrowed to int, as decimal text; it is read back by
        // getCertificatePublicationPending.
        options.put(CERT_PUBLICATION_PENDING_KEY, Integer
                .toString((int) (System.currentTimeMillis() / 1000L)));
    }

    void resetCertificatePublicationPending()
    {
        options.put(CERT_PUBLICATION_PENDING_KEY, "0");
    }

    void setEventIdentifier(EntrustEventIdentifier identifier)
    {
        if (identifier == null)
        {
            return;
        }

        // Bytes 1-3 stay zero. Example: partition 258 gives bytes 4-5 as 0x02, 0x01 and bytes 6-7
        // as zero; only the low 32 bits of each number are kept.
        byte[] identifierBytes = new byte[12];
        int evtPart = identifier.getEventPartition().intValue();
        identifierBytes[4] = (byte) evtPart;
        identifierBytes[5] = (byte) (evtPart >>> 8);
        identifierBytes[6] = (byte) (evtPart >>> 16);
        identifierBytes[7] = (byte) (evtPart >>> 24);

        BigInteger evtPos = identifier.getEventPosition();
        if (evtPos != null)
        {
            // getEventIdentifier reads this flag to know that bytes 8-11 hold a position.
            identifierBytes[0] = 1;
            int evtPosInt = evtPos.intValue();
            identifierBytes[8] = (byte) evtPosInt;
            identifierBytes[9] = (byte) (evtPosInt >>> 8);
            identifierBytes[10] = (byte) (evtPosInt >>> 16);
            identifierBytes[11] = (byte) (evtPosInt >>> 24);
        }

        // Twelve bytes encode to 16 Base64 characters.
        this.options.put(EVENT_IDENTIFIER_KEY, Util.toASCIIString(Util.Base64Encode(identifierBytes)));
    }

    void setEventIndicator(BigInteger indicator)
    {
        if (indicator != null)
        {
            this.options.put(EVENT_INDICATOR_KEY, indicator.toString());
        }
    }

    void setRolloverAllowed(Boolean allowed)
    {
        // Only an explicit FALSE stores the marker; null or TRUE removes it, so isRolloverAllowed
        // then returns true.
        if ((allowed != null) && allowed.equals(Boolean.FALSE))
        {
            this.options.put(NO_KEY_ROLLOVER_KEY, "1");
        }
        else
        {
            this.options.remove(NO_KEY_ROLLOVER_KEY);
        }
    }

    void setEventTime(Date time)
    {
        if (time != null)
        {
            // Milliseconds are cut to whole seconds and narrowed to int, the unit that
            // getEventTime multiplies back by 1000.
            this.options.put(EVENT_TIME_KEY, Integer.toString((int) (time.getTime() / 1000L)));
        }
    }

    void setOption(String option, String value)
    {
        if ((option != null) && (value != null))
        {
            // A null key or value is ignored, so this method cannot remove an option.
            this.options.put(option, value);
        }
    }

}
