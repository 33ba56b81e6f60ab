package com.solrator.toolkit.util;

import com.solrator.toolkit.exceptions.LdapURLException;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

public class LdapURLParser {

    private String url;
    private int urlLength;

    /**
     * Separator positions are -1 when not found. Each '?' is searched after the previous one, so
     * the query parts always come in the order attributes, scope, filter, extensions.
     */
    private int colonIndex = -1;
    private int portColonIndex = -1;
    private int pathStartIndex = -1;
    private int queryStartIndex = -1;
    private int scopeStartIndex = -1;
    private int filterStartIndex = -1;
    private int extensionsStartIndex = -1;

    public LdapURLParser(String ldapUrlString) throws LdapURLException {
		try {
			// Decoding runs before the separators are located, so an escaped '?' or '/' is treated
			// as a separator.
			url = decodePercentEscapes(ldapUrlString);
		} catch (Exception ex) {
			throw new LdapURLException(
					"URL string contains invalid charecter" + ex.getMessage());
		}
		urlLength = url.length();
		if (!isLdapURL()) {
			throw new LdapURLException("Not a LDAP URL.");
		}
		try {
			colonIndex = url.indexOf(':');
			if (colonIndex < urlLength) {
				portColonIndex = url.indexOf(':', colonIndex + 1);
				// Searching from colonIndex + 3 skips the "//" after the scheme. A colon found
				// after the path start belongs to the DN, so it is not taken as the port
				// separator.
				pathStartIndex = url.indexOf('/', colonIndex + 3);
				if (pathStartIndex != -1 && portColonIndex > pathStartIndex) {
					portColonIndex = -1;
				}
			}
			if (pathStartIndex != -1 && pathStartIndex < urlLength) {
				queryStartIndex = url.indexOf('?', pathStartIndex + 1);
				if (queryStartIndex != -1 && queryStartIndex < urlLength) {
					scopeStartIndex = url.indexOf('?', queryStartIndex + 1);
					if (scopeStartIndex != -1 && scopeStartIndex < urlLength) {
						filterStartIndex = url.indexOf('?', scopeStartIndex + 1);
						if (filterStartIndex != -1 && filterStartIndex < urlLength) {
							extensionsStartIndex = url.indexOf('?', filterStartIndex + 1);
						}
					}
				}
			}
		} catch (Exception e) {
			String message = "Invalid LDAP URL format." + e.getMessage();
			throw new LdapURLException(message);
		}
    }

    public String parseScheme() {
		if (isLdapURL()) {
			if (colonIndex != -1) {
				return url.substring(0,colonIndex);
			} else {
				return url.substring(0, colonIndex - 3);
			}
		}

		return null;
    }

    //should throw invalid URL Exception ?
    public String parseHost() {
		if (colonIndex != -1 && colonIndex + 2 < urlLength - 1 && colonIndex + 2 != pathStartIndex - 1) {
			if (pathStartIndex == -1) {
				if (portColonIndex == -1) {
					return url.substring(colonIndex + 3);
				}
				return url.substring(colonIndex + 3, portColonIndex);
			} else if (portColonIndex == -1) {
				return url.substring(colonIndex + 3, pathStartIndex);
			} else {
				return url.substring(colonIndex + 3, portColonIndex);
			}
		}

		return null;
    }
    //should throw invalid URL Exception ?
    public int parsePort() {
		// A port text that is not a number makes Integer.parseInt throw NumberFormatException to
		// the caller; with no port, 389 is returned.
		if (portColonIndex != -1 && portColonIndex < urlLength - 1) {
			if (pathStartIndex == -1) {
				return Integer.parseInt(url.substring(portColonIndex + 1));
			} else {
				return Integer.parseInt(url.substring(portColonIndex + 1, pathStartIndex));
			}
		}
		return 389;
    }

