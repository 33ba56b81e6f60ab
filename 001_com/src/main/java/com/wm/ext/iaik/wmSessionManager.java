/*
 * Installs itself as the default IAIK SSL session manager when the class loads, and filters the
 * inherited session cache so that client-mode connections can skip it. The caching flag is read
 * from a system property at construction and can be changed later through the setter, while
 * server-mode sessions always go to the parent cache.
 */
package com.wm.ext.iaik;

import iaik.security.ssl.DefaultSessionManager;
import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionID;
import iaik.security.ssl.SessionManager;

/*
 * Class handles caching of ssl client sessions.  To turn off caching,
 * set the system property 
 * <code>watt.security.ssl.cacheClientSessions</code> to "false".
 */
public class wmSessionManager extends DefaultSessionManager
{
    final static String 
        CACHE_CLIENT_SESSIONS_PROP = "watt.security.ssl.cacheClientSessions";
    final static boolean 
        CACHE_CLIENT_SESSIONS_DEF = true;

    final static boolean
        DEBUG = false;

    protected boolean _cacheClientSessions;

    static 
    {
        // Runs once on class load, so just loading this class replaces the default session
        // manager.
        init();
    }


    /**
     * Installs a new wmSessionManager as the default ssl session manager.
     */
    public final static void init()
    {
        SessionManager.setDefault( new wmSessionManager() );
    }

    public wmSessionManager()
    {
        super();
        initProperties();
    }
    
    /*
     * Init instance properties.
     */
    protected void initProperties()
    {
        String tmpStr;

        tmpStr = System.getProperty( CACHE_CLIENT_SESSIONS_PROP );
        // A missing or empty property keeps caching on; any other value turns it off unless it
        // reads "true" ignoring case, so "yes" gives false.
        if ( tmpStr == null || tmpStr.length() == 0 )
            _cacheClientSessions = CACHE_CLIENT_SESSIONS_DEF;
        else
            _cacheClientSessions = new Boolean( tmpStr ).booleanValue();
    }

    public void setCacheClientSessions( boolean flag )
    {
        _cacheClientSessions = flag;
    }

    public boolean getCacheClientSessions()
    {
        return _cacheClientSessions;
    }

    public void cacheSession( SSLTransport socket, Session session )
    {
        if ( socket == null )
            return;

        // Only client-mode sockets are dropped when caching is off, and a null socket is never
        // cached.
        if ( socket.getUseClientMode() && !_cacheClientSessions )
            return;
        
        super.cacheSession( socket, session );
    }

    public Session getSession(SSLTransport socket, SessionID sessionID)
    {
        if ( socket == null )
            return null;

        // Returning null makes the lookup miss, so client sessions are never resumed while caching
        // is off.
        if ( socket.getUseClientMode() && !_cacheClientSessions )
            return null;

        return super.getSession(socket, sessionID);
    }


    final static void debug( String msg )
    {
        System.out.println( "wmSessionManager> " + msg );
    }
}
