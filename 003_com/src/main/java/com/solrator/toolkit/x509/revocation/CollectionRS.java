/*
 * Checks X.509 certificates for revocation by collecting CRLs from an ordered list of revocation
 * stores: an in-memory cache first, then directory and HTTP stores. For each certificate,
 * distribution point names come from the CRLDistributionPoints extension, then from the deprecated
 * OldCRLDistributionPoints extension, and finally from the certificate's issuer DN. Each name set
 * is searched store by store until a store reports current CRLs. Candidates are filtered by
 * nextUpdate plus a grace period, by issuer, by issuing distribution point scope and by signer
 * verification, and then delta CRLs named by a FreshestCRL extension are attached to the
 * survivors. Each resulting holder's confirmNotRevoked then decides the outcome. Rejected and
 * accepted CRLs from the other stores are added to the memory cache, searches that add nothing are
 * remembered with a timestamp so they can be skipped, and a per-thread list of chains keeps nested
 * CRL-issuer validation from repeating for the same chain.
 */
package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.asn1.structures.OldDistributionPoint;
import com.solrator.toolkit.asn1.structures.OldDistributionPointName;
import com.solrator.toolkit.credentials.UserConfigSettings;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;
import com.solrator.toolkit.x509.policies.ClientSettings;

import iaik.asn1.ASN1Type;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.extensions.DeltaCRLIndicator;
import iaik.x509.extensions.FreshestCRL;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A CRL-based RevocationChecker whose stores and settings are set up in the constructor. More
 * stores can be appended with attach, and every lookup walks the stores in the order they were
 * attached.
 */
public final class CollectionRS implements RevocationChecker
{
    /**
     * Static per-thread list of certificate chains (X509Certificate arrays) whose CRL issuer is
     * being validated through the certificate store. verifyCRLIssuer adds a chain before the
     * nested validate call and removes it afterwards, so a nested lookup for an equal chain skips
     * a second validation. Because the field is static, the list is shared by all instances used
     * on the same thread.
     */
    private static ThreadLocal validationChains = new ThreadLocal();

    /**
     * Ordered RevocationStore list. searchCRLs and searchDeltaCRLsAt walk it from the front and
     * stop at the first store that returns current CRLs, so attachment order decides which source
     * is preferred.
     */
    private List                 revocationStores;
    /**
     * The same object is also the first entry of revocationStores. CRLs seen in other stores are
     * added to it with addToCache, and the identity test store != memoryCRLCache keeps the cache
     * from re-adding its own entries.
     */
    private CachedCRLRS          memoryCRLCache;
    /**
     * Only consulted when findCRLs returns nothing: if true, check throws instead of returning
     * normally. It starts false and is changed only by requireCRL.
     */
    private boolean              crlRequired;
    private ValidationInfo       validationInfo;
    private ClientSettings       clientSettings;
    /**
     * Maps a key from buildSearchKey to a Long holding the System.currentTimeMillis() value at
     * which that search added no CRLs. isKnownInvalidSearch compares it with the configured
     * timeout, and attach clears the whole map.
     */
    Map                          invalidSearchTimes = new HashMap();

    /**
     * Every trace line gets the "CollectionRS: " prefix. Callers test the log level first, so the
     * StringBuffer work is skipped when tracing is off.
     */
    final void traceMessage(String message)
    {
        RevocationChecker.LOG
                .trace(new StringBuffer().append("CollectionRS: ").append(message).toString());
    }

    /**
     * Same prefixing as traceMessage, but it passes the throwable on to the logger together with
     * the text.
     */
    final void traceException(String message, Throwable exception)
    {
        RevocationChecker.LOG.trace(new StringBuffer().append("CollectionRS: ").append(message)
                .toString(), exception);
    }

    /**
     * Rejects a null ValidationInfo, because the certificate store, extension tester and client
     * settings are all read from it later.
     */
    public CollectionRS(ValidationInfo info)
    {
        if (info == null)
        {
            throw new IllegalArgumentException("'validationInfo' cannot be null");
        }

        validationInfo = info;
        clientSettings = info.getClientSettings();
        // A missing ClientSettings is replaced by a default instance, so later calls such as
        // getSkipRLcheck, getCRLGracePeriod and getCaCertificate always have an object to call on.
        if (clientSettings == null)
        {
            clientSettings = new ClientSettings();
        }
        revocationStores = new LinkedList();
        crlRequired = false;
        // The cache must be created and assigned before it is attached, because the search methods
        // compare each store against this field by identity.
        memoryCRLCache = new CachedCRLRS(info);
        // The cache is attached first so that cached CRLs are examined before the directory and
        // HTTP stores. If the cache already yields current CRLs, searchCRLs stops before reaching
        // those stores.
        this.attach(memoryCRLCache);
        this.attach(new DirectoryCRLRS(info));
        this.attach(new HttpCRLRS(info));
    }

    /**
     * Affects only the case where no CRL at all was found for a certificate. When CRLs are found,
     * confirmNotRevoked decides regardless of this flag.
     */
    public void requireCRL(boolean requireCRL)
    {
        this.crlRequired = requireCRL;
    }

    public CachedCRLRS getMemoryCRLCache()
    {
        return memoryCRLCache;
    }

    /**
     * The store is appended, so it is searched after all existing stores. Recorded invalid
     * searches are discarded because the new store might find CRLs for a name set that earlier
     * came up empty.
     */
    public void attach(RevocationStore store)
    {
        revocationStores.add(store);
        invalidSearchTimes.clear();
    }

    /**
     * A null array is accepted and checks nothing. Elements are visited from the last index down
     * to 0, and the whole array is passed along as the verified chain, which verifyCRLIssuer
     * searches for CRL issuers. For example, with three certificates where index 2 is trusted by
     * the certificate store, index 1 is checked first and then index 0. The first exception stops
     * the loop.
     */
    public void check(X509Certificate[] certs) throws CertificationException
    {
        if (certs == null)
        {
            return;
        }

        for (int i = (certs.length - 1); i >= 0; --i)
        {
            // Certificates that the certificate store reports as trusted are never checked for
            // revocation.
            if (validationInfo.getCertificateStore().isTrustedCertificate(certs[i]) == false)
            {
                this.check(certs[i], certs);
            }
        }
    }

    /**
     * Decides whether the certificate is a CA from BasicConstraints, optionally skips CA
     * certificates, gathers CRLs with findCRLs and runs every holder's confirmNotRevoked. It
     * returns normally when all of them pass, or when none were found and CRLs are not required. A
     * null certificate returns at once.
     */
    public void check(X509Certificate cert, X509Certificate[] verifiedCertChain)
            throws CertificationException
    {
        if (cert == null)
        {
            return;
        }

        // Defaults to false, so a certificate without BasicConstraints, or with an unreadable one,
        // is treated as an end entity and searched with END_ENTITY_CRL.
        boolean caCert = false;
        try
        {
            BasicConstraints basicConstraints = (BasicConstraints) cert.getExtension(BasicConstraints.oid);
            if (basicConstraints != null)
            {
                caCert = basicConstraints.ca();
            }
        }
        catch (Exception x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this
                        .traceException(
                                "The certificate contains an improperly formatted BasicConstraints extension; continuing without this information",
                                x);
            }
        }

