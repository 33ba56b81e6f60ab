package com.solrator.toolkit.x509.directory;

import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.LdapURL;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.LdapDirectory;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.utils.Util;
import iaik.x509.X509CRL;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * <code>JNDIDirectory</code> enables LDAP interaction using a JNDI-compliant service provider
 * for LDAP.
 * It implements the <code>LdapDirectory</code> interface, featuring the main LDAP read-only operations
 * (search, read-attribute) as well as addressing specific concerns for LDAP-based PKIs such as CRL retrieval.
 */

public class JNDIDirectory implements LdapDirectory
{
    /**
     * Number of active searches, checked against <code>maxConcurrentSearches</code>.
     */
    static int activeSearches = 0;

    /**
     * Shared by all instances; fine-level messages trace connections and lookups, and finer
     * tracing also makes getAttr write found values to files.
     */
    static TraceLog traceLog = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.x509.directory.JNDIDirectory", "JNDIDirectory");

    /**
     * String format for specifying the version 2 of the LDAP protocol.
     */
    public static final String LDAP_VERSION_2 = "2";

    /**
     * String format for specifying the version 3 of the LDAP protocol.
     */
    public static final String LDAP_VERSION_3 = "3";

    /**
     * The string ';binary' - used to appoint retrieval of binary-encoded attributes in cases where this is required.
     */
    private static final String BINARY_SUFFIX = ";binary";

    /**
     * The scope of an operation within a sub-level of a Directory tree.
     */
    private static final int SUBTREE_SCOPE = 2;

    /**
     * The scope of an operation within one level of a Directory tree.
     */
    private static final int ONE_LEVEL_SCOPE = 1;

    /**
     * The prefix for ASN-binary-encoded attribute content in LDAP string encoding.
     */
    private static final String ASN_PREFIX = "{ASN}";

    /**
     * The leading identifier of directory URLs.
     */
    private static final String LDAP_URL_PREFIX = "ldap://";

    /**
     * The LDAP URL string indicating the 'location' of the Directory host.
     */
    private String url = null;

    /**
     * The version of the LDAP protocol to use to encode and decode LDAP protocol messages (2 or 3).
     */
    private String ldapVersion = LDAP_VERSION_3;

    /**
     * The current Directory client context as reported by the JNDI service provider.
     */
    private DirContext context = null;

    /**
     * The DirContext that was client-configured, if any.
     */
    private DirContext fixedContext = null;

    /**
     * The JNDI environment used for reconnecting when no URL is known.
     */
    private Hashtable environment = null;

    /**
     * The Directory user account used to authenticate this Directory client.
     */
    private String principal = null;

    /**
     * The client-provided password or 'secret' for authenticating this Directory client to the
     * Directory server.
     */
    private String credentials = null;

    /**
     * The client-provided password held in a wipeable buffer.
     */
    private SecureStringBuffer secureCredentials = null;

    /**
     * A list of the attributes known to be binary-encoded. Filled with defaults on connecting by
     * LDAP V3 and updated as those attributes are retrieved.
     */
    private Vector binaryAttributes = new Vector();

    /**
     * Whether the default binary attributes were already added.
     */
    private boolean defaultAttributesAdded = false;

    /**
     * The timeout period for connection to the Directory, in milliseconds.
     */
    private int connectionTimeout = 0;

    /**
     * The timeout period for directory search operations; 0 means searches are not timed.
     */
    private int searchTimeout = 0;

    /**
     * Internal limit for the number of active search operations.
     * 
     * @see #setMaxConcurrentSearches
     */
    private static int maxConcurrentSearches = 0;

    /**
     * The references to referred Directory server connections - populated once conversing with
     * the Directory-hosted location(s) of the associated Directory partition(s).
     */
    private Hashtable referredDirectories = new Hashtable();

    /**
     * Times of failed attribute lookups, keyed by entry name and attribute name.
     */
    private Map missCache;

    long cacheTimeoutMillis = 60000L;

    /**
     * How long a failed lookup stays in the miss-cache, in milliseconds.
     */
    long missCacheTimeoutMillis = 60000L;

    public JNDIDirectory(String host, int port)
    {
        url = (new StringBuffer()).append("ldap://").append(host).append(":").append(String.valueOf(port)).toString();
    }

    public JNDIDirectory(DirContext dirContext)
    {
        context = dirContext;
        // Keeping the caller's context in fixedContext lets close() and the reconnect paths
        // recognise it and leave it open; such a directory can only reconnect once a failed
        // operation has copied the context's environment into environment.
        fixedContext = dirContext;
    }