    //should throw invalid DN Exception ?
    public Name parseDN() {
		// The DN is the text between '/' and the first '?'. An empty DN, or one the RFC 2253
		// parser rejects, gives null.
		if (pathStartIndex != -1 && pathStartIndex < urlLength - 1 && pathStartIndex + 1!= queryStartIndex) {
			String dn = "";
			if (queryStartIndex == -1) {
				dn = url.substring(pathStartIndex+1);
			} else {
				dn = url.substring(pathStartIndex+1, queryStartIndex);
			}
			try {
				return new RFC2253NameParser(dn).parse();
			} catch (RFC2253NameParserException e) {
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
		return null;
    }

    //should throw invalid Attribute Exception ?
    public String parseAttributes() {
		// The attribute list is returned as raw text, commas included, and is null when empty.
		if (queryStartIndex != -1 && queryStartIndex < urlLength - 1 && queryStartIndex != scopeStartIndex - 1) {
			if (scopeStartIndex == -1) {
				return url.substring(queryStartIndex + 1);
			} else {
				return url.substring(queryStartIndex + 1, scopeStartIndex);
			}
		}

		return null;
    }

    //should throw invalid SCOPE Exception ?
    public int parseScope() {
		if (scopeStartIndex != -1 && scopeStartIndex < urlLength - 1 && scopeStartIndex != filterStartIndex -1) { //is there a scope defined
			String tmpSCOPE = "";
			if (filterStartIndex == -1) { // no filter nor extensions ; get rest of url for scope
				tmpSCOPE = url.substring(scopeStartIndex + 1);
			} else { // there may be a filter and no extenstions
				tmpSCOPE = url.substring(scopeStartIndex + 1, filterStartIndex);
			}
			// The comparison is case-sensitive, and the codes match LdapURL.SCOPE_BASE, SCOPE_ONE
			// and SCOPE_SUB. An unknown word gives -1, while a missing or empty scope gives base.
			if (tmpSCOPE.equals("base")) {
				return 1;
			} else if (tmpSCOPE.equals("one")) {
				return 2;
			} else if (tmpSCOPE.equals("sub")) {
				return 3;
			} else {
				return -1;
			}
		}
		return 1;
    }

    //should throw invalid FILTER Exception ?
    public String parseFilter() {
		if (filterStartIndex != -1 && filterStartIndex < urlLength - 1 && filterStartIndex != extensionsStartIndex -1) { //is there a filter defined
			if (extensionsStartIndex == -1) { // no extensions ; get rest of url for filter
				return url.substring(filterStartIndex + 1);
			} else {
				return url.substring(filterStartIndex + 1, extensionsStartIndex);
			}
		}
		return "(objectclass=*)"; //default filter value
    }

    public String parseExtensions() {
		// Extensions are everything after the fourth '?', including any further '?' characters.
		if (extensionsStartIndex != -1 && extensionsStartIndex < urlLength - 1) { //is there an extension defined
			return url.substring(extensionsStartIndex + 1);
		}
		return null;
    }

    public boolean isLdapURL() {
		if (url.startsWith("ldap://")) {
			return true;
		} else {
			return false;
		}
    }

    /**
     * Each %XX pair is read as a hexadecimal character code, so "%20" becomes a space. A non-hex
     * pair throws IllegalArgumentException, and a '%' too near the end throws from substring; the
     * constructor wraps both in LdapURLException.
     */
    private String decodePercentEscapes(String source) throws Exception {

		StringBuffer escapedBuffer = new StringBuffer();
		for (int count = 0; count < source.length(); count++) {
			char ch = source.charAt(count);
			switch (ch) {
			case '%' :
				try {
					char escaped =
						(char) Integer.parseInt(
							source.substring(count + 1, count + 3),
							16);
					escapedBuffer.append(escaped);
					count += 2;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				break;

			default :
				escapedBuffer.append(ch);
				break;
			}
		}
		// The decoded text goes through Util's ASCII conversion and is rebuilt with the platform
		// default charset.
		byte[] temp = Util.toASCIIBytes(escapedBuffer.toString());
		return new String(temp);

    }

}
