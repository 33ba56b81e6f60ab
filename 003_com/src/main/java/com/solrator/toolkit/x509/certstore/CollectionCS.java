package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.CertificationRootException;
import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.exceptions.LifespanException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.exceptions.RevocationWarningException;
import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.policies.ClientSettings;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectInfoAccess;

import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.TimeLimitExceededException;

/**
 * CertStore that collects certificates from other stores or directly from
 * certificates.
 */

public final class CollectionCS extends CertificateStore
{

    /** Trace log */
    private static TraceLog traceLog = TraceLogFactory.getInstance()
            .getTraceLogInstance(
                    "com.solrator.toolkit.x509.certstore.CollectionCS",
                    "CollectionCS");

    /**
     * The maximum number of certificates collected through an AIA or SIA
     * extension, can be overridden by a system property
     */
    private static int extensionSearchLimit = 100;

    /** The marker node at the top of the graph that issues the roots of trust */
    private CertificateFormatter rootNode;

    /** The calling application's validation info */
    private ValidationInfo validationInfo;

    /** The graph of known certificates */
    private CertificateGraph certificateGraph;

    /** Vector of stores to search */
    private Vector stores;

    /** The chain cache that stores validated chains */
    private ChainCache chainCache;

    /** Thread-specific recursion depths */
    private static Map threadDepths = new HashMap();

    /** Thread-specific certificate caches */
    private static Map threadCaches = new HashMap();

    /**
     * Constructor for the CollectionCS. This method throws a NullPointerEsception
     * if validationInfo is not defined. This method will query the Java System
     * Properties to see if the default extension search limit is to be
     * overridden. The property is found by the key:
     * "com.solrator.toolkit.x509.certstore.CollectionCS.ExtensionSearchLimit"
     * If set in the Java System Properties, the default search limit is
     * overridden.
     *
     * @param validationInfo the ValidationInfo to use when validating
     *            certificates, if this value is null, a java.lang.
     *            NullPointerException is thrown.
     *
     * @exception NullPointerException if validationInfo is null.
     */
    public CollectionCS(ValidationInfo validationInfo)
            throws NullPointerException
    {
        super();
        String limit = System.getProperties().getProperty(
                "com.solrator.toolkit.x509.certstore.CollectionCS.ExtensionSearchLimit");
        if (limit != null)
        {
            // The property changes a static field, so it affects every instance. A value that is
            // not a number throws NumberFormatException from the constructor.
            extensionSearchLimit = Integer.parseInt(limit);
        }
        this.rootNode = null;
        this.validationInfo = null;
        this.certificateGraph = CertificateGraph.Graph();
        this.stores = new Vector();
        this.chainCache = new ChainCache();

        // The check comes after the graph and default stores are set up, but before anything uses
        // validationInfo.
        if (validationInfo == null)
        {
            throw new NullPointerException();
        }

        this.validationInfo = validationInfo;

        /* The default stores to search. */
        stores.addElement(new LdapCertStore(validationInfo));

        stores.addElement(new CACrossCertCS(validationInfo));

        stores.addElement(new HTTPCS(validationInfo));

        // If the root of trust is already in the certificate graph, reuse the
        // marker node (the issuer without a certificate) above it.
        CertificateFormatter certificate = certificateGraph
                .getNode(validationInfo.getRootOfTrust());
        // The graph is shared through CertificateGraph.Graph(). If the root of trust already has a
        // marker issuer, the new instance shares it, and with it the trusted roots.
        if (certificate != null)
        {
            Vector issuers = certificate.issuers;
            for (int i = 0; i < issuers.size(); i++)
            {
                CertificateFormatter issuer;
                issuer = (CertificateFormatter) issuers.elementAt(i);
                if (issuer != null && issuer.certificate == null)
                {
                    rootNode = issuer;
                    // The returning path leaves the graph unchanged.
                    return;
                }
            }
        }

        // The root of trust is not in the graph so add it, with a new
        // marker node without a certificate as its issuer.
        certificateGraph.addNode(validationInfo.getRootOfTrust(), true);
        certificate = certificateGraph.getNode(validationInfo
                .getRootOfTrust());
        // Add a null chain that marks the end of the chain
        rootNode = new CertificateFormatter(null);
        certificate.addIssuer(rootNode);
    }