    public String getURL()
    {
        return url;
    }

    public String getLdapVersion()
    {
        return ldapVersion;
    }

    public void setLdapVersion(String version) throws NamingException
    {
        if(version == null)
            throw new NamingException("No LDAP version was provided.");
        // Only the exact strings "2" and "3" are accepted; the value is a request, since connect()
        // replaces it with the version the connector reports.
        if(!version.equals("2") && !version.equals("3"))
        {
            throw new NamingException("Invalid LDAP version!");
        } else
        {
            ldapVersion = version;
            return;
        }
    }

    public void setAuthentication(String user, String password, SecureStringBuffer securePassword)
    {
        // Wipes any earlier secure copy first, so replacing credentials does not leave the old
        // password in its buffer.
        resetAuthentication();
        principal = user;
        credentials = password;
        // The secure copy is what connect() hands to DirectoryConnector; a supplied buffer takes
        // precedence over the plain password, and with neither there is no secure copy.
        if(securePassword != null)
            secureCredentials = new SecureStringBuffer(securePassword);
        else if(password != null)
            secureCredentials = new SecureStringBuffer(password.toCharArray());
    }

    /**
     * Synchronized on this object like connect(), so credentials are not cleared while connect()
     * passes them to a connector.
     */
    public synchronized void resetAuthentication()
    {
        if(secureCredentials != null)
            secureCredentials.wipe();
        principal = null;
        credentials = null;
        secureCredentials = null;
    }

    public synchronized void attachReferredDirectory(JNDIDirectory directory) throws NamingException
    {
        if(directory == null)
            throw new NamingException("No JNDIDirectory was provided.");
        // A directory whose URL equals this one, ignoring case, is not attached. A directory built
        // from a DirContext has no URL.
        if(directory.getURL() != null && directory.getURL().equalsIgnoreCase(url))
            return;
        // isAvailable() connects the candidate if needed, which also ensures referralTargetFor can
        // read the context environment of a directory that has no URL.
        if(!directory.isAvailable())
        {
            throw new NamingException("The Directory to be attached was not available !");
        } else
        {
            String key = referralTargetFor(directory).key();
            referredDirectories.put(key, directory);
            return;
        }
    }

    public synchronized void close() throws NamingException
    {
        // Referred directories' contexts are closed directly rather than through their close(), so
        // their context fields are left as they are and the entries stay in the table.
        for(Enumeration enumeration = referredDirectories.elements(); enumeration.hasMoreElements();)
        {
            DirContext referredContext = ((JNDIDirectory)enumeration.nextElement()).context;
            if(referredContext != null)
                referredContext.close();
        }

        if(context != null)
        {
            // A caller-supplied context is left open for its owner; either way the field is
            // cleared, so the next operation reconnects when a URL or environment is known.
            if(context != fixedContext)
                context.close();
            context = null;
        }
    }

    public synchronized boolean isAvailable()
    {
        if(context != null)
            return true;
        // Lazily connects when no context exists; a failed connect is traced and reported as false
        // instead of being thrown.
        if(url != null || environment != null)
        {
            try
            {
                connect();
            }
            catch(NamingException e)
            {
                traceLog.trace("Connect failed", e);
                return false;
            }
            if(context != null)
                return true;
        }
        return false;
    }

    public void setSearchTimeout(int timeout)
    {
        // Zero, the default, makes searches and reads call the context directly, with no
        // ThrottledSearch and no concurrency check.
        if(timeout < 0)
        {
            throw new IllegalArgumentException("The Directory search timeout cannot be a set to a negative number");
        } else
        {
            searchTimeout = timeout;
            return;
        }
    }

    public int getSearchTimeout()
    {
        return searchTimeout;
    }

    public static void setMaxConcurrentSearches(int max)
    {
        // Static, so the limit applies across all instances; it is only checked when a search
        // timeout is set, and 0 or less disables it.
        maxConcurrentSearches = max;
    }

