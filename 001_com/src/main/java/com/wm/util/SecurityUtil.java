package com.wm.util;

import com.solrator.toolkit.security.fips.SecurityEngine;

/**
 * Which JCA provider the security code asks for its keys and digests: the toolkit's own ("Entrust",
 * the provider its FIPS mode validates).
 */
public class SecurityUtil {

    public static final String FIPS_PROVIDER = "Entrust";

    public static String getFipsProvider() {
        return FIPS_PROVIDER;
    }

    public static boolean isInFipsMode() {
        // The toolkit is asked on each call. The provider name returned above does not depend on
        // the mode.
        return SecurityEngine.isInFIPSMode();
    }
}
