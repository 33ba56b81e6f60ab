/*
 * Turns a certificate-definition record into a flat set of policy settings. The constructor passes
 * the record to loadSettings, which keeps the definition identifier and the policy-certificate
 * name, then takes one of two paths. If the record has a policy certificate, it decodes it. If
 * not, it falls back to one of two hard-wired profiles chosen by the definition name. Decoding
 * first applies setDefaults and then overwrites each field for which the certificate carries an
 * attribute, reading only the first value of each attribute. Any failure surfaces as a
 * CodingException from the constructor, so no partly loaded instance is ever returned. After
 * construction the fields are only read, through the getters and toString.
 */
package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.util.Date;

/**
 * Holds one decoded certificate definition. Several settings are boxed Boolean or Integer values
 * so that null can record that the policy certificate had no such attribute; toString leaves those
 * lines out while they are null.
 */
public class EntrustCertDefnSettings {

    /**
     * Identifier copied from the record. Its name selects the hard-wired profile when there is no
     * policy certificate, and it appears in toString and, via toMessageString, in every error
     * message.
     */
    private EntrustCertInfoId certDefn;

    /**
     * Copied from the record as given; toString prints it only when it is non-null.
     */
    private Name policyCertDn;

    /**
     * Decoded policy certificate. It stays null for the hard-wired Encryption and Verification
     * profiles, which is why getAttribute checks it before delegating.
     */
    private ModernPolicyCertificate policyCert;

    // lifetime configuration settings
    private Integer lifetime;

    /**
     * Null after setDefaults unless the certificate holds the matching INTEGER attribute; both
     * hard-wired profiles set it to 70.
     */
    private Integer privKeyUsage;

    private boolean ignoreUserLife;

    // certificate publishing settings
    private String publishPolicy;

    private boolean publishRevoked;

    private boolean publishExpired;

    /**
     * Holds "current" from setDefaults and "match" in both hard-wired profiles; otherwise it is
     * the attribute's UTF8String text, kept exactly as given.
     */
    private String publishDN;

    private boolean publishKeyUpd;

    // certificate extension exclusion settings
    private Boolean excPrivKeyUsage;

    /**
     * Like excPrivKeyUsage above and the three flags below, this is boxed. Null means the
     * attribute was absent, and toString omits it; the hard-wired profiles set each of these five
     * to Boolean.FALSE instead.
     */
    private Boolean excBasicConst;

    private Boolean excCDP;

    private Boolean excEntVersInfo;

    private Boolean excSubjKeyId;

    /**
     * Unlike the boxed flags above, the last two exclusion flags are primitives. Absence therefore
     * reads as false, and toString always prints them.
     */
    private boolean excSubjAltName;

    private boolean excCertPol;

    // cmp control settings
    private boolean cmpOverride;

    /**
     * Boxed so that an absent attribute leaves it null; it is the only CMP control flag toString
     * may omit.
     */
    private Boolean cmpUnknown;

    private boolean cmpEnforce;

    private boolean cmpLatestSign;

    private boolean cmpSignCmp;

    private boolean cmpPublish;

    /**
     * Null unless the certificate carries a key-type string. Both hard-wired profiles also leave
     * it null, so toString omits it for them.
     */
    private String keyType;

    private boolean keyBackup;

    private boolean keyClientGen;

    /**
     * Defaults to "both". It is decoded before the publishing settings because an absent
     * publish-policy or publish-at-key-update attribute is derived from it, by a case-insensitive
     * comparison with "encryption".
     */
    private String keyUsage;

    /**
     * Null by default and empty in the hard-wired profiles. toString prints it whenever it is
     * non-null, even when empty.
     */
    private String keyCSP;

    private boolean keyCSPProtect;

    private boolean keyCSPExport;

    /**
     * A primitive int, so it always has a value. It is 50 from setDefaults, 0 in the hard-wired
     * profiles, or the low 32 bits of the INTEGER attribute.
     */
    private int updPercent;

