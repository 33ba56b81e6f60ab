package com.solrator.toolkit.security.provider;

import iaik.asn1.ASN1;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.security.dsa.DSAPrivateKey;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;

/**
 * Generates DSA and ECDSA signatures for the toolkit.
 */
class DsaEcdsaSigner {
  private final BasePrivateKey owner;
  
  DsaEcdsaSigner(BasePrivateKey owner) {
    this.owner=owner;
  }
  
  /**
   * Makes a DSA signature on the given message. The per-signature value 'k'
   * is taken from the owner's random generator. Returns {r, s}.
   */
  
  final synchronized BigInteger[] signDsa(byte[] tbs,DSAPrivateKey key) {
    
    //'k' is built from twice the byte length of q in random bytes
    //and then reduced mod q
    BigInteger com_r;
    BigInteger com_s;
    
    DSAParams params  =key.getParams();
    BigInteger q      =params.getQ();
    BigInteger p      =params.getP();
    BigInteger g      =params.getG();
    
    byte[] foo=new byte[10];
    // With a 160-bit q, seed and seed2 are 20 bytes each and seed1 is 40 bytes, so k comes from
    // 320 random bits reduced mod q.
    byte[] seed=new byte[(q.bitLength()+7)/8];
    byte[] seed2=new byte[(q.bitLength()+7)/8];
    byte[] seed1=new byte[seed.length+seed2.length];
    
    owner.random.nextBytes(foo);
    owner.random.nextBytes(seed);
    owner.random.nextBytes(seed2);
    System.arraycopy(seed,0,seed1,0,seed.length);
    System.arraycopy(seed2,0,seed1,seed.length,seed2.length);
    
    BigInteger k;
    // The sign argument 1 makes the value non-negative, so k lies in [0, q).
    k=(new BigInteger(1,seed1)).mod(q);
    com_r=g.modPow(k,p).mod(q);
    
    // The message bytes are read as an unsigned integer and cut to the leftmost bits of q's length.
    BigInteger h=new BigInteger(1,tbs);
    if(8*tbs.length>q.bitLength()) { h=h.shiftRight(8*tbs.length-q.bitLength()); }
    com_s=k.modInverse(q).multiply(h.add(com_r.multiply(key.getX()))).mod(q);
    
    BigInteger[] ret=new BigInteger[2];
    ret[0]=com_r;
    ret[1]=com_s;
    
    //scrub the random buffers
    for(int lcv=0;lcv<20;lcv++) {
      seed1[lcv+20]=0;
      seed1[lcv]=0;
      seed[lcv]=0;
      seed2[lcv]=0;
    }
    seed=null;
    return ret;
  }

  /**
   * Makes an ECDSA signature directly. A fresh key pair is generated on the
   * signing key's curve; its private exponent serves as the per-signature
   * value and the x coordinate of its public point gives 'r'. The result is
   * the DER encoding of SEQUENCE { r, s }.
   */
  
  final synchronized byte[] signEcdsa(byte[] tbs,ECDSAPrivateKey key) 
  throws SignatureException {
    ECDSAPrivateKey keyrand;
    BigInteger n;
    BigInteger s;
    BigInteger r;
    BigInteger m;
    boolean bad;
    
    try {
      ECDSAKeyPairGenerator kgen=(ECDSAKeyPairGenerator)
      KeyPairGenerator.getInstance("ECDSA");
      kgen.initialize(key.getECParameters());
      n=key.getECParameters().getOrder();
      // A new key pair is drawn whenever r, the private exponent or s comes out zero.
      for(;;) {
        bad=false;
        KeyPair pair=kgen.generateKeyPair();
        keyrand=(ECDSAPrivateKey)pair.getPrivate();
        ECDSAPublicKey pubkey=(ECDSAPublicKey)pair.getPublic();
        
        BigInteger xc=pubkey.getECPublicPoint().getXCoordinate().getBigInteger();
        BigInteger yc=pubkey.getECPublicPoint().getYCoordinate().getBigInteger();
        
        //now, r= xc mod n
        r=pubkey.getECPublicPoint().getXCoordinate().getBigInteger().mod(n);
        // BigInteger.mod never returns a negative value, so this branch does not change r.
        if(r.compareTo(BasePrivateKey.ZERO)==-1) { r=r.add(n); }
        if(r.compareTo(BasePrivateKey.ZERO)==0)       ///does r==0?
          bad=true;
        if(keyrand.getPrivateExponent().compareTo(BasePrivateKey.ZERO)==0)
          bad=true;
        if(bad==true) { continue; }
  
        //if the order is shorter than the message, keep only as many
        //leading bytes of the message as the order needs
        if(n.bitLength() > (8*tbs.length-1)) {
          m=new BigInteger(1,tbs);
        } else {
          byte[] cut=new byte[(n.bitLength()+7)/8];
          System.arraycopy(tbs,0,cut,0,cut.length);
          m=new BigInteger(1,cut);
        }
  
        //reduce 'm' mod n
        m=m.mod(n);
        
        // s = k^-1 * (m + r*d) mod n, where k is the private exponent of the fresh pair and d is
        // the signing key's.
        s=r.multiply(key.getPrivateExponent());
        s=s.add(m).mod(n);
        s=keyrand.getPrivateExponent().modInverse(n).multiply(s).mod(n);
        
        if(s.compareTo(BasePrivateKey.ZERO)!=0) {
          // The result of mod(n) is never negative, so the value only needs to be nonzero to be
          // kept.
          if(s.compareTo(BasePrivateKey.ZERO)==-1) { s=s.add(n); }
          break;
        }
      }
      
      SEQUENCE seq=new SEQUENCE();
      seq.addComponent(new INTEGER(r));
      seq.addComponent(new INTEGER(s));
  
      ASN1 asn1=new ASN1(seq);
      return asn1.toByteArray();
    } catch(Exception e) {
      throw new SignatureException("Can't sign.");
    }
  }
  
}
