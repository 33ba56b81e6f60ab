/*
 * Keeps a map from attribute OID to Attribute, which a subclass fills, and reads typed values from
 * it. Each typed getter looks up an OID and reads the attribute's first value. Most of them return
 * a caller-supplied default when the attribute is missing or has the wrong type. The certificate
 * field getters here return null, and a subclass overrides them. getAuthorityKeyIdentifier goes
 * through the overridable getExtensions, so it finds something only when a subclass supplies
 * extensions. Every lookup dereferences attributeMap, so the map must be set before any getter
 * runs.
 */
package com.solrator.toolkit.x509.policies;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;
import iaik.x509.extensions.AuthorityKeyIdentifier;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

//
// Common base for certificates that carry a map of attributes.
//
abstract class AttributeCertificateBase implements ASN1Type {

    /**
     * Base arc for the first OID group; each constant below appends a suffix to it, so the .16
     * constant is this string followed by ".16".
     */
    static final String entrustArc68 = "1.2.840.113533.7.68";

    // Certificate policy attribute.
    static final ObjectID entrustAttrOid68_0 = new ObjectID(entrustArc68 + ".0");
    /**
     * Of this arc's constants, only the .0 (policy) and .16 (password rule sequence) ones are read
     * inside this class.
     */
    static final ObjectID entrustAttrOid68_1 = new ObjectID(entrustArc68 + ".1");
    static final ObjectID entrustAttrOid68_2 = new ObjectID(entrustArc68 + ".2");
    static final ObjectID entrustAttrOid68_3 = new ObjectID(entrustArc68 + ".3");
    static final ObjectID entrustAttrOid68_4 = new ObjectID(entrustArc68 + ".4");
    static final ObjectID entrustAttrOid68_5 = new ObjectID(entrustArc68 + ".5");
    static final ObjectID entrustAttrOid68_6 = new ObjectID(entrustArc68 + ".6");
    static final ObjectID entrustAttrOid68_7 = new ObjectID(entrustArc68 + ".7");
    static final ObjectID entrustAttrOid68_8 = new ObjectID(entrustArc68 + ".8");
    static final ObjectID entrustAttrOid68_9 = new ObjectID(entrustArc68 + ".9");
    static final ObjectID entrustAttrOid68_10 = new ObjectID(entrustArc68 + ".10");
    static final ObjectID entrustAttrOid68_11 = new ObjectID(entrustArc68 + ".11");
    static final ObjectID entrustAttrOid68_12 = new ObjectID(entrustArc68 + ".12");
    static final ObjectID entrustAttrOid68_13 = new ObjectID(entrustArc68 + ".13");
    static final ObjectID entrustAttrOid68_14 = new ObjectID(entrustArc68 + ".14");
    static final ObjectID entrustAttrOid68_15 = new ObjectID(entrustArc68 + ".15");
    // Sequence of password rules.
    static final ObjectID entrustAttrOid68_16 = new ObjectID(entrustArc68 + ".16");
    static final ObjectID entrustAttrOid68_17 = new ObjectID(entrustArc68 + ".17");
    static final ObjectID entrustAttrOid68_18 = new ObjectID(entrustArc68 + ".18");
    static final ObjectID entrustAttrOid68_19 = new ObjectID(entrustArc68 + ".19");
    static final ObjectID entrustAttrOid68_20 = new ObjectID(entrustArc68 + ".20");
    static final ObjectID entrustAttrOid68_21 = new ObjectID(entrustArc68 + ".21");
    static final ObjectID entrustAttrOid68_22 = new ObjectID(entrustArc68 + ".22");
    static final ObjectID entrustAttrOid68_23 = new ObjectID(entrustArc68 + ".23");
    static final ObjectID entrustAttrOid68_24 = new ObjectID(entrustArc68 + ".24");
    static final ObjectID entrustAttrOid68_25 = new ObjectID(entrustArc68 + ".25");
    static final ObjectID entrustAttrOid68_26 = new ObjectID(entrustArc68 + ".26");
    static final ObjectID entrustAttrOid68_27 = new ObjectID(entrustArc68 + ".27");
    static final ObjectID entrustAttrOid68_28 = new ObjectID(entrustArc68 + ".28");
    static final ObjectID entrustAttrOid68_29 = new ObjectID(entrustArc68 + ".29");
    static final ObjectID entrustAttrOid68_30 = new ObjectID(entrustArc68 + ".30");

    /**
     * Base arc for the second OID group, built the same way by appending a suffix.
     */
    static final String entrustArc77 = "1.2.840.113533.7.77";

    /**
     * getAttributeValues looks this OID up and returns all of its values.
     */
    static final ObjectID entrustAttrOid77_0 = new ObjectID(entrustArc77 + ".0");

    // Password rules used when no rule selector is given.
    static final ObjectID entrustAttrOid77_1 = new ObjectID(entrustArc77 + ".1");

    /**
     * Unlike its neighbours, this OID comes from a full literal string rather than from the arc77
     * string plus a suffix.
     */
    static final ObjectID entrustAttrOid77_772 = new ObjectID("1.2.840.113533.7.772");

