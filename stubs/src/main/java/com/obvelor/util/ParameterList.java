// Stand-in for the test tool's host type com.obvelor.util.ParameterList: an ordered list of parameters, read from "a=1&b=2&".
package com.obvelor.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParameterList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Parameter> params = new ArrayList<Parameter>();

    public ParameterList() {
    }

    /**
     * Reads "key=value" pairs separated by '&' (URL-encoded, a trailing '&' allowed); a key
     * without '=' gets an empty value.
     */
    public ParameterList(String encoded) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            addParameter(new Parameter(key, value));
        }
    }

    /** Adds the parameter, replacing one with the same key in its place. */
    public void addParameter(Parameter p) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getKey().equals(p.getKey())) {
                params.set(i, p);
                return;
            }
        }
        params.add(p);
    }

    public void removeParameter(String key) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getKey().equals(key)) {
                params.remove(i);
                return;
            }
        }
    }

    /** The value under the key, or null. */
    public String get(String key) {
        for (Parameter p : params) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    public Parameter get(int index) {
        return params.get(index);
    }

    public int size() {
        return params.size();
    }

    public boolean containsKey(String key) {
        for (Parameter p : params) {
            if (p.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** A new map of the keys to their values, in list order. */
    public Map<String, String> getAllKeyValuePairs() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Parameter p : params) {
            m.put(p.getKey(), p.getValue());
        }
        return m;
    }

    /** The "key=value&" form the string constructor reads. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Parameter p : params) {
            sb.append(encode(p.getKey())).append('=').append(encode(p.getValue() == null ? "" : p.getValue())).append('&');
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
