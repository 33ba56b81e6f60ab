/*
 * Parses and validates a pipe-delimited container name and keeps only its last field as the
 * 32-character hex container id, which matches compares. Any structural failure throws the shared
 * PreallocatedException.INSTANCE.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.ByteArray;

import java.util.StringTokenizer;

/**
 * a parsed form of the Entrust digital identity's Container Name...
 */
final class EntrustContainerName
extends CapiContainerName
{
    private String containerId;

    EntrustContainerName(String containerName)
        throws PreallocatedException
    {
        //  the '|' delimiters are returned as tokens too
        StringTokenizer st = new StringTokenizer(containerName, "|", true);
        
        // Nine tokens means five fields and four delimiters, e.g. "4|1|2|0|" followed by 32 hex
        // characters. An empty field, as in "4||2|0|...", yields eight tokens and fails here.
        if (st.countTokens() != 9){
            throw PreallocatedException.INSTANCE;
        }
        
        if (!st.nextToken().equals("4")){
            throw PreallocatedException.INSTANCE;
        }
        
        //  the numeric fields are only validated...
        st.nextToken();
        // A non-numeric second, third or fourth field makes parseInt throw NumberFormatException,
        // which propagates as is rather than as PreallocatedException.
        Integer.parseInt(st.nextToken(), 10);
        st.nextToken();
        Integer.parseInt(st.nextToken(), 10);

        st.nextToken();
        String rdn = st.nextToken();
        int rdnLen = Integer.parseInt(rdn, 10);

        // The fourth field must be a non-negative integer. A value such as -1 falls through to the
        // final throw.
        if (rdn.length() != 0 && rdnLen >= 0){
            //  read/process the container-id (i.e. the last token)
            st.nextToken();
            String hexContainerId = st.nextToken();

            if (hexContainerId.length() != 32){
                throw PreallocatedException.INSTANCE;
            }
            try{
                // The decoded bytes are discarded. The call only proves the 32 characters are hex,
                // and its NumberFormatException becomes PreallocatedException.
                new ByteArray().fromHexString(hexContainerId);
                containerId = hexContainerId;
                return;
            }
            catch(NumberFormatException e){
                throw PreallocatedException.INSTANCE;
            }
        }
        throw PreallocatedException.INSTANCE;
    }

    boolean matches(CapiContainerName container)
    {
        if (container instanceof EntrustContainerName) {
            EntrustContainerName ecn = (EntrustContainerName)container;
            
            // containerId is never null here, because the constructor either assigns it or throws.
            return containerId.equals(ecn.containerId);
        }
        return false;
    }
}