    static final ObjectID entrustAttrOid77_3 = new ObjectID(entrustArc77 + ".3");

    static final ObjectID entrustAttrOid77_4 = new ObjectID(entrustArc77 + ".4");

    static final ObjectID entrustAttrOid77_5 = new ObjectID(entrustArc77 + ".5");

    static final ObjectID entrustAttrOid77_6 = new ObjectID(entrustArc77 + ".6");

    static final ObjectID entrustAttrOid77_7 = new ObjectID(entrustArc77 + ".7");

    static final ObjectID entrustAttrOid77_8 = new ObjectID(entrustArc77 + ".8");

    static final ObjectID entrustAttrOid77_9 = new ObjectID(entrustArc77 + ".9");

    static final ObjectID entrustAttrOid77_10 = new ObjectID(entrustArc77 + ".10");

    static final ObjectID entrustAttrOid77_11 = new ObjectID(entrustArc77 + ".11");

    static final ObjectID entrustAttrOid77_12 = new ObjectID(entrustArc77 + ".12");

    static final ObjectID entrustAttrOid77_13 = new ObjectID(entrustArc77 + ".13");

    static final ObjectID entrustAttrOid77_14 = new ObjectID(entrustArc77 + ".14");

    static final ObjectID entrustAttrOid77_15 = new ObjectID(entrustArc77 + ".15");

    static final ObjectID entrustAttrOid77_16 = new ObjectID(entrustArc77 + ".16");

    static final ObjectID entrustAttrOid77_17 = new ObjectID(entrustArc77 + ".17");

    static final ObjectID entrustAttrOid77_18 = new ObjectID(entrustArc77 + ".18");

    static final ObjectID entrustAttrOid77_19 = new ObjectID(entrustArc77 + ".19");

    static final ObjectID entrustAttrOid77_20 = new ObjectID(entrustArc77 + ".20");

    static final ObjectID entrustAttrOid77_21 = new ObjectID(entrustArc77 + ".21");

    static final ObjectID entrustAttrOid77_22 = new ObjectID(entrustArc77 + ".22");

    static final ObjectID entrustAttrOid77_23 = new ObjectID(entrustArc77 + ".23");

    static final ObjectID entrustAttrOid77_24 = new ObjectID(entrustArc77 + ".24");

    static final ObjectID entrustAttrOid77_49 = new ObjectID(entrustArc77 + ".49");

    static final ObjectID entrustAttrOid77_50 = new ObjectID(entrustArc77 + ".50");

    static final ObjectID entrustAttrOid77_52 = new ObjectID(entrustArc77 + ".52");

    /**
     * Sub-arc string, used only to build the .53.1 constant below.
     */
    static final String entrustArc77_53 = entrustArc77 + ".53";

    static final ObjectID entrustAttrOid77_53_1 = new ObjectID(entrustArc77_53 + ".1");

    // Type names.
    static final String entrustPolicyCertificateName = "entrustPolicyCertificate";
    /**
     * Returned by the subclass's getTypeName.
     */
    static final String attributeCertificateName = "attributeCertificate";

    ////////////////
    // variables  //
    ////////////////

    // The attribute list.
    Map attributeMap;

    ////////////////////////////
    // Password policy rules  //
    ////////////////////////////

    SEQUENCE getPasswordRules(int selector) throws CodingException {
        // Stays null when the chosen attribute is absent, so callers get null rather than an
        // exception for a missing rule set.
        SEQUENCE certPasswordRules = null;

        // A selector of -1 reads the default password rules: the first value of the arc77 .1
        // attribute, cast to SEQUENCE.
        if (selector == -1) {
            Attribute attr = getAttribute(AttributeCertificateBase.entrustAttrOid77_1);
            if (attr != null) {
                certPasswordRules = (SEQUENCE)attr.getValue()[0];
            }
        } else {
            // Maps the selector to an index into the rule sequence: 1 gives 1, 2 gives 2, and any
            // other value (0, 5, -7) gives 0.
            int idx = 0;
            if (selector == 1) {
                idx = 1;
            } else if (selector == 2) {
                idx = 2;
            }

            Attribute attr = getAttribute(AttributeCertificateBase.entrustAttrOid68_16);
            if (attr != null) {
                // sequence of password rules, selected by index
                ASN1Object n[] = attr.getValue();
                // Guards the index. With a two-element sequence and selector 2, idx 2 is not below
                // the count of 2, so this throws CodingException instead of reading past the end.
                if (((SEQUENCE)n[0]).countComponents() <= idx) {
                    throw new CodingException("Badly encoded password rules");
                }
                certPasswordRules = (SEQUENCE)((SEQUENCE)n[0]).getComponentAt(idx);
            }
        }
        return certPasswordRules;
    }

    ///////////////////////////
    // Certificate policy    //
    ///////////////////////////

    SEQUENCE getPolicyRules() throws CodingException {
        // Takes the policy attribute's first value and returns its second component as a SEQUENCE.
        Attribute attr = getPolicyAttribute();
        if (attr != null) {
            return (SEQUENCE)attr.getValue()[0].getComponentAt(1);
        }
        // An absent policy yields an empty SEQUENCE, so callers can count or iterate without a
        // null check.
        return new SEQUENCE();
    }

