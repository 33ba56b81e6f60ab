package com.wm.lang.xml;

/**
 * The document type declaration of a document, as written, with the general entities it
 * declares.
 */
public class DTD
{
    private final String declaration;
    /** name, replacement text, system ID */
    private final String[][] entities;

    public DTD(String declaration, String[][] entities)
    {
	this.declaration = declaration;
	// A null table becomes empty, so append needs no null check.
	this.entities = entities == null ? new String[0][] : entities;
    }

    public String getDeclaration()
    {
	return declaration;
    }

    /**
     * Appends the declaration; with expanded the entity declarations in force are listed after
     * it, one a line.
     */
    public void append(StringBuffer sb, boolean expanded)
    {
	sb.append(declaration).append('\n');
	if (!expanded)
	    return;
	for (int i = 0; i < entities.length; i++) {
	    sb.append("<!ENTITY ").append(entities[i][0]);
	    // An entity with replacement text is written as internal; otherwise it is written as
	    // external with its system ID.
	    if (entities[i][1] != null)
		sb.append(" \"").append(com.wm.lang.xml.token.EntityTable.getXmlString(entities[i][1], true)).append('"');
	    else
		sb.append(" SYSTEM \"").append(entities[i][2]).append('"');
	    sb.append(">\n");
	}
    }
}
