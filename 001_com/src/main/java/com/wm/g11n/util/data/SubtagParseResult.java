package com.wm.g11n.util.data;

/**
 * What one subtag's parse gives back: whether it found its value, the text still to be parsed,
 * and the subtag to try next (null ends the chain).
 */
public class SubtagParseResult {

	/**
	 * Until set, valueFound is false, and remaining and the next subtag are null.
	 */
	private boolean m_ValueFound;
	private String m_Remaining;
	private Subtag m_NextSubtag;

	public boolean getValueFound() {
		return m_ValueFound;
	}

	public void setValueFound(boolean valueFound) {
		m_ValueFound = valueFound;
	}

	public String getRemaining() {
		return m_Remaining;
	}

	public void setRemaining(String remaining) {
		m_Remaining = remaining;
	}

	public Subtag getNextSubtag() {
		return m_NextSubtag;
	}

	public void setNextSubtag(Subtag nextSubtag) {
		m_NextSubtag = nextSubtag;
	}
}