    Attribute getPolicyAttribute() throws CodingException {
        return getAttribute(entrustAttrOid68_0);
    }

    ASN1Object [] getAttributeValues() throws CodingException {
        // Unlike getPolicyRules, an absent attribute here gives null, not an empty result.
        Attribute attr = getAttribute(entrustAttrOid77_0);
        if (attr != null) {
            return attr.getValue();
        }
        return null;
    }

    String getStringAttribute(ObjectID attrOID, String defaultValue) {
        Attribute attr = getAttribute(attrOID);
        if (attr == null) {
            return defaultValue;
        }
        // There is no try here, unlike the other typed getters. A first value that is not a
        // UTF8String, or an empty value array, throws to the caller instead of giving the default.
        UTF8String s = (UTF8String)attr.getValue()[0];
        return s.getValue().toString();
    }

    boolean getBooleanAttribute(ObjectID attrOID, boolean defaultValue) {
        Attribute attr = getAttribute(attrOID);
        if (attr == null) {
            return defaultValue;
        }

        try {
            // Any failure, such as a non-BOOLEAN first value or an empty value array, falls back
            // to defaultValue.
            return ((Boolean)((BOOLEAN)attr.getValue()[0]).getValue()).booleanValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    int getIntAttribute(ObjectID attrOID, int defaultValue) {
        Attribute attr = getAttribute(attrOID);
        if (attr == null) {
            return defaultValue;
        }

        try {
            // intValue keeps only the low 32 bits, so an encoded 4294967301 (2^32 + 5) comes back
            // as 5. Wrong types fall back to the default.
            BigInteger bigInt = (BigInteger)((INTEGER)attr.getValue()[0]).getValue();
            return bigInt.intValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    SEQUENCE getSequenceAttribute(ObjectID attrOID, SEQUENCE defaultValue) {
        Attribute attr = getAttribute(attrOID);
        if (attr == null) {
            return defaultValue;
        }

        try {
            // A first value that is not a SEQUENCE raises ClassCastException, which is caught
            // below and turned into defaultValue.
            return (SEQUENCE)attr.getValue()[0];
        } catch (Exception e) {
            return defaultValue;
        }
    }

    BIT_STRING getBitStringAttribute(ObjectID attrOID, BIT_STRING defaultValue) {
        Attribute attr = getAttribute(attrOID);
        if (attr == null) {
            return defaultValue;
        }

        try {
            BIT_STRING bits = (BIT_STRING)attr.getValue()[0];
            // A present attribute whose bit string has zero value bytes is treated the same as an
            // absent one.
            if (bits == null || ((byte [])bits.getValue()).length == 0) {
                return defaultValue;
            }
            return bits;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    ////////////////////////
    // Miscelaneous       //
    ////////////////////////

    // Get any attribute matching this OID.
    Attribute getAttribute(ObjectID oid) {
        // Looks the OID up by ObjectID equality. Gives null for an unknown OID, and throws if
        // attributeMap was never set.
        return (Attribute)attributeMap.get(oid);
    }

    // Get all attributes.
    Collection getAttributes() {
        // Returns the map's values view, which is backed by the map and reflects later changes to
        // it.
        return attributeMap.values();
    }

    /**
     * This and the following field getters default to null; AttributeCertificate2 overrides each
     * of them with its parsed value.
     */
    Name getIssuer() {
        return null;
    }

    Name getSubject() {
        return null;
    }

    Date getNotBefore() {
        return null;
    }

    Date getNotAfter() {
        return null;
    }

    X509Extensions getExtensions() {
        return null;
    }

    AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
        // getExtensions is overridden in the subclass, so this sees the extensions it parsed.
        X509Extensions extensions = getExtensions();
        if (extensions == null) {
            return null;
        }

        try {
            V3Extension v3ext = extensions.getExtension(AuthorityKeyIdentifier.oid);
            // Gives the extension only when it is an AuthorityKeyIdentifier. A failed
            // initialization is swallowed below, and both cases return null.
            if (v3ext != null && v3ext instanceof AuthorityKeyIdentifier) {
                return (AuthorityKeyIdentifier)v3ext;
            }
        } catch (X509ExtensionInitException e) {
        }
        return null;
    }

    //////////////////////////////////
    // Encoding functions           //
    //////////////////////////////////

    byte [] getEncoded() {
        // Default encodings are null; the subclass returns the whole DER tree and the certificate
        // info bytes.
        return null;
    }

    byte [] getEncodedInfo() {
        return null;
    }

    //
    // Gets the signature algorithm;
    //
    AlgorithmID getSignatureAlgorithm() {
        // Subclass overrides return the parsed algorithm and signature bytes.
        return null;
    }

    //
    // Gets the value of the signature
    //
    byte [] getSignatureValue() {
        return null;
    }

    /**
     * Null here; the subclass returns attributeCertificateName.
     */
    String getTypeName() {
        return null;
    }

}
