/*
 * SAX handler that builds the FormatLayout variations of one style format code. Inside the
 * FormatLayout element whose STYLE_FORMAT_CODE matches, each FormatLayoutVariation start pushes a
 * new FormatLayout and each FormatLayoutVariationAttribute start pushes a FormatLayoutAttribute
 * onto one stack. The variation's end tag drains the stack into that layout and appends it to the
 * result vector, keeping the STYLE of the enclosing FormatLayoutStyle alongside. Once a layout is
 * collected and the matching FormatLayout has ended, the next end tag throws a SAXException
 * wrapping FoundException to stop the parse early.
 */
package com.wm.g11n.text.formatter;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
  * This class will read in the contents from an xml file and return the appropriate
  * vector of format layouts
  */

 class FormatLayoutListReader extends DefaultHandler {
	private static final String FORMAT_LAYOUT_STYLE = "FormatLayoutStyle";
	private static final String FORMAT_LAYOUT = "FormatLayout";
	private static final String FORMAT_LAYOUT_VARIATION = "FormatLayoutVariation";
	private static final String FORMAT_LAYOUT_VARIATION_ATTRIBUTE = "FormatLayoutVariationAttribute";
	private String currentStyleFormatCode = null;
	private String searchStyleFormatCode = null;
	/**
	 * While a matching variation is open, holds at most one FormatLayout at the bottom with its
	 * attributes above it.
	 */
	private Stack attrStack = null;
	private Vector fmtLayoutVars = null;
	/**
	 * Not reset between styles, so it holds the STYLE of the last FormatLayoutStyle opened.
	 */
	private String currentStyle = null;
	private String foundStyle = null;

	protected FormatLayoutListReader(String searchStyleFormatCode) {
		this.searchStyleFormatCode = searchStyleFormatCode;
		attrStack = new Stack();
		fmtLayoutVars = new Vector();
	}
	public void startElement(String namespaceURI, String localName, String attrName, Attributes attrs) throws SAXException {
		if (FORMAT_LAYOUT_STYLE.equalsIgnoreCase(attrName)) {
			currentStyle = attrs.getValue("STYLE");
		}
		if (FORMAT_LAYOUT.equalsIgnoreCase(attrName)) {
			currentStyleFormatCode = attrs.getValue("STYLE_FORMAT_CODE");
		} else if (FORMAT_LAYOUT_VARIATION.equalsIgnoreCase(attrName)) {
			if (searchStyleFormatCode!=null && currentStyleFormatCode!=null &&
				searchStyleFormatCode.equalsIgnoreCase(currentStyleFormatCode)) {
				FormatLayout lyt = new FormatLayout();
				String lytNumber = attrs.getValue("VARIATION_NUMBER");
				String rank = attrs.getValue("VARIATION_RANK");
				// A missing or non-numeric VARIATION_NUMBER or VARIATION_RANK makes parseInt throw
				// NumberFormatException.
				int lytNo = Integer.parseInt(lytNumber);
				int rnk = Integer.parseInt(rank);
				lyt.setVariationNumber(lytNo);
				lyt.setRank(rnk);
				lyt.setSelectionCondition(attrs.getValue("SELECTION_CONDITION"));
				attrStack.push(lyt);
			}
    	}
    	else if (FORMAT_LAYOUT_VARIATION_ATTRIBUTE.equalsIgnoreCase(attrName)) {
    		if (searchStyleFormatCode!=null && currentStyleFormatCode!=null &&
				searchStyleFormatCode.equalsIgnoreCase(currentStyleFormatCode)) {
				FormatLayoutAttribute styleAttribute = new FormatLayoutAttribute();
				String lineNumber = attrs.getValue("LINE_NUMBER");
				String position = attrs.getValue("POSITION");
				String blankLineAfter = attrs.getValue("BLANK_LINES_AFTER");
				String blankLineBefore = attrs.getValue("BLANK_LINES_BEFORE");
				styleAttribute.setAttributeCode(attrs.getValue("ATTRIBUTE_CODE"));
				styleAttribute.setLineNumber(Integer.parseInt(lineNumber));
				styleAttribute.setPosition(Integer.parseInt(position));
				// Blank-line counts are optional; when one is absent or empty its setter is not
				// called.
				if (blankLineAfter != null && blankLineAfter.length() > 0) {
					styleAttribute.setBlankLinesAfter(Integer.parseInt(blankLineAfter));
				}
				if (blankLineBefore != null && blankLineBefore.length() > 0) {
					styleAttribute.setBlankLinesBefore(Integer.parseInt(blankLineBefore));
				}
				styleAttribute.setDelimiterAfter(attrs.getValue("DELIMITER_AFTER"));
				styleAttribute.setDelimiterBefore(attrs.getValue("DELIMITER_BEFORE"));
				styleAttribute.setTransformFunction(attrs.getValue("TRANSFORM_FUNCTION"));
				styleAttribute.setUpperCaseFlag(attrs.getValue("UPPERCASE_FLAG"));
				styleAttribute.setUseInitialFlag(attrs.getValue("USE_INITIAL_FLAG"));
				styleAttribute.setMandatoryFlag(attrs.getValue("MANDATORY_FLAG"));
				attrStack.push(styleAttribute);
			}
		}
    }
    public void endElement (String uri, String localName, String qName) throws SAXException {
		// Checked before any other branch: once results exist, an end tag seen while the current
		// code differs from the searched one aborts parsing, including when the code is null after
		// the matching FormatLayout closed.
		if (fmtLayoutVars!=null && fmtLayoutVars.size()>0 && !(searchStyleFormatCode.equals(currentStyleFormatCode))) {
			throw new SAXException(new FoundException());
		}
		if (FORMAT_LAYOUT.equalsIgnoreCase(qName)) {
			currentStyleFormatCode = null;
		}
		else if (FORMAT_LAYOUT_VARIATION.equalsIgnoreCase(qName) && searchStyleFormatCode!=null && currentStyleFormatCode!=null && searchStyleFormatCode.equalsIgnoreCase(currentStyleFormatCode)) {
			Vector layoutVars = new Vector();
			// Pops everything above the bottom entry, which is the variation's FormatLayout, so
			// attributes A, B, C in the file end up as C, B, A.
			while (attrStack.size()>1) {
				layoutVars.addElement(attrStack.pop());
			}
			FormatLayout lyt = (FormatLayout) attrStack.pop();
			lyt.setFormatLayoutAttributes(layoutVars);
			fmtLayoutVars.addElement(lyt);
			// keep a copy of the style we found
			foundStyle = currentStyle;
		}else {
			if (searchStyleFormatCode!=null && currentStyleFormatCode!=null) {
				if (!(searchStyleFormatCode.equalsIgnoreCase(currentStyleFormatCode))) {
					if (fmtLayoutVars.size() > 0) {
						throw new SAXException(new FoundException());
					}
				}
			}
		}
    }
    public void setStyleFormatCode (String styleFormatCode) {
		searchStyleFormatCode = styleFormatCode;
	}
    /**
     * Variations appear in file order; the vector is empty if the code was never found.
     */
    public Vector getFormatLayoutVariations() {
		return fmtLayoutVars;
	}
	public String getStyle () {
		return foundStyle;
	}
}
