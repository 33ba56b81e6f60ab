package iaik.security.dh;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * ESDHKEKParameters: key derivation parameters (OtherInfo) for ESDH.
 * Parameter format: 
 * <pre>
 * ASN1 Encoding of Parameters:
 *
 * OtherInfo ::= SEQUENCE {
 *                        keyDerivationParams SEQUENCE {
 *                           cekWrapAlgorithm OBJECT IDENTIFIER,
 *                           counter OCTET STRING
 *                        }
 *                        partyAInfo [0] OCTET STRING OPTIONAL,
 *                        suppPubInfo [2] OCTET STRING
 *                     }
 *
 * </pre>
 */


public class ESDHKEKParameters
  extends AlgorithmParametersSpi 
{


/**
 * Is null when the no-argument constructor was used and neither engineInit method has run. The
 * encoding and counter methods need this field to be set.
 */
ESDHKEKParameterSpec parameterSpec;

public ESDHKEKParameters() 
{
}

ESDHKEKParameters(final ESDHKEKParameterSpec theParameterSpec)
{
  if (theParameterSpec == null) {
    throw new IllegalArgumentException("Need ESDHKEKParameterSpec for initialization!");
  }
  this.parameterSpec = theParameterSpec;
}

/**
 * This method returns the Encoding of the parameters
 * in ASN1 Format.
 * @return byte[] - the ASN1 encoded parameters
 * @exception IOException if the parameters cannot be written to a byte-array.
 */
protected byte[] engineGetEncoded() throws IOException
{
  final SEQUENCE keyDerivationParams = new SEQUENCE();
  keyDerivationParams.addComponent(parameterSpec.getCekWrapAlgorithm());
  // If the spec's counter was set to null, a null array is passed to OCTET_STRING here.
  keyDerivationParams.addComponent(new OCTET_STRING(parameterSpec.getCounter()));

  final SEQUENCE otherInfo = new SEQUENCE();
  otherInfo.addComponent(keyDerivationParams);
  final byte[] partyAInfo = parameterSpec.getPartyAInfo();
  if (partyAInfo != null) {
    // This is left out when partyAInfo is null, so the decoder must accept both 2 and 3
    // components.
    otherInfo.addComponent(new CON_SPEC(0, new OCTET_STRING(partyAInfo)));
  }

  otherInfo.addComponent(new CON_SPEC(2, new OCTET_STRING(parameterSpec.getSuppPubInfo())));

  return DerCoder.encode(otherInfo);
}
  
/**
 * Returns the ASN1 encoding of the parameters; the format is ignored.
 * @param f the format (ignored).
 * @return byte[] - the ASN1 encoded parameters.
 * @exception IOException if the parameters cannot be written to a byte-array.
 */
protected byte[] engineGetEncoded (String f) throws IOException
{
  return engineGetEncoded();
}

protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException 
{
  ESDHKEKParameterSpec specCopy = (ESDHKEKParameterSpec)parameterSpec.clone();
  // Succeeds only when the requested class is ESDHKEKParameterSpec itself or a subclass of it. A
  // returned clone keeps callers from changing this object's state.
  if (specCopy.getClass().isAssignableFrom(paramSpec)) {        
    return specCopy;
  }
  throw new InvalidParameterSpecException("Can not convert to class "+paramSpec.getName());
}

protected void engineInit(AlgorithmParameterSpec theParameterSpec) throws InvalidParameterSpecException
{
  if (theParameterSpec instanceof ESDHKEKParameterSpec) {
    // The spec is stored by reference, so later changes to it, including the counter changes made
    // here, are shared with the caller.
    parameterSpec = (ESDHKEKParameterSpec)theParameterSpec;
    return;
  }
  throw new InvalidParameterSpecException("Parameter must be ESDHKEKParameterSpec.");
}

protected void engineInit(byte[] theBytes) throws IOException
{
  try {
    final ASN1Object otherInfo = DerCoder.decode(theBytes);
    final ASN1Object keyDerivationParams = otherInfo.getComponentAt(0);
    final ObjectID cekWrapAlgorithm = (ObjectID)keyDerivationParams.getComponentAt(0);
    final byte[] counter = (byte[])keyDerivationParams.getComponentAt(1).getValue();
    CON_SPEC con_spec;

    final int numComponents = otherInfo.countComponents();
    // At most keyDerivationParams, an optional [0] and a [2] are allowed. Fewer than 2 components
    // fails at getComponentAt(1).
    if (numComponents > 3) {
      throw new IOException("Invalid number of components for OtherInfo: " + numComponents);
    }
    byte[] partyAInfo = null;
    int tag;
    con_spec = (CON_SPEC)otherInfo.getComponentAt(1);
    tag = con_spec.getAsnType().getTag();
    // Tag [0] means partyAInfo is present, so suppPubInfo must be the next component, at index 2.
    if (tag == 0) 
    {
      partyAInfo = (byte[])((OCTET_STRING)con_spec.getValue()).getValue();
      con_spec = (CON_SPEC)otherInfo.getComponentAt(2);
      tag = con_spec.getAsnType().getTag();
    } 
    if (tag != 2) 
    {
      throw new IOException("Unexpected context specific tag number: " + tag);
    }
    final byte[] suppPubInfo = (byte[])((OCTET_STRING)con_spec.getValue()).getValue();
    try {
      // The spec constructor validates the lengths, so a suppPubInfo that is not 4 bytes, a
      // partyAInfo that is not 64 bytes or a counter that is not 4 bytes surfaces as an
      // IOException.
      parameterSpec = new ESDHKEKParameterSpec(cekWrapAlgorithm, suppPubInfo);
      if (partyAInfo != null) {
        parameterSpec.setPartyAInfo(partyAInfo);
      }
      // Applied after the constructor has reset the counter to 1, so the decoded counter replaces
      // that default.
      parameterSpec.setCounter(counter);
    } catch (IllegalArgumentException e) {
      throw new IOException("Cannot decode OtherInfo: "+ e.getMessage());
    }
  } catch (CodingException e) {
    throw new IOException("Decoding error. "+e.toString());
  }
}

/**
 * The format is ignored and only the DER encoding is accepted.
 */
protected void engineInit(byte[] theBytes, String theFormat) throws IOException
{
  engineInit(theBytes);
}

/**
 * Reset the counter.
 */
public void resetCounter()
{
    parameterSpec.resetCounter();
}

/**
 * Increment the counter.
 */
public void incrementCounter()
{
    parameterSpec.incrementCounter();
}


/**
 * This method will return the String form of the parameters.
 * @return the String form of the parameters.
 */
protected String engineToString()
{
  final StringBuffer buf = new StringBuffer();
  if (parameterSpec != null) {
    buf.append(parameterSpec);
  } 
  return buf.toString();
}


}
