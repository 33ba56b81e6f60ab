package com.wm.net;

/**
 * A user and password for the URLs that start with a given URL path.
 */
public class HttpAuth {

    public String user;
    public String pass;
    public String url;

    public HttpAuth(String user, String pass, String url) {
        this.user = user;
        this.pass = pass;
        this.url = url;
    }

    /** @return whether urlPath lies under this entry's URL. */
    public boolean match(String urlPath) {
        // A plain prefix test: url "/a" also matches "/ab".
        return urlPath != null && url != null && urlPath.startsWith(url);
    }

    /** Entries are equal when their URLs are. */
    public boolean equals(Object o) {
        // User and password play no part; two null URLs are equal, as both become "null".
        return o instanceof HttpAuth && String.valueOf(url).equals(String.valueOf(((HttpAuth) o).url));
    }

    public int hashCode() {
        // Consistent with equals: derived from the URL alone.
        return String.valueOf(url).hashCode();
    }
}
