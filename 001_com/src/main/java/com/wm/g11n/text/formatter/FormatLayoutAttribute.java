package com.wm.g11n.text.formatter;

/**
 * Where and how one attribute of a style entity goes in a format layout: its line and position,
 * blank lines around it, the delimiters before and after it (empty when not given), a transform
 * function ("className#parameter") and the flags "Y" for upper case, first initial only and
 * mandatory.
 */
public class FormatLayoutAttribute {

	private String attributeCode;
	/**
	 * The numbers are 0 until set, and nothing checks their range.
	 */
	private int lineNumber;
	private int position;
	private int blankLinesBefore;
	private int blankLinesAfter;
	/**
	 * The delimiters are never null, because their setters turn null into empty.
	 */
	private String delimiterBefore = "";
	private String delimiterAfter = "";
	private String transformFunction;
	/**
	 * The flags are null until set and hold whatever string is given, not only "Y".
	 */
	private String upperCaseFlag;
	private String useInitialFlag;
	private String mandatoryFlag;

	public String getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(String code) {
		attributeCode = code;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int n) {
		lineNumber = n;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int n) {
		position = n;
	}

	public int getBlankLinesBefore() {
		return blankLinesBefore;
	}

	public void setBlankLinesBefore(int n) {
		blankLinesBefore = n;
	}

	public int getBlankLinesAfter() {
		return blankLinesAfter;
	}

	public void setBlankLinesAfter(int n) {
		blankLinesAfter = n;
	}

	public String getDelimiterBefore() {
		return delimiterBefore;
	}

	public void setDelimiterBefore(String s) {
		delimiterBefore = s == null ? "" : s;
	}

	public String getDelimiterAfter() {
		return delimiterAfter;
	}

	public void setDelimiterAfter(String s) {
		delimiterAfter = s == null ? "" : s;
	}

	public String getTransformFunction() {
		return transformFunction;
	}

	public void setTransformFunction(String s) {
		transformFunction = s;
	}

	public String getUpperCaseFlag() {
		return upperCaseFlag;
	}

	public void setUpperCaseFlag(String s) {
		upperCaseFlag = s;
	}

	public String getUseInitialFlag() {
		return useInitialFlag;
	}

	public void setUseInitialFlag(String s) {
		useInitialFlag = s;
	}

	public String getMandatoryFlag() {
		return mandatoryFlag;
	}

	public void setMandatoryFlag(String s) {
		mandatoryFlag = s;
	}
}
