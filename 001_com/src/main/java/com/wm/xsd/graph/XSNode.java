package com.wm.xsd.graph;

/**
 * A node of the graph of schema components: terminal nodes lead nowhere further.
 */
public interface XSNode
{
    /**
     * A terminal node has no edges to follow.
     */
    boolean isTerminal();
}
