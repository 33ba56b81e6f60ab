/*
 * Turns a tag that may carry a prefix into a cached QName. In SOAP RPC style the whole tag goes
 * through NCName.encode and gets no namespace. Otherwise the text after the first colon is the
 * local name, a prefix demands a namespace name, and the local name must pass NCName.validate. The
 * main method runs sample tags through both styles and prints each result or stack trace.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

public class QNameComposer  {

  // public methods
 /*
  * tag: a local or prefixed QName
  * namespaceName: the namespace name the local name is qualified with; required if the tag has a prefix
  *
  */
  public static final QName compose(String tag, String namespaceName, boolean useSoapRPCStyle) throws LocalizedException
  {
    
    // The prefix is not split off here, so "oag:po" is passed to encode whole and namespaceName is
    // ignored.
    if (useSoapRPCStyle) {
      return QName.create(null,  NCName.encode(tag));
    }
  
    String localName = tag;
    int indexOfColon = tag.indexOf(QNameComposer.COLON);
    String prefix = null;
    if (indexOfColon > -1) {
      prefix = tag.substring(0,indexOfColon);
      // A trailing colon, as in "oag:", leaves an empty local name, which is then checked by
      // NCName.validate.
      if (indexOfColon + 1 < tag.length()) {
        localName = tag.substring(indexOfColon + 1);
      } else {
        localName = "";
      }
    }
    
    // The prefix text is never resolved; only whether a namespace name was supplied matters.
    if (namespaceName == null && prefix != null) {
      throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.PREFIX_WO_NAMESPACE, null, tag);
    }
    
    // non soap style
    if (!NCName.validate(localName)) {
      throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_NC_NAME, null, tag);
    }
    return QName.create(namespaceName, localName);    
    
  }
  
  
  private static void test(String tag, String namespaceName, boolean useSoapRPCStyle) {
  
    try {
      QName q = QNameComposer.compose(tag, namespaceName, useSoapRPCStyle);
      System.out.println("tag=" + tag + 
                         "; namespaceName=" + namespaceName + 
                         "; useSoapRPCStyle=" + useSoapRPCStyle +
                         "; QName=" + q.toDisplayString());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  
  
  }
  
  public static void main(String[] args) {
    
    test("oag:po", "http://www.oag.org/", true);
    test("oag:po", "http://www.oag.org/", false);
    test("oag:", "http://www.oag.org/", true);
    test("oag:", "http://www.oag.org/", false);
    test("oag:po", null, true);
    test("oag:po", null, false);
    test("oag:59", "http://www.oag.org/", true);
    test("oag:59", "http://www.oag.org/", false);
    test("oag:5<", "http://www.oag.org/", true);
    test("oag:5<", "http://www.oag.org/", false);
  
  }
  
  
  static final char COLON = ':';


}