    private boolean updDateEnabled;

    /**
     * Null by default. It is set from the attribute through ChoiceOfTime, or to a fixed instant in
     * the hard-wired profiles.
     */
    private Date updDate;

    /**
     * Compared ignoring case with the definition name, so a definition named "ENCRYPTION" also
     * selects the encryption profile.
     */
    private static final String encryptionName = "Encryption";

    private static final String verificationName = "Verification";

    /**
     * All decoding happens here. On success every setting field has been assigned, either by a
     * hard-wired profile or by setDefaults followed by the attribute pass.
     */
    public EntrustCertDefnSettings(EntrustCertDefnInfo cdInfo) throws CodingException {
        loadSettings(cdInfo);
    }

    public EntrustCertInfoId getCertdefn() {
        return certDefn;
    }

    public Name getPolicycertdn() {
        return policyCertDn;
    }

    /**
     * Package-private. Returns the decoded certificate through its AttributeCertificateBase type,
     * or null for the hard-wired profiles.
     */
    AttributeCertificateBase getPolicyCert() {
        return policyCert;
    }

    /**
     * Gives access by OID to raw attributes, including ones this class does not decode. It returns
     * null both when the attribute is missing and when there is no policy certificate at all.
     */
    public Attribute getAttribute(ObjectID oid) {
        if (policyCert == null) {
            return null;
        }
        return policyCert.getAttribute(oid);
    }

    /**
     * Null when neither the policy certificate nor a hard-wired profile supplied a lifetime.
     */
    public Integer getLifetime() {
        return lifetime;
    }

    public Integer getPrivKeyUsage() {
        return privKeyUsage;
    }

    public boolean isIgnoreUserLife() {
        return ignoreUserLife;
    }

    public String getPublishPolicy() {
        return publishPolicy;
    }

    public boolean isPublishRevoked() {
        return publishRevoked;
    }

    public boolean isPublishExpired() {
        return publishExpired;
    }

    public String getPublishDN() {
        return publishDN;
    }

    public boolean isPublishKeyUpd() {
        return publishKeyUpd;
    }

    /**
     * This getter and the four after it return the boxed value. Null means the policy certificate
     * carried no such attribute, and callers must tell that apart from an explicit false.
     */
    public Boolean getExcPrivKeyUsage() {
        return excPrivKeyUsage;
    }

    public Boolean getExcBasicConst() {
        return excBasicConst;
    }

    public Boolean getExcCDP() {
        return excCDP;
    }

    public Boolean getExcEntVersInfo() {
        return excEntVersInfo;
    }

    public Boolean getExcSubjKeyId() {
        return excSubjKeyId;
    }

    public boolean isExcCertPol() {
        return excCertPol;
    }

    public boolean isExcSubjAltName() {
        return excSubjAltName;
    }

    public boolean isCMPOverride() {
        return cmpOverride;
    }

    /**
     * Null when the attribute was absent from the policy certificate; both hard-wired profiles
     * return Boolean.FALSE.
     */
    public Boolean getCMPUnknown() {
        return cmpUnknown;
    }

    public boolean isCMPEnforce() {
        return cmpEnforce;
    }

    public boolean isCMPLatestSign() {
        return cmpLatestSign;
    }

    public boolean isCMPSignCMP() {
        return cmpSignCmp;
    }

    public boolean isCMPPublish() {
        return cmpPublish;
    }

    public String getKeyType() {
        return keyType;
    }

    public boolean isKeyBackup() {
        return keyBackup;
    }