        // With the skip setting on, CA certificates return before any CRL search. End-entity
        // certificates are always searched.
        if (caCert == true && clientSettings.getSkipRLcheck() == true)
        {
            return;
        }

        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage("--");
            this.traceMessage(new StringBuffer()
                    .append("Checking revocation status of certificate with serial number '")
                    .append(cert.getSerialNumber()).append("' and issuer DN '")
                    .append(cert.getIssuerDN()).append("'").toString());
        }

        // The caCert flag passed here selects CA_CRL or END_ENTITY_CRL in every store query and is
        // part of every invalid-search key.
        Collection crlList = findCRLs(cert, caCert, verifiedCertChain);
        if (crlList.isEmpty() == false)
        {
            // Every CRL found must confirm the certificate. Any exception thrown by
            // confirmNotRevoked propagates at once and the remaining CRLs are not consulted.
            Iterator iter = crlList.iterator();
            while (iter.hasNext())
            {
                ((CRLHolder) iter.next()).confirmNotRevoked(cert);
            }

            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this.traceMessage("The certificate HAS NOT been revoked");
            }
            return;
        }
        else if (crlRequired)
        {
            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this
                        .traceMessage("CRLs could not be found but are required before the certificate can be considered valid");
            }
            throw new CertificationException("No CRLs were available");
        }
    }

    /**
     * The end index is ignored; the certificate is checked against the whole chain.
     * 
     */
    public void check(X509Certificate cert, X509Certificate[] verifiedCertChain, int endIndex)
            throws CertificationException
    {
        this.check(cert, verifiedCertChain);
    }

    /**
     * Passes a null chain, so verifyCRLIssuer cannot match an issuer from a chain and has to rely
     * on the certificate store or the client-settings CA certificates.
     */
    public void check(X509Certificate cert) throws CertificationException
    {
        this.check(cert, null);
    }

    /**
     * Works in three tiers: CRLDistributionPoints, then OldCRLDistributionPoints, then the
     * certificate issuer DN. It returns as soon as a tier has put at least one CRL into the shared
     * list, with delta CRLs already attached. The last tier always returns, possibly with an empty
     * list, which check treats as "no CRLs available".
     */
    private Collection findCRLs(X509Certificate cert, boolean caCert,
            X509Certificate[] verifiedCertChain) throws CertificationException
    {
        // look for the CRL at the CRLDistributionPoints location(s) specified in
        // the target certificate first
        List crlList = new LinkedList();
        // Yields null when the extension is absent or cannot be parsed, and either case moves on
        // to the next tier.
        CRLDistributionPoints dps = this.getCRLDistributionPoints(cert, CRLDistributionPoints.oid);
        if (dps != null)
        {
            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this.traceMessage("CRLDistributionPoints were found in the certificate");
            }

            // All distribution points are searched, and results from every point accumulate in the
            // same crlList.
            Enumeration dpList = dps.getDistributionPoints();
            while (dpList.hasMoreElements())
            {
                DistributionPoint dp = (DistributionPoint) dpList.nextElement();
                // A distribution point without a distributionPoint name falls back to its
                // cRLIssuer GeneralNames. If both are missing, the point is skipped.
                ASN1Type dpName = dp.getDistributionPointName();
                if (dpName == null)
                {
                    if (RevocationChecker.LOG.isBasicTraceEnabled())
                    {
                        this
                                .traceMessage("The DistributionPoint does not contain a distrubutionPoint field, using cRLIssuer field instead");
                    }

                    dpName = dp.getCrlIssuer();
                }

                if (dpName == null)
                {
                    if (RevocationChecker.LOG.isBasicTraceEnabled())
                    {
                        this
                                .traceMessage("The DistributionPoint also does not contain a cRLIssuer field, unable search for CRLs at this location");
                    }

                    continue;
                }

                GeneralNames dpNames = null;
                // An RDN is a name relative to an issuer. It is appended to the directory name
                // from cRLIssuer if one exists, otherwise to the certificate issuer DN, giving a
                // full directory name to search under.
                if (dpName instanceof RDN)
                {
                    // add the RDN onto the CRL issuer or certificate issuer DN
                    Name name = null;
                    GeneralNames gnList = dp.getCrlIssuer();
                    if (gnList != null)
                    {
                        // Only a directoryName entry of cRLIssuer can be used as a base for the
                        // relative name. Other name types leave name null and fall back to the
                        // certificate issuer.
                        GeneralName gn = gnList.getName(GeneralName.directoryName);
                        if (gn != null)
                        {
                            name = (Name) gn.getName();
                            if (RevocationChecker.LOG.isBasicTraceEnabled())
                            {
                                this.traceMessage(new StringBuffer().append(
                                        "CRL issuer extracted from DistributionPoint: ").append(
                                        name.getName()).toString());
                            }
                        }
                    }
                    if (name == null)
                    {
                        name = (Name) cert.getIssuerDN();
                        if (RevocationChecker.LOG.isBasicTraceEnabled())
                        {
                            this.traceMessage(new StringBuffer().append(
                                    "CRL issuer extracted from certificate: ").append(
                                    name.getName()).toString());
                        }
                    }

                    // The base Name is cloned because addRDN changes the Name it is called on.
                    // Without the clone, the certificate's issuer DN or the cRLIssuer entry would
                    // be changed as well.
                    Name dpFullName = (Name) name.clone();
                    dpFullName.addRDN((RDN) dpName);

                    dpNames = new GeneralNames(new GeneralName(GeneralName.directoryName, dpFullName));
                }
                else
                {
                    // When the name is not an RDN, it is expected to already be the full
                    // GeneralNames form and is used as it is.
                    dpNames = (GeneralNames) dpName;
                }

                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage(new StringBuffer().append(
                                    "Checking under the following distribution point: ").append(
                                    dpNames.toMessageString()).toString());
                }
                // The distribution point's own cRLIssuer, which may be null, is passed so that
                // matchesCRLIssuer applies the indirect-CRL rule when it is present and the
                // direct-issuer rule when it is absent.
                this.searchCRLs(crlList, dpNames, dp.getCrlIssuer(), cert, caCert,
                        verifiedCertChain);
            }

            // Delta CRLs are looked up only for base CRLs that were actually accepted. If this
            // tier found nothing, the code drops through to the deprecated extension.
            if (crlList.size() != 0)
            {
                // look for delta CRLs to attach to the CRLs found
                this.attachFreshestDeltas(crlList, cert);

                return crlList;
            }
        }

        // check for the deprecated CRL distribution point location OID
        dps = this.getCRLDistributionPoints(cert, OldCRLDistributionPoints.oid);
        if (dps != null)
        {
            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this.traceMessage("OldCRLDistributionPoints were found in the certificate");
            }

            Enumeration dpList = dps.getDistributionPoints();
            while (dpList.hasMoreElements())
            {
                OldDistributionPoint olddp = (OldDistributionPoint) dpList.nextElement();
                OldDistributionPointName olddpName = olddp.getDistributionPoint();

                // all names have to be DirectoryNames
                Name name = olddpName.getDistributionPointName();

                if (olddpName.getRelativeFlag())
                {
                    Name dpFullName = (Name) ((Name) cert.getIssuerDN()).clone();
                    Enumeration rdns = name.elements();
                    while (rdns.hasMoreElements())
                    {
                        RDN rdn = (RDN) rdns.nextElement();
                        dpFullName.addRDN(rdn);
                    }

                    name = dpFullName;
                }

                GeneralNames dpNames = new GeneralNames(
                        new GeneralName(GeneralName.directoryName, name));
                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage(new StringBuffer().append(
                                    "Checking under the following distribution point: ").append(
                                    dpNames.toMessageString()).toString());
                }

                // The old format has no cRLIssuer field, so null is passed and matchesCRLIssuer
                // requires the CRL issuer to equal the certificate issuer.
                this.searchCRLs(crlList, dpNames, null, cert, caCert, verifiedCertChain);
            }

            if (crlList.size() != 0)
            {
                // look for delta CRLs to attach to the CRLs found
                this.attachFreshestDeltas(crlList, cert);
                return crlList;
            }
        }

        // when all else fails, use the certificate issuer as the distribution point
        Name name = (Name) cert.getIssuerDN();
        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this
                    .traceMessage("CRLs were not found at the CRLDistributionPoints or CRLDistributionPoints were not found in the certificate; defaulting to the certificate issuer");
        }
        GeneralNames dpNames = new GeneralNames(new GeneralName(GeneralName.directoryName, name));
        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage(new StringBuffer().append(
                    "Checking under the following distribution point: ").append(
                    dpNames.toMessageString()).toString());
        }

        this.searchCRLs(crlList, dpNames, null, cert, caCert, verifiedCertChain);
        if (crlList.size() != 0)
        {
            // look for delta CRLs to attach to the CRLs found
            this.attachFreshestDeltas(crlList, cert);
        }

        // Any CRLs gathered by the earlier tiers are still in this list, but the earlier tiers
        // return when they find any, so reaching this line means only this tier's results are
        // present.
        return crlList;
    }

    /**
     * Both extension OIDs are read as CRLDistributionPoints. A parse failure is traced and turned
     * into null, exactly like a missing extension.
     */
    private CRLDistributionPoints getCRLDistributionPoints(X509Certificate cert, ObjectID oid)
    {
        try
        {
            return (CRLDistributionPoints) cert.getExtension(oid);
        }
        catch (X509ExtensionInitException x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this
                        .traceException(
                                "The certificate contains an improperly formatted CRLDistributionPoints extension; continuing without this information",
                                x);
            }
            return null;
        }
    }

    /**
     * Skips the search if the same name set, issuer names and certificate type failed recently.
     * Otherwise it queries the stores in order and stops at the first store that reports current
     * CRLs. If the search added no entries to crlStore, the key is recorded as invalid.
     */
    private void searchCRLs(List crlStore, GeneralNames dpNames, GeneralNames crlIssuerNames,
            X509Certificate cert, boolean caCert, X509Certificate[] verifiedCertChain)
            throws CertificationException
    {
        if (this.isKnownInvalidSearch(dpNames, crlIssuerNames, caCert))
        {
            return;
        }

        Iterator iter = revocationStores.iterator();
        // crlStore is shared across all distribution points of findCRLs, so only growth past this
        // starting size counts as success. For example, if it holds 2 CRLs from an earlier point
        // and still holds 2 afterwards, this search is recorded as invalid.
        int initialSize = crlStore.size();
        while (iter.hasNext())
        {
            RevocationStore store = (RevocationStore) iter.next();
            boolean found = this.searchStoreForCRLs(store, crlStore, dpNames, crlIssuerNames, cert,
                    caCert, verifiedCertChain);
            // searchStoreForCRLs returns false only when it accepted CRLs and none of the
            // candidates needed the grace period or lacked nextUpdate, which is taken as proof
            // that current CRLs were found.
            if (found == false)
            {
                // current CRLs were found, so the remaining revocation stores
                // are not searched
                return;
            }
        }

        // if no new entries were added to the list then mark this search as
        // something we should avoid
        // trying again
        if (crlStore.size() <= initialSize)
        {
            this.recordInvalidSearch(dpNames, crlIssuerNames, caCert);
        }
    }

    /**
     * Walks the stores like searchCRLs, but for delta CRLs of one base CRL. It keeps no
     * invalid-search record, so every call queries the stores again.
     */
    private void searchDeltaCRLsAt(CRLHolder crl, GeneralNames dpNames)
            throws CertificationException
    {
        Iterator iter = revocationStores.iterator();
        while (iter.hasNext())
        {
            RevocationStore store = (RevocationStore) iter.next();
            boolean found = this.searchStoreForDeltaCRLs(store, crl, dpNames);
            if (found == false)
            {
                // a current delta CRL was found, so the remaining revocation
                // stores are not searched
                return;
            }
        }
    }

    /**
     * Queries one store for CRLs of the required type, then filters each candidate by freshness,
     * delta status, issuer, issuing distribution point, attribute-certificate scope,
     * certificate-type scope and signer. Accepted CRLs are added to crlList once each. It returns
     * true, meaning later stores should also be tried, when nothing was accepted or when some
     * candidate had no nextUpdate or was inside its grace period. A candidate sets that flag even
     * if a later test discards it.
     */
    private boolean searchStoreForCRLs(RevocationStore store, List crlList, GeneralNames dpNames,
            GeneralNames crlIssuerNames, X509Certificate cert, boolean caCert,
            X509Certificate[] verifiedCertChain) throws CertificationException
    {
        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage(new StringBuffer().append("Searching for CRLs in the ").append(
                    store.getName()).toString());
        }

        // look for CRLs that cover end-entity certificates
        CRLType requiredCrlType = CRLType.END_ENTITY_CRL;
        // CA certificates need CRLs that cover CA certificates. This type is passed to the store,
        // and checkCertTypeScope later enforces it again against the issuing distribution point.
        if (caCert)
        {
            // look for CRLs that cover CA certificates
            requiredCrlType = CRLType.CA_CRL;
        }

        List matches = new LinkedList();
        // The returned GeneralName is the key used for every addToCache call below. A null return
        // or an empty match list means this store has nothing, and the method returns true so the
        // next store is tried.
        GeneralName issuerName = store.getCrlsByType(matches, requiredCrlType, dpNames);
        if (issuerName != null && matches.isEmpty() == false)
        {
            boolean foundCRLs = false;
            boolean searchContinueAllowed = false;
            Iterator crlIter = matches.iterator();
            while (crlIter.hasNext())
            {
                // Stores may return either CRLHolder or bare X509CRL objects. Anything else makes
                // toCRLEntry throw a RuntimeException.
                CRLHolder crl = this.toCRLEntry(crlIter.next(), store);

                if (RevocationChecker.LOG.isFineTraceEnabled())
                {
                    this.traceMessage(new StringBuffer().append("Found CRL (").append(
                            crl.getDescription()).append(")").toString());
                }

                // check the nextUpdate field
                Date nextUpdate = crl.getNextUpdate();
                // A CRL without nextUpdate is accepted on freshness, but it marks the result as
                // one that later stores should still be searched past.
                if (nextUpdate == null)
                {
                    searchContinueAllowed = true;
                }
                else
                {
                    long nextUpdateMillis = nextUpdate.getTime();
                    if (nextUpdateMillis <= System.currentTimeMillis())
                    {
                        // The grace period is read in hours and converted to milliseconds. For
                        // example, with nextUpdate at T and a grace of 2 hours, the cutoff is T +
                        // 7,200,000 ms. At T + 1 h the CRL is accepted but the search continues,
                        // and at T + 2 h or later it is discarded.
                        long cutoffTime = nextUpdateMillis
                                + (clientSettings.getCRLGracePeriod() * 3600000);
                        if (cutoffTime <= System.currentTimeMillis())
                        {
                            // we are past the grace period, CRL is not
                            // acceptable
                            if (RevocationChecker.LOG.isFineTraceEnabled())
                            {
                                this
                                        .traceMessage("The CRL is not valid based on its 'nextUpdate' field; discarding and continuing search");
                            }
                            continue;
                        }
                        else
                        {
                            // we are within the grace period, CRL is acceptable
                            // but newer CRLs may still be searched for
                            searchContinueAllowed = true;
                        }
                    }
                }

                // A delta CRL cannot serve as a base CRL. It is still cached, so the delta search
                // that attachFreshestDeltas runs later, which starts with the memory cache, can
                // see it.
                if (crl.getDeltaIndicator() != null)
                {
                    if (RevocationChecker.LOG.isFineTraceEnabled())
                    {
                        this
                                .traceMessage("The CRL is actually a delta CRL; discarding and continuing search");
                    }

                    if (store != memoryCRLCache)
                    {
                        memoryCRLCache.addToCache(issuerName, crl);
                    }

                    continue;
                }

                IssuingDistributionPoint idp = crl.getIssuingDistributionPoint();
                Name crlIssuerName = (Name) crl.getIssuerDN();
                // With crlIssuerNames null, the CRL issuer must equal the certificate issuer.
                // Otherwise the CRL must be marked indirect and name one of the cRLIssuer
                // directory names.
                if (matchesCRLIssuer(crlIssuerName, idp, crlIssuerNames, cert.getIssuerDN()) == false)
                {
                    if (RevocationChecker.LOG.isFineTraceEnabled())
                    {
                        this
                                .traceMessage("The CRL contains an issuer that is not as expected; discarding and continuing search");
                    }

                    if (store != memoryCRLCache)
                    {
                        memoryCRLCache.addToCache(issuerName, crl);
                    }

                    continue;
                }

                // When a CRL has no issuing distribution point, it is treated as complete in
                // scope, and the distribution point, attribute-certificate and certificate-type
                // checks below are all skipped.
                if (idp != null)
                {
                    // the IssuingDistributionPoint must match the
                    // DistributionPoint
                    if (matchesDistributionPoint(crlIssuerName, idp, dpNames) == false)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this
                                    .traceMessage("The CRL contains an IssuingDistributionPoint that does not match the DistributionPoint; discarding and continuing search");
                        }

                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, crl);
                        }

                        continue;
                    }

                    // CRLs only for attribute certificates do not apply
                    if (idp.getOnlyContainsAttributeCerts() == true)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this
                                    .traceMessage("The CRL can only be uesd to determine the revocation status of attribute certificates; discarding and continuing search");
                        }
                        continue;
                    }

                    // check the CRL to make sure it applies to the cert
                    // (depending on whether or not the certificate is an end
                    // user or a CA cert)
                    if (checkCertTypeScope(caCert, idp) == false)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this
                                    .traceMessage("The CRL does not contain revocation information appropriate for the certificate being validated; discarding and continuing search");
                        }

                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, crl);
                        }

                        continue;
                    }
                }

                // verify the CRL signature, CRL extensions and make sure the
                // signer is trusted
                if (this.verifyCRLIssuer(crl, verifiedCertChain) == false)
                {
                    if (RevocationChecker.LOG.isFineTraceEnabled())
                    {
                        this
                                .traceMessage("The CRL has been tampered, the signer is not trusted, or it contains invalid extensions; discarding and continuing search");
                    }
                    continue;
                }

                // if we get here then the CRL is usable, so do some final cache
                // processing
                foundCRLs = true;
                // Accepted CRLs from the directory or HTTP stores are cached, so later checks of
                // certificates under the same name can be answered from memory first.
                if (store != memoryCRLCache)
                {
                    memoryCRLCache.addToCache(issuerName, crl);
                }

                // Several distribution points or stores can yield the same CRL. List.contains
                // compares with equals, so an equal holder is added only once.
                if (crlList.contains(crl) == false)
                {
                    crlList.add(crl);
                }
            }

            if (foundCRLs == true)
            {
                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage(new StringBuffer().append(
                                    "CRLs found; valid and appropriate CRLs were found in the ")
                                    .append(store.getName()).toString());
                }
                // A true result lets searchCRLs query the next store for fresher CRLs even though
                // usable ones are already in the list.
                return searchContinueAllowed;
            }

            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this
                        .traceMessage(new StringBuffer().append(
                                "CRLs not found; valid and appropriate CRLs were not found in the ")
                                .append(store.getName()).toString());
            }

            // The store had candidates, but none survived the filters, so the next store should be
            // tried.
            return true;
        }

        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage(new StringBuffer().append(
                    "CRLs not found; no CRLs were found in the ").append(store.getName())
                    .toString());
        }
        return true;
    }

    /**
     * Reads the certificate's FreshestCRL once, treating a malformed one as absent, and runs a
     * delta search for each base CRL, which may attach or replace a delta on that holder.
     */
    private void attachFreshestDeltas(Collection crlList, X509Certificate cert)
            throws CertificationException
    {
        FreshestCRL certFreshestCrl = null;
        try
        {
            certFreshestCrl = (FreshestCRL) cert.getExtension(FreshestCRL.oid);
        }
        catch (Exception x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this
                        .traceException(
                                "The certificate contains an improperly formatted FreshestCRL extension; continuing without this information",
                                x);
            }
        }

        Iterator iter = crlList.iterator();
        while (iter.hasNext())
        {
            CRLHolder apparentHashChild = (CRLHolder) iter.next();
            searchDeltaCRLs(apparentHashChild, certFreshestCrl);
        }
    }

    /**
     * The CRL's own FreshestCRL is preferred, and the certificate's is used only when the CRL has
     * none. With neither, no delta search happens and the base CRL is used alone.
     */
    private void searchDeltaCRLs(CRLHolder crl, FreshestCRL certFreshestCrl)
            throws CertificationException
    {
        // check for a FreshestCRL in the CRL
        FreshestCRL crlFreshestCrl = crl.getFreshestCRL();
        if (crlFreshestCrl == null)
        {
            // use the one contained in the certificate
            if (certFreshestCrl == null)
            {
                // there is no FreshestCRL extension being used, so no point in
                // looking for delta CRLs
                return;
            }
            else
            {
                crlFreshestCrl = certFreshestCrl;
                if (RevocationChecker.LOG.isFineTraceEnabled())
                {
                    this.traceMessage("The FreshestCRL extension was found in the certificate; "
                            + "searching for delta CRLs");

                }
            }
        }
        else
        {
            if (RevocationChecker.LOG.isFineTraceEnabled())
            {
                this.traceMessage("The FreshestCRL extension was found in the CRL; "
                        + "searching for delta CRLs");

            }
        }

        // A delta attached on an earlier call is reviewed first. While it is before its nextUpdate
        // it is kept and no search is done. When it is past nextUpdate or has none, a new search
        // runs, and it is first detached if it is also past the grace period.
        CRLHolder currentDelta = crl.getDeltaCRL();
        if (currentDelta != null)
        {
            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this.traceMessage(new StringBuffer().append("Delta CRL (").append(
                        currentDelta.getDescription()).append(
                        ") was found already attached to base CRL").toString());
            }

            Date nextUpdate = currentDelta.getNextUpdate();
            if (nextUpdate != null)
            {
                long nextUpdateMillis = nextUpdate.getTime();
                // For example, with a delta nextUpdate at T, a call before T returns at once. At T
                // + 1 h with a 2-hour grace, the delta stays attached while a fresher one is
                // sought. At T + 3 h it is removed before the search.
                if (nextUpdateMillis > System.currentTimeMillis())
                {
                    // the delta CRL hasn't expired so there is no point in
                    // looking for a newer one
                    return;
                }
                else
                {
                    long cutoffTime = nextUpdateMillis
                            + (clientSettings.getCRLGracePeriod() * 3600000);
                    // Inside the grace period the current delta stays attached, so it remains in
                    // use if the search finds nothing newer. Past the grace period the else branch
                    // clears it first.
                    if (cutoffTime > System.currentTimeMillis())
                    {
                        if (RevocationChecker.LOG.isBasicTraceEnabled())
                        {
                            this
                                    .traceMessage("The delta CRL 'nextUpdate' date has passed but the subsequent CRL grace period has not; "
                                            + "continuing search for fresher delta CRLs");
                        }
                    }
                    else
                    {
                        // if we got this far then the delta CRL has expired
                        // past the grace period so get rid of it
                        crl.setDeltaCRL(null);
                        if (RevocationChecker.LOG.isBasicTraceEnabled())
                        {
                            this
                                    .traceMessage("The delta CRL 'nextUpdate' date and the subsequent CRL grace period have passed; "
                                            + "continuing search for fresher delta CRLs");
                        }
                    }
                }
            }
            else
            {
                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage("The delta CRL 'nextUpdate' date has not been set; continuing search for fresher delta CRLs");
                }
            }

        }

        Enumeration dpList = crlFreshestCrl.getDistributionPoints();
        while (dpList.hasMoreElements())
        {
            DistributionPoint dp = (DistributionPoint) dpList.nextElement();
            ASN1Type dpName = dp.getDistributionPointName();
            // Unlike findCRLs, a FreshestCRL point without a distributionPoint name is skipped;
            // its cRLIssuer field is not used here.
            if (dpName == null)
            {
                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage("The DistributionPoint does not contain a distrubutionPoint field, unable search for delta CRLs at this location");
                }
                continue;
            }

            Name crlIssuerName = (Name) crl.getIssuerDN();
            GeneralNames dpNames = null;
            // A relative name here is appended to a clone of the base CRL's issuer DN, not to the
            // certificate's issuer DN.
            if (dpName instanceof RDN)
            {
                // add the RDN onto the CRL issuer DN
                Name dpFullName = (Name) crlIssuerName.clone();
                dpFullName.addRDN((RDN) dpName);

                dpNames = new GeneralNames(new GeneralName(GeneralName.directoryName, dpFullName));
            }
            else
            {
                dpNames = (GeneralNames) dpName;
            }

            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this.traceMessage(new StringBuffer().append(
                        "Searching for delta CRLs under the following distribution point: ").append(
                        dpNames.toMessageString()).toString());
            }

            // Every FreshestCRL distribution point is searched, and a later point can replace the
            // delta attached from an earlier one when its thisUpdate is later.
            this.searchDeltaCRLsAt(crl, dpNames);
        }
    }

    /**
     * Queries one store for delta CRLs and keeps only candidates that are fresh, carry a delta
     * indicator and fit the complete CRL as described below, and whose signature and extensions
     * verify. A fitting candidate is attached when the complete CRL has no delta yet or when its
     * thisUpdate is later than the attached one's. The return value follows the same
     * continue-or-stop rule as searchStoreForCRLs.
     */
    private boolean searchStoreForDeltaCRLs(RevocationStore store, CRLHolder completeCrl,
            GeneralNames dpNames) throws CertificationException
    {
        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage(new StringBuffer().append("Searching for delta CRLs in the ").append(
                    store.getName()).append(" for the complete CRL (").append(
                    completeCrl.getDescription()).append(")").toString());
        }

        List matches = new LinkedList();
        CRLType requiredCrlType = CRLType.DELTA_CRL;

        GeneralName issuerName = store.getCrlsByType(matches, requiredCrlType, dpNames);
        if (issuerName != null && matches.isEmpty() == false)
        {
            boolean foundCRLs = false;
            boolean searchContinueAllowed = false;
            Iterator crlIter = matches.iterator();
            while (crlIter.hasNext())
            {
                CRLHolder deltaCrl = this.toCRLEntry(crlIter.next(), store);

                if (RevocationChecker.LOG.isFineTraceEnabled())
                {
                    this.traceMessage(new StringBuffer().append("Found CRL (").append(
                            deltaCrl.getDescription()).append(")").toString());
                }

                // check the nextUpdate field
                Date nextUpdate = deltaCrl.getNextUpdate();
                // Freshness uses the same rules as for base CRLs: no nextUpdate, or a time inside
                // the grace period, means acceptance but a continued search.
                if (nextUpdate == null)
                {
                    searchContinueAllowed = true;
                }
                else
                {
                    long nextUpdateMillis = nextUpdate.getTime();
                    if (nextUpdateMillis <= System.currentTimeMillis())
                    {
                        long cutoffTime = nextUpdateMillis
                                + (clientSettings.getCRLGracePeriod() * 3600000);
                        if (cutoffTime <= System.currentTimeMillis())
                        {
                            // we are past the grace period, CRL is not
                            // acceptable
                            if (RevocationChecker.LOG.isFineTraceEnabled())
                            {
                                this
                                        .traceMessage("The CRL is not valid based on its 'nextUpdate' field; discarding and continuing search");
                            }
                            continue;
                        }
                        else
                        {
                            // we are within the grace period, CRL is acceptable
                            // but newer CRLs may still be searched for
                            searchContinueAllowed = true;
                        }
                    }
                }

                DeltaCRLIndicator deltaIndicator = deltaCrl.getDeltaIndicator();
                // A CRL without a delta indicator found at a delta location is cached and skipped.
                if(deltaIndicator == null)
                {
                    if (RevocationChecker.LOG.isFineTraceEnabled())
                    {
                        this.traceMessage("The CRL is not a delta CRL; discarding and continuing search");
                    }

                    if (store != memoryCRLCache)
                    {
                        memoryCRLCache.addToCache(issuerName, deltaCrl);
                    }

                    continue;                    
                }
                else
                {
                    // do a truncated check against the full CRL
                    // the deltaCRL must be issued by the same CRL issuer as the
                    // complete CRL
                    // the deltaCRL must have the same scope as the complete CRL
                    // the deltaCRL must have the same Authority Key Identifier as the complete CRL
                    // the deltaCRL must have a BaseCRLNumber that is same or less than the CRL number from the complete CRL
                    // the deltaCRL must have a CRL number that is greater than the CRL number from the complete CRL
                    if (completeCrl.getIssuerDN().equals(deltaCrl.getIssuerDN()) == false)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this.traceMessage("The delta CRL does not have the same issuer as the complete CRL; discarding and continuing search");
                        }

                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, deltaCrl);
                        }

                        continue;
                    }
                        
                    // The scopes match when both issuing distribution points are absent or when
                    // they are equal. A delta with an issuing distribution point under a complete
                    // CRL without one is rejected, and so is the reverse.
                    IssuingDistributionPoint completeIDP = completeCrl.getIssuingDistributionPoint();
                    IssuingDistributionPoint deltaIDP = deltaCrl.getIssuingDistributionPoint();
                    if ((completeIDP == null && deltaIDP != null) || (completeIDP != null && completeIDP.equals(deltaIDP) == false))
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this.traceMessage("The delta CRL does not have the same scope as the complete CRL; discarding and continuing search");
                        }

                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, deltaCrl);
                        }

                        continue;
                    }
                    
                    byte[] completeKeyId = null;
                    AuthorityKeyIdentifier completeAKI = completeCrl.getAuthorityKeyIdentifier();
                    if(completeAKI != null)
                    {
                        completeKeyId = completeAKI.getKeyIdentifier();
                    }
                    
                    byte[] deltaKeyId = null;
                    AuthorityKeyIdentifier deltaAKI = deltaCrl.getAuthorityKeyIdentifier();
                    if(deltaAKI != null)
                    {
                        deltaKeyId = deltaAKI.getKeyIdentifier();
                    }

                    // Arrays.equals treats two null arrays as equal, so the check passes when both
                    // CRLs lack a key identifier and fails when exactly one has it.
                    if (Arrays.equals(completeKeyId, deltaKeyId) == false)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this.traceMessage("The delta CRL and the complete CRL do not have matching AuthorityKeyIdentifier extensions; discarding and continuing search");
                        }

                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, deltaCrl);
                        }

                        continue;
                    }

                    // The number checks run only when the complete CRL has a CRLNumber. For
                    // example, with a complete number of 10, a BaseCRLNumber of 12 is rejected and
                    // 10 passes, and a delta CRL number of 10 is rejected while 11 passes.
                    CRLNumber completeCrlNumber = completeCrl.getCRLNumber();
                    if(completeCrlNumber != null)
                    {
                        if(completeCrlNumber.getCRLNumber().compareTo(deltaIndicator.getBaseCRLNumber()) < 0)
                        {
                            if (RevocationChecker.LOG.isFineTraceEnabled())
                            {
                                this.traceMessage("The delta CRL must have a BaseCRLNumber that is equal to or less than the CRLNumber from the complete CRL; discarding and continuing search");
                            }

                            if (store != memoryCRLCache)
                            {
                                memoryCRLCache.addToCache(issuerName, deltaCrl);
                            }

                            continue;
                        }
                        
                        // When getDeltaCRLNumber returns null, the greater-than check is skipped
                        // and the delta can still be accepted.
                        CRLNumber deltaCrlNumber = deltaCrl.getDeltaCRLNumber();
                        if(deltaCrlNumber != null)
                        {
                            if(deltaCrlNumber.getCRLNumber().compareTo(completeCrlNumber.getCRLNumber()) <= 0)
                            {
                                if (RevocationChecker.LOG.isFineTraceEnabled())
                                {
                                    this.traceMessage("The delta CRL must have a CRLNumber that is greater than the CRLNumber from the complete CRL; discarding and continuing search");
                                }

                                if (store != memoryCRLCache)
                                {
                                    memoryCRLCache.addToCache(issuerName, deltaCrl);
                                }

                                continue;
                            }
                        }
                    }

                    // verify the CRL signature and CRL extensions against the
                    // issuer of the complete CRL
                    if (this.verifyCRL(deltaCrl, completeCrl.getIssuerCertificates()) == false)
                    {
                        if (RevocationChecker.LOG.isFineTraceEnabled())
                        {
                            this.traceMessage("The delta CRL has been tampered or contains invalid extensions; discarding and continuing search");
                        }
                        continue;
                    } 
                    else
                    {
                        // cache it
                        if (store != memoryCRLCache)
                        {
                            memoryCRLCache.addToCache(issuerName, deltaCrl);
                        }                       
                    }

                    X509CRL alreadyAttachedDelta = completeCrl.getDeltaCRL();
                    if (alreadyAttachedDelta != null)
                    {
                        // Only a strictly later thisUpdate replaces the attached delta. On a tie,
                        // the attached one stays and the candidate does not count as found.
                        if (deltaCrl.getThisUpdate().after(alreadyAttachedDelta.getThisUpdate()))
                        {
                            // we found a delta CRL that is newer than the one
                            // already associated with
                            // the base CRL so replace it
                            completeCrl.setDeltaCRL(deltaCrl);
                        }
                        else
                        {
                            if (RevocationChecker.LOG.isFineTraceEnabled())
                            {
                                this.traceMessage("The delta CRL is not newer than the delta CRL that is already associated with the base CRL; discarding and continuing search");
                            }
                            continue;
                        }
                    }
                    else
                    {
                        // we have not found a delta crl yet, so use this one
                        // even though it may not be the newest, we want to at
                        // least have something associated with the base CRL
                        completeCrl.setDeltaCRL(deltaCrl);
                    }

                    // if we get here then the delta CRL is usable
                    foundCRLs = true;

                }
            }

            if (foundCRLs == true)
            {
                if (RevocationChecker.LOG.isBasicTraceEnabled())
                {
                    this
                            .traceMessage(new StringBuffer().append(
                                    "Delta CRL found; a valid and appropriate delta CRL was found in the ")
                                    .append(store.getName()).toString());
                }
                return searchContinueAllowed;
            }

            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this
                        .traceMessage(new StringBuffer().append(
                                "Delta CRL not found; a valid and appropriate delta CRL was not found in the ")
                                .append(store.getName()).toString());
            }

            return true;
        }

        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this.traceMessage(new StringBuffer().append(
                    "Delta CRL not found; no CRLs were found in the ").append(store.getName())
                    .toString());
        }

        return true;
    }

    /**
     * Normalises store results to CRLHolder by wrapping a bare X509CRL. Any other type means a
     * store breaks the getCrlsByType contract, and a RuntimeException is thrown, which the
     * CertificationException callers do not catch.
     */
    private CRLHolder toCRLEntry(Object crl, RevocationStore store)
    {
        if (crl instanceof CRLHolder)
        {
            return (CRLHolder) crl;
        }
        else if(crl instanceof X509CRL)
        {
            return new CRLHolder((X509CRL) crl);
        }
        else
        {
            // the store returned an unsupported CRL object type
            throw new RuntimeException(new StringBuffer().append("Invalid RevocationStore implementation; The '").append(
                    store.getClass().getName()).append(
                    "' getCrlsByType() API must retrieve CRLs as 'iaik.x509.X509CRL' objects")
                    .toString());
        }
    }

    /**
     * Looks for the CRL signer in three places in turn: the given chain, the certificate store
     * with nested validation, and then the client-settings CA and root CA certificates. Each
     * candidate must have a subject equal to the CRL issuer, except store results, which come from
     * a lookup by that issuer, and must pass matchesIssuerKey. The chosen certificate must then
     * verify the signature when an authority key identifier is present, allow CRL signing, and
     * pass the extension tester before it is stored with setIssuer.
     */
    private boolean verifyCRLIssuer(CRLHolder crl, X509Certificate[] verifiedCertChain)
    {
        // check to see if the CRL Issuer certificate is within the certificate
        // chain provided
        if (RevocationChecker.LOG.isFinerTraceEnabled())
        {
            this.traceMessage("Searching for the CRL issuer certificate in the provided certificate chain");
        }

        AuthorityKeyIdentifier akid = crl.getAuthorityKeyIdentifier();
        byte[] aki = null;
        if(akid != null)
        {
            aki = akid.getKeyIdentifier();
        }
        Principal crlIssuer = crl.getIssuerDN();
        X509Certificate crlIssuerCert = null;
        
        // A null chain, as passed by check(cert), gives a length of 0, so the search goes straight
        // to the certificate store.
        int chainLength = 0;
        if(verifiedCertChain != null)
        {
        	chainLength = verifiedCertChain.length;
        }
        for (int i = 0; i < chainLength; i++)
        {
            X509Certificate checkCert = verifiedCertChain[i];
            // The first chain certificate with a matching subject and key wins. A subject match
            // with the wrong key is skipped.
            if (crlIssuer.equals(checkCert.getSubjectDN()))
            {
                // this is the issuer that signed the CRL, so see if it matches
                // the authority key identifier
                // by looking for a subject key identifier contained in the
                // certificate
                if(matchesIssuerKey(checkCert, crl, aki))
                {
                    crlIssuerCert = checkCert;
                    break;
                }
            }
        }

        // Set to true when the chain's validation is already running further up the call stack on
        // this thread. In that case the issuer is not validated again, and the CRL's own entry for
        // the issuer is checked at the end instead.
        boolean attemptingValidation = false;
        if (crlIssuerCert == null)
        {
            // the crl issuer certificate wasn't found in the certificate chain
            // that was given to us
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this
                        .traceMessage("The CRL issuer certificate was not found in the provided certificate chain; checking the certificate store");
            }

            // check the certificate store to see if the certificate is there
            CertificateSet matches = null;
            // The store is searched by the CRL issuer DN, and a null result is treated as no
            // matches.
            matches = validationInfo.getCertificateStore().find(crlIssuer);

            X509Certificate[] storeIssuerCerts = null;
            int matchesLength = 0;
            if(matches != null)
            {
            	storeIssuerCerts = matches.getCertificates();
            	matchesLength = storeIssuerCerts.length;
            } 
            for (int i = 0; i < matchesLength; i++)
            {

                // make sure this key matches the CRL's authority key identifier
                if (matchesIssuerKey(storeIssuerCerts[i], crl, aki) == false)
                {
                    continue;
                }

                // see if this is one of the certificates in the chain that is
                // being used to search the cert store
                List verificationChainsInUse = (List) validationChains.get();
                // The per-thread list is created on first use in this thread and kept in the
                // ThreadLocal, so nested calls on the same thread see the same list.
                if (verificationChainsInUse != null)
                {
                    boolean inUse = false;
                    Iterator iter = verificationChainsInUse.iterator();
                    while (iter.hasNext())
                    {
                        X509Certificate[] nextCertChain = (X509Certificate[]) iter.next();

                        // Arrays.equals compares the chains element by element, so an equal array
                        // built elsewhere counts as in use. A null chain matches a null entry.
                        if (Arrays.equals(verifiedCertChain, nextCertChain) == true)
                        {
                            inUse = true;
                            break;
                        }
                    }

                    if (inUse)
                    {
                        //we do not need to attempt validation since this chain is already inuse
                        attemptingValidation = true; 
                    }
                }
                else
                {
                    verificationChainsInUse = new LinkedList();
                    validationChains.set(verificationChainsInUse);
                }

                if (attemptingValidation == false)
                {
                    if (RevocationChecker.LOG.isFinerTraceEnabled())
                    {
                        this.traceMessage("Found CRL issuer certificate, attempting to validate");
                    }
                    
                    // The chain is registered before validate and removed in the finally block.
                    // This keeps the list from holding the chain after validate returns or throws.
                    verificationChainsInUse.add(verifiedCertChain);
                    try
                    {
                        if (RevocationChecker.LOG.isFinerTraceEnabled())
                        {
                            this
                                    .traceMessage("  ********** NESTED CRL ISSUER VALIDATION MESSAGES - START **********");
                        }

                        // A CertificationException from validate makes the CRL unusable. Any other
                        // exception propagates to the caller after the finally block runs.
                        validationInfo.getCertificateStore().validate(storeIssuerCerts[i]);

                        if (RevocationChecker.LOG.isFinerTraceEnabled())
                        {
                            this
                                    .traceMessage("  ********** NESTED CRL ISSUER VALIDATION MESSAGES - END   **********");
                        }
                    }
                    catch (CertificationException x)
                    {
                        if (RevocationChecker.LOG.isFinerTraceEnabled())
                        {
                            this
                                    .traceMessage("  ********** NESTED CRL ISSUER VALIDATION MESSAGES - END   **********");
                        }

                        if (RevocationChecker.LOG.isFinerTraceEnabled())
                        {
                            this.traceException("CRL issuer certificate is not valid", x);
                        }
                        return false;
                    }
                    finally
                    {
                        verificationChainsInUse.remove(verifiedCertChain);
                    }

                }

                // use this certificate as the CRL issuer
                crlIssuerCert = storeIssuerCerts[i];
                break;
            }
        }

        if (crlIssuerCert == null)
        {
            // we could not find the certificate in the provided certificate
            // chain or the certificate store, so check the client's CA certs
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this
                        .traceMessage("The CRL issuer certificate was not found in the provided certificate chain or the certificate store; checking the CA certificates in client settings");
            }

            // The client-settings CA certificate is tried first, and the root CA certificate only
            // if the CA certificate does not match. Each must have a subject equal to the CRL
            // issuer and a matching key.
            X509Certificate caCert = clientSettings.getCaCertificate(true);
            if (caCert != null)
            {
                if (crlIssuer.equals(caCert.getSubjectDN())
                        && matchesIssuerKey(caCert, crl, aki) == true)
                {
                    crlIssuerCert = caCert;
                }
            }

            if (crlIssuerCert == null)
            {
                caCert = clientSettings.getRootCaCertificate(true);
                if (caCert != null)
                {
                    if (crlIssuer.equals(caCert.getSubjectDN())
                            && matchesIssuerKey(caCert, crl, aki) == true)
                    {
                        crlIssuerCert = caCert;
                    }
                }
            }
        }

        if (crlIssuerCert == null)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                // Without an authority key identifier, a candidate only matches when the CRL
                // signature verifies with its key, so a failure may also mean the signature is
                // wrong.
                if(aki != null)
                {
                    this
                            .traceMessage("The CRL issuer certificate could not be found");
                }
                else
                {
                    this
                            .traceMessage("The CRL issuer certificate could not be found or the CRL was tampered (CRL AuthorityKeyIdentifier missing)");
                }
            }
            return false;
        }
        else
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this.traceMessage(new StringBuffer().append(
                        "Found CRL issuer certificate; serial number = '").append(
                        crlIssuerCert.getSerialNumber()).append("', subject DN = '").append(
                        crlIssuerCert.getSubjectDN()).append("', issuer DN = '").append(
                        crlIssuerCert.getIssuerDN()).append("'").toString());
            }
        }

        // verify the crl signature
        // only verify when we are not dealing with a belt and braces CRL (no AKI)
        if(aki != null)
        {
            try
            {
                crl.verify(crlIssuerCert.getPublicKey());
            }
            catch (Exception x)
            {
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this.traceException("CRL signature verification failed (CRL has been tampered)",
                            x);
                }
                return false;
            }
        }

        // validate basic key usage/extended key usage settings of the issuer
        KeyUsage usage = crlIssuerCert.getKeyUsageExtension();
        // A certificate without a KeyUsage extension is accepted. When the extension is present,
        // bit value 64 must be set, and otherwise the CRL is rejected as lacking CRL-signing
        // permission.
        if (usage != null && usage.isSet(64) == false)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this.traceMessage("The CRL issuer certificate does not have CRL signing privileges");
            }
            return false;
        }
        
        // validate crl extensions
        try
        {
            // The extension tester gets both the CRL and its signer. Any exception from it rejects
            // the CRL.
            validationInfo.getExtensionTester().validate(crl, crlIssuerCert);
        }
        catch (Exception x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this.traceException("CRL contains invalid extensions", x);
            }
            return false;
        }

        // When nested validation was skipped, this CRL must at least not list its own issuer
        // certificate as revoked.
        if(attemptingValidation == true)
        {
            //make sure no revocation entries for our issuer cert
            if(crl.isRevoked(crlIssuerCert))
            {
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this.traceMessage("The CRL issuer certificate has been revoked");
                }
                return false;
            }
        }

        // assign CRL issuer
        crl.setIssuer(crlIssuerCert);

        return true;
    }

    /**
     * Without an authority key identifier, a certificate matches only if the CRL signature
     * verifies with its public key. With an identifier, the certificate's SubjectKeyIdentifier
     * must equal it byte for byte, and the signature is checked later by verifyCRLIssuer.
     */
    private boolean matchesIssuerKey(X509Certificate crlIssuerCert, X509CRL crl, byte[] aki)
    {
        if(aki == null)
        {
            //belt and braces CRL with no Authority Key Identifier,
            //matches when the verify() call passes
            try
            {
                crl.verify(crlIssuerCert.getPublicKey());
                return true;
            }
            catch(Exception x)
            {
                return false;
            }
        }
        
        //belt and braces not allowed when Authority Key Identifier is present
        if(this.hasSubjectKeyIdentifier(crlIssuerCert, aki) == true)
        {
            return true;
        }
        
        return false;
    }

    /**
     * Verifies the signature with the given certificate's public key, then runs the extension
     * tester. It returns false on the first exception from either step and true only when both
     * succeed.
     */
    private boolean verifyCRL(X509CRL crl, X509Certificate crlIssuerCert)
    {
        // verify the crl signature
        try
        {
            crl.verify(crlIssuerCert.getPublicKey());
        }
        catch (Exception x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this.traceException("CRL signature verification failed (CRL has been tampered)",
                        x);
            }
            return false;
        }

        // validate crl extensions
        try
        {
            validationInfo.getExtensionTester().validate(crl, crlIssuerCert);
        }
        catch (Exception x)
        {
            if (RevocationChecker.LOG.isFinerTraceEnabled())
            {
                this.traceException("CRL contains invalid extensions", x);
            }
            return false;
        }

        return true;
    }

    /**
     * Applies the indirect-CRL rule when the distribution point named cRLIssuer entries. In that
     * case the CRL must have an issuing distribution point with the indirect flag, and its issuer
     * must equal one of the directoryName entries; other name types are ignored. Without cRLIssuer
     * entries, the CRL issuer must equal the certificate issuer.
     */
    private boolean matchesCRLIssuer(Principal crlIssuerName, IssuingDistributionPoint idp,
            GeneralNames crlIssuerNames, Principal certIssuerName)
    {
        if (crlIssuerNames != null)
        {
            // this is presumed to be an indirect crl, so we must look for a
            // match
            // in the CRL issuer field of the distribution point
            if (idp != null && idp.getIndirectCRL())
            {
                Enumeration crlIssuerList = crlIssuerNames.getNames();
                boolean matchFound = false;
                while (crlIssuerList.hasMoreElements())
                {
                    GeneralName name = (GeneralName) crlIssuerList.nextElement();
                    if (name.getType() == GeneralName.directoryName)
                    {
                        if (crlIssuerName.equals(name.getName()))
                        {
                            matchFound = true;
                            break;
                        }
                    }
                }

                if (matchFound == false)
                {
                    // the CRL issuer name in this CRL does not match up the the
                    // cRLIssuer field of the DistributionPoint
                    if (RevocationChecker.LOG.isFinerTraceEnabled())
                    {
                        this
                                .traceMessage("CRL issuer must match the cRLIssuer in the DistributionPoint");
                    }
                    return false;
                }
            }
            else
            {
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this
                            .traceMessage("CRL must be an indirect CRL; IssuingDistrubutionPoint is missing or does not indicate an indirect CRL");
                }
                return false;
            }
        }
        else
        {
            // this is presumed to be a complete CRL so the CRL issuer must be
            // same as
            // the certificate issuer
            if (crlIssuerName.equals(certIssuerName) == false)
            {
                // the CRL isn't signed by the issuer of the certificate, so we
                // shouldn't be using it
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this.traceMessage("CRL issuer must match the certificate issuer");
                }
                return false;
            }
        }

        return true;
    }

    /**
     * An issuing distribution point without a name accepts any distribution point. Otherwise the
     * CRL's name set, made absolute against a clone of the CRL issuer DN when it is an RDN, must
     * share at least one GeneralName with dpNames, compared with equals over every pair.
     */
    private boolean matchesDistributionPoint(Name crlIssuerName, IssuingDistributionPoint idp,
            GeneralNames dpNames)
    {
        GeneralNames idpNames = null;
        ASN1Type idpName = idp.getDistributionPointName();
        if (idpName == null)
        {
            // no distribution point is listed in the CRL, we will assume that
            // this CRL is okay
            return true;
        }
        else if (idpName instanceof RDN)
        {
            // add the RDN onto the CRL issuer DN
            Name idpFullName = (Name) crlIssuerName.clone();
            idpFullName.addRDN((RDN) idpName);

            idpNames = new GeneralNames(new GeneralName(GeneralName.directoryName, idpFullName));
        }
        else
        {
            idpNames = (GeneralNames) idpName;
        }

        Enumeration dpNamesList = dpNames.getNames();
        while (dpNamesList.hasMoreElements())
        {
            GeneralName dpAltName = (GeneralName) dpNamesList.nextElement();
            Enumeration idpNamesList = idpNames.getNames();

            while (idpNamesList.hasMoreElements())
            {
                GeneralName idpAltName = (GeneralName) idpNamesList.nextElement();
                if (dpAltName.equals(idpAltName))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false when the certificate has no readable SubjectKeyIdentifier. Otherwise it
     * compares the identifier's bytes with the given array using Arrays.equals.
     */
    private boolean hasSubjectKeyIdentifier(X509Certificate certToCheck, byte[] subjectKeyIdentifier)
    {
        SubjectKeyIdentifier certSki = null;
        try
        {
            certSki = (SubjectKeyIdentifier) certToCheck.getExtension(SubjectKeyIdentifier.oid);
        }
        catch (Exception x)
        {
            // an unreadable extension is treated as absent
        }

        if (certSki == null)
        {
            return false;
        }

        byte[] certSkiKeyIdentifier = certSki.get();
        if (Arrays.equals(subjectKeyIdentifier, certSkiKeyIdentifier) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Called only when an issuing distribution point exists. A CA certificate fails against a
     * user-only CRL, an end-entity certificate fails against a CA-only CRL, and all other
     * combinations pass.
     */
    private boolean checkCertTypeScope(boolean caCert, IssuingDistributionPoint idp)
    {
        if (caCert)
        {
            // if this is a CA cert then verify that the CRL doesn't specify
            // that it is only for user certs
            if (idp.getOnlyContainsUserCerts())
            {
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this
                            .traceMessage("CRL can only be used to determine the revocation status of user certificates; CRL cannot be used to determine revocation status of the certificate, which is a CA certificate");
                }
                return false;
            }
        }
        else
        {
            // if this is a user cert then verify that the CRL doesn't specify
            // that it is only for CA certs
            if (idp.getOnlyContainsCaCerts())
            {
                if (RevocationChecker.LOG.isFinerTraceEnabled())
                {
                    this
                            .traceMessage("CRL can only be used to determine the revocation status of CA certificates; CRL cannot be used to determine revocation status of the certificate, which is a user certificate");
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Converts the configured grace period from hours to milliseconds, using 2 hours when there
     * are no client settings. For example, the default gives 2 × 3,600,000 = 7,200,000 ms.
     */
    static long getCRLGracePeriodMillis(ValidationInfo validationInfo)
    {
        ClientSettings clientSettings = validationInfo.getClientSettings();

        long cutoffTime = 2; // default CRL cutoff grace period in hours
        if (clientSettings != null)
        {
            cutoffTime = clientSettings.getCRLGracePeriod();
        }
        return cutoffTime * 3600000; // convert hours to millis
    }

    /**
     * This method is not supported
     * 
     */
    public void setMaximumCRLLifetime(int hours)
    {

    }

    /**
     * Stores the current time under the search key, replacing any earlier time for the same key.
     * The entry then suppresses identical searches until the configured timeout has passed.
     */
    private void recordInvalidSearch(GeneralNames dpNames, GeneralNames crlIssuerNames,
            boolean caCert)
    {
        this.invalidSearchTimes.put(this.buildSearchKey(dpNames,crlIssuerNames,caCert),new Long(System.currentTimeMillis()));

        if (RevocationChecker.LOG.isBasicTraceEnabled())
        {
            this
                    .traceMessage(new StringBuffer()
                            .append(
                                    "The search for CRLs using the following parameters did not locate any valid CRLs; considering this an invalid search - Distribution Point: ")
                            .append(dpNames.toMessageString())
                            .append(", CRL Issuer: ")
                            .append(crlIssuerNames == null ? "null" : crlIssuerNames.toMessageString()).append(", Certificate Type '").append(caCert ? "CA" : "User").append(" Certificate'")
                            .toString());
        }
    }

    /**
     * A timeout of zero or less turns the feature off. Otherwise a recorded search is skipped
     * while recordedTime + timeout is later than now, and it is removed once that point is
     * reached. For example, with a timeout of 600,000 ms recorded at T, a query at T + 300,000 is
     * skipped, while one at T + 600,000 removes the entry and searches again.
     */
    private boolean isKnownInvalidSearch(GeneralNames dpNames, GeneralNames crlIssuerNames,
            boolean caCert)
    {
        long timeout = this.getInvalidSearchTimeout();
        if (timeout <= 0)
        {
            return false;
        }

        String key = this.buildSearchKey(dpNames, crlIssuerNames, caCert);
        Long invalidTime = (Long) this.invalidSearchTimes.get(key);
        if (invalidTime == null)
        {
            return false;
        }
        
        if ((invalidTime.longValue() + timeout) > System.currentTimeMillis())
        {
            if (RevocationChecker.LOG.isBasicTraceEnabled())
            {
                this
                        .traceMessage(new StringBuffer()
                                .append(
                                        "Not proceeding with known invalid CRL search - Distribution Point: ")
                                .append(dpNames.toMessageString())
                                .append(", CRL Issuer: ")
                                .append(
                                        crlIssuerNames == null ? "null" : crlIssuerNames
                                                .toMessageString()).append(", Certificate Type '")
                                .append(caCert ? "CA" : "User").append(" Certificate'").toString());
            }
            return true;
        }
        
        this.invalidSearchTimes.remove(key);
        return false;
    }

    /**
     * The key joins the distribution point text, the issuer names or "null", and true or false for
     * a CA certificate, separated by colons. Searches whose names print the same text share one
     * entry.
     */
    private String buildSearchKey(GeneralNames dpNames, GeneralNames crlIssuerNames,
            boolean caCert)
    {
        // convert the search parameters to a string suitable as a key
        StringBuffer buff = new StringBuffer();
        buff.append(dpNames.toMessageString());
        buff.append(":").append(
                crlIssuerNames == null ? "null" : crlIssuerNames.toMessageString());
        buff.append(":").append(caCert);
        
        return buff.toString();
    }

    /**
     * If the client settings, user or user configuration in this call chain is null, the resulting
     * NullPointerException falls back to the default settings' timeout.
     */
    private long getInvalidSearchTimeout()
    {
        try
        {
            return this.validationInfo.getClientSettings().getUser().getUserConfigSettings()
                    .getCRLInvalidSearchTimeout();
        }
        catch (NullPointerException x)
        {
            return UserConfigSettings.DEFAULT_USER_CONFIG_SETTINGS.getCRLInvalidSearchTimeout();
        }
    }
}