    /**
     * Add a trusted certificate.
     *
     * @param certificate the trusted certificate to add.
     */
    public void addTrustedCertificate(X509Certificate certificate)
            throws CertificationRootException
    {
        if (certificate == null)
        {
            return;
        }

        ClientSettings clientSettings = this.validationInfo
                .getClientSettings();

        // This fails before the certificate type is known, when neither kind of certificate may be
        // added.
        if (!clientSettings.getPermitCApab() && !clientSettings.getPermitPAB())
        {
            throw new CertificationRootException(
                    "Private Address Book not permitted");
        }

        // Check if it's a CA certificate
        boolean isCaCertificate = false;
        try
        {
            BasicConstraints bc = (BasicConstraints) certificate
                    .getExtension(BasicConstraints.oid);
            if (bc != null)
            {
                isCaCertificate = bc.ca();
            }
            else
            {
                KeyUsage ku = (KeyUsage) certificate.getExtension(KeyUsage.oid);
                isCaCertificate = (ku != null && ((ku.get() & KeyUsage.keyCertSign) != 0));
            }
        }
        catch (X509ExtensionInitException e)
        {
            // If the BC is invalid, it might be a CA certificate.
            isCaCertificate = true;
        }

        // Check if PAB of the certificate is permitted
        if (isCaCertificate)
        {
            if (!clientSettings.getPermitCApab())
            {
                throw new CertificationRootException(
                        "Private Address Book for CA certificates not permitted");
            }
        }
        else
        {
            if (!clientSettings.getPermitPAB())
            {
                throw new CertificationRootException(
                        "Private Address Book for end user certificates not permitted");
            }
        }

        if (certificateGraph.addNode(certificate, true))
        {
            CertificateFormatter newRoot = certificateGraph
                    .getNode(certificate);
            // Linking the certificate to the marker node is what makes isTrustedCertificate report
            // it as a root.
            newRoot.addIssuer(rootNode);
        }
        else
        {
            throw new CertificationRootException(
                    "Failed to add certificate. The certificate might be invalid.");
        }
    }

    /**
     * Add trusted certificates.
     *
     * @param certificates the trusted certificates to add.
     */
    public void addTrustedCertificates(X509Certificate[] certificates)
    {

        if (certificates == null || certificates.length == 0)
        {
            return;
        }

        X509Certificate[] currentRoots = getRootsOfTrust();

        for (int n = 0; n < certificates.length; n++)
        {

            boolean isCaCertificate = false;
            X509Certificate certificate = certificates[n];

            // Check if it's a CA certificate
            try
            {
                BasicConstraints bc = (BasicConstraints) certificate
                        .getExtension(BasicConstraints.oid);
                if (bc != null)
                {
                    isCaCertificate = bc.ca();
                }
                else
                {
                    KeyUsage ku = (KeyUsage) certificate
                            .getExtension(KeyUsage.oid);
                    isCaCertificate = (ku != null && ((ku.get() & KeyUsage.keyCertSign) != 0));
                }
            }
            catch (X509ExtensionInitException e)
            {
                // An unreadable extension is not treated as a CA certificate here.
                isCaCertificate = false;
            }

            // The certificate is added to the graph even if it is not a CA. Only CA certificates
            // become roots.
            if (certificateGraph.addNode(certificate, true)
                    && isCaCertificate)
            {

                boolean isRootOfTrust = false;

                for (int i = 0; i < currentRoots.length; i++)
                {
                    // A certificate that is already a root is not linked to the marker node again,
                    // so it does not appear twice among the roots.
                    if (currentRoots[i].equals(certificate))
                    {
                        isRootOfTrust = true;
                    }
                }

                if (!isRootOfTrust)
                {
                    CertificateFormatter newRoot = certificateGraph
                            .getNode(certificate);
                    newRoot.addIssuer(rootNode);
                }
            }
        }
    }