    public void setConnectionTimeout(int timeout)
    {
        // Passed to Thread.join in connect(); 0 makes join wait until the connector thread ends.
        if(timeout < 0)
        {
            throw new IllegalArgumentException("The Directory connection timeout cannot be a set to a negative number");
        } else
        {
            connectionTimeout = timeout;
            return;
        }
    }

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public synchronized DirContext connect() throws NamingException
    {
        DirContext dirContext;
        if(url != null)
            try
            {
                // The URL is parsed only to validate it; any failure becomes a NamingException
                // naming the URL.
                new LdapURL(url);
            }
            catch(Throwable throwable)
            {
                throw new NamingException((new StringBuffer()).append("Invalid LDAP URL \"").append(url).append("\": ").append(throwable.toString()).toString());
            }
        // Each connect starts an empty miss-cache, so failed lookups recorded under an earlier
        // connection are tried again.
        missCache = new HashMap();
        // Connecting runs on a separate thread so that connectionTimeout can bound it;
        // authentication is always "simple" with the secure password copy.
        DirectoryConnector connector = new DirectoryConnector(url, environment, "simple", principal, secureCredentials, ldapVersion);
        connector.start();
        try
        {
            // An interrupt while waiting is ignored, and the connector's state is checked as after
            // a timeout.
            connector.join(connectionTimeout);
        }
        catch(InterruptedException interruptedException) { }
        // A still-running connector counts as failure: its exception if it already recorded one,
        // otherwise a timeout error naming the URL.
        if(connector.isAlive())
        {
            if(connector.exceptionOccured())
                throw connector.getException();
            else
                throw new NamingException((new StringBuffer()).append("Connecting to directory timed out: \"").append(url).append("\"").toString());
        }
        context = connector.getInitialDirContext();
        // The version reported by the connector replaces the requested one and decides which
        // binary defaults are loaded below.
        ldapVersion = connector.getLdapVersion();
        // A finished connector that produced no context leaves its own exception to be thrown.
        if(context != null)
            dirContext = context;
        else
            throw connector.getException();
        // Default binary attribute names are loaded only on the first connect of this object.
        initBinaryAttributes(ldapVersion);
        traceLog.trace((new StringBuffer()).append("Connected to \"").append(url).append("\" by LDAP V").append(ldapVersion).toString(), TraceLevel.FINE);
        return dirContext;
    }

    public synchronized NamingEnumeration Search(String base, String filter) throws NamingException
    {
        Vector results = new Vector();
        String trimmedBase = base.trim();
        // Base and filter are trimmed, so neither may be null.
        String trimmedFilter = filter.trim();
        if(context == null)
        {
            // Without a context and with no URL or environment to connect from, null is returned
            // instead of an error.
            if(url == null && environment == null)
                return null;
            try
            {
                context = connect();
            }
            catch(NamingException e)
            {
                throw new NamingException((new StringBuffer()).append("Failed to connect to principal Directory at \"").append(url).append("\" - ").append(e).toString());
            }
        }
        SearchControls searchControls = new SearchControls();
        // Subtree scope, returning bound objects and all attributes of each entry.
        searchControls.setSearchScope(2);
        searchControls.setReturningObjFlag(true);
        searchControls.setReturningAttributes(null);
        NamingException lastException = null;
        // At most two attempts: a failure other than a size or time limit drops the principal
        // context, reconnects and searches once more.
        for(int attempt = 0; attempt < 2; attempt++)
        {
            DirContext dirContext = null;
            try
            {
                // Each attempt searches on its own derived context, so closing it in finally
                // leaves the principal context open.
                dirContext = newContext();
                // The derived context's environment is reused to open referral contexts, after
                // applyReferralCredentials has put in or taken out the security settings.
                Hashtable referralEnvironment = dirContext.getEnvironment();
                boolean searching = true;
                while(searching)
                    try
                    {
                        NamingEnumeration enumeration;
                        if(searchTimeout == 0)
                        {
                            enumeration = dirContext.search(trimmedBase, trimmedFilter, searchControls);
                        } else
                        {
                            // Concurrency is limited only for throttled searches; reaching the
                            // shared limit raises a CommunicationException, which here ends the
                            // attempt like any other naming error and leads to a reconnect.
                            if(maxConcurrentSearches > 0 && activeSearches >= maxConcurrentSearches)
                                throw new CommunicationException((new StringBuffer()).append("Too many concurrent searches. maxConcurrentSearches=").append(maxConcurrentSearches).toString());
                            enumeration = (new ThrottledSearch(this, dirContext, searchTimeout, url)).search(trimmedBase, trimmedFilter, searchControls);
                        }
                        // All results are copied into the Vector before returning, because finally
                        // closes the context the enumeration came from.
                        for(; enumeration.hasMore(); results.addElement((SearchResult)enumeration.next()));
                        searching = false;
                    }
                    catch(ReferralException referralException)
                    {
                        // On a referral, a target that cannot be parsed or resolved is skipped;
                        // skipReferral returns false once no referrals remain, which ends the loop
                        // and returns the results gathered so far.
                        ReferralTarget target = referralTargetForUrl((String)referralException.getReferralInfo());
                        if(!applyReferralCredentials(target, referralEnvironment))
                            searching = referralException.skipReferral();
                        while(searching)
                            try
                            {
                                // A referral context that cannot be created is skipped in turn; on
                                // success the loop reissues the same search on that context.
                                dirContext = (DirContext)referralException.getReferralContext(referralEnvironment);
                                break;
                            }
                            catch(NamingException e)
                            {
                                traceLog.trace("Referral failed", e);
                                searching = referralException.skipReferral();
                            }
                    }

                return new SearchResultEnumeration(results);
            }
            catch(TimeLimitExceededException e)
            {
                lastException = e;
            }
            catch(NamingException e)
            {
                lastException = e;
            }
            finally
            {
                if(dirContext != null)
                    dirContext.close();
            }
            // Size and time limits are not retried; they end the loop and are rethrown.
            if((lastException instanceof SizeLimitExceededException) || (lastException instanceof TimeLimitExceededException))
                break;
            // A directory built from a DirContext keeps a copy of that context's environment so
            // that connect() can open a new context from it.
            if(url == null)
                environment = new Hashtable(context.getEnvironment());
            // Only after the first attempt is the principal context, unless caller-owned, replaced
            // by a fresh connection; a failure of that connect propagates directly.
            if((url != null || environment != null) && attempt + 1 != 2)
            {
                if(context != fixedContext)
                    context.close();
                context = null;
                connect();
            }
        }

        throw lastException;
    }

