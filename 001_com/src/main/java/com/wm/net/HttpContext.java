package com.wm.net;

import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This is the interface that users of the HTTP client use. They call some
 *  method and an HTTP client does that method. e.g.POST,PUT
 *
 *  A HTTP context only represents a single HTTP connection. Once HTTP 1.0(close-on-response)
 *  is supported, that connection may be used for several HTTP operations. Once HTTP 1.1
 *  (persistent connections) is supported, that connection may live longer than a single HTTP operation.
 *  Clients are responsible for releasing references to
 *  this object(including the InputStream from results). This interface may support
 *  multiple concurrent connections or may just support multiple sequential connections (over the same
 *  or different connections).
 *
 *  Clients may get arbitrary sub-interfaces from this object, but it is unclear whether these
 *  should be cached inside this interface.
 *
 *  An HTTP context is explicitly Serializable. It is unknown whether
 *  this can, or should allow for HTTP connections to be reusable across serialization.
 */

public class HttpContext implements Cloneable, Serializable {

    /**
     * Message ids passed to JournalLogger; 1 logs a failed clone, 2 traces request URLs and
     * bodies.
     */
    public static final int NETSVC0001 = 1;
    public static final int NETSVC0002 = 2;
    public static final int NETSVC0003 = 3;
    public static final int NETSVC0004 = 4;
    /**
     * This is the urlString used to get to this connection. Useful
     * for translaing relative URLs.
     */
    URL url = null;

    /**
     * This is the urlConnection used to get to this connection. Useful
     * for getting more data (connection independant), like all input streams,
     * headers, etc.
     */
    URLConnection connection = null;

    /**
     * This is the context wide request header info. It is added to connection requests
     * before any temporary headers are added. The pair is used for the field name in the
     * header. You must put things in the correct case.
     */
    Values headerInfo = new Values();

    /**
     * These are the cookies added by the server.
     */
    Vector  cookies = new Vector ();

    /**
     * This is the context wide user name.
     */
    String httpUser = null;

    /**
     * This is the context wide password, set in setAuth.
     */
    String  httpPass = null;

    /**
     * This is if we use cookies in this context.
     */
    boolean  useCookies = false;

    /**
     * This is the temporary header info. It is cleared after each connection request open
     * and is added to the connection requests after the context wide headers are added. The pair is used for the
     * field name in the header. You must put things in the correct case.
     */
    Values tempHeaderInfo = null;

    /**
     * This is the temporary user name. It is set by the URL authentication
     * mechanism and remembered in setConnectionInfo until a connection is actually opened.
     */
    String tempHttpUser = null;

    /**
     * This is the temporary password. It is set by the URL authentication
     * mechanism and remembered in setConnectionInfo until a connection is actually opened.
     */
    String tempHttpPass = null;

    /**
     * This is the list of HttpAuth's by plain URL. The user is responsible for ordering the list
     * by longest path first.
     */
     Vector authList = new Vector ();

    static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    String defaultContentType = DEFAULT_CONTENT_TYPE;


    public HttpContext() {
        httpUser = System.getProperty("watt.net.httpUser");
        httpPass = System.getProperty("watt.net.httpPass");

        String s = System.getProperty("watt.net.useCookies"); // configuration property
        // A missing property gives false; only "true", ignoring case, turns cookies on.
        useCookies = new Boolean(s).booleanValue();
    }
    public HttpContext(String user, String pass) {
        this();
        setAuth(user, pass);
    }


    /**
     * Get a clone of this. If the caller knows its from a HttpContext, they
     * need to just do a clone, since this is equivalent.
     */
     public HttpContext getClone() {
        try {
            // Shallow copy: the clone shares headerInfo, cookies, authList and the current
            // connection with this context.
            return (HttpContext)super.clone();
        } catch (CloneNotSupportedException e) {
            // which should never happen
            JournalLogger.logError(NETSVC0001, JournalLogger.FAC_NETSVC);
            return new HttpContext();
        }
    }


