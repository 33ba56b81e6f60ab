package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

import org.w3c.dom.NodeList;

/**
 * The base of the transforms of a Reference: the input is a node set or an octet stream (with
 * the URI it came from); transform returns a node set or an octet stream.
 */
public abstract class Transform extends Algorithm {

  protected NodeList inputNodeSet_;
  protected InputStream inputOctetStream_;
  /**
   * The base URI is passed on when octet input has to be parsed.
   */
  protected URI inputURI_;

  protected String elementName() {
    return "Transform";
  }

  public void setInput(NodeList nodeSet, URI baseURI) {
    // Setting one kind of input clears the other, so transform sees exactly one.
    inputNodeSet_ = nodeSet;
    inputOctetStream_ = null;
    inputURI_ = baseURI;
  }

  public void setInput(InputStream octets, URI baseURI) {
    inputOctetStream_ = octets;
    inputNodeSet_ = null;
    inputURI_ = baseURI;
  }

  /** Returns the result: a NodeList or an InputStream. */
  public abstract Object transform() throws AlgorithmException;
}