    public synchronized byte[][] Search(String base, String filter, String attributeName)
        throws NamingException
    {
        // Values from all matching entries are concatenated in result order; per entry, the
        // ';binary' form is tried only when the plain name gives no values, and null means no
        // values at all, including when Search returned null.
        NamingEnumeration enumeration = Search(base, filter);
        Vector values = new Vector();
        while(enumeration != null && enumeration.hasMore())
        {
            Attributes attributes = ((SearchResult)enumeration.next()).getAttributes();
            if(attributes != null)
            {
                byte found[][] = extractValues(attributes, attributeName);
                if(found == null)
                    found = extractValues(attributes, (new StringBuffer()).append(attributeName).append(";binary").toString());
                if(found != null)
                {
                    for(int j = 0; j < found.length; j++)
                        values.addElement(found[j]);
                }
            }
        }

        if(!values.isEmpty())
        {
            byte result[][] = new byte[values.size()][];
            for(int i = 0; i < values.size(); i++)
                result[i] = (byte[])values.elementAt(i);

            return result;
        } else
        {
            return null;
        }
    }

    /**
     * Reads an attribute of an entry, trying the plain and the ';binary' attribute name and
     * reconnecting once on connection problems. Failed lookups are kept in a miss-cache.
     */
    public synchronized byte[][] getAttr(String entryName, String attributeName)
        throws NamingException
    {
        // A miss recorded within missCacheTimeoutMillis answers null without contacting the
        // directory.
        if(!isNotMissCached(entryName, attributeName))
        {
            if(traceLog.isFineTraceEnabled())
                traceLog.trace((new StringBuffer()).append("Attribute  \"").append(attributeName).append("\" at \"").append(entryName).append("\" was found in the miss-cache").toString(), TraceLevel.FINE);
            return null;
        }
        String requestedAttributes[] = new String[1];
        Attributes attributes = null;
        NamingException lastException = null;
        boolean binary = false;
        boolean failed = true;
        boolean referred = false;
        DirContext dirContext = null;
        // Two passes, one per name form: pass 0 uses ';binary' when the name is in
        // binaryAttributes, pass 1 the other form; after an LDAP V3 connect, userCertificate is
        // first read as "userCertificate;binary" and, if that gives no values, as
        // "userCertificate".
        for(int pass = 0; pass < 2; pass++)
        {
            String requestedName = attributeName;
            binary = pass == 0 ? binaryAttributes.contains(attributeName) : !binary;
            if(binary)
                requestedName = (new StringBuffer()).append(attributeName).append(";binary").toString();
            requestedAttributes[0] = requestedName;
            try
            {
                if(traceLog.isFineTraceEnabled())
                    traceLog.trace((new StringBuffer()).append("Searching for  \"").append(requestedName).append("\" at \"").append(entryName).append("\".").toString(), TraceLevel.FINE);
                // Pass 0 may reconnect and retry once after a connection problem; pass 1 gets a
                // single try.
                int tries = pass != 0 ? 1 : 2;
                for(int attempt = 0; attempt < tries; attempt++)
                {
                    NamingException connectionException = null;
                    try
                    {
                        if(context == null)
                        {
                            // With no way to connect, null is returned before anything is recorded
                            // in the miss-cache.
                            if(url == null && environment == null)
                                return null;
                            if(traceLog.isFineTraceEnabled())
                                traceLog.trace((new StringBuffer()).append("Trying to ").append(attempt != 0 ? "re" : "").append("connect to Directory...").toString(), TraceLevel.FINE);
                            connect();
                        }
                        // The entry name is wrapped in double quotes before it is passed to the
                        // context.
                        String quotedName = (new StringBuffer()).append("\"").append(entryName).append("\"").toString();
                        dirContext = newContext();
                        // Marks whether the read moved to a referral context; a connection error
                        // there does not drop the principal context.
                        referred = false;
                        Hashtable referralEnvironment = dirContext.getEnvironment();
                        boolean reading = true;
                        while(reading)
                            try
                            {
                                if(searchTimeout == 0)
                                {
                                    attributes = dirContext.getAttributes(quotedName, requestedAttributes);
                                } else
                                {
                                    // Same throttling rule as Search, but here the
                                    // CommunicationException from a reached limit counts as a
                                    // connection problem and may be retried.
                                    if(maxConcurrentSearches > 0 && activeSearches >= maxConcurrentSearches)
                                        throw new CommunicationException((new StringBuffer()).append("Too many concurrent searches. maxConcurrentSearches=").append(maxConcurrentSearches).toString());
                                    attributes = (new ThrottledSearch(this, dirContext, searchTimeout, url)).getAttributes(quotedName, requestedAttributes);
                                }
                                reading = false;
                            }
                            catch(ReferralException referralException)
                            {
                                String referralInfo = (String)referralException.getReferralInfo();
                                ReferralTarget target = referralTargetForUrl(referralInfo);
                                traceLog.trace((new StringBuffer()).append("Referral found '").append(referralInfo).append("'").toString());
                                if(!applyReferralCredentials(target, referralEnvironment))
                                    reading = referralException.skipReferral();
                                while(reading)
                                    try
                                    {
                                        // On success the loop reissues the same read on the
                                        // referral context; a context that cannot be created is
                                        // skipped like an unresolved target.
                                        dirContext = (DirContext)referralException.getReferralContext(referralEnvironment);
                                        referred = true;
                                        break;
                                    }
                                    catch(NamingException e)
                                    {
                                        traceLog.trace("Referral failed", e);
                                        reading = referralException.skipReferral();
                                    }
                            }
                    }
                    catch(CommunicationException e)
                    {
                        // These three exceptions count as connection problems and allow a
                        // reconnect; any other NamingException leaves the attempt loop at once and
                        // is caught by the outer handler.
                        connectionException = e;
                    }
                    catch(ServiceUnavailableException e)
                    {
                        connectionException = e;
                    }
                    catch(TimeLimitExceededException e)
                    {
                        connectionException = e;
                    }
                    catch(NamingException e)
                    {
                        throw e;
                    }
                    finally
                    {
                        // The derived or referral context is closed after every attempt,
                        // successful or not.
                        if(dirContext != null)
                        {
                            dirContext.close();
                            dirContext = null;
                        } else
                        if(traceLog.isFineTraceEnabled())
                            traceLog.trace("Looked-up DirContext is null !", TraceLevel.FINE);
                        // drop the principal connection so that the next attempt reconnects
                        if(connectionException != null && context != null && !referred)
                        {
                            // Without a URL, the environment is saved before the context is
                            // dropped so connect() can rebuild it.
                            if(url == null)
                                environment = new Hashtable(context.getEnvironment());
                            if(context != fixedContext)
                                context.close();
                            context = null;
                        }
                    }
                    // Success leaves the attempt loop; a connection problem on the last try is
                    // thrown to the outer handler.
                    if(connectionException == null)
                        break;
                    if(attempt + 1 == tries)
                        throw connectionException;
                }

                // Reaching here means a read completed, so failed is cleared even when the
                // attribute had no values; an exception in a later pass then ends in null instead
                // of being thrown.
                byte values[][] = extractValues(attributes, requestedName);
                failed = false;
                if(values != null)
                {
                    if(traceLog.isFineTraceEnabled())
                    {
                        traceLog.trace((new StringBuffer()).append("Found ").append(values.length).append(" ").append(attributeName).toString(), TraceLevel.FINE);
                        // At finer trace level, found values are also written to files.
                        if(traceLog.isFinerTraceEnabled())
                            saveAttributeFiles(values, attributeName, entryName);
                    }
                    // Only a success on the second pass changes binaryAttributes, recording the
                    // name form that worked: the name is added when ';binary' worked and removed
                    // when the plain name worked.
                    if(pass == 1)
                    {
                        if(binary)
                            binaryAttributes.addElement(attributeName);
                        else
                            binaryAttributes.removeElement(attributeName);
                    }
                    return values;
                }
            }
            catch(NamingException e)
            {
                lastException = e;
            }
            traceLog.trace((new StringBuffer()).append("Failed to find \"").append(requestedName).append("\" at \"").append(entryName).append("\".").toString());
            // A time limit or communication error ends the lookup without trying the other name
            // form.
            if((lastException instanceof TimeLimitExceededException) || (lastException instanceof CommunicationException))
                break;
        }

        // Every lookup that ends here, with no values or with an error, is recorded as a miss.
        recordMiss(entryName, attributeName);
        // An exception is thrown only when no pass completed a read; otherwise the answer is null.
        if(failed)
        {
            traceLog.trace("JNDIDirectory.getAttr() throwing exception", lastException);
            throw lastException;
        } else
        {
            return null;
        }
    }