    public String getURLPath(String url) {
        if (url == null)
            return null;
        String path = url;
        int i = path.indexOf("//");
        if (i < 0)
            return path;
        int k = path.indexOf("?", i + 2);
        if (k > i)
            path = path.substring(0, k);
        return path;
    }


    public void addAuth(String user, String pass, String urlString) {
        HttpAuth auth = new HttpAuth(user, pass, urlString);
        if (!authList.contains(auth))
            authList.addElement(auth);
        else {
            // An entry equal to an existing one replaces it in place, keeping its position in the
            // list.
            int ndx = authList.indexOf(auth);
            authList.setElementAt(auth, ndx);
        }
    }

    /**
     * This is called in before a url connection should be authenticated. It looks in the authList
     * for a matching entry and sets the temp user/pass if one is found.
     */
    public void checkUrlAuth(URL url) {

        // Credentials already set by setTempAuth are not replaced.
        if (tempHttpUser != null) return;

        if (url == null) return;

        if (authList.size() == 0) return;

        String toMatch = getURLPath(url.toString());

        HttpAuth best = null;
        // Picks the matching entry with the longest url, whatever its place in the list; on equal
        // length the earlier entry wins.
        for (int i = 0 ; i < authList.size() ; i++) {
            HttpAuth a = (HttpAuth)authList.elementAt(i);
            if (a.match(toMatch) && (best == null || a.url.length() > best.url.length()))
                best = a;
        }
        if (best != null)
            setTempAuth(best.user, best.pass);
    }

    public Vector getCookies() {  // helper to get the list of cookie objects
        return cookies;
    }

    public void setCookies(Vector cookies) { // helper to set the cookies to a passed in list
        this.cookies = cookies;
    }

    public void setUseCookies(boolean useCookies) { // helper to turn cookie use on or off
        this.useCookies = useCookies;
    }

    public boolean isUseCookies() { // helper to tell whether cookies are used
        return useCookies;
    }


    /**
     * This sets the temporary user and password before a connection is created, these
     * are used in setConnectionInfo and then cleared.
     */
    public void setTempAuth(String user, String pass) {
        tempHttpUser = user;
        tempHttpPass = pass;
    }

    /**
     * This sets the temporary header info before a connection is created, these
     * are used in setConnectionInfo and then cleared.
     */
    public void setTempHdr(Values hdrInfo) {
        tempHeaderInfo = hdrInfo;
    }


    /**
     * This sets this user and password since it is public. The user usually
     * calls this before any calls.
     */
    public void setAuth(String user, String pass) {

        httpUser = user;
        httpPass = pass;
    }

    /*
    * This sets the default content type for all calls.
    */
    public void setDefaultContentType(String ct) {
        defaultContentType = ct;
    }

    /**
     * This sets a context wide request header field.
     */
    public void setRequestHeader(String header, String value) {
        headerInfo.put(header, value);
    }

    /**
     * This returns the HTTP header from a response
     */
    public HttpHeader getResponseHeader() {
        if (connection instanceof HttpURLConnection)
         return ((HttpURLConnection)connection).getResponseHeader();

            return null;
    }


    /**
     * This returns the a specific HTTP response header field
     * exampel: getResponseHeader("content-length");
     */
    public String getResponseHeader(String header) {

		// Null before any request has been made.
		if (connection == null)
			return null;

		return connection.getHeaderField(header);

    }


    /**
     * This gets the URL of the current connection.
     */
    protected URL getConnectionURL() {
        return url;
    }


    /**
     * This method gets a URL given the nethod, sometimes just a GET is use and a method is not
     * necessary.
     */
    public InputStream getInputStream(String urlString) throws IOException{

    return getInputStream(0,urlString);
    }

