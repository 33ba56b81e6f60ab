/*
 * Holds the parts of an LDAP URL. The constructor hands the string to LdapURLParser, and
 * parseComponents copies each parsed part into the protected fields, which the getters return and
 * toString reassembles. Parser defaults apply, so a URL without a port, scope or filter still
 * yields 389, SCOPE_BASE and (objectclass=*).
 */
package com.solrator.toolkit.util;

import iaik.asn1.structures.Name;

public class LdapURL {

    /**
     * These scope codes match the numbers LdapURLParser.parseScope returns; -1 in the scope field
     * means an unrecognised scope word.
     */
    public static final int SCOPE_BASE = 1;
    public static final int SCOPE_ONE = 2;
    public static final int SCOPE_SUB = 3;

    protected String scheme = null;
    protected String host = null;
    protected int port = -1;
    protected Name dn = null;
    protected String attributes = null;
    protected int scope = -1;
    protected String filter = null;
    protected String extensions = null;

    private LdapURLParser parser;

    public LdapURL(String ldapurl) throws Exception {
		parser = new LdapURLParser(ldapurl);
		parseComponents();
    }

    public String getScheme() {
		return scheme;
    }

    public String getHost() {
		return host;
    }

    public int getPort() {
		return port;
    }

    public Name getDN() {
		return dn;
    }

    public String getAttributes() {
		return attributes;
    }

    public int getScope() {
		return scope;
    }

    public String getFilter() {
		return filter;
    }

    public String getExtensions() {
		return extensions;
    }

    public static boolean isLdapURL(String url) {
		if (url.startsWith("ldap://")) {
			return true;
		}
		return false;
    }

    public boolean isLdapURL() {
		return parser.isLdapURL();
    }

    public String toString() {
		StringBuffer buf = new StringBuffer();
		if (scheme != null) {
			buf.append(scheme + ":");
		}
		if (host != null) {
			buf.append("//" + host);
		}
		if (port != -1) {
			buf.append(":" + port);
		}
		if (dn != null) {
			buf.append("/" + dn);
		}
		if (attributes != null) {
			buf.append("?" + attributes);
		} else if (scope != -1 || filter != null || extensions != null) {
			buf.append("?");
		}
		if (scope != -1) {
			switch (scope) {
				case SCOPE_BASE :
					buf.append("?base");
					break;
				case SCOPE_ONE :
					buf.append("?one");
					break;
				case SCOPE_SUB :
					buf.append("?sub");
					break;
                case -1 : //invalid scope
                    buf.append("?InvalidScope");
                    break;
			}
		} else if (filter != null || extensions != null) {
			buf.append("?");
		}

		if (filter != null) {
			buf.append("?" + filter);
		}
		if (extensions != null) {
			buf.append("?" + extensions);
		}

		return buf.toString();
    }

    public boolean isEmpty() {
		// True only when neither a host nor a DN was parsed; the other fields are not checked.
		if (host == null && dn == null) {
			return true;
		}
		return false;
    }

    private void parseComponents() {
		scheme = parser.parseScheme();
		host = parser.parseHost();
		port = parser.parsePort();
		dn = parser.parseDN();
		attributes = parser.parseAttributes();
		filter = parser.parseFilter();
		scope = parser.parseScope();
		extensions = parser.parseExtensions();
    }

}
