package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception texts of FTP sessions (facility 64, network services).
 */
public class FtpExceptionBundle extends B2BListResourceBundle {

    /**
     * Keys are message numbers as strings, running from 9340 to 9356. Each key needs an entry in
     * contents.
     */
    public static final String FTP_CONNECT_ERROR = String.valueOf(9340);
    public static final String FTP_INVALID_HOST_PORT = String.valueOf(9341);
    public static final String FTP_PROXY_ERR = String.valueOf(9342);
    public static final String FTP_SERVER_CONNECT_ERR = String.valueOf(9343);
    public static final String FTP_WELCOME_MSG_ERR = String.valueOf(9344);
    public static final String FTP_LOGIN_FAILED = String.valueOf(9345);
    public static final String FTP_SITE_FAILED = String.valueOf(9346);
    public static final String FTP_OPEN_FAILED = String.valueOf(9347);
    public static final String FTP_PORT_FAILED = String.valueOf(9348);
    /**
     * FTP_INVALID_DATA_CH and FTP_FTP_SEND_ERR take no argument. The others fill {0}, and some
     * also fill {1}.
     */
    public static final String FTP_INVALID_DATA_CH = String.valueOf(9349);
    public static final String FTP_ACCEPT_ERR = String.valueOf(9350);
    public static final String FTP_SOCKET_CLOSE_ERR = String.valueOf(9351);
    public static final String FTP_FTP_SEND_ERR = String.valueOf(9352);
    public static final String FTP_AUTH_CMD_ERR = String.valueOf(9353);
    public static final String FTP_SSL_SETUP_ERR = String.valueOf(9354);
    public static final String FTP_PBSZ_CMD_ERROR = String.valueOf(9355);
    public static final String FTP_PROT_CMD_ERROR = String.valueOf(9356);

    /**
     * Placeholders are filled from the exception's args in order. A key missing here has no text.
     */
    static final Object[][] contents = {
        {FTP_CONNECT_ERROR, "Cannot connect to FTP server: {0}"},
        {FTP_INVALID_HOST_PORT, "Invalid FTP server host or port: {0} {1}"},
        {FTP_PROXY_ERR, "Cannot connect to FTP proxy {0}:{1}"},
        {FTP_SERVER_CONNECT_ERR, "Cannot connect to FTP server {0}:{1}"},
        {FTP_WELCOME_MSG_ERR, "FTP server refused the connection: {0}"},
        {FTP_LOGIN_FAILED, "FTP login failed: {0}"},
        {FTP_SITE_FAILED, "FTP SITE command failed: {0}"},
        {FTP_OPEN_FAILED, "FTP OPEN command failed: {0}"},
        {FTP_PORT_FAILED, "FTP PORT command failed: {0}"},
        {FTP_INVALID_DATA_CH, "No FTP data channel"},
        {FTP_ACCEPT_ERR, "FTP data connection not accepted: {0}"},
        {FTP_SOCKET_CLOSE_ERR, "Cannot close FTP data connection: {0}"},
        {FTP_FTP_SEND_ERR, "No data to send"},
        {FTP_AUTH_CMD_ERR, "FTP AUTH command failed: {0}"},
        {FTP_SSL_SETUP_ERR, "FTP SSL setup failed: {0}"},
        {FTP_PBSZ_CMD_ERROR, "FTP PBSZ command failed: {0}"},
        {FTP_PROT_CMD_ERROR, "FTP PROT command failed: {0}"},
    };

    /**
     * Facility 64 is shared with the other network bundles, so the numbers must not overlap
     * theirs.
     */
    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
