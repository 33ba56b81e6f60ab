package com.solrator.toolkit.xencrypt.init;

import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

/**
 * The configuration of XML encryption. Creating one initializes the XML library (IXSIL) with the
 * given init properties, or with the init.properties shipped beside this class: the DOM
 * implementation, the namespace prefixes and the parser error reporting. The Encryptor and
 * Decryptor of one XMLEInit use it as their lock for document parsing.
 */
public final class XMLEInit {

    private final URI initPropertiesURI;

    /** Initializes with the settings shipped with this library. */
    public XMLEInit() throws IXSILException {
        this(shippedProperties());
    }

    /** Initializes with the init properties at the given URI. */
    public XMLEInit(URI initProperties) throws IXSILException {
        // If init throws, construction fails, so no XMLEInit exists for a failed configuration.
        IXSILInit.init(initProperties);
        initPropertiesURI = initProperties;
    }

    /** Returns the URI the init properties were read from. */
    public URI getInitPropertiesURI() {
        return initPropertiesURI;
    }

    private static URI shippedProperties() throws IXSILException {
        // The path is relative to this class's package. If the file is absent, getResource returns
        // null and toString throws NullPointerException.
        return new URI(XMLEInit.class.getResource("init.properties").toString());
    }
}