    public X509CRL[] getCRLs(String issuerName, boolean authority)
        throws NamingException, CRLException
    {
        if(issuerName == null)
            return null;
        // authority selects authorityRevocationList, otherwise certificateRevocationList is read;
        // each value must parse as a CRL or CRLException propagates.
        String attributeName = authority ? "authorityRevocationList" : "certificateRevocationList";
        byte values[][] = getAttr(issuerName, attributeName);
        if(values == null)
        {
            return null;
        } else
        {
            X509CRL crls[] = new X509CRL[values.length];
            for(int i = 0; i < values.length; i++)
                crls[i] = new X509CRL(values[i]);

            return crls;
        }
    }

    /**
     * Client credentials are not used by this implementation.
     */
    public void setClientCredentials(X509Certificate certificate, X509Certificate caCertificate, PrivateKey privateKey)
    {
    }

    /**
     * Collects the values of the named attribute. Binary values wrapped in an OCTET STRING are
     * unwrapped and values in the '{ASN}' hex string form are decoded.
     */
    private byte[][] extractValues(Attributes attributes, String attributeId)
        throws NamingException
    {
        Vector values = new Vector();
        // Null attributes and no matching values both give null.
        if(attributes == null)
            return null;
        NamingEnumeration allAttributes = attributes.getAll();
        do
        {
            if(!allAttributes.hasMoreElements())
                break;
            Attribute attribute = (Attribute)allAttributes.next();
            // IDs match ignoring case, so the caller passes the ';binary' name when that form was
            // requested.
            if(attribute.getID().equalsIgnoreCase(attributeId))
            {
                NamingEnumeration attributeValues = attribute.getAll();
                while(attributeValues.hasMoreElements()) 
                {
                    Object value = attributeValues.nextElement();
                    if(value instanceof byte[])
                    {
                        try
                        {
                            // Byte values are first read as ASCII text to spot the '{ASN}' hex
                            // form; other bytes are DER-decoded, and an OCTET STRING is replaced
                            // by its contents.
                            String text = Util.toASCIIString((byte[])value);
                            if(text.startsWith("{ASN}"))
                                values.addElement(decodeAsnHex(text));
                            else
                            {
                                ASN1Object asn1Object = DerCoder.decode((byte[])value);
                                if(asn1Object.isA(ASN.OCTET_STRING))
                                    values.addElement(((OCTET_STRING)asn1Object).getWholeValue());
                                else
                                    values.addElement((byte[])value);
                            }
                        }
                        catch(Exception exception)
                        {
                            // Bytes that fail to decode are kept unchanged.
                            values.addElement((byte[])value);
                        }
                    } else
                    if(value instanceof String)
                        values.addElement(Util.toASCIIBytes((String)value));
                }
            }
        } while(true);
        if(values.size() == 0)
            return null;
        byte result[][] = new byte[values.size()][];
        for(int i = 0; i < values.size(); i++)
            result[i] = (byte[])values.elementAt(i);

        return result;
    }

