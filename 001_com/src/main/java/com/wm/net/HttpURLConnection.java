/*
 * Abstract base for HTTP client connections built on java.net.HttpURLConnection. Construction
 * reads proxy, redirect, timeout and keep-alive settings from Config or the context Values and
 * starts a request header with User-Agent, Accept and Host. getOutputStream sets the request type,
 * adds matching cookies, creates an HttpPostBufferStream and calls the subclass's connect.
 * disconnect either hands the socket to the SocketPoolManager or closes it, depending on the
 * response's Connection field. Static tables of hosts that bypass the proxy are shared by every
 * instance and rebuilt from watt.net.proxySkipList, and the factory methods return
 * NetURLConnection.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.StringMatcher;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.security.WmSecureString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class HttpURLConnection extends java.net.HttpURLConnection
{
    /**
     * Message code logged with a warning whenever a numeric setting fails to parse.
     */
    public static final int NETSVC0011 = 11;
    /**
     * Message code used when the generated Cookie value is logged at debug level.
     */
    public static final int NETSVC0019 = 19;

    public static final int DEF_HTTP_PORT    = 80;
    public static final int DEF_HTTPS_PORT   = 443;

    /**
     * Static, yet init overwrites it from watt.net.maxRedirects for each new connection, so the
     * last value read applies to all connections.
     */
    protected static int       maxRedirects      = 5;

    /**
     * Taken from the context "timeout" as milliseconds, or from watt.net.timeout as seconds times
     * 1000, so "30" becomes 30000; it stays 0 when neither is given.
     */
    protected int              gTimeout          = 0;   // milliseconds
    protected int              maxKeepAliveConns = 5;
    /**
     * Set through setCookies; genQuery sends those that match the URL.
     */
    protected Vector           cookies           = null; // cookies cache
    protected boolean          outputOpen        = false;
    protected String           baseUrl           = null;

    protected HttpHeader        requestHeader;
    protected HttpHeader        responseHeader;
    protected int               defaultPort;
    protected String            host;
    protected int               port;
    protected HttpPostBufferStream       postOutput;
    protected HttpInputStream   inputStream;
    protected HttpOutputStream  outputStream;
    protected Socket            socket;
    protected SocketPoolManager socketPoolMgr;

    // for proxy stuff:
    protected String              proxyHost;     // HTTP
    protected String              proxyPort;     // HTTP
    protected String              proxyUser;     // HTTP
    protected String              proxyPass;     // HTTP
    protected String              gSecureProxyHost; // HTTPS
    protected String              gSecureProxyPort; // HTTPS
    protected String              gSecureProxyUser; // HTTPS
    protected String              gSecureProxyPass; // HTTPS
    protected boolean             usingProxy      = false;
    protected boolean             proxyInfoGiven  = false;

    /**
     * One listener is shared by all connections, since the field is static.
     */
    private static HttpAuthListener authTarget = null;
    protected AuthenticationHandler authHandler = null;

    //------------------------------------------------------------------------
    //  Http authentication methods
    //------------------------------------------------------------------------

    public static final HttpAuthListener getAuthListener()
    {
        return authTarget;
    }

    public static final void setAuthListener(HttpAuthListener newTarget)
    {
        authTarget = newTarget;
    }

    //------------------------------------------------------------------------
    // no proxy hosts, stored in lowercase form
    // these are static so set up all globals to encompass all http proxies
    //------------------------------------------------------------------------
    private static Hashtable noProxyHosts = new Hashtable();
    /**
     * Names containing '*', matched with StringMatcher against the lower-cased host.
     */
    private static Hashtable noProxyWildcardHosts = new Hashtable();

    /**
     * The entry lasts until setupProxyRules rebuilds the tables, which clears both and refills
     * them from the skip list alone.
     */
    static
    {
        // always skip localhost
        noProxyHosts.put ("localhost", "localhost");
    }

    // last skip list the proxy rules were built from
    private static String lastSkipList = null;

    // cache the proxy rules
    final static void setupProxyRules ()
    {
        String skipList = Config.getProperty ("localhost", "watt.net.proxySkipList");

        // nothing new here...
        if (skipList == lastSkipList)
            return;

        // yup - something changed
        lastSkipList = skipList;

        // set the tables up
        noProxyHosts.clear ();
        noProxyWildcardHosts.clear ();

        // Commas and spaces both separate entries, so "localhost, *.corp" yields the exact name
        // "localhost" and the wildcard "*.corp".
        StringTokenizer st = new StringTokenizer (skipList, ", ");
        while (st.hasMoreTokens ())
            setUseProxy (st.nextToken (), false);
    }

    //------------------------------------------------------------------------
    // Use a Proxy Server ?
    //------------------------------------------------------------------------
    public static final boolean isProxyAllowed (String aHost)
    {
        // A missing or empty host always gets the proxy.
        if (aHost == null || aHost.length () == 0)
            return true;
        String host = aHost.toLowerCase ();

        // The skip list is reread on every check, so a change to watt.net.proxySkipList applies
        // from the next call.
        setupProxyRules ();

        // first check 'generic' hosts
        Enumeration e = noProxyWildcardHosts.elements ();
        // Wildcards are tried first, with a new matcher per pattern; the exact-name table is
        // checked only if none match.
        while (e.hasMoreElements ())
        {
            String pattern = (String) e.nextElement ();
            StringMatcher sm = new StringMatcher (pattern);

            if (sm.match (host))
                return false;
        }

        // next check exact name
        return (noProxyHosts.get (host) == null);
    }

    //------------------------------------------------------------------------
    // Set Use of a Proxy Server for a particular host
    //------------------------------------------------------------------------
    public static final void setUseProxy (String aHost, boolean use)
    {
        if (aHost == null || aHost.length () == 0)
            return;

        String host = aHost.toLowerCase ();

        // Allowing the proxy removes the host from both tables, whichever one holds it;
        // lower-casing makes both lookups case-insensitive.
        if (use)
        {
            noProxyHosts.remove    (host);
            noProxyWildcardHosts.remove (host);
        }
        else  if (host.indexOf ('*') >= 0)
            noProxyWildcardHosts.put (host, host);
        else
            noProxyHosts.put (host, host);
    }

    //------------------------------------------------------------------------
    // Get an HttpURLConnection
    //------------------------------------------------------------------------
    public static final HttpURLConnection getHttpURLConnection(URL u, Values context)
    {
        // Both factory methods return the concrete NetURLConnection; this overload passes the
        // caller's context through.
        return new NetURLConnection (u, context);
    }

    //------------------------------------------------------------------------
    // Get an HttpURLConnection
    //------------------------------------------------------------------------
    public static final HttpURLConnection getHttpURLConnection(URL u)
    {
        return new NetURLConnection (u);
    }

    //------------------------------------------------------------------------
    // Constructor
    //
    // The following Values fields, if present, are recognized:
    //
    //	keepalive	Hint for keeping a server connection open past
    //			the life of this call.
    //
    //	timeout		A timeout value in milliseconds.
    //
    //------------------------------------------------------------------------
    protected HttpURLConnection(URL u, Values context)
    {
        super (u);
        init(u, context);
    }

    protected HttpURLConnection(URL u)
    {
        super (u);
        init(u, new Values());
    }

    /**
     * Reads every setting for this connection and builds the initial request header; both
     * constructors call it after super, and the no-context one passes empty Values.
     */
    private void init(URL u, Values context)
    {
        connected = false;

        socketPoolMgr = SocketPoolManager.getCurrent ();

        String protocol = u.getProtocol ();

        // for basic http, get the proxy parameters
        proxyHost = Config.getProperty("watt.net.proxyHost");
        if (proxyHost != null)
            proxyHost = proxyHost.trim ();

        // Port, user and password for the HTTP proxy are read only when a non-empty host is set;
        // otherwise they stay null.
        if (proxyHost != null && proxyHost.length() > 0)
        {
            proxyPort = Config.getProperty("watt.net.proxyPort");
            proxyUser = Config.getProperty("watt.net.proxyUser");
            proxyPass = Config.getProperty("watt.net.proxyPass");

            if (proxyPort != null)
                proxyPort = proxyPort.trim ();

            if (proxyUser != null)
            {
                proxyUser = proxyUser.trim ();

                // The stored password from ProxySettings is used only when a user is set and no
                // password is configured.
                if (proxyPass == null)
                {
                    WmSecureString sec = ProxySettings.getHttpProxyPass ();
                    if (sec != null)
                        proxyPass = sec.toString ();
                    System.err.println("HttpURLConnection.ctor - got proxyPass from settings");
                }
            }
            if (proxyPass != null)
                proxyPass = proxyPass.trim ();
        }

        // then check for secure proxy parameters
        gSecureProxyHost = Config.getProperty("watt.net.secureProxyHost");
        if (gSecureProxyHost != null)
            gSecureProxyHost = gSecureProxyHost.trim ();

        // The HTTPS proxy follows the same rules as the HTTP proxy, with its own host, port, user
        // and password.
        if (gSecureProxyHost != null && gSecureProxyHost.length() > 0)
        {
            gSecureProxyPort = Config.getProperty("watt.net.secureProxyPort");
            gSecureProxyUser = Config.getProperty("watt.net.secureProxyUser");
            gSecureProxyPass = Config.getProperty("watt.net.secureProxyPass");

            if (gSecureProxyPort != null)
                gSecureProxyPort = gSecureProxyPort.trim ();

            if (gSecureProxyUser != null)
            {
                gSecureProxyUser = gSecureProxyUser.trim ();

                if (gSecureProxyPass == null)
                {
                    WmSecureString sec = ProxySettings.getSecureHttpProxyPass ();
                    if (sec != null)
                        gSecureProxyPass = sec.toString ();
                }
            }
            if (gSecureProxyPass != null)
                gSecureProxyPass = gSecureProxyPass.trim ();
        }

        // maximum number of redirects
        try
        {
            String r = Config.getProperty ("watt.net.maxRedirects");
            if (r != null)
                maxRedirects = Integer.valueOf (r).intValue ();
        }
        catch (NumberFormatException e)
        {
            JournalLogger.logWarning (NETSVC0011, JournalLogger.FAC_NETSVC, e);
        }

        // TIMEOUT_HANDLING
        try
        {
            int timeout = context.getInt ("timeout", -1);

            // A missing or negative context value means the configured timeout is used; a context
            // value of 0 is taken as given.
            if (timeout < 0)
            {
                String t = Config.getProperty ("watt.net.timeout");
                if (t != null)
                    gTimeout = 1000  * Integer.valueOf (t).intValue ();
            }
            else
                gTimeout = timeout;
        }
        catch (NumberFormatException e)
        {
            JournalLogger.logWarning (NETSVC0011, JournalLogger.FAC_NETSVC, e);
        }

        // KEEP_ALIVE_SUPPORT
        try
        {
            // Same rule as the timeout: a context value of 0 or more wins, otherwise
            // watt.net.maxClientKeepaliveConns applies if set.
            int kpconns = context.getInt ("keepalive", -1);

            if (kpconns < 0)
            {
                String t = Config.getProperty ("watt.net.maxClientKeepaliveConns");
                if (t != null)
                    maxKeepAliveConns = Integer.parseInt(t);
            }
            else
                maxKeepAliveConns = kpconns;
        }
        catch (NumberFormatException e)
        {
            JournalLogger.logWarning (NETSVC0011, JournalLogger.FAC_NETSVC, e);
        }

        // header type 1 is a request header
        requestHeader = new HttpHeader(1, u);
        String s = Config.getProperty("watt.net.userAgent");
        if (s != null)
            requestHeader.addField("User-Agent", s);
        else
            requestHeader.addField("User-Agent", "webMethods");
        requestHeader.addField("Accept", "image/gif, */*");

        // add the host header field
        String h    = u.getHost();
        int    p    = u.getPort();

        if (p > 0)
            h += (":" + p);

        requestHeader.addField("Host", h);
    }

    //------------------------------------------------------------------------
    //  Abstract methods
    //------------------------------------------------------------------------
    abstract public void connect () throws IOException;
    abstract public InputStream getInputStream() throws IOException;

    //------------------------------------------------------------------------
    // Cookie support
    //------------------------------------------------------------------------
    public Vector getCookies ()
    {
        // These response getters return null, or -1 for the code, until a response header has been
        // set.
        return responseHeader == null ? null : responseHeader.getCookies ();
    }

    public void setCookies (Vector cookies)
    {
        this.cookies = cookies;
    }

    //------------------------------------------------------------------------
    // Getters for various response fields
    //------------------------------------------------------------------------
    public String getContentType()
    {
        return responseHeader == null ?
               null : responseHeader.getFieldValue("Content-Type");
    }

    public String getContentEncoding()
    {
        return responseHeader == null ?
               null : responseHeader.getFieldValue("Content-Encoding");
    }

    public int getResponseCode()
    {
        return responseHeader == null ?
               -1 : responseHeader.getResponseCode();
    }

    public String getResponseMessage()
    {
        return responseHeader == null ?
               null : responseHeader.getResponseMessage();
    }

    //------------------------------------------------------------------------
    // setup the request property
    //------------------------------------------------------------------------
    public void setRequestProperty(String attr, String value)
    {
        requestHeader.setField(attr, value);
    }

    public String getHeaderField(String attr)
    {
        return responseHeader == null  ?
               null : responseHeader.getFieldValue (attr);
    }

    public void setHttpAuth(String user, String password)
    {
        // Adds an Authorization field holding "Basic " plus the Base64 of "user:password"; with a
        // null user nothing is added.
        if (user != null)
            requestHeader.addField("Authorization",
                                   Strings.cat("Basic ",
                                               Base64.encode(Strings.cat(user, ":", password))));
    }

    public String getHeaderField(int idx)
    {
        return responseHeader == null ?
               null : responseHeader.getFieldValue (idx);
    }

    public String getHeaderFieldKey(int idx)
    {
        return responseHeader == null ?
            null : responseHeader.getFieldAttribute(idx);
    }

    public HttpHeader getResponseHeader ()
    {
        return responseHeader;
    }

    public HttpHeader getRequestHeader()
    {
        return requestHeader;
    }

    public void setRequestHeader (HttpHeader requestHeader)
    {
        this.requestHeader = requestHeader;
    }

    public String getBaseURL ()         { return baseUrl; }

    /**
     * Sets the request type and the proxy flag on the header before connecting, and adds a Cookie
     * field only when at least one cached cookie matches the URL.
     */
    void genQuery(int type)
    {
        requestHeader.setRequestType(type);
        requestHeader.setUsingProxy (usingProxy);

        // add cookies, if needed
        if (this.cookies != null)
        {
            String cookieOut = buildCookieMatch (cookies, getURL ());
            if (cookieOut != null)
            {
                JournalLogger.logDebugPlus (3, NETSVC0019, JournalLogger.FAC_NETSVC, cookieOut);
                setRequestProperty("Cookie", cookieOut);
            }
        }
}

    public synchronized OutputStream getOutputStream() throws IOException
    {
        return getOutputStream (null);
    }

    /**
     * Sets up the request body, then calls the subclass's connect while postOutput exists; it
     * throws if this connection is already connected.
     */
    public synchronized OutputStream getOutputStream (InputStream is) throws IOException
    {
        // Dont bother if there is a connection already
        if (connected)
            throw new NetException (NetExceptionBundle.class, NetExceptionBundle.CANNOT_WRITE, "");

        // request type 2 is POST, 1 is GET; anything else is sent as POST
        if (getRequestMethod().equals(HttpHeader.reqStrType[2]))
            genQuery (2);
        else if (getRequestMethod().equals(HttpHeader.reqStrType[1]))
            genQuery (1);
        else
            genQuery (2);

        try
        {
            // is may be null when called through the no-argument overload.
            postOutput = new HttpPostBufferStream (requestHeader, is);
            connect ();
            outputOpen = true;
        }
        finally
        {
            // Runs on both success and exception, so a failed or incomplete connect leaves no body
            // stream behind.
            if (!connected)
            {
                postOutput = null;
                outputOpen = false;
            }
        }

        return postOutput;
    }

    public void setDoOutput (boolean b)
    {
        super.setDoOutput (b);
    }

    public synchronized void disconnect()
    {
        // Only a response Connection field of "Keep-Alive" in any case keeps the socket; a missing
        // response header leads to closing it.
        if (connected)
        {
            String  connHdr   = responseHeader == null ?
                                null : responseHeader.getFieldValue ("Connection");
            boolean keepalive = (connHdr != null &&
                                connHdr.equalsIgnoreCase ("Keep-Alive"));

            // KEEP_ALIVE_SUPPORT
            inputStream  = null;
            outputStream = null;

            if (socket != null)
            {
                if (keepalive)
                    socketPoolMgr.put (host, port, socket);
                else
                {
                    // Errors while closing are ignored, so disconnect never throws.
                    try { socket.close (); } catch (Exception e) {}
                }

                socket = null;
            }
        }
        // Cleared even when not connected, so calling disconnect more than once does no harm.
        this.connected = false;
    }

    //------------------------------------------------------------------------
    // Update the cookie list with and cookies in the new list
    //------------------------------------------------------------------------
    protected void updateCookieList (Vector cookieList,
                                     Vector newCookies,
                                     String host)
    {
        if (newCookies == null || cookieList == null)
            return;
        HttpCookie next = null, toMatch = null;

        // go through each new cookie
        for (int i = 0; i < newCookies.size (); i++)
        {
            next = (HttpCookie) (newCookies.elementAt(i));

            // if no domain was specified
            if (next.domain == null)
                next.domain = host;

            // see if it is in the list already
            int find = -1;
            // Only the first matching entry is used; later duplicates stay untouched.
            for (int j = 0; j < cookieList.size (); j++)
            {
                toMatch = (HttpCookie)(cookieList.elementAt (j));
                if (toMatch.match (next))
                {
                    find = j;
                    break;
                }
            }
            // couldn't find it - add the new one
            if (find == -1)
            {
                cookieList.addElement (next);
                continue;
            }
            // try to replace the old one
            if (toMatch.updateFrom (next) == false)
                cookieList.removeElement (toMatch);
        }
    }

    //------------------------------------------------------------------------
    // build the HTTP match string for cookies
    //------------------------------------------------------------------------
    static String buildCookieMatch (Vector cookies, URL url)
    {
        StringBuffer sb       = new StringBuffer ();
        int          numMatch = 0;

        // see which cookies match
        int j = 0;
        for (; j < cookies.size (); j++)
        {
            HttpCookie next = (HttpCookie) (cookies.elementAt (j));

            // first time through, stick in the version attribute
            if (next.version != null && sb.length () == 0)
                sb.append ("$Version=\"1\"");

            // see if the URL matches
            if (next.match (url))
            {
                if (sb.length () != 0) sb.append ("; ");
                sb.append (next.cookieString ());
                numMatch++;
            }
        }
        return numMatch == 0 ? null : sb.toString();
    }

    public void setRequestMethod (String mtoken)
                   throws ProtocolException
    {
        // The superclass throws ProtocolException for a method token it rejects, before the local
        // lookup runs.
        super.setRequestMethod(mtoken);

        int method = HttpHeader.getMethodValue (mtoken);

        switch (method)
        {
            // no method needs special settings
        }
    }
}
