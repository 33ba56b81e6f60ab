package com.solrator.toolkit.util;

/**
 * Base64 text in the one-line form the toolkit stores in ini files, section names and request
 * parameters: the line breaks a Base64 encoder puts in are taken out.
 */
public final class PEMString {

  private final String pemString;

  public PEMString(String base64) {
    StringBuffer oneLine = new StringBuffer(base64.length());
    for (int i = 0; i < base64.length(); i++) {
      char c = base64.charAt(i);
      // Only CR and LF are removed; blanks and all other characters are kept. For example,
      // "AB\r\nCD" becomes "ABCD".
      if (c != '\r' && c != '\n')
        oneLine.append(c);
    }
    pemString = oneLine.toString();
  }

  public String getPemString() {
    return pemString;
  }
}
