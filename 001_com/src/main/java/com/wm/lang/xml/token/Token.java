package com.wm.lang.xml.token;

import com.wm.util.Name;

/**
 * One piece of a document as the TokenSource reads it: a start or end tag, character data, a
 * CDATA section, a comment, a processing instruction or the document type declaration. Character
 * data is kept in the document's SourceBuffer between startTextIndex and endTextIndex.
 */
public class Token
{
    /**
     * Values of type; TokenSource fills only the fields that belong to the token's type.
     */
    public static final int START_TAG = 1;
    public static final int END_TAG = 2;
    public static final int TEXT = 3;
    public static final int CDATA = 4;
    public static final int COMMENT = 5;
    public static final int PI = 6;
    public static final int DTD = 7;

    public int type;
    /** Ordinal of the token within its document, from 1. */
    public int position;

    /** Start and end tags: the name as written. */
    public Name prefix;
    /**
     * prefix stays null when the name has none, including an empty prefix.
     */
    public Name localName;
    /** Start tags: attributes as written (prefix may be null) and their values. */
    public Name[] attrPrefixes;
    /**
     * The three attribute arrays are parallel: index i of each describes the same attribute.
     */
    public Name[] attrNames;
    public String[] attrValues;
    /** Start tags: the namespace declarations made on the element (null prefix: default). */
    public Name[] nsPrefixes;
    /**
     * Parallel to nsPrefixes; null where the declaration gives an empty URI, which undeclares.
     */
    public Name[] nsUris;

    /** Text, CDATA and comments: the range of the text in the source buffer. */
    public int startTextIndex;
    /**
     * Exclusive end: the text is buffer.getString(startTextIndex, endTextIndex).
     */
    public int endTextIndex;

    /** Processing instructions: the target; document type: the declaration as written. */
    public String target;
    public String data;
    /** Document type: the general entities it declares, as name and replacement text pairs. */
    public String[][] entities;

    public Token(int type)
    {
	this.type = type;
    }
}
