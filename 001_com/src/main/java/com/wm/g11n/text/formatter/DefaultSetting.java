package com.wm.g11n.text.formatter;

/**
 * The defaults of a style entity type: its style and the reference language and territory.
 */
public class DefaultSetting {

	/**
	 * Fields are null until set, and nothing checks the style or the codes.
	 */
	private String defaultStyle;
	private String referenceLang;
	private String referenceTerr;

	public String getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(String style) {
		defaultStyle = style;
	}

	public String getReferenceLang() {
		return referenceLang;
	}

	public void setReferenceLang(String lang) {
		referenceLang = lang;
	}

	public String getReferenceTerr() {
		return referenceTerr;
	}

	public void setReferenceTerr(String terr) {
		referenceTerr = terr;
	}
}