    /**
     * This method gets a URL given the nethod, sometimes just a GET is use and a method is not
     * necessary.
     */
    public InputStream getInputStream(int method, String urlString) throws IOException{

        // Without "://" the string is read as a local file path. The query is cut off and the URL
        // is only recorded; for example "C:\dir\a.txt" gives url "file:/C|/dir/a.txt" and the file
        // itself is opened.
        if (urlString.indexOf("://") < 0) {
              int qpos = urlString.indexOf("?"); // find end of url.
              if (qpos < 0)
                  qpos = urlString.length();
              urlString = urlString.substring(0, qpos);
              url = new URL("file:/" + urlString.replace(':', '|').replace('\\', '/'));
              return new FileInputStream(urlString);
          }

          try {
              url = new URL(urlString);
          } catch (MalformedURLException e) {
              throw new HttpFormatException(HttpFormatExceptionBundle.class, HttpFormatExceptionBundle.MALFORMED_URL,"", urlString);
          }


           return getInputStream(method,url);
    }





    /**
     * This method gets a URL given the nethod, sometimes just a GET is use and a method is not
     * necessary.
     */
    public InputStream getInputStream(URL url) throws IOException {
        return getInputStream(0, url);
    }



    /**
     * This method gets a URL given the nethod, sometimes just a GET is use and a method is not
     * necessary.
     */
    public InputStream getInputStream(int method, URL url) throws IOException {

        this.url = url;
        connection = getURLConnection();

        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());

