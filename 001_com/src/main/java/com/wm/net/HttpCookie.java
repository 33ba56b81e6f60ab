package com.wm.net;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A cookie a server set (Set-Cookie: name=value; Domain; Path; Expires; Max-Age; Version;
 * Secure), sent back to the URLs it matches.
 */
public class HttpCookie {

    public String name;
    public String value;
    public String domain;
    public String path;
    public String version;
    public boolean secure;
    /** When the cookie expires (ms since 1970), or -1 for the end of the session. */
    public long expires = -1;

    /** @param setCookie the value of a Set-Cookie field. */
    public HttpCookie(String setCookie) {
        // The first pair is the name and value; the rest are attributes, whose names ignore case.
        StringTokenizer st = new StringTokenizer(setCookie, ";");
        boolean first = true;
        while (st.hasMoreTokens()) {
            String t = st.nextToken().trim();
            int eq = t.indexOf('=');
            String n = eq < 0 ? t : t.substring(0, eq).trim();
            String v = eq < 0 ? null : unquote(t.substring(eq + 1).trim());
            if (first) {
                name = n;
                // A first part without '=' gives an empty value.
                value = v == null ? "" : v;
                first = false;
            } else if (n.equalsIgnoreCase("domain")) {
                domain = v;
            } else if (n.equalsIgnoreCase("path")) {
                path = v;
            } else if (n.equalsIgnoreCase("version")) {
                version = v;
            } else if (n.equalsIgnoreCase("secure")) {
                secure = true;
            } else if (n.equalsIgnoreCase("max-age") && v != null) {
                try {
                    // Max-Age is seconds from now: 3600 gives now plus 3,600,000 ms; 0 or less
                    // makes the cookie already expired.
                    expires = System.currentTimeMillis() + 1000L * Long.parseLong(v);
                } catch (NumberFormatException e) {
                    // not a number: no expiry
                }
            } else if (n.equalsIgnoreCase("expires") && v != null && expires == -1) {
                expires = parseDate(v);
            }
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static long parseDate(String s) {
        // Locale.US so day and month names parse whatever the default locale is.
        String[] formats = {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz"};
        for (int i = 0; i < formats.length; i++) {
            try {
                return new SimpleDateFormat(formats[i], Locale.US).parse(s).getTime();
            } catch (java.text.ParseException e) {
                // try the next form
            }
        }
        // No form fits: the cookie lasts for the session.
        return -1;
    }

    public boolean isExpired() {
        // An expiry equal to the current time already counts as expired.
        return expires != -1 && expires <= System.currentTimeMillis();
    }

    /** @return whether other is the same cookie: same name, domain and path. */
    public boolean match(HttpCookie other) {
        // Name and path compare exactly, domain ignoring case; two null paths are equal.
        return name.equals(other.name)
            && (domain == null ? other.domain == null : domain.equalsIgnoreCase(other.domain))
            && String.valueOf(path).equals(String.valueOf(other.path));
    }

    /** @return whether the cookie goes with a request to url: domain, path and scheme match. */
    public boolean match(URL url) {
        if (isExpired())
            return false;
        if (secure && !url.getProtocol().equalsIgnoreCase("https"))
            return false;
        String host = url.getHost().toLowerCase();
        if (domain != null) {
            String d = domain.toLowerCase();
            // A leading dot is dropped: domain .b.c matches b.c and x.b.c but not xb.c.
            if (d.startsWith("."))
                d = d.substring(1);
            if (!host.equals(d) && !host.endsWith("." + d))
                return false;
        }
        if (path != null) {
            String p = url.getPath();
            // An empty path counts as "/"; a prefix test, so path /a also matches /ab.
            if (!(p.length() == 0 ? "/" : p).startsWith(path))
                return false;
        }
        return true;
    }

    /**
     * Takes the value and attributes of a newer setting of the same cookie.
     *
     * @return false when the newer setting expires it (the cookie is then to be dropped).
     */
    public boolean updateFrom(HttpCookie other) {
        // Name, domain and path are not taken: match(HttpCookie) already requires them equal.
        value = other.value;
        version = other.version;
        secure = other.secure;
        expires = other.expires;
        return !isExpired();
    }

    /** @return the cookie as it goes in a Cookie field. */
    public String cookieString() {
        // Without a version only name=value is sent; with one, value, path and domain are quoted
        // and marked with $.
        if (version == null)
            return name + "=" + value;
        StringBuffer sb = new StringBuffer(name).append("=\"").append(value).append('"');
        if (path != null)
            sb.append("; $Path=\"").append(path).append('"');
        if (domain != null)
            sb.append("; $Domain=\"").append(domain).append('"');
        return sb.toString();
    }

    public String toString() {
        return cookieString();
    }
}
