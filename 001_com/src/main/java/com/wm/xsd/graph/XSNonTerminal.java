package com.wm.xsd.graph;

/**
 * A node of the component graph with edges to the nodes it is made from.
 */
public interface XSNonTerminal extends XSNode
{
    /**
     * The nodes this one is made from.
     */
    XSNode[] edges();
}
