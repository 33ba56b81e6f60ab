package iaik.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class extends the {@link javax.crypto.spec.PBEParameterSpec} by implementing the {@link ASN1Type}.
 * Thus this class can be used as parameter to ciphers, algorithms which implement the Password Based Encryption (PBE). 
 * It can also be used to decode the encoded parameter object.
 * The PBE parameter specification is part of the Password-Based Cryptography Standard (PKCS #5).
 * <pre>
 *  PBEParameter ::= Sequence {
 *      salt Octet String, 
 *      iterationCount Integer
 *  }
 * </pre>
 * 
 *
 */
public class IaikPBEParameterSpec extends PBEParameterSpec implements ASN1Type {
	
    private byte[] salt;
    private int iterationCount;
    
    /**
     * Constructs a parameter set for password-based encryption as 
     * defined in the PKCS #5 standard. 
     * 
     * @param salt  the salt. Should be cryptographically generated random bytes.
     * @param iterationCount the iteration count.
     */
    public IaikPBEParameterSpec(byte[] salt, int iterationCount) {
    	// The superclass always gets an empty salt and a count of zero; the getters below are
    	// overridden so that callers see the fields of this class instead.
    	super(new byte[0], 0); // the base class values are unused; salt and iteration count are held here
        this.salt = salt;
        this.iterationCount = iterationCount;
    }
    
    /**
     * Get the salt.
     * @return a reference to the salt.
     */
    public byte[] getSalt() {
        // Returns the stored array itself, so changes by the caller alter these parameters.
        return this.salt;
    }

    /**
     * Get the iteration count.
     * @return the iteration count.
     */
    public int getIterationCount() {
        return this.iterationCount;
    }
    
    /**
     * Constructor for decoding.
     * Decodes the PBE parameters.
     * 
     * @param asn1Object the object to use for decoding.
     * @throws CodingException if decoding fails.
     */
    public IaikPBEParameterSpec(ASN1Object asn1Object) throws CodingException {
         super(new byte[0], 0);
         decode(asn1Object);
    }
    
    /**
     * Decode the PBE parameters from the specified ASN1Object.
     * @param asn1Object the object to use for decoding.
     * @throws CodingException if decoding fails.
     */
    public void decode(ASN1Object asn1Object) throws CodingException {
        // The first component must be the salt octet string; if it is not, the cast throws a
        // ClassCastException rather than a CodingException.
        this.salt = (byte[]) asn1Object.getComponentAt(0).getValue();
        
        // we default to one iteration
        this.iterationCount = 1;
        // A sequence holding only the salt decodes with an iteration count of 1; any count other
        // than exactly two components also leaves the default.
        if (asn1Object.countComponents() == 2) {
            // we have an iteration count here
            this.iterationCount = ((BigInteger) asn1Object.getComponentAt(1).getValue()).intValue();
        }
    }
    
    /**
     * Convert this object to ASN1Object.
     * Returns an ASN1Object representing the PBE parameters.
     * 
     * @return the ASN1Object which represents this PBE parameters.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE PBEParams = new SEQUENCE();

        // the salt is an octet string
        PBEParams.addComponent(new OCTET_STRING(this.salt));
        // The count is always encoded, so a decoded one-element sequence re-encodes with two
        // elements.
        PBEParams.addComponent(new INTEGER(BigInteger.valueOf(this.iterationCount)));
        
        return PBEParams;
    }
	
}
