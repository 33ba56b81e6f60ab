package com.wm.g11n.text.formatter;

/**
 * The languages and territories a style entity is formatted for: the target ("to"), the
 * source the data comes from ("from") and the reference used when those are not given.
 * Codes are ISO 639 / RFC 3066 language codes and ISO 3166 territory codes.
 */
public class StyleFormatLocaleContext {

	/**
	 * Codes are stored as given, null included, and nothing checks them.
	 */
	private String toLanguageCode;
	private String fromLanguageCode;
	private String toTerritoryCode;
	private String fromTerritoryCode;
	private String refLanguageCode;
	private String refTerritoryCode;

	public StyleFormatLocaleContext() {
	}

	/**
	 * Arguments alternate to and from: languages first, then territories, then the reference pair.
	 * Two swapped codes of the same kind are not caught.
	 */
	public StyleFormatLocaleContext(String toLanguageCode, String fromLanguageCode, String toTerritoryCode,
			String fromTerritoryCode, String refLanguageCode, String refTerritoryCode) {
		this.toLanguageCode = toLanguageCode;
		this.fromLanguageCode = fromLanguageCode;
		this.toTerritoryCode = toTerritoryCode;
		this.fromTerritoryCode = fromTerritoryCode;
		this.refLanguageCode = refLanguageCode;
		this.refTerritoryCode = refTerritoryCode;
	}

	public String getToLanguageCode() {
		return toLanguageCode;
	}

	public void setToLanguageCode(String code) {
		toLanguageCode = code;
	}

	public String getFromLanguageCode() {
		return fromLanguageCode;
	}

	public void setFromLanguageCode(String code) {
		fromLanguageCode = code;
	}

	public String getToTerritoryCode() {
		return toTerritoryCode;
	}

	public void setToTerritoryCode(String code) {
		toTerritoryCode = code;
	}

	public String getFromTerritoryCode() {
		return fromTerritoryCode;
	}

	public void setFromTerritoryCode(String code) {
		fromTerritoryCode = code;
	}

	public String getRefLanguageCode() {
		return refLanguageCode;
	}

	public void setRefLanguageCode(String code) {
		refLanguageCode = code;
	}

	public String getRefTerritoryCode() {
		return refTerritoryCode;
	}

	public void setRefTerritoryCode(String code) {
		refTerritoryCode = code;
	}
}
