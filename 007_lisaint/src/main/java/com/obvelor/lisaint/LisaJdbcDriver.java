package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;

/**
 * A JDBC driver that wraps a real one. Its URL is the real driver's class, "!", and the real URL,
 * e.g. org.h2.Driver!jdbc:h2:mem:x (the form setup.JBoss writes into a data source). Connections
 * come back wrapped: while a TestHarness transaction is open on the calling thread, each SQL run,
 * each batched SQL and each result set row read is recorded in its current component.
 */
public class LisaJdbcDriver implements Driver {
    public static final char SEPARATOR = '!';

    static {
        try {
            // Loading this class registers one instance, so Class.forName on it is enough to make
            // its URLs work.
            DriverManager.registerDriver(new LisaJdbcDriver());
        } catch (SQLException e) {
            // A failed registration makes class loading fail.
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a foreign URL lets DriverManager try the next driver.
        if (!acceptsURL(url))
            return null;
        // Everything after the first '!' is kept: "org.h2.Driver!jdbc:h2:mem:x" gives
        // "jdbc:h2:mem:x", and a later '!' stays in the real URL.
        String realUrl = url.substring(url.indexOf(SEPARATOR) + 1);
        // A new real driver instance is made on each call. If it refuses the URL, the null is
        // passed on.
        Connection c = realDriver(url).connect(realUrl, info);
        return c == null ? null : wrapConnection(c, realUrl);
    }

    /** URLs of the form driverClass!url, where the driver class has no ':' in it. */
    public boolean acceptsURL(String url) {
        int bang = url == null ? -1 : url.indexOf(SEPARATOR);
        // "org.h2.Driver!jdbc:h2:mem:x" is accepted. "jdbc:x!y" is rejected because a ':' comes
        // before the '!'. No '!' at all, or a leading '!', is also rejected.
        return bang > 0 && url.lastIndexOf(':', bang) < 0;
    }

    private static Driver realDriver(String url) throws SQLException {
        String cls = url.substring(0, url.indexOf(SEPARATOR));
        try {
            // The context loader comes first, so a driver visible only to the application is
            // found. This class's loader is the fallback.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // initialize=true runs the real driver's static initialisation.
            return (Driver) Class.forName(cls, true, cl != null ? cl : LisaJdbcDriver.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new SQLException("Cannot load the real JDBC driver " + cls, e);
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return new DriverPropertyInfo[0];
        return realDriver(url).getPropertyInfo(url.substring(url.indexOf(SEPARATOR) + 1), info);
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** Wraps a connection got elsewhere, so that what runs on it is recorded. */
    public static Connection wrapConnection(Connection c) throws SQLException {
        // The connection's URL labels the recorded SQL. Without one, the connection's class name
        // is used.
        String url = c.getMetaData() == null ? null : c.getMetaData().getURL();
        return wrapConnection(c, url != null ? url : c.getClass().getName());
    }

    private static Connection wrapConnection(Connection c, String connectionInfo) {
        return (Connection) wrap(Connection.class, new Recorder(c, connectionInfo, null, null));
    }

    private static Object wrap(Class<?> type, Recorder r) {
        // The proxy implements only the given interface, so casts to the driver's own classes fail
        // on it.
        return Proxy.newProxyInstance(LisaJdbcDriver.class.getClassLoader(), new Class<?>[]{type}, r);
    }

    /** One row as XML: &lt;row&gt; with one element per column, named by the column label. */
    static String rowAsXML(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder("<row>");
        // JDBC columns are numbered from 1.
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // The label comes first, so column aliases name the elements; an empty label falls
            // back to the column name.
            String col = md.getColumnLabel(i);
            if (col == null || col.length() == 0)
                col = md.getColumnName(i);
            col = xmlName(col);
            String v = rs.getString(i);
            // SQL NULL and an empty string both give an empty element.
            sb.append('<').append(col).append('>').append(v == null ? "" : XMLUtils.escape(v));
            sb.append("</").append(col).append('>');
        }
        return sb.append("</row>").toString();
    }

    /** The given label as an XML element name: characters not allowed in a name become '_'. */
    private static String xmlName(String s) {
        if (s == null)
            s = "";
        StringBuilder sb = new StringBuilder(s.length() + 1);
        // For example, "1st" becomes "_1st", "" becomes "_", and "a b" becomes "a_b".
        if (s.length() == 0 || !(Character.isLetter(s.charAt(0)) || s.charAt(0) == '_'))
            sb.append('_');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // isLetterOrDigit also accepts non-ASCII letters and digits.
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Stands between the caller and a real connection, statement or result set: passes each call
     * on, wraps the statements and result sets it hands out, and records in the current component.
     */
    private static class Recorder implements InvocationHandler {
        private final Object target;
        private final String connectionInfo;
        /** The prepared SQL of a prepared or callable statement. */
        private final String prepared;
        /** For a result set: the (wrapped) statement it came from. */
        private final Statement statement;

        Recorder(Object target, String connectionInfo, String prepared, Statement statement) {
            this.target = target;
            this.connectionInfo = connectionInfo;
            this.prepared = prepared;
            this.statement = statement;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            // Each call is timed in wall-clock milliseconds, including the ones not recorded.
            long t0 = System.currentTimeMillis();
            Object result;
            try {
                result = m.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping lets the caller see the driver's own exception, not the reflection
                // wrapper.
                throw e.getCause();
            }
            long elapsed = System.currentTimeMillis() - t0;
            // This is null when no transaction is open on this thread. Statements and result sets
            // are still wrapped, but nothing is recorded.
            CompInfo comp = TestHarness.getCompInfoForCurrentThread();
            if (target instanceof Connection && result instanceof Statement) {
                // prepareStatement and prepareCall take the SQL first; createStatement has none,
                // so null is kept.
                String sql = name.startsWith("prepare") ? (String) args[0] : null;
                // The method's return type keeps a prepared or callable statement's interface on
                // the proxy.
                return wrap(m.getReturnType(), new Recorder(result, connectionInfo, sql, null));
            }
            if (target instanceof Statement) {
                if (result instanceof ResultSet)
                    result = wrap(ResultSet.class, new Recorder(result, connectionInfo, null, (Statement) proxy));
                // a SQL argument is run as given; without one the statement runs its prepared SQL
                boolean sqlArg = args != null && args.length > 0 && args[0] instanceof String;
                String sql = sqlArg ? (String) args[0] : prepared;
                String prep = sqlArg ? null : prepared;
                // execute, executeQuery, executeUpdate and similar calls are recorded.
                // executeBatch is not, because addBatch already recorded each SQL.
                if (comp != null && name.startsWith("execute") && !name.equals("executeBatch"))
                    comp.addSql(connectionInfo, (Statement) proxy, prep, sql, elapsed);
                else if (comp != null && name.equals("addBatch"))
                    comp.addBatch(connectionInfo, (Statement) proxy, prep, sql, elapsed);
                return result;
            }
            // A row is recorded only when next() found one and the component has SQL to attach it
            // to. The row is read from the real result set, not back through the proxy.
            if (target instanceof ResultSet && name.equals("next") && Boolean.TRUE.equals(result)
                    && comp != null && !comp.getSqls().isEmpty())
                comp.resultSetNext(statement, (ResultSet) proxy, rowAsXML((ResultSet) target));
            return result;
        }
    }
}
