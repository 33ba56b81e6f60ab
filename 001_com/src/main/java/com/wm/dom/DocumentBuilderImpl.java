package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.WMDocumentException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses documents into the com.wm.lang.xml tree for JAXP callers.
 */
public class DocumentBuilderImpl extends DocumentBuilder {

  private final boolean namespaceAware;
  private EntityResolver entityResolver;
  private ErrorHandler errorHandler;

  public DocumentBuilderImpl(DocumentBuilderFactoryImpl factory) {
    // Namespace awareness is copied once, so later changes to the factory do not reach this
    // builder.
    namespaceAware = factory.isNamespaceAware();
  }

  public org.w3c.dom.Document parse(InputSource is) throws SAXException, IOException {
    if (is == null)
      throw new IllegalArgumentException("InputSource is null");
    // in is set only when this builder opens the stream itself, so finally closes that one alone
    // and leaves the caller's streams open.
    InputStream in = null;
    try {
      // A byte stream wins over a character stream, and both win over the system id; the encoding
      // is passed only with bytes.
      if (is.getByteStream() != null)
        return new Document(is.getByteStream(), is.getSystemId(), is.getEncoding(), namespaceAware, false);
      if (is.getCharacterStream() != null)
        return new Document(is.getCharacterStream(), is.getSystemId(), namespaceAware, false);
      in = Document.getHostServices().getInputStream(is.getSystemId());
      return new Document(in, is.getSystemId(), is.getEncoding(), namespaceAware, false);
    } catch (WMDocumentException x) {
      // The exception gives no position, so line and column are -1.
      SAXParseException spe = new SAXParseException(x.getMessage(), is.getPublicId(), is.getSystemId(), -1, -1);
      // The handler is told first, but parse throws even when the handler returns normally.
      if (errorHandler != null)
        errorHandler.fatalError(spe);
      throw spe;
    } finally {
      if (in != null)
        in.close();
    }
  }

  public boolean isNamespaceAware() {
    return namespaceAware;
  }

  public boolean isValidating() {
    // Always false: parse never validates.
    return false;
  }

  /** The external DTD subset and external entities are never read, so the resolver is kept only. */
  public void setEntityResolver(EntityResolver er) {
    entityResolver = er;
  }

  public void setErrorHandler(ErrorHandler eh) {
    errorHandler = eh;
  }

  public org.w3c.dom.Document newDocument() {
    return new Document();
  }

  public DOMImplementation getDOMImplementation() {
    // A fresh empty Document is made just to reach its implementation.
    return new Document().getImplementation();
  }
}
