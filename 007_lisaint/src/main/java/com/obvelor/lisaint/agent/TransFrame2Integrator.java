package com.obvelor.lisaint.agent;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.utils.StrUtil;

/** Helpers for turning agent transaction frames into integration components. */
public class TransFrame2Integrator {

    /**
     * The URL an HTTP frame was called on, from the request line that heads its request
     * ("POST /ws/OrderService?wsdl HTTP/1.1"), without the query; a relative path gets the Host
     * header in front. "" when the request holds no request line.
     */
    public static String extractURLFromHTTP(TransactionFrame frame) {
        // A null request becomes "", which splits to [""], so lines[0] always exists.
        String[] lines = StrUtil.safeString(frame.getRequest()).split("\r?\n");
        String[] requestLine = lines[0].trim().split("\\s+");
        if (requestLine.length < 2)
            return "";
        String url = requestLine[1];
        int q = url.indexOf('?');
        if (q >= 0)
            url = url.substring(0, q);
        if (url.startsWith("/")) {
            for (String line : lines) {
                if (line.regionMatches(true, 0, "Host:", 0, 5))
                    return "http://" + line.substring(5).trim() + url;
            }
        }
        // With no Host line, the relative path is returned as it stands.
        return url;
    }
}