    /**
     * Strips the '{ASN}' prefix and converts the remaining hex text to bytes.
     */
    private static byte[] decodeAsnHex(String text)
    {
        ByteArray byteArray = new ByteArray();
        String hex = text.substring("{ASN}".length());
        byteArray.fromHexString(hex);
        return byteArray.getArray();
    }

    /**
     * Runs once per object: under LDAP V3 it preloads the names read as ';binary' first; under V2
     * the list starts empty and is filled by getAttr, and the flag is set even then, so a later V3
     * connect adds no defaults.
     */
    private void initBinaryAttributes(String version)
    {
        if(defaultAttributesAdded)
            return;
        if(version.equals("3"))
        {
            binaryAttributes.addElement("userCertificate");
            binaryAttributes.addElement("crossCertificatePair");
            binaryAttributes.addElement("caCertificate");
            binaryAttributes.addElement("cACertificate");
            binaryAttributes.addElement("certificateRevocationList");
            binaryAttributes.addElement("authorityRevocationList");
            binaryAttributes.addElement("entrustRoamFileEncInfo");
            binaryAttributes.addElement("entrustRoamingProfile");
        }
        defaultAttributesAdded = true;
    }

    /**
     * Puts the security settings of the referred Directory into the referral environment, or
     * removes them when there are none. Returns whether a referred Directory is known.
     */
    private boolean applyReferralCredentials(ReferralTarget target, Map map)
        throws NamingException
    {
        String referralPrincipal = null;
        String referralCredentials = null;
        String referralAuthentication = null;
        JNDIDirectory directory = null;
        // A null target, from a referral URL that cannot be parsed or whose host cannot be
        // resolved, gives false and the caller skips the referral.
        if(target != null)
        {
            String key = target.key();
            if(key != null)
                directory = (JNDIDirectory)referredDirectories.get(key);
            // An unknown target gets a new directory with the same timeouts, stored for later
            // referrals to that host; it has no context yet, so it supplies no security settings.
            if(directory == null)
            {
                traceLog.trace("A pre-configured referral Directory was not found; creating one internally", TraceLevel.FINE);
                directory = new JNDIDirectory(target.host(), target.port());
                directory.setConnectionTimeout(getConnectionTimeout());
                directory.setSearchTimeout(getSearchTimeout());
                referredDirectories.put(key, directory);
            }
        }
        // Security settings are copied only from a connected referred directory, whose context
        // environment holds them.
        if(directory != null && directory.context != null)
        {
            Hashtable referredEnvironment = directory.context.getEnvironment();
            referralPrincipal = (String)referredEnvironment.get("java.naming.security.principal");
            referralCredentials = (String)referredEnvironment.get("java.naming.security.credentials");
            referralAuthentication = (String)referredEnvironment.get("java.naming.security.authentication");
        }
        // A missing or empty setting is removed rather than left in place, so settings already in
        // the derived context's environment are not passed to the referred server.
        if(referralPrincipal == null || referralPrincipal.length() == 0)
            map.remove("java.naming.security.principal");
        else
            map.put("java.naming.security.principal", referralPrincipal);
        if(referralCredentials == null || referralCredentials.length() == 0)
            map.remove("java.naming.security.credentials");
        else
            map.put("java.naming.security.credentials", referralCredentials);
        if(referralAuthentication == null || referralAuthentication.length() == 0)
            map.remove("java.naming.security.authentication");
        else
            map.put("java.naming.security.authentication", referralAuthentication);
        // True for every resolved target, whether or not any settings were found.
        return directory != null;
    }

