/*
 * Pairs two EntrustCertInfoId values and gives the pair value equality through one combined key
 * string, so pairs can serve as hash-map keys or set members.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;

class CertInfoIdPair
{
    private EntrustCertInfoId first;
    private EntrustCertInfoId second;
    private String key;

    /**
     * used internally...
     */
    CertInfoIdPair(EntrustCertInfoId first, EntrustCertInfoId second)
    {
        this.first = first;
        this.second = second;
        // The key joins both ids with a colon, e.g. ids 12 and 7 give "12:7". Order matters, so
        // (12,7) and (7,12) are unequal, and hashCode and equals use only this string.
        this.key = new StringBuffer().append(first.getId()).append(":").append(second.getId()).toString();
    }

    EntrustCertInfoId getFirst()
    {
        return first;
    }
    
    EntrustCertInfoId getSecond()
    {
        return second;
    }

    public int hashCode()
    {
        return key.hashCode();
    }
    
    public boolean equals(Object obj)
    {
        if (this == obj){
            return true;
        }
        if (obj == null || obj.getClass() != getClass()){
            return false;
        }
        CertInfoIdPair other = (CertInfoIdPair)obj;
        return key.equals(other.key);
    }
}