        return (finishInputStream(getFinalInputStream()));
    }

    /**
     * This is the request that get (doGet) is called. A local file
     * path may be used as the "urlString".
     */
    public InputStream get(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        return getInputStream(0, urlString);
    }


    /**
     * This is the request that get (doGet) is called. This
     * works the same as the one argument get except the two strings
     *
     */
    public InputStream get(String url, String arg) throws IOException {
        return get(url + (arg.length() > 0 ? "?" + arg : ""));
    }

    /**
     * This his doOptions is called. A local file
     * path may be used as the "urlString".
     */
    public InputStream options(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        return getInputStream(5, urlString);
    }


    /**
     * This is the request that delete (doDelete) is called. A local file
     * path may be used as the "urlString".
     */
    public InputStream del(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        return getInputStream(6, urlString);
    }

    /**
     * This is the request that HEAD (doHead) is called. This
     * works the same as the one argument get except that only a header is returned
     */
    public InputStream head(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        return getInputStream(3, urlString);
    }

    /**
     * This is the request that HEAD (doHead) is called. This
     * works the same as the one argument get except that only a header is returned
     */
    public InputStream head(String url, String arg) throws IOException {
        return head(url + (arg.length() > 0 ? "?" + arg : ""));
    }
    /**
     * This is the request that TRACE (doTrace) is called. This
     * works the same as the one argument trace except the two strings
     */
    public InputStream trace(String url, String arg) throws IOException {
        return trace(url + (arg.length() > 0 ? "?" + arg : ""));
    }

    /**
     * This is the request that TRACE (doTrace) is called. A local file
     * path may be used as the "urlString".
     */
    public InputStream trace(String urlString) throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        return getInputStream(7, urlString);
    }

    /**
     * This is the request that post (doPost) is called. This
     * works the same as the one argument get except that the body is written.
     */
    public InputStream post(String urlString, String data) throws IOException {
        return post(urlString, data, null);
    }

    /**
     * This is the request that post (doPost) is called. This
     * works the same as the two argument post except that the content-type
     * may be set.
     */
     public InputStream post(String urlString, String data, String contentType) throws IOException {

        OutputStream outStream = getOutputStream(2, urlString, contentType);

        // Null or empty data writes no body, but the request is still sent.
        if (data != null && data.length() != 0) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
				JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, data);
          outStream.write(EncUtil.getNetBytes(data));
        }

        return (finishInputStream(getFinalInputStream()));
    }
    /**
     * This is the request that post (doPost) is called. This
     * works the same as the two argument post except that the content is
     * from an InputStream.
     */
     public InputStream post(String urlString, InputStream sourceStream,String contentType) throws IOException {


        getOutputStream(2, urlString, contentType,sourceStream);

        return (finishInputStream(getFinalInputStream()));
    }

    /**
     * This is the request that post (doPost) is called. This
     * works the same as the one argument get except that the body is written.
     */
    public InputStream post(String urlString, byte[] data) throws IOException {
        return post(urlString, data, null);
    }

    /**
     * This is the request that post (doPost) is called. This
     * works the same as the two argument post except that the content-type
     * may be set.
     */
    public InputStream post(String urlString, byte[] data, String contentType) throws IOException{

        OutputStream outStream = getOutputStream(2, urlString, contentType);

        if (data != null && data.length != 0) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
				JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, new String(data));
            outStream.write(data);
        }

        return (finishInputStream(getFinalInputStream()));
    }

    /**
     * This is the request that put (doPut) is called. This
     * works the same as the one argument get except that the body is written.
     */
    public InputStream put(String urlString, String data) throws IOException {
        return put(urlString, data, null);
    }

    /**
     * This is the request that put (doPut) is called. This
     * works the same as the two argument put except that the content-type
     * may be set.
     */
    public InputStream put(String urlString, String data, String contentType) throws IOException{

        OutputStream outStream = getOutputStream(1, urlString, contentType);


        if (data != null && data.length() != 0) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
				JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, data);
            outStream.write(EncUtil.getNetBytes(data));
        }

        return (finishInputStream(getFinalInputStream()));
    }

    /**
     * This is the request that put (doPut) is called. This
     * works the same as the one argument get except that the body is written.
     */
    public InputStream put(String urlString, byte[] data) throws IOException {
        return put(urlString, data, null);
    }

    /**
     * This is the request that put (doPut) is called. This
     * works the same as the two argument put except that the content-type
     * may be set.
     */
    public InputStream put(String urlString, byte[] data, String contentType) throws IOException{

        OutputStream outStream = getOutputStream(1, urlString, contentType);

        if (data != null && data.length != 0) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
				JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, new String(data));
            outStream.write(data);
        }
        return (finishInputStream(getFinalInputStream()));
    }


    /**
     * This gets the URL of the current connection. It might differ from the
     * URL passed in if redirects occured.
     */
    public String getURL() {

		if (connection != null)
			return connection.getURL().toString();

		if (url != null)
        	return url.toString();
		else
			return null;
    }

    /**
     * This gets the base URL of the current connection. It might differ from the
     * URL passed in if redirects occured.
     */
    public String getBaseURL() {

		// Falls back to the connection URL, then the requested URL, when no base URL is known.
		if (connection != null && connection instanceof HttpURLConnection)
	        {
        	String baseUrl = ((HttpURLConnection)connection).getBaseURL();
			if (baseUrl != null)
				return baseUrl;
		}
		return getURL();
    }
    /**
     * This gets the headers and their values for this connection/context,
     * keyed by lower case field name.
     */
    public Hashtable getHeaderInfo() {

		// Null until a request has been opened.
		if (connection == null) return null;

        Hashtable h = new Hashtable();
		String n;
		String v;
    	// Stops at the first index with no key. Names are lower-cased, so fields differing only in
    	// case, or repeated, keep the last value read.
    	for (int i=0; (n = connection.getHeaderFieldKey(i)) != null; i++) {
   			n = n.toLowerCase();
			v = connection.getHeaderField(i);
    		h.put(n, v);
		}
        return h;

    }

    /**
     * Gets the cookies added by the server for this context.
     */
    public Vector getCookieInfo() {

        if (connection instanceof HttpURLConnection)
        return ((HttpURLConnection)connection).getCookies();

        return null;
    }

    /**
     * This is sets the base64 shared password thing as has been specified.
     */
    public void setHttpAuth(URLConnection c, String user, String password) {
        if (user != null) {
            // A non-null user with a null password encodes "user:null". With user "a" and password
            // "b" the value is "BASIC " plus Base64 of "a:b".
            c.setRequestProperty("Authorization", "BASIC " + Base64.encode(user + ":" + password));
        }
    }


    /**
     * This is called before a connection is called, it sets all the stuff that
     * connections care about.
     */
    public void setConnectionInfo(URLConnection c) {

        // Temporary credentials, from setTempAuth or checkUrlAuth, take precedence over the
        // context-wide ones.
        if (tempHttpUser != null) {
            setHttpAuth(c, tempHttpUser, tempHttpPass);
        } else {
            setHttpAuth(c, httpUser, httpPass);
        }

       // Order matters: context-wide headers are added after the default Content-Type, and
       // temporary headers after those, so for the same field name the later value is the last one
       // set.
       if (defaultContentType != null) c.setRequestProperty("Content-Type", defaultContentType);

       addRequestHeaderInfo(c, headerInfo);
       addRequestHeaderInfo(c, tempHeaderInfo);

       // If we use cookies on this context, set them in the connection
       if (useCookies && connection instanceof HttpURLConnection)
	       ((HttpURLConnection)connection).setCookies(cookies);

    }

    /**
     * get done, clear temp headers and auth info.
     */
    private InputStream finishInputStream(InputStream is) throws IOException {

        tempHttpUser = null; // * reset temp auth
        tempHttpPass = null; // * reset temp auth
        tempHeaderInfo = null;

        return (is);
    }


    /**
     * This adds all the request headers in a hash to a connection
     */
    private void addRequestHeaderInfo(URLConnection c, Values hash) {
        if (hash == null) return;


        for (Enumeration e = hash.keys(); e.hasMoreElements(); /**/) {
            String Key   = (String)e.nextElement();
            String Value = (String)hash.get(Key);
            c.setRequestProperty(Key, Value);
        }
    }


     private OutputStream getOutputStream(int method, String urlString) throws IOException {
      return  getOutputStream(method, urlString, null);
    }

    private OutputStream getOutputStream(int method, String urlString, String contentType)
            throws IOException {
            return getOutputStream(method, urlString, contentType, null);

    }
    private OutputStream getOutputStream(int method, String urlString, String contentType, InputStream is)
            throws IOException {


       try {
          url = new URL(urlString);
       } catch (MalformedURLException e) {
          throw new HttpFormatException(HttpFormatExceptionBundle.class, HttpFormatExceptionBundle.MALFORMED_URL,"", urlString);
       }

        connection = getURLConnection();

        // Output must be enabled before the output stream is requested.
        connection.setDoOutput(true); // to send POST and PUT

        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());


        // Set after getURLConnection has applied the context headers, so an explicit content type
        // is the last one set.
        if (contentType != null) connection.setRequestProperty("Content-Type", contentType);

        if (connection instanceof HttpURLConnection) return (((HttpURLConnection)connection).getOutputStream(is));
        else return connection.getOutputStream();

    }

    private InputStream getFinalInputStream() throws IOException {
        boolean redir;

        InputStream is = null;

        do {
            redir = false;
            try {
                is = connection.getInputStream();
            } catch (RedirectException r) {
                // Each redirect swaps in the new URL, the cookies from the redirect and a new
                // connection, and the loop repeats until a connection returns a stream without
                // redirecting.
                redir = true;
                url = r.url;
                cookies = r.cookies;
                connection = redirectURLConnection(r.requestHeader);
            }
        } while (redir);

        // Clears the temporary user, password and headers, so they apply to one request only,
        // including its redirects.
        return (finishInputStream(is));
    }

    /**
     * This is called to get a connection, this creats and initalizes the connection. It must
     * be overridden to get different connection types.
     */
     protected URLConnection getURLConnection() throws IOException {

        // see if we have user/pass for this url.
        checkUrlAuth(url);

        connection = HttpURLConnection.getHttpURLConnection(url);
        setConnectionInfo(connection);

        return connection;
    }


    /**
     * This is called to get a connection after a redirect, it takes the
     * request header from the redirect and adds it to the connection.
     */
     private URLConnection redirectURLConnection(HttpHeader requestHeader) throws IOException {
        connection = HttpURLConnection.getHttpURLConnection(url);

        // A redirect to a non-HTTP connection gets the full context settings; an HTTP one gets
        // only the request header carried by the redirect, not the temporary auth or headers.
        if (!(connection instanceof HttpURLConnection)) { // We only like HTTP
        	setConnectionInfo(connection);
        	return connection;
		}

        ((HttpURLConnection)connection).setRequestHeader(requestHeader);

        // If we use cookies on this context, set them in the connection
        if (useCookies)
			((HttpURLConnection)connection).setCookies(cookies);

        return connection;
    }
}