    public boolean isKeyClientGen() {
        return keyClientGen;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public String getKeyCSP() {
        return keyCSP;
    }

    public boolean isKeyCSPProtect() {
        return keyCSPProtect;
    }

    public boolean isKeyCSPExport() {
        return keyCSPExport;
    }

    public int getUpdPercent() {
        return updPercent;
    }

    public boolean isUpdDateEnabled() {
        return updDateEnabled;
    }

    public Date getUpdDate() {
        return updDate;
    }

    /**
     * Builds a multi-line dump grouped by setting category. Nullable fields are printed only when
     * set and primitives always, so the number of lines varies between definitions. certDefn is
     * dereferenced directly, so it must be set.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();

        if (this.certDefn.getName() != null) {
            result.append("certdefn.name = " + this.certDefn.getName() + "\n");
        }
        if (this.certDefn.getId() != null) {
            result.append("certdefn.id = " + this.certDefn.getId() + "\n");
        }
        if (this.policyCertDn != null) {
            result.append("policycertdn = " + this.policyCertDn + "\n");
        }

        // Group headings are always written, even when every entry beneath them is omitted.
        result.append("policycert - Actual Policy Values\n");
        result.append("  Certificate Lifetime Settings\n");
        if (this.lifetime != null) {
            result.append("    cd_lifetime:         " + this.lifetime + "\n");
        }
        if (this.privKeyUsage != null) {
            result.append("    cd_privkeyusage:     " + this.privKeyUsage + "\n");
        }
        result.append("    cd_ignore_userlife:  " + this.ignoreUserLife + "\n");
        result.append("  certificate publishing settings\n");
        // publishPolicy and publishDN are appended without a null check; string concatenation
        // renders a null reference as "null".
        result.append("    cd_publish_policy:   " + this.publishPolicy + "\n");
        result.append("    cd_publish_revoked:  " + this.publishRevoked + "\n");
        result.append("    cd_publish_expired:  " + this.publishExpired + "\n");
        result.append("    cd_publish_dn:       " + this.publishDN + "\n");
        result.append("    cd_publish_keyupd:   " + this.publishKeyUpd + "\n");
        result.append("  Certificate Extension Exclusion Settings\n");
        if (this.excPrivKeyUsage != null) {
            result.append("    cd_exc_privkeyusage:  " + this.excPrivKeyUsage + "\n");
        }
        if (this.excBasicConst != null) {
            result.append("    cd_exc_basicconst:    " + this.excBasicConst + "\n");
        }
        if (this.excCDP != null) {
            result.append("    cd_exc_cdp:           " + this.excCDP + "\n");
        }
        if (this.excEntVersInfo != null) {
            result.append("    cd_exc_entversinfo:   " + this.excEntVersInfo + "\n");
        }
        if (this.excSubjKeyId != null) {
            result.append("    cd_exc_subjkeyid:     " + this.excSubjKeyId + "\n");
        }
        result.append("    cd_exc_subjaltname:   " + this.excSubjAltName + "\n");
        result.append("    cd_exc_certpol:       " + this.excCertPol + "\n");
        result.append("  CMP Control Settings\n");
        result.append("    cd_cmp_override:     " + this.cmpOverride + "\n");
        if (this.cmpUnknown != null) {
            result.append("    cd_cmp_unknown:      " + this.cmpUnknown + "\n");
        }
        result.append("    cd_cmp_enforce:      " + this.cmpEnforce + "\n");
        result.append("    cd_cmp_latest_sign:  " + this.cmpLatestSign + "\n");
        result.append("    cd_cmp_sign_cmp:     " + this.cmpSignCmp + "\n");
        result.append("    cd_cmp_publish:      " + this.cmpPublish + "\n");
        result.append("  Key Generation Settings\n");
        if (this.keyType != null) {
            result.append("    cd_key_type:         " + this.keyType + "\n");
        }
        result.append("    cd_key_backup:       " + this.keyBackup + "\n");
        result.append("    cd_key_clientgen:    " + this.keyClientGen + "\n");
        result.append("    cd_key_usage:        " + this.keyUsage + "\n");
        if (this.keyCSP != null) {
            result.append("    cd_key_csp:          " + this.keyCSP + "\n");
        }
        result.append("    cd_key_csp_protect:  " + this.keyCSPProtect + "\n");
        result.append("    cd_key_csp_export:   " + this.keyCSPExport + "\n");
        result.append("  Certificate Update Settings\n");
        result.append("    cd_upd_percent:       " + this.updPercent + "\n");
        result.append("    cd_upd_date_enabled:  " + this.updDateEnabled + "\n");
        if (this.updDate != null) {
            result.append("    cd_upd_date:          " + this.updDate + "\n");
        }

        return result.toString();
    }

    /**
     * Copies the identifier and the policy-certificate name first, because both the profile choice
     * and every error message depend on certDefn. It then takes one of three paths: a hard-wired
     * profile, an exception for an unnamed profile, or decoding of the policy certificate.
     */
    private void loadSettings(EntrustCertDefnInfo defn) throws CodingException {

        this.certDefn = defn.getCertdefn();
        this.policyCertDn = defn.getPolicycertdn();

        ASN1Object certObj = defn.getPolicycert();
        // if the cert policy is empty, then check for certificate names
        // "encryption" and "verification" and use their hard-wired settings
        if (certObj == null) {
            // Example: a definition named "verification" with no policy certificate fails this
            // test and passes the next, so setVerificationDefaults runs and policyCert stays null.
            // Any other name, including a null one (equalsIgnoreCase returns false for null),
            // reaches the exception.
            if (encryptionName.equalsIgnoreCase(this.certDefn.getName())) {
                setEncryptionDefaults();
                return;
            } else if (verificationName.equalsIgnoreCase(this.certDefn.getName())) {
                setVerificationDefaults();
                return;
            } else {
                throw new CodingException("Certificate-definition policy '"
                        + this.certDefn.toMessageString() + "' must have a policy certificate set");
            }
        }

        try {
            // Construction failures of any exception type are rewrapped as CodingException with
            // the same message, so the constructor declares only that one checked exception.
            this.policyCert = new ModernPolicyCertificate(certObj);
        } catch (Exception e) {
            throw new CodingException(e.getMessage());
        }

        // Set the defaults, then override them with the attributes found in
        // the policy certificate. A malformed attribute fails the whole load.

        setDefaults();

        // Every per-attribute catch below throws a CodingException. This outer handler catches it
        // and replaces it with one naming the definition, so callers see that message rather than
        // the attribute-specific one.
        try {

            // certificate lifetime settings
            Attribute attr;
            // Each attribute follows the same pattern: fetch by OID, and skip it when absent so
            // the default stands. Otherwise the first value is cast to the expected ASN.1 type. A
            // wrong type (ClassCastException) or an empty value array
            // (ArrayIndexOutOfBoundsException) is caught and becomes a CodingException; any values
            // after the first are ignored.
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.lifetime);
            try {
                if (attr != null) {
                    // intValue keeps only the low 32 bits. An INTEGER of 4294967332 (2^32 + 36)
                    // would therefore load as 36 without any error.
                    this.lifetime = new Integer(((BigInteger) ((INTEGER) attr.getValue()[0]).getValue()).intValue());
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnLifetime' must contain a single INTEGER attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.privateKeyUsage);
            try {
                if (attr != null) {
                    this.privKeyUsage = new Integer(((BigInteger) ((INTEGER) attr.getValue()[0]).getValue()).intValue());
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnPrivateKeyUsage' must contain a single INTEGER attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.ignorePerUserLifetime);
            try {
                if (attr != null) ignoreUserLife = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnIgnorePerUserLifetime' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyUsagePolicy);
            try {
                // A UTF8String value replaces the default "both" and is kept exactly as written;
                // the comparisons below ignore case.
                if (attr != null) this.keyUsage = (String) ((UTF8String) attr.getValue()[0]).getValue();
            } catch (Exception e) {
                throw new CodingException("'entrustCertDefnKeyUsagePolicy' must contain a single UTF8String attribute");
            }

            // cert publishing settings
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.publishPolicy);
            // When the attribute is absent, the policy follows keyUsage. For example, keyUsage
            // "Encryption" gives "latest", while the default "both" gives "none". On this path the
            // "none" assigned by setDefaults is overwritten either way.
            if (attr == null) {
                if (this.keyUsage.equalsIgnoreCase("encryption")) {
                    this.publishPolicy = "latest";
                } else {
                    this.publishPolicy = "none";
                }
            } else {
                try {
                    this.publishPolicy = (String) ((UTF8String) attr.getValue()[0]).getValue();
                } catch (Exception e) {
                    throw new CodingException("'entrustCertDefnPublishPolicy' must contain a single UTF8String attribute");
                }
            }

            // An absent attribute keeps the true set by setDefaults; only an explicit BOOLEAN
            // false turns it off.
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.publishRevoked);
            try {
                if (attr != null) this.publishRevoked = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnPublishRevoked' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.publishExpired);
            try {
                if (attr != null) this.publishExpired = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnPublishExpired' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.publishDN);
            try {
                if (attr != null) this.publishDN = (String) ((UTF8String) attr.getValue()[0]).getValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnPublishDN' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.publishAtKeyUpdate);
            // Same derivation as the publish policy: keyUsage "both" yields false, and
            // "encryption" in any letter case yields true.
            if (attr == null) {
                if (this.keyUsage.equalsIgnoreCase("encryption")) {
                    this.publishKeyUpd = true;
                } else {
                    this.publishKeyUpd = false;
                }
            } else {
                try {
                    this.publishKeyUpd = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
                } catch (Exception e) {
                    throw new CodingException("'entrustCertDefnPublishAtKeyUpdate' must contain a single BOOLEAN attribute");
                }
            }

            // extension exclusion settings
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludePrivateKeyUsage);
            try {
                if (attr != null) {
                    // The decoded Boolean is stored as is. A present attribute makes the field
                    // non-null whether it holds true or false.
                    this.excPrivKeyUsage = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludePrivateKeyUsage' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeBasicConstraints);
            try {
                if (attr != null) {
                    this.excBasicConst = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeBasicConstraints' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeCDP);
            try {
                if (attr != null) {
                    this.excCDP = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeCDP' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeEntrustVersInfo);
            try {
                if (attr != null) {
                    this.excEntVersInfo = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeEntrustVersInfo' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeSubjectKeyId);
            try {
                if (attr != null) {
                    this.excSubjKeyId = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
                }
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeSubjectKeyId' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeSubjectAltName);
            try {
                // The target is primitive, so the value is unboxed with booleanValue. Afterwards
                // an absent attribute and an explicit false cannot be told apart.
                if (attr != null) this.excSubjAltName = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeSubjectAltName' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.excludeCertPolicy);
            try {
                if (attr != null) this.excCertPol = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnExcludeCertPolicy' must contain a single BOOLEAN attribute");
            }

            // cmp control settings
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.allowCMPOverride);
            try {
                // Defaults to true from setDefaults; only a present BOOLEAN attribute holding
                // false turns CMP override off.
                if (attr != null) this.cmpOverride = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnAllowCMPOverride' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.allowUnknownExtensions);
            try {
                // Stored boxed like the exclusion flags, so null survives when the attribute is
                // absent.
                if (attr != null) this.cmpUnknown = (Boolean) ((BOOLEAN) attr.getValue()[0]).getValue();
            } catch (Exception enfe) {
                throw new CodingException(
                        "'entrustCertDefnAllowUnknownExtensions' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.enforceClientPolicy);
            try {
                if (attr != null) this.cmpEnforce = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnEnforceClientPolicy' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.latestCMPSigning);
            try {
                if (attr != null) this.cmpLatestSign = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnLatestCMPSigning' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.useCMPSigning);
            try {
                if (attr != null) this.cmpSignCmp = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnUseCMPSigning' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.allowCMPPublish);
            try {
                if (attr != null) this.cmpPublish = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnAllowCMPPublish' must contain a single BOOLEAN attribute");
            }

            // key generation settings
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyType);
            try {
                // Stored as free text; no check against a set of allowed key types is made here.
                if (attr != null) this.keyType = (String) ((UTF8String) attr.getValue()[0]).getValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyType' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyBackup);
            try {
                if (attr != null) this.keyBackup = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyBackup' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyClientGenerated);
            try {
                if (attr != null) this.keyClientGen = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyClientGenerated' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyCSP);
            try {
                // An attribute holding an empty UTF8String gives an empty, non-null value, which
                // toString still prints.
                if (attr != null) this.keyCSP = (String) ((UTF8String) attr.getValue()[0]).getValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyCSP' must contain a single UTF8String attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyCSPProtect);
            try {
                if (attr != null) this.keyCSPProtect = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyCSPProtect' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.keyCSPExport);
            try {
                if (attr != null) this.keyCSPExport = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnKeyCSPExport' must contain a single BOOLEAN attribute");
            }

            // certificate update settings
            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.updatePercent);
            try {
                // No range check is made: after int truncation any INTEGER is accepted, including
                // negative values.
                if (attr != null) this.updPercent = ((BigInteger) ((INTEGER) attr.getValue()[0]).getValue()).intValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnUpdatePercent' must contain a single INTEGER attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.enableUpdateDate);
            try {
                if (attr != null) this.updDateEnabled = ((Boolean) ((BOOLEAN) attr.getValue()[0]).getValue()).booleanValue();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnEnableUpdateDate' must contain a single BOOLEAN attribute");
            }

            attr = this.policyCert.getAttribute(ObjectID.EntrustCertDefn.updateDate);
            try {
                // ChoiceOfTime wraps the first value and converts it to a java.util.Date. A value
                // it cannot interpret raises an exception that becomes a CodingException.
                if (attr != null) this.updDate = new ChoiceOfTime(attr.getValue()[0]).getDate();
            } catch (Exception enfe) {
                throw new CodingException("'entrustCertDefnUpdateDate' must contain a single UTCTime attribute");
            }

        } catch (CodingException certAttrDecodingException) {
            throw new CodingException(
                    "Error decoding certificate-definition policy certificate attribute for '"
                            + this.certDefn.toMessageString() + "' -  ");
        }

    }

    /**
     * Baseline applied before the attribute pass. It assigns every setting field, so the pass only
     * has to handle attributes that are present. The boxed fields left null here are the ones
     * toString omits unless an attribute sets them.
     */
    private void setDefaults() {
        // certificate lifetime settings
        this.lifetime = null;
        this.privKeyUsage = null;
        this.ignoreUserLife = false;

        // certificate publishing settings
        this.publishPolicy = "none";
        this.publishRevoked = true;
        this.publishExpired = true;
        this.publishDN = "current";
        this.publishKeyUpd = false;

        // extension exclusion settings
        this.excPrivKeyUsage = null;
        this.excBasicConst = null;
        this.excCDP = null;
        this.excEntVersInfo = null;
        this.excSubjKeyId = null;
        this.excSubjAltName = false;
        this.excCertPol = false;

        // cmp control settings
        this.cmpOverride = true;
        this.cmpUnknown = null;
        this.cmpEnforce = false;
        this.cmpLatestSign = true;
        this.cmpSignCmp = false;
        this.cmpPublish = false;

        // key generation settings
        this.keyType = null;
        this.keyBackup = false;
        this.keyClientGen = true;
        // "both" matches neither hard-wired name. Absent publishing attributes therefore resolve
        // to "none" and false in loadSettings.
        this.keyUsage = "both";
        this.keyCSP = null;
        this.keyCSPProtect = true;
        this.keyCSPExport = false;

        // certificate update settings
        this.updPercent = 50;
        this.updDateEnabled = false;
        this.updDate = null;

    }

    /**
     * Complete profile used when a definition named Encryption (in any case) has no policy
     * certificate. It assigns every setting field itself, because setDefaults is not called on
     * this path. Compared with the verification profile, it uses the "latest" publish policy and
     * publishes revoked certificates, expired certificates and at key update. It also enables key
     * backup and disables client generation and CMP signing.
     */
    private void setEncryptionDefaults() {
        // certificate lifetime settings
        this.lifetime = new Integer(36);
        this.privKeyUsage = new Integer(70);
        this.ignoreUserLife = false;

        // certificate publishing settings
        this.publishPolicy = "latest";
        this.publishRevoked = true;
        this.publishExpired = true;
        this.publishDN = "match";
        this.publishKeyUpd = true;

        // extension exclusion settings
        this.excPrivKeyUsage = Boolean.FALSE;
        this.excBasicConst = Boolean.FALSE;
        this.excCDP = Boolean.FALSE;
        this.excEntVersInfo = Boolean.FALSE;
        this.excSubjKeyId = Boolean.FALSE;
        this.excSubjAltName = false;
        this.excCertPol = false;

        // cmp control settings
        this.cmpOverride = true;
        this.cmpUnknown = Boolean.FALSE;
        this.cmpEnforce = false;
        this.cmpLatestSign = true;
        this.cmpSignCmp = false;
        this.cmpPublish = false;

        // key generation settings
        this.keyType = null;
        this.keyBackup = true;
        this.keyClientGen = false;
        this.keyUsage = "encryption";
        // Empty rather than null, so toString prints the cd_key_csp line with nothing after the
        // label.
        this.keyCSP = "";
        this.keyCSPProtect = true;
        this.keyCSPExport = false;

        // certificate update settings
        this.updPercent = 0;
        this.updDateEnabled = false;
        this.updDate = new Date(946684800000l); // 2000-01-01 00:00:00 UTC
    }

    /**
     * Counterpart profile for a definition named Verification with no policy certificate. It
     * differs from the encryption profile only in its publishing, CMP signing and key-generation
     * fields, and it likewise sets every field without calling setDefaults.
     */
    private void setVerificationDefaults() {
        // certificate lifetime settings
        this.lifetime = new Integer(36);
        this.privKeyUsage = new Integer(70);
        this.ignoreUserLife = false;

        // certificate publishing settings
        this.publishPolicy = "none";
        this.publishRevoked = false;
        this.publishExpired = false;
        this.publishDN = "match";
        this.publishKeyUpd = false;

        // extension exclusion settings
        this.excPrivKeyUsage = Boolean.FALSE;
        this.excBasicConst = Boolean.FALSE;
        this.excCDP = Boolean.FALSE;
        this.excEntVersInfo = Boolean.FALSE;
        this.excSubjKeyId = Boolean.FALSE;
        this.excSubjAltName = false;
        this.excCertPol = false;

        // cmp control settings
        this.cmpOverride = true;
        this.cmpUnknown = Boolean.FALSE;
        this.cmpEnforce = false;
        this.cmpLatestSign = true;
        // This is the only path among setDefaults and the two profiles that turns CMP signing on;
        // decoding an attribute can also set it.
        this.cmpSignCmp = true;
        this.cmpPublish = false;

        // key generation settings
        this.keyType = null;
        this.keyBackup = false;
        this.keyClientGen = true;
        // Recorded for getKeyUsage and toString. It is not compared here, because the
        // keyUsage-based publishing derivation runs only when a policy certificate is decoded.
        this.keyUsage = "verification";
        this.keyCSP = "";
        this.keyCSPProtect = true;
        this.keyCSPExport = false;

        // certificate update settings
        this.updPercent = 0;
        this.updDateEnabled = false;
        this.updDate = new Date(946684800000l); // 2000-01-01 00:00:00 UTC
    }

}
