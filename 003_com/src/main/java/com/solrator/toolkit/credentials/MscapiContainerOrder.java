/*
 * Sorts MscapiKeyContainer objects by passing their certificates to
 * CMPForCardMS.compareCertificates and returning its result.
 */
package com.solrator.toolkit.credentials;

import java.util.Comparator;

/**
 * Orders MscapiKeyContainer objects by their certificates.
 */
class MscapiContainerOrder implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return CMPForCardMS.compareCertificates(((MscapiKeyContainer) o1).getCert(), ((MscapiKeyContainer) o2).getCert());
    }
}
