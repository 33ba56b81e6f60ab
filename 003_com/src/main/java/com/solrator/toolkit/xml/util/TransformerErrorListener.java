/*
 * Lets IXSIL init properties decide which transformer problems stop a transformation. Each
 * callback rethrows its exception when the matching DOMUtils.ErrorHandler.report* property is
 * "true" in any letter case, or when the property cannot be read at all; otherwise the problem is
 * dropped and the transform continues.
 */
package com.solrator.toolkit.xml.util;

import iaik.ixsil.init.IXSILInit;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

class TransformerErrorListener implements ErrorListener 
{

  private final DOMUtilsImplBase owner;

  TransformerErrorListener(DOMUtilsImplBase owner) {
    this.owner = owner;
  }

  public void warning(TransformerException exception)
  throws TransformerException
  {
    throwIfErrorEnabled("DOMUtils.ErrorHandler.reportWarnings",exception);
  }

  public void error(TransformerException exception)
  throws TransformerException
  {
    throwIfErrorEnabled("DOMUtils.ErrorHandler.reportErrors",exception);
  }

  public void fatalError(TransformerException exception)
  throws TransformerException
  {
    throwIfErrorEnabled("DOMUtils.ErrorHandler.reportFatalErrors",exception);
  }

  // Rethrows the exception if the given init property is unreadable or set to "true".
  private void throwIfErrorEnabled(final String propKey, TransformerException exception)
  throws TransformerException
  {
    String prop = null;
    try {
      prop = IXSILInit.getInitProperty(propKey);
    }catch (Exception e) {
      throw exception;
    }
    // A missing (null) property or any other value, such as "false" or "yes", lets processing go
    // on.
    if (prop!=null && prop.toLowerCase().equals("true"))
      throw exception; 
  }
}
