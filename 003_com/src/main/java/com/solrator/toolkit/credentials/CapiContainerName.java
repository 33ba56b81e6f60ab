package com.solrator.toolkit.credentials;

/** The parsed name of a CryptoAPI key container, in one of the naming schemes. */
abstract class CapiContainerName {

    /** Whether both names denote the same container. */
    abstract boolean matches(CapiContainerName other);
}
