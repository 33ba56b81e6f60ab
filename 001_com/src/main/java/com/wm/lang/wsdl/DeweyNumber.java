package com.wm.lang.wsdl;

/**
 * A section number such as 1.2.3: the last part counts, and sections open and close below it.
 */
public class DeweyNumber
{
    /**
     * Numbering starts at 1, one level deep.
     */
    private int[] parts = { 1 };

    public void increment()
    {
	// Counts within the innermost section: 1.2 becomes 1.3.
	parts[parts.length - 1]++;
    }

    /** Opens a section below the current number (1.2 becomes 1.2.1). */
    public void incrementSection()
    {
	int[] p = new int[parts.length + 1];
	System.arraycopy(parts, 0, p, 0, parts.length);
	p[parts.length] = 1;
	parts = p;
    }

    /** Closes the innermost section (1.2.3 becomes 1.2). */
    public void decrementSection()
    {
	// The top level is never closed, so there is always at least one part.
	if (parts.length == 1)
	    return;
	int[] p = new int[parts.length - 1];
	// The closed level's count is lost: after 1.2.3 is closed, increment gives 1.3.
	System.arraycopy(parts, 0, p, 0, p.length);
	parts = p;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < parts.length; i++)
	    sb.append(i > 0 ? "." : "").append(parts[i]);
	return sb.toString();
    }
}
