package iaik.ixsil.keyinfo;

import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;

import org.w3c.dom.Element;

/** Provides the verifier key of an XML signature from (and to) the KeyInfo subelements. */
public interface KeyProviderInterface {

  void setKeyInfoSubelements(Element[] elements) throws KeyProviderException;

  Element[] getKeyInfoSubelements() throws KeyProviderException;

  Key getVerifierKey() throws KeyProviderException;
}
