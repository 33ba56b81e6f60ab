/*
 * Computes and checks raw DSA signatures over a value of exactly 20 bytes that the caller supplies
 * through update; nothing is hashed here. Verification uses Y and the p, q, g parameters. Signing
 * uses either a ConfinedKey, which produces the signature itself, or X and the key's parameters.
 * Both update methods fill a fixed 20-byte buffer, and sign and verify require exactly 20 buffered
 * bytes, then reset the count for the next message. Signing returns the (r, s) pair encoded by the
 * inherited RStoASN1, and verification expects a DER SEQUENCE of two INTEGERs.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public final class EntrustRawDSA extends EntrustDSA
{

    /**
     * Key values and domain parameters stored by the init methods and by engineSetParameter; the
     * software signing and verifying math reads them from these fields.
     */
    private BigInteger privateKeyX;
    private BigInteger publicKeyY;
    private BigInteger paramP;
    private BigInteger paramQ;
    private BigInteger paramG;
    private SecureRandom random;
    private int byteCount;
    private byte buffer[];
	// private-Key that is potentially confined. Used if useConfinedKey = true;
	private java.security.PrivateKey signingKey;
	boolean useConfinedKey = false;

    public EntrustRawDSA()
    {
        random = null;
        byteCount = 0;
        buffer = null;
        Entrust.checkPlatformLicense();
        // The buffer size fixes the exact input length that the update, sign and verify methods
        // enforce.
        buffer = new byte[20];
    }

    protected void engineInitVerify(PublicKey _pk)
        throws InvalidKeyException
    {
        if(!(_pk instanceof DSAPublicKey))
            throw new InvalidKeyException("Key must be an instance of java.security.interfaces.DSAPublicKey!");
        DSAPublicKey key = (DSAPublicKey)_pk;
        publicKeyY = key.getY();
        DSAParams params = key.getParams();
        // A public key without parameters leaves paramP, paramQ and paramG as they were, from an
        // earlier init or engineSetParameter.
        if(params != null)
            setParams(params);
        // Resetting the count discards any bytes buffered before this init.
        byteCount = 0;
    }

    protected void engineInitSign(java.security.PrivateKey signingKey)
        throws InvalidKeyException
    {
		if( signingKey==null )
			throw new InvalidKeyException("No key was provided!");
		
		if( signingKey instanceof ConfinedKey ){
			ConfinedKey pk =(ConfinedKey)signingKey;
			// The algorithm check uses case-sensitive equals, so only "DSA" exactly is accepted,
			// and signing must also be allowed by the key's certificate usage.
			if( !pk.isSigningAllowed() || !pk.getAlgorithm().equals("DSA") ){
				throw new InvalidKeyException("You inserted a private key of form ConfinedKey, but either it is not a DSA key or you are not allowed sign with that key due to the key usage flag in the corresponding certificate !");
			}
			byteCount = 0;
			this.useConfinedKey = true;
			// The confined path stores only the key object; privateKeyX and the parameters are
			// left untouched because computeSignature hands the buffer to the key itself.
			this.signingKey = signingKey;
			return;
		}
		else if( (signingKey instanceof DSAPrivateKey) ){
			DSAPrivateKey key = (DSAPrivateKey)signingKey;
			privateKeyX = key.getX();
			setParams(key.getParams());
			byteCount = 0;
			this.useConfinedKey = false;
		}
        else{
            throw new InvalidKeyException("Key must be an instance of java.security.interfaces.DSAPrivateKey!");
		}	
    }

    private void setParams(DSAParams _params)
    {
        paramP = _params.getP();
        paramQ = _params.getQ();
        paramG = _params.getG();
    }

    protected void engineUpdate(byte b)
        throws SignatureException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        try
        {
            // The index expression is evaluated, incrementing byteCount, before the bounds check,
            // so a 21st byte leaves byteCount at 21 and later sign or verify calls fail until the
            // next init.
            buffer[byteCount++] = b;
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            throw new SignatureException("Data has to be exactly 20 Bytes in total!");
        }
    }

    protected void engineUpdate(byte _bytes[], int _start, int _length)
        throws SignatureException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        int i = _start;
        try
        {
            // Copies byte by byte: after 15 bytes, a 10-byte update stores 5 more and then fails
            // on the 6th; a slice running past the end of _bytes is reported with the same
            // message.
            for(; i < _start + _length; buffer[byteCount++] = _bytes[i++]);
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            throw new SignatureException("Data has to be exactly 20 Bytes in total!");
        }
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        if(byteCount != 20)
            throw new SignatureException("Data has to be exactly 20 bytes in total!");
        // The count is reset before the signature is computed, so the next message starts with an
        // empty buffer even if signing fails.
        byteCount = 0;
        return RStoASN1(computeSignature());
    }

    private BigInteger[] computeSignature()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
       
		if( this.useConfinedKey ){
			ConfinedKey pk = (ConfinedKey)signingKey;			
			try {
				// The confined key signs the buffered 20 bytes directly; if it throws
				// InvalidKeyException, this method returns null instead of a pair.
				return pk.sign(buffer);
			} 
			catch (InvalidKeyException e) { return null;	}
		}
		// The random source is fetched on the first software signature and reused after that.
		if(random == null)        
            random = Entrust.getDefaultSecureRandomInstance();
        
		BigInteger k = randomK();
        BigInteger RValue = computeR(k);
        BigInteger SValue = computeS(k, RValue);
        BigInteger retval[] = {
            RValue, SValue
        };
        return retval;
    }

    private BigInteger randomK()
    {
        byte arrVZ[] = new byte[10];
        // l is q's length in bytes: a 160-bit q gives l = 20, so 40 random bytes form a 320-bit
        // unsigned integer, which is then reduced mod q to get k.
        int l = (paramQ.bitLength() + 7) / 8;
        byte arrX[] = new byte[l];
        byte arrY[] = new byte[l];
        byte arrXY[] = new byte[2 * l];
        random.nextBytes(arrVZ);
        random.nextBytes(arrX);
        random.nextBytes(arrY);
        System.arraycopy(arrX, 0, arrXY, 0, arrX.length);
        System.arraycopy(arrY, 0, arrXY, arrX.length, arrY.length);
        BigInteger X = new BigInteger(1, arrXY);
        return X.mod(paramQ);
    }

    /**
     * r = (g^k mod p) mod q; with toy values p = 23, q = 11, g = 4 and k = 7, g^k mod p = 8, so r
     * = 8.
     */
    private BigInteger computeR(BigInteger _k)
    {
        BigInteger GXmodP = paramG.modPow(_k, paramP);
        return GXmodP.mod(paramQ);
    }

    /**
     * s = k^-1 (H + x r) mod q, where H is the buffer read as an unsigned integer; continuing the
     * toy case with x = 3 and H = 5: k^-1 = 8, (5 + 24) mod 11 = 7, and s = 56 mod 11 = 1.
     */
    private BigInteger computeS(BigInteger _k, BigInteger _r)
    {
        BigInteger inverseK = _k.modInverse(paramQ);
        BigInteger mdPlusXR = (new BigInteger(1, buffer)).add(privateKeyX.multiply(_r));
        return inverseK.multiply(mdPlusXR).mod(paramQ);
    }

    protected boolean engineVerify(byte _signature[])
        throws SignatureException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        if(byteCount != 20)
            throw new SignatureException("Data has to be exactly 20 bytes in total!");
        byteCount = 0;
        // The 20 buffered bytes serve as H when checking the pair, and the count is already reset,
        // as in signing.
        return verifyPair(parseSignature(_signature));
    }

    private BigInteger[] parseSignature(byte _signature[])
        throws SignatureException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        try
        {
            ASN1 encoded = new ASN1(_signature);
            // Only a SEQUENCE of exactly two components is accepted; any parse error, or a
            // component whose value is not a BigInteger, falls through to the SignatureException
            // with no message.
            if(encoded.toASN1Object().isA(ASN.SEQUENCE) && encoded.countComponents() == 2)
            {
                ASN1Object asn1_r = encoded.getComponentAt(0);
                ASN1Object asn1_s = encoded.getComponentAt(1);
                BigInteger r = (BigInteger)asn1_r.getValue();
                BigInteger s = (BigInteger)asn1_s.getValue();
                BigInteger retval[] = {
                    r, s
                };
                return retval;
            }
        }
        catch(Exception _ex) { }
        throw new SignatureException();
    }

    private boolean verifyPair(BigInteger signature[])
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return verifyRS(signature[0], signature[1]);
    }

    private boolean verifyRS(BigInteger _r, BigInteger _s)
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Either value outside 1..q-1 returns false rather than throwing.
        if(_r.signum() != 1 || _s.signum() != 1)
            return false;
        if(_r.compareTo(paramQ) >= 0 || _s.compareTo(paramQ) >= 0)
        {
            return false;
        } else
        {
            // Standard check: w = s^-1, u1 = H w, u2 = r w (all mod q), v = (g^u1 y^u2 mod p) mod
            // q. In the toy case y = 18 gives w = 1, u1 = 5, u2 = 8, v = (12 * 16 mod 23) mod 11 =
            // 8, which equals r.
            BigInteger inverseS = inverseOf(_r, _s);
            BigInteger u1 = computeU1(_r, _s, inverseS);
            BigInteger u2 = computeU2(_r, _s, inverseS);
            BigInteger v = computeV(u1, u2);
            return _r.equals(v);
        }
    }

    private BigInteger inverseOf(BigInteger _r, BigInteger _s)
    {
        return _s.modInverse(paramQ);
    }

    private BigInteger computeU1(BigInteger _r, BigInteger _s, BigInteger _w)
    {
        return (new BigInteger(1, buffer)).multiply(_w).mod(paramQ);
    }

    private BigInteger computeU2(BigInteger _r, BigInteger _s, BigInteger _w)
    {
        return _r.multiply(_w).mod(paramQ);
    }

    private BigInteger computeV(BigInteger _u1, BigInteger _u2)
    {
        BigInteger m1 = paramG.modPow(_u1, paramP);
        BigInteger m2 = publicKeyY.modPow(_u2, paramP);
        return m1.multiply(m2).mod(paramP).mod(paramQ);
    }

    protected void engineSetParameter(String _name, Object _param)
        throws InvalidParameterException
    {
        // Always rejects, with no check run first.
        throw new InvalidParameterException("The setParameter(String param, Object value) method is not supported for security reasons.");
    }

    protected void engineSetParameter(AlgorithmParameterSpec _params)
        throws InvalidAlgorithmParameterException
    {
        // DSAParameterSpec implements DSAParams, so setParams accepts it; these values are
        // replaced by any parameters a later init key carries.
        if(!(_params instanceof DSAParameterSpec))
        {
            throw new InvalidAlgorithmParameterException("Not a DSAParameterSpec");
        } else
        {
            setParams((DSAParameterSpec)_params);
            return;
        }
    }

    protected Object engineGetParameter(String _name)
        throws InvalidParameterException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        throw new InvalidParameterException("The getParameter(String param) method is not supported for security reasons.");
    }

    public byte[] getDigest()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Returns a copy, so the caller cannot alter the bytes used by the next sign or verify;
        // the old contents stay in the buffer after sign or verify because only the count is
        // reset.
        if(buffer == null)
            return null;
        else
            return buffer.clone();
    }


}