    private synchronized ReferralTarget referralTargetForUrl(String referral)
    {
        int prefixLength = "ldap://".length();
        String trimmed = referral.trim();
        if(!"ldap://".equalsIgnoreCase(trimmed.substring(0, prefixLength)))
            return new ReferralTarget(this);
        else
            return referralTargetForHost(trimmed);
    }

    private synchronized ReferralTarget referralTargetFor(JNDIDirectory directory)
        throws NamingException
    {
        // A directory built from a DirContext has no URL: the provider URL of its context names
        // its server.
        return referralTargetForHost(directory.getURL() != null ? directory.getURL() : (String)directory.context.getEnvironment().get("java.naming.provider.url"));
    }

    private synchronized ReferralTarget referralTargetForHost(String ldapUrl)
    {
        LdapURL parsedUrl = null;
        try
        {
            parsedUrl = new LdapURL(ldapUrl);
        }
        catch(Exception e)
        {
            traceLog.trace((new StringBuffer()).append("Cannot construct an LdapURL from: \"").append(ldapUrl).append("\"").toString(), e, TraceLevel.FINE);
            return null;
        }
        int port = parsedUrl.getPort();
        String hostAddress = resolveHostAddress(parsedUrl.getHost());
        if(hostAddress == null)
        {
            traceLog.trace((new StringBuffer()).append("No host was found to follow the referral to \"").append(parsedUrl).append("\"").toString(), TraceLevel.FINE);
            return null;
        } else
        {
            return new ReferralTarget(this, hostAddress, port != -1 ? port : 389);
        }
    }