    /**
     * Validate a certificate.
     *
     * @param certificate the certificate
     * @return a chain of X509Certificates from the root certificate to the
     *         target certificate
     * @exception CertificationException if the chain cannot be found
     */
    public X509Certificate[] validate(X509Certificate certificate)
            throws CertificationException
    {

        try
        {

            // Check for expiry of new certificate and return if it
            // is expired
            certificate.checkValidity();
        }
        catch (CertificateExpiredException e)
        {
            throw new LifespanException(
                    "certificate expired on "
                            + certificate.getNotAfter().toString(), e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new LifespanException("certificate not valid until "
                    + certificate.getNotBefore().toString(), e);
        }

        return validateWithCache(certificate);
    }

    /**
     * Validate a certificate.
     *
     * @param certificate the certificate
     * @param date date to use for expiry and validation check
     * @return a chain of X509Certificates from the root certificate to the
     *         target certificate
     * @exception CertificationException if the chain cannot be found
     */
    public X509Certificate[] validate(X509Certificate certificate, Date date)
            throws CertificationException
    {

        try
        {

            // Check for expiry of the certificate at the given date
            certificate.checkValidity(date);
        }
        catch (CertificateExpiredException e)
        {
            throw new LifespanException(
                    "The certificate expired on '"
                            + certificate.getNotAfter() + "'", e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new LifespanException(
                    "The certificate is not valid until '"
                            + certificate.getNotBefore() + "'", e);
        }

        try
        {
            return validateWithCache(certificate);
        }
        catch (RevocationException e)
        {
            // A revocation after the given date only gives a warning; an
            // earlier one is rethrown.

            Date revocationDate = e.getRevocationDate();

            // If the date given is earlier than the revocation date, the revocation is reported as
            // a warning. A revocation on or before that date is rethrown unchanged.
            if (date.before(revocationDate))
            {
                throw new RevocationWarningException(
                        "The certificate was revoked on '" + revocationDate
                                + "', but considered valid at the time of "
                                + "validation '" + date + "'", e);
            }

            throw e;
        }
    }

    /**
     * Find everything we have for a given X.500 Name. The certificate graph
     * is searched first, then the attached stores.
     *
     * @param principal principal
     * @return the set of certificates
     */
    public CertificateSet findCerts(Principal principal)
    {

        CertificateSet results = null;

        // Search the certificate graph first
        results = certificateGraph.find(principal);
        // The graph answers first. Stores are asked only when it returns null, and the first store
        // with a non-null answer wins.
        if (results != null)
        {
            return results;
        }

        // Search the certificate store objects
        Enumeration searches = stores.elements();
        while (searches.hasMoreElements())
        {
            CertificateStore n = (CertificateStore) searches.nextElement();
            results = n.find(principal);
            if (results != null)
            {
                return results;
            }
        }
        return null;
    }

    /**
     * Get issued certificate for given location.
     *
     * @param name X.500 name of location
     * @return array of matching certificates
     */
    public CertificateSet findCerts(GeneralName name)
            throws CertificationException
    {

        // Only names that are also Principals can be looked up. Any other kind gives null.
        if (!(name instanceof Principal))
        {
            return null;
        }
        return findCerts((Principal) name);
    }

    /**
     * Attach a new CertificateStore to the CollectionCS
     *
     * @param certificateStore The CertificateStore to attach
     */
    public void attach(CertificateStore certificateStore)
    {

        stores.addElement(certificateStore);
    }

    /**
     * Is this certificate one of the roots of trust?
     *
     * @param certificate The X509Certificate to test
     * @return true if the certificate is issued by the root marker node
     */
    public boolean isTrustedCertificate(X509Certificate certificate)
    {

        CertificateFormatter target = certificateGraph
                .getNode(certificate);

        /*
         * Get the formatter's issuer(s)
         */

        if (target == null || target.issuers.size() <= 0)
        {
            return false;
        }

        Vector trustedCertificates = target.issuers;
        for (int i = 0; i < trustedCertificates.size(); i++)
        {
            if (((CertificateFormatter) trustedCertificates
                    .elementAt(i)).equals(rootNode))
            {
                // Issued by the root marker node, so it is trusted
                return true;
            }
        }

        return false;
    }

    /**
     * Get all of the trusted certificates.
     *
     * @return all of the trusted certificates stored in this certificate store.
     */
    public X509Certificate[] getTrustedCertificates()
    {

        return certificateGraph.getCertificates();
    }

    /**
     * Get all of the roots of trust.
     *
     * @return the trusted roots stored in this certificate store.
     */
    public X509Certificate[] getRootsOfTrust()
    {

        // The roots are the subjects of the marker node, in the order they were linked.
        Vector roots = rootNode.subjects;

        X509Certificate[] rootCertificates = new X509Certificate[roots.size()];

        for (int i = 0; i < rootCertificates.length; i++)
        {
            rootCertificates[i] = ((CertificateFormatter) roots
                    .elementAt(i)).certificate;
        }

        return rootCertificates;
    }

    /**
     * Perform some checks and add the certificate to the given chain.
     *
     * @param chain
     * @param certificate
     * @return the new chain
     * @exception CertificationException thrown if the is a problem validating
     *                the certificate
     */
    private X509Certificate[] extendChain(X509Certificate[] chain,
            X509Certificate certificate) throws CertificationException
    {

        // Use the revocation checker to validate the base
        // certificate
        validationInfo.getRevocationChecker().check(
                certificate,
                chain,
                chain.length);

        // Now, create a new array which will consist of the result
        // with the target certificate at the end
        X509Certificate[] newChain = new X509Certificate[chain.length + 1];

        System.arraycopy(chain, 0, newChain, 0, chain.length);
        newChain[chain.length] = certificate;

        if (traceLog.isFineTraceEnabled())
        {
            X509Certificate startOfChain = newChain[0];
            traceLog.trace("Validated chain FROM \""
                    + startOfChain.getIssuerDN().toString() + " "
                    + startOfChain.getSubjectDN().toString() + " "
                    + startOfChain.getSerialNumber().toString() + "\""
                    + " TO  \""
                    + certificate.getIssuerDN().toString() + " "
                    + certificate.getSubjectDN().toString() + " "
                    + certificate.getSerialNumber().toString() + "\"", TraceLevel.FINE);
        }

        return newChain;
    }

    /**
     * Test the chain cache for a chain.
     *
     * @param target the certificate to append to the cached chain, or null
     *            if the chain of the CA itself is wanted.
     * @param ca the issuer whose chain is looked up in the cache.
     * @return the chain if it is in the chain cache and still valid, or null.
     */
    private X509Certificate[] tryIssuerChain(X509Certificate target,
            X509Certificate ca)
    {

        X509Certificate[] canditateChain = this.chainCache.lookup(ca);

        if (canditateChain == null)
        {
            /* Certificate not found in the cache. Couldn't get a valid chain. */
            return null;
        }

        if (target != null)
        {
            // Check the extensions of the chain with the target appended
            try
            {

                // The extension checks need the chain with the target at its end, but the cached
                // chain itself is not changed.
                X509Certificate[] tempChain = new X509Certificate[canditateChain.length + 1];
                System.arraycopy(canditateChain,
                        0,
                        tempChain,
                        0,
                        canditateChain.length);
                tempChain[canditateChain.length] = target;

                validationInfo.getExtensionTester().validate(target,
                        tempChain);
            }
            catch (ExtensionException e)
            {
                return null;
            }
        }
        else
        {
            try
            {
                validationInfo.getExtensionTester().validate(ca,
                        canditateChain);
            }
            catch (ExtensionException e)
            {
                // Drop the cached chain that no longer passes
                this.chainCache.remove(ca);
                return null;
            }
        }

        try
        {
            validationInfo.getRevocationChecker().check(
                    canditateChain);

            if (traceLog.isFinerTraceEnabled())
            {
                traceLog.trace("The certificate chain table has "
                        + "returned a valid chain");
                ChainCache.traceChain(canditateChain, traceLog);
            }

            return canditateChain;
        }
        catch (RevocationException re)
        {
            // A revoked cached chain is dropped from the cache. Other certification failures keep
            // it and only report it as unusable this time.
            this.chainCache.remove(ca);
            return null;
        }
        catch (CertificationException ce)
        {
            return null;
        }
    }

    /**
     * Validates a certificate with a per-thread cache of the issuer names
     * already searched in each store. The cache is shared by nested
     * validations on the same thread and cleared when the outermost one ends.
     *
     * @param certificate certificate to be validated
     * @return chain used to verify certificate
     * @exception CertificationException thrown if no validation chain found
     */
    private X509Certificate[] validateWithCache(X509Certificate certificate)
            throws CertificationException
    {
        Integer depth = null;
        Map threadCache = null;
        Thread me = null;
        /*
         * The recursion depth and the cache are kept per thread.
         */
        synchronized (threadDepths)
        {
            me = Thread.currentThread();

            /* get stack depth from map */
            depth = (Integer) threadDepths.get(me);

            if (depth == null)
            {
                // The first validation on a thread makes a fresh name cache, and deeper calls
                // reuse it through threadCaches. Both maps are guarded by the lock on
                // threadDepths.
                depth = new Integer(0);
                threadCache = new HashMap(100);
                threadCaches.put(me, threadCache);
            }
            else
            {
                /* increase recursion depth */
                depth = new Integer(depth.intValue() + 1);
                // Depth 0 marks the outermost call. Each nested validation on the same thread adds
                // one, so depth n means n+1 active calls.
                threadCache = (Map) threadCaches.get(me);
            }
            threadDepths.put(me, depth);
        }

        try
        {
            // The depth change above must happen before this call and be undone in the finally
            // block. If it is not undone, the thread's cache is never cleared and the next
            // outermost call gets the wrong depth.
            return buildChain(certificate, threadCache);
        }
        finally
        {
            /* decrease the stack depth, and reset it for the outermost certificate */
            synchronized (threadDepths)
            {
                // Only the outermost call on a thread, at depth 0, clears the name cache and
                // resets the depth. A nested call only steps the depth back, so names searched by
                // the outer validation are not searched again.
                if (depth.intValue() == 0)
                {
                    threadCache.clear();
                    // The entries are removed. The next call then finds a null depth and starts
                    // over at 0 with a new cache, and no Thread key stays in the static maps.
                    threadDepths.remove(me);
                    threadCaches.remove(me);
                }
                else
                {
                    /* decrease recursion depth */
                    threadDepths.put(me, new Integer(depth.intValue() - 1));
                }
            }
        }
    }

    /**
     * This method can be used to get all of the issuers listed in the
     * authorityInfoAccess extension or all of the relevant rDNSequences listed
     * in the Subject Info Accecss extension.
     *
     * @param certificate The certificate from which to fetch the extension.
     * @param oid In almost all cases, this will be either ObjectID.caIssuers
     *            (for authorityInfoAccess) or ObjectID.caRepository (for
     *            subjectInfoAccess).
     * @param extensionOID The object identifier of the extension in which to
     *            find the locations. The accceptable values are:
     *            AuthorityInfoAccess.oid or SubjectInfoAccess.oid
     * @return The certificates found at the locations, or null.
     * @exception CertificationException Thrown if a more descriptive
     *                CertificationException isn't available.
     */
    public CertificateSet findExtensionCerts(
            X509Certificate certificate, ObjectID oid, ObjectID extensionOID)
            throws CertificationException
    {
        GeneralNames locations;
        locations = certificate.getExtensionLocations(oid, extensionOID);

        if (locations == null)
        {
            traceLog.trace("findExtensionCerts() - No locations found in this certificate");
            return null;
        }

        CertificateSet rts = null;
        CertificationException savedExc = null;
        CertificateSet caIssuers = null;

        Enumeration searches = stores.elements();
        // For each certstore, attempt to obtain the names it contains.
        while (searches.hasMoreElements())
        {
            CertificateStore store = (CertificateStore) searches.nextElement();

            Enumeration locationNames = locations.getNames();
            try
            {
                // A failure part way through the locations skips the rest of them for this store,
                // but the other stores are still tried.
                while (locationNames.hasMoreElements())
                {
                    caIssuers = store
                            .findCerts((GeneralName) locationNames
                                    .nextElement());
                    // joinsets merges what each location and store returns, so the result holds
                    // certificates from every source that answered.
                    rts = CertificateSet.joinsets(rts, caIssuers);
                }
            }
            catch (CertificationException e)
            {
                // Log it
                traceLog.trace("CertificationException thrown while finding certificates: "
                        + e.getMessage());
                // Store it
                savedExc = e;
            }
        }

        // If an empty set was found and a store failed, rethrow the
        // exception
        if (rts != null && rts.size() < 1 && savedExc != null)
            throw savedExc;

        return rts;
    }


    /**
     * Adds the certificates of a set that were not collected yet to the
     * check list and, if asked, to the certificate graph.
     *
     * @param certChain      certs to add to arrayList and certificateGraph
     * @param certCheckList  certs to be scanned as possible parents
     * @param existing       certs already collected
     * @param addToGraph     add input certificates to certificate graph.
     * @return addToGraph has been specified and new graph elements found.
     */
    private boolean collectCertificates(CertificateSet certChain, List certCheckList, Set existing, 
            boolean addToGraph)
    {
        boolean parentsAdded = false;
        if(certChain != null)
        {
            Enumeration certificates = certChain.elements();
            while(certificates.hasMoreElements())
            {
                X509Certificate certificate = 
                    (X509Certificate) certificates.nextElement();
                if(!existing.contains(certificate))
                {
                    certCheckList.add(certificate);
                    existing.add(certificate);
                    if(addToGraph && certificateGraph.addCertificate(certificate))
                    {
                        parentsAdded = true;
                    }
                }
            }
        }
        return parentsAdded;
    }

    /**
     * Perform a search to find a chain from a trusted certificate to the
     * given certificate. The certificate graph is tried first; if that fails
     * it is extended with certificates from the AIA and SIA extensions and
     * from the attached stores.
     *
     * @param certificate The beginning certificate (the certificate for which
     *            we need to find a chain)
     * @param certStoreIssuersMap the names already searched in each store
     * @return The validated chain
     * @exception CertificationException if no chain is found
     */
    private X509Certificate[] buildChain(X509Certificate certificate, Map certStoreIssuersMap)
            throws CertificationException
    {

        if (traceLog.isBasicTraceEnabled())
        {
            traceLog.trace("Attempting to validate "
                    + CertificateFormatter.format(certificate), TraceLevel.BASIC);
        }

        // If the certificate is a trusted certificate, it validates itself.
        if (isTrustedCertificate(certificate))
        {
            // A trusted certificate is returned as a one-element chain with no revocation check.
            return new X509Certificate[]
            { certificate
            };
        }

        boolean endEntity = true;
        X509Certificate chainStart = certificate;

        // If the certificate is a CA, the chain ends at its own node,
        // otherwise it ends at one of its issuers.
        try
        {
            BasicConstraints extHandler = (BasicConstraints) certificate
                    .getExtension(BasicConstraints.oid);

            // If BasicConstraints cannot be read, the certificate is treated as an end entity.
            if (extHandler != null && extHandler.ca())
            {
                endEntity = false;
                chainStart = null;
            }
        }
        catch (X509ExtensionException e)
        {
        }

        // Certificates for which a chain search was done
        Set triedCertificates = new HashSet();

        List certCheckList;

        if (!endEntity)
        {
            // A CA target is added to the graph as a trusted node so that a chain can end at its
            // own node.
            certificateGraph.addNode(certificate, true);
            certCheckList = new ArrayList(1);
            certCheckList.add(certificateGraph
                    .getNode(certificate));
        }
        else
        {
            certCheckList = certificateGraph.getIssuerNodes(certificate);
        }

        int certCheckListSize = certCheckList.size();
        CertificationException lastException = null;
        CertificateFormatter chainEnd = null;

        // Certificates passed along to the chain search
        HashSet searchedCertificates = new HashSet();

        // first take a single pass through the certificate graph which we
        // have already
        while (!certCheckList.isEmpty())
        {
            chainEnd = (CertificateFormatter) certCheckList
                    .remove(0);

            // For an end entity, the cached chain of each issuer is checked with the target
            // appended. For a CA, chainStart is null, so its own cached chain is checked.
            X509Certificate[] rt = tryIssuerChain(chainStart, chainEnd
                    .certificate);

            try
            {
                if (rt == null)
                {

                    /*
                     * Not cached: search the graph for a chain to one of
                     * our roots.
                     */
                    rt = rootNode.findChain(chainEnd, null,
                            validationInfo, certificate, searchedCertificates);

                    // Remembered so the second phase skips this node unless new certificates turn
                    // up.
                    triedCertificates.add(chainEnd
                            .certificate);

                    if (rt != null)
                    {
                        /* Cache the validated chain */
                        this.chainCache.store(rt);
                    }
                }

                /* If we still can't get a chain, try the next certificate. */
                if (rt == null)
                {
                    continue;
                }

                /*
                 * For a CA the found chain is returned as it is; for an end
                 * entity the certificate is checked and appended.
                 */

                if (endEntity)
                {
                    // extendChain checks the revocation of the end entity itself against the found
                    // chain before it is appended.
                    return extendChain(rt, certificate);
                }
                else
                {
                    // The node is released only on the CA path. Nodes for an end entity are never
                    // released here.
                    chainEnd.release();
                    return rt;
                }
            }
            catch (RevocationException revException)
            {
                // Only a revocation of the original certificate is reported.
                if (revException.getCertificate().equals(certificate))
                {
                    // The end entity certificate has revoked.
                    throw revException;
                }
            }
            catch (CertificationException ce)
            {
                if (endEntity == false)
                {
                    // we have not used this certificate, release
                    // it
                    chainEnd.release();
                }

                /*
                 * Directory time-outs and communication failures are thrown
                 * at once; other failures are kept to be thrown later.
                 */
                if (ce.getCause() instanceof TimeLimitExceededException
                        || ce.getCause() instanceof CommunicationException)
                {
                    throw ce;
                }

                lastException = ce;
            }
        }

        /*
         * No chain in the graph as it is: extend the graph with the
         * certificates that can be found and try again.
         */

        /*
         * The certificates whose AIA has been followed, to avoid looping.
         */
        Set aiaSet = new HashSet();
        /*
         * The certificates whose SIA has been followed, to avoid looping.
         */
        Set siaSet = new HashSet();
        /*
         * The certificates fetched through AIA, counted against the search
         * limit
         */
        HashSet aiaCertSet = new HashSet();
        /*
         * The certificates fetched through SIA, counted against the search
         * limit
         */
        HashSet siaCertSet = new HashSet();

        /*
         * This is a hashset of all the certificates that have been added
         */
        Set certificateSet = new HashSet();

        /* The certificates still to be searched for issuers */
        List pendingCertificates = new ArrayList();
        pendingCertificates.add(certificate);
        // The root's subjects are read between prepareSearch and finishSearch. Every root is
        // queued so its issuers and extensions are searched too.
        rootNode.prepareSearch();
        Enumeration e = rootNode.subjects.elements();

        while (e.hasMoreElements())
        {
            CertificateFormatter temp = (CertificateFormatter) e
                    .nextElement();
            pendingCertificates.add(temp.certificate);
            certificateSet.add(temp.certificate);
        }
        rootNode.finishSearch();

        // Adding the target means that if it is fetched again, it is not queued a second time.
        certificateSet.add(certificate);

        CertificateSet parentSet = null; // Set of known parents
        CertificateSet ownerSet = null; // Set of known owners

        /*
         * Search for the issuers of each pending certificate, add what is
         * found to the graph and try to build the chain again.
         */
        while (!pendingCertificates.isEmpty())
        {
            /* Get the next entry to search */
            X509Certificate next = (X509Certificate) pendingCertificates
                    .remove(0);

            Principal issuer = next.getIssuerDN();
            Principal subject = next.getSubjectDN();

            ownerSet = certificateGraph.find(issuer);

            if (!endEntity)
            {

                // for a CA, also take the certificates of its subject
                parentSet = certificateGraph.find(subject);

                if (ownerSet != null && parentSet != null)
                {
                    // Add sets of owners and parents
                    parentSet = ownerSet
                            .union(parentSet);
                }
                else
                {
                    // get actual set
                    parentSet = ownerSet == null ? parentSet : ownerSet;
                }
            }
            else
            {
                // just join issuer-ownedSet
                parentSet = ownerSet;
            }

            // Certificates already in the graph are only queued to be searched. They are not added
            // to the graph again.
            collectCertificates(parentSet, pendingCertificates, certificateSet,
                    false);

            /*
             * AIA is followed for every certificate, SIA only when the
             * target is a CA.
             */
            boolean nextAreFromAIA = false;
            boolean nextAreFromSIA = false;

            // The AIA of each certificate is followed only once per search, which stops loops
            // between mutually pointing certificates.
            if (!aiaSet.contains(next))
            {
                ownerSet = findExtensionCerts(next,
                                                       ObjectID.caIssuers,
                                                       AuthorityInfoAccess.oid);

                parentSet = CertificateSet.joinsets(parentSet,
                        ownerSet);

                // this makes sure we don't spin, by checking the max that
                // we'll fetch from online to be less than the limit.
                enforceSearchLimit(ownerSet, aiaCertSet,
                        aiaSet, certificate, "AIA");

                // These certificates are added to the graph, and a true result means the graph
                // grew. That lets chain ends which failed before be tried again.
                nextAreFromAIA = collectCertificates(parentSet,
                        pendingCertificates, certificateSet, true);

                aiaSet.add(next);
            }

            // SIA points at what a CA subject has issued, so it is only useful when the target is
            // a CA.
            if (!endEntity && !siaSet.contains(next))
            {
                ownerSet = findExtensionCerts(next,
                                                       ObjectID.caRepository,
                                                       SubjectInfoAccess.oid);
                parentSet = CertificateSet.joinsets(parentSet,
                        ownerSet);

                enforceSearchLimit(ownerSet, siaCertSet,
                        siaSet, certificate, "SIA");

                nextAreFromSIA = collectCertificates(parentSet,
                        pendingCertificates, certificateSet, true);

                siaSet.add(next);
            }

            /*
             * Then search the attached certificate stores, each name only
             * once per store.
             */

            Enumeration storeEnumeration = this.stores.elements();
            while (storeEnumeration.hasMoreElements())
            {
                CertificateStore s = (CertificateStore) storeEnumeration.nextElement();

                Set certStoreIssuers = (Set) certStoreIssuersMap.get(s);

                // Each issuer name is asked of a store only once per outermost validation on this
                // thread. A repeat gives no new certificates from that store.
                if (certStoreIssuers == null || !certStoreIssuers.contains(issuer))
                {
                    ownerSet = s.findCerts(issuer);

                    if(certStoreIssuers == null)
                    {
                        certStoreIssuers = new HashSet();
                        certStoreIssuersMap.put(s, certStoreIssuers);
                    }

                    certStoreIssuers.add(issuer);
                }
                else
                {
                    // An issuer already searched yields nothing new here, but the chain is still
                    // retried below for this store.
                    ownerSet = null;
                }

                // For a CA target, the store is also searched by subject, so other certificates
                // for the same CA name can serve as the chain end. Each subject is looked up only
                // once per store on this thread.
                if (!endEntity && !certStoreIssuers.contains(subject))
                {
                    parentSet = s.find(subject);
                    if (ownerSet != null && parentSet != null)
                    {
                        // Add sets of owners and parents
                        ownerSet = ownerSet
                                .union(parentSet);
                    }
                    else
                    {
                        ownerSet = ownerSet == null ? parentSet : ownerSet;
                    }

                    certStoreIssuers.add(subject);
                }

                boolean certificateAdded = collectCertificates(ownerSet,
                        pendingCertificates, certificateSet, true);

                if (endEntity)
                {
                    // The issuer nodes are fetched again only after the list has been used up,
                    // picking up issuers just added to the graph.
                    if (certCheckList.isEmpty())
                    {
                        certCheckList = certificateGraph
                                .getIssuerNodes(certificate);
                    }

                    // Having no issuer yet is only fatal after the last store. An earlier store
                    // just moves the loop on to the next store.
                    if (certCheckList.isEmpty())
                    {
                        /* No issuer known yet */
                        if (storeEnumeration.hasMoreElements())
                        {
                            /* Go to the next store */
                            continue;
                        }

                        // This stops the whole search, even if pending certificates remain that
                        // might have led to an issuer.
                        throw new CertificationRootException(
                                "Could not find the CA certificate that "
                                        + "issued this certificate");
                    }
                }
                else
                {
                    // A CA always retries from its own node, which may now link up to newly added
                    // issuers.
                    certCheckList = new ArrayList(1);
                    certCheckList.add(certificateGraph
                            .getNode(certificate));
                }

                certCheckListSize = certCheckList.size();

                /* Now, try to build the chain */
                while (!certCheckList.isEmpty())
                {

                    chainEnd = (CertificateFormatter) certCheckList
                            .remove(0);

                    try
                    {
                        // Skip nodes already tried unless new certificates
                        // were found
                        if (triedCertificates.contains(chainEnd
                                .certificate)
                                && !certificateAdded && !nextAreFromSIA && !nextAreFromAIA)
                        {
                            if (!endEntity)
                            {
                                chainEnd.release();
                            }
                            continue;
                        }

                        X509Certificate[] rt = rootNode.findChain(chainEnd,
                                null,
                                validationInfo,
                                certificate,
                                searchedCertificates);
                        triedCertificates.add(chainEnd
                                .certificate);

                        if (rt == null)
                        {
                            continue;
                        }

                        /* Cache the validated chain */
                        this.chainCache.store(rt);

                        /* Success, return the chain */
                        if (endEntity)
                        {
                            return extendChain(rt, certificate);
                        }
                        else
                        {
                            chainEnd.release();

                            return rt;
                        }
                    }
                    catch (RevocationException revException)
                    {
                        // Only a revocation of the original certificate is reported.
                        if (revException.getCertificate().equals(certificate))
                        {
                            // The end entity certificate has revoked.
                            throw revException;
                        }
                    }
                    catch (CertificationException ce)
                    {
                        if (endEntity == false)
                        {
                            // we have not used this certificate, release
                            // it
                            chainEnd.release();
                        }

                        /*
                         * Directory time-outs and communication failures are
                         * thrown at once; other failures are kept to be
                         * thrown later.
                         */
                        if (ce.getCause() instanceof TimeLimitExceededException
                                || ce.getCause() instanceof CommunicationException)
                        {
                            throw ce;
                        }

                        lastException = ce;
                    }
                }

            } // there are more stores to check

        } // while we have not processed all pending certificates

        // The saved failure is reported only when the last list of candidate issuers had exactly
        // one entry. With several candidates, the generic "no chain found" error is thrown
        // instead.
        if (certCheckListSize == 1 && lastException != null)
        {
            throw lastException;
        }

        // For a CA target, chainEnd is the target's own node. It is released before the final
        // failure so the node is not held.
        if (endEntity == false)
        {
            // we have not used this certificate, release
            // it
            chainEnd.release();
        }
        throw new CertificationRootException("no chain found for "
                + certificate.getSubjectDN());
    }

    /**
     * Counts the certificates found through an extension and, if there are
     * more than the search limit, removes them from the graph and fails.
     */
    private void enforceSearchLimit(CertificateSet parentSet,
            Set parentList, Set certificateSet, X509Certificate certificate,
            String attributeName) throws CertificationRootException
    {
        if (parentSet != null && parentSet.size() > 0)
        {
            X509Certificate[] certReturn = parentSet.getCertificates();
            for (int i = 0; i < certReturn.length; i++)
            {
                // A set ignores duplicates, so a certificate returned again by another location or
                // store counts only once against the limit.
                if (!parentList.contains(certReturn[i]))
                {
                    parentList.add(certReturn[i]);
                }
            }
        }

        // The limit is checked against the running total for this extension across the whole
        // search, so many small fetches can trip it. With the default of 100, the 101st distinct
        // certificate fails the search.
        if (parentList.size() > extensionSearchLimit)
        {
            traceLog.trace("validateHelper():  Warning!  - More than "
                    + extensionSearchLimit + " certificates were found when following"
                    + " the " + attributeName + " extension of certificate with subject name '"
                    + certificate.getSubjectDN());
            X509Certificate[] certArray = (X509Certificate[]) parentList
                    .toArray(new X509Certificate[0]);
            for (int i = 0; i < certArray.length; i++)
            {
                // Every certificate counted for this extension is taken out of the shared graph,
                // including ones fetched before the limit was reached, so none of them can be used
                // by a later search.
                certificateGraph
                        .removeCertificate(certArray[i]);
            }

            certificateSet.clear();
            parentList.clear();
            // The issuer cache and the chain cache are emptied or turned off as well, so no chain
            // built from the removed certificates is reused. ChainCache.disable() is static and
            // affects every instance.
            X509Certificate.clearIssuerCache();
            ChainCache.disable();

            throw new CertificationRootException("Warning!  - More than "
                    + extensionSearchLimit + " certificates were found when following"
                    + " the " + attributeName + " extension of certificate with subject name '" + certificate.getSubjectDN());
        }
    }
}