    /**
     * Static synchronized, so name lookups are serialized across all instances; an unknown host
     * yields null.
     */
    private static synchronized String resolveHostAddress(String host)
    {
        try
        {
            return InetAddress.getByName(host).getHostAddress();
        }
        catch(UnknownHostException e)
        {
            return null;
        }
    }

    /**
     * Writes each value to a file in the working directory named attribute_entry, plus _[i] when
     * there are several, plus .crl for revocation lists, .cer for userCertificate and
     * caCertificate, .ber otherwise; two certificateRevocationList values of cn=CA go to
     * certificateRevocationList_cn=CA_[0].crl and certificateRevocationList_cn=CA_[1].crl, and any
     * error is ignored.
     */
    private void saveAttributeFiles(byte values[][], String attributeName, String entryName)
    {
        try
        {
            String extension = ".ber";
            if(attributeName.equalsIgnoreCase("certificateRevocationList") || attributeName.equalsIgnoreCase("authorityRevocationList"))
                extension = ".crl";
            else
            if(attributeName.equalsIgnoreCase("userCertificate") || attributeName.equalsIgnoreCase("caCertificate"))
                extension = ".cer";
            for(int i = 0; i < values.length; i++)
            {
                String fileName = (new StringBuffer()).append(attributeName).append("_").append(entryName).append(values.length <= 1 ? "" : (new StringBuffer()).append("_[").append(i).append("]").toString()).append(extension).toString();
                FileOutputStream stream = new FileOutputStream(fileName);
                stream.write(values[i]);
                stream.close();
            }

        }
        catch(Throwable throwable) { }
    }

    /**
     * Returns false while a recent failed lookup of the attribute is in the miss-cache.
     */
    private boolean isNotMissCached(String entryName, String attributeName)
    {
        // The key joins entry and attribute with '::'; before the first connect there is no cache,
        // so nothing counts as cached.
        String key = (new StringBuffer()).append(entryName).append("::").append(attributeName).toString();
        if(missCache != null)
        {
            Long missTime = (Long)missCache.get(key);
            if(missTime != null)
            {
                // A miss counts while its age is at most missCacheTimeoutMillis: recorded at 1000
                // ms, a check at 61000 ms (age 60000) still returns false, while one at 61001 ms
                // removes the entry and allows the lookup.
                long age = System.currentTimeMillis() - missTime;
                if(age <= missCacheTimeoutMillis)
                    return false;
                missCache.remove(key);
            }
        }
        return true;
    }

    private void recordMiss(String entryName, String attributeName)
    {
        String key = (new StringBuffer()).append(entryName).append("::").append(attributeName).toString();
        // Nothing is recorded before the first connect creates the cache.
        if(missCache != null)
            missCache.put(key, new Long(System.currentTimeMillis()));
    }

    /**
     * Creates a new context for one operation from the current Directory context.
     */
    private DirContext newContext()
        throws NamingException
    {
        // LdapContext.newInstance gives a separate context with the same request controls, so an
        // operation can close its own context; other contexts use a lookup of the empty name,
        // which returns a new instance of the same context.
        if(context instanceof LdapContext)
            try
            {
                LdapContext ldapContext = (LdapContext)context;
                return ldapContext.newInstance(ldapContext.getRequestControls());
            }
            catch(ClassCastException e) { }
        return (DirContext)context.lookup("");
    }

}
