/*
 * Encrypts and decrypts with triple DES in CBC mode with PKCS5 padding, deriving both the key and
 * the IV from a password through the IAIK provider's PKCS#12 key generators. Each engineInit
 * variant first settles the shared params field, by generating fresh PBE parameters, adopting
 * given AlgorithmParameters or building them from a spec, and then calls initCipher. initCipher
 * reads salt and iteration count back from params, derives a 24-byte key and an 8-byte IV from the
 * same password bytes, and passes both to the superclass engineInit. A static probe records once
 * whether DESede can be initialized, and engineGetKeySize consults that flag.
 */
package iaik.security.cipher;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.security.pbe.PBEGenParameterSpec;
import iaik.security.spec.PBEKeyAndParameterSpec;
import iaik.utils.InternalErrorException;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeWithSHAAnd3_KeyTripleDES_CBC extends TripleDES {

  /**
   * Set only by the static block; stays false if any step of the probe throws, and
   * engineGetKeySize then rejects every key.
   */
  private static boolean desEdeAvailable = false;
  
  static {
    // The probe requires a DESede cipher, an IAIK DESede key generator and an encrypt-mode init to
    // all succeed; every Throwable is swallowed so loading the class never fails here.
    try {
      Cipher c = Cipher.getInstance("DESede");
      KeyGenerator kg = KeyGenerator.getInstance("DESede", "IAIK");
      c.init(Cipher.ENCRYPT_MODE, kg.generateKey());
      desEdeAvailable = true;
    } catch (Throwable t) {
    }
  }
  
  public PbeWithSHAAnd3_KeyTripleDES_CBC () throws NoSuchAlgorithmException, NoSuchPaddingException {
    // set PKCS5 padding and CBC mode
    super.engineSetPadding ("PKCS5Padding");
    super.engineSetMode ("CBC");

    try {
      // Creates uninitialized PBE parameters; a missing IAIK provider is rethrown as
      // NoSuchAlgorithmException, which is what the constructor declares.
      params = AlgorithmParameters.getInstance("PBE", "IAIK");
    } catch ( NoSuchProviderException nspe ) {
      throw new NoSuchAlgorithmException (nspe.toString ());
    }
  }

  public AlgorithmParameters engineGetParameters () {
    SecurityEngine.assertCryptoOperationsAllowed();
    return params;
  }

  public void engineInit (int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    try {
      AlgorithmParameterGenerator apg =
        AlgorithmParameterGenerator.getInstance ("PBE", "IAIK");

      // Fresh parameters are generated on every call of this variant, so they must be read back
      // through engineGetParameters to derive the same key and IV again later.
      apg.init (8, random);

      params = apg.generateParameters ();

      initCipher (opmode, key, random);
    } catch (NoSuchProviderException nspe) {
      throw new InvalidKeyException (nspe.getMessage ());
    } catch (NoSuchAlgorithmException nsae) {
      throw new InvalidKeyException (nsae.getMessage ());
    } catch ( InvalidAlgorithmParameterException iape ) {
      throw new InvalidKeyException (iape.getMessage ());
    }
  }

  public void engineInit (int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException 
  {
    // Only the algorithm name is checked here; parameters that cannot yield a PBEParameterSpec
    // fail later in initCipher with InvalidAlgorithmParameterException.
    if (params == null || !"PBE".equals (params.getAlgorithm())) {
      throw new InvalidAlgorithmParameterException
      ("Parameters must be of type PBEParameters.");
    }
    
    this.params = params;
    initCipher (opmode, key, random);
  }

  public void engineInit (int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException 
  {

    // A null spec behaves exactly like the variant without parameters: new parameters are
    // generated.
    if ( params == null ) {
      engineInit( opmode, key, random );
      return;

    }

    if ( params instanceof PBEParameterSpec ) {
      try {
        this.params = AlgorithmParameters.getInstance ("PBE", "IAIK");
        this.params.init( params );
      } catch (NoSuchProviderException nspe) {
        throw new InvalidAlgorithmParameterException ("Error setting algorithm parameters");
      } catch (NoSuchAlgorithmException nsae) {
        throw new InvalidAlgorithmParameterException ("Error setting algorithm parameters");
      } catch (InvalidParameterSpecException ipse) {
        throw new InvalidAlgorithmParameterException ("Error setting algorithm parameters");
      }

    } else if ( params instanceof PBEGenParameterSpec ) {
      // New parameters are generated from the generation spec's settings using the caller's random
      // source.
      try {
        AlgorithmParameterGenerator apg =
          AlgorithmParameterGenerator.getInstance ("PBE", "IAIK");
        apg.init (params, random);
        this.params = apg.generateParameters ();

      } catch (NoSuchProviderException e) {
        throw new InvalidAlgorithmParameterException
        ("Error setting algorithm parameters.");
      } catch (NoSuchAlgorithmException e) {
        throw new InvalidAlgorithmParameterException
        ("Error setting algorithm parameters.");
      }

    } else {
      throw new InvalidAlgorithmParameterException
      ("Parameters must be an instance of PBEParameterSpec or PBEGenParameterSpec.");
    }

    // The params field is already replaced here, so it keeps the new parameters even if initCipher
    // throws.
    initCipher (opmode, key, random);
  }

  protected int engineGetKeySize (Key key) throws InvalidKeyException { 
    SecurityEngine.assertCryptoOperationsAllowed();
    // Checks run in this order: raw cipher name, the static probe flag, then key type; both PBE
    // key classes give 128.
    if (!rawCipher.getAlgorithmName().startsWith("DESede")) {
      throw new InvalidKeyException("Cannot determine the key length, because the raw cipher underlying "+ 
          " this PbeWithSHAAnd3_KeyTripleDES_CBC instance is not DESede !");
    } 
    if (!desEdeAvailable) {
      throw new InvalidKeyException("DESede is not a permitted cipher according to the jurisdiction policy files.");
    }
    if ((key instanceof PBEKey)||(key instanceof PBEKeyBMP)){
      return 128;
    }
    throw new InvalidKeyException("Invalid key for PbeWithSHAAnd3_KeyTripleDES_CBC");  

  }


  /*
  * Padding and mode are fixed to PKCS5Padding and CBC by the constructor
  */
  public void engineSetPadding (String padding)
    throws NoSuchPaddingException 
  { }

  public void engineSetMode (String mode)
    throws NoSuchAlgorithmException 
  { }

  protected void initCipher (int opmode, Key key, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
    byte[] bytePwd;
    PBEParameterSpec pbeSpec;
    
    // A PBEKeyBMP passes this check; a PBEKey reports format "RAW" and is rejected.
    if ( (key == null) ||
         !key.getAlgorithm ().equals ("PBE") ||
         !key.getFormat ().equals ("RAW_BMP")) {
        throw new InvalidKeyException ("Must be a PBEKey in RAW_BMP format.");
    }
    
    // For a PBEKeyBMP with password "ab" this gives 6 bytes: two per character plus two trailing
    // zero bytes.
    bytePwd = key.getEncoded ();

    // The spec class object is loaded on first use and cached in the static field for later calls.
    try {
      // get PBE parameters from internal AlgorithmParameters
      pbeSpec =
        (PBEParameterSpec) params.getParameterSpec
              (pbeParameterSpecClass == null ? (pbeParameterSpecClass =
                loadClass("javax.crypto.spec.PBEParameterSpec")) : pbeParameterSpecClass);
    } catch (InvalidParameterSpecException ipse) {
      throw new InvalidAlgorithmParameterException (ipse.getMessage());
    }

    try {
      KeyGenerator kg;
      PBEKeyAndParameterSpec pbeKeySpec;
      KeyGenerator ivGen;
      SecretKey iv;


      // generate the encryption key
      try {
        kg = KeyGenerator.getInstance ("PKCS#12", "IAIK");

        // 192 / 8 asks the generator for 24 bytes, the length of a three-key triple DES key.
        pbeKeySpec = new PBEKeyAndParameterSpec (bytePwd,
                                                 pbeSpec.getSalt (), pbeSpec.getIterationCount (),
                                                 192 / 8);
        kg.init (pbeKeySpec);
        key = kg.generateKey ();

        ivGen = KeyGenerator.getInstance ("PKCS#12-IV", "IAIK");

      } catch (NoSuchProviderException nspe) {
        throw new InvalidKeyException ("Cannot get an instance of a PKCS#12 key generator: " + nspe);
      } catch (InvalidAlgorithmParameterException iape) {
        throw new InvalidKeyException ("Cannot get an instance of a PKCS#12 key generator: " + iape);
      }

      // generate the IV
      pbeKeySpec = new PBEKeyAndParameterSpec (bytePwd,
                                               pbeSpec.getSalt (), pbeSpec.getIterationCount (),
                                               64 / 8);
      // Uses the same password, salt and iteration count as the key, but the separate IV generator
      // and 64 / 8 = 8 bytes, one DES block.
      ivGen.init (pbeKeySpec);

      iv = (SecretKey) ivGen.generateKey ();

      // delegate the initialization to the initCipher routine of the engine
      // superclass
      super.engineInit (opmode, key, new IvParameterSpec (iv.getEncoded ()),
                        random);
    } catch (NoSuchAlgorithmException nsae) {
      // A missing PKCS#12 generator algorithm surfaces as an unchecked internal error rather than
      // a key or parameter exception.
      throw new InternalErrorException(nsae);
    }
  }


  /**
   * Set by the constructor and replaced by every engineInit variant; initCipher reads salt and
   * iteration count from it and engineGetParameters returns it.
   */
  protected AlgorithmParameters params;

  /**
   * Cache filled by initCipher on first use, shared by all instances.
   */
  static Class pbeParameterSpecClass;
  
  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, so callers need no checked
   * exception handling.
   */
  static Class loadClass(String className)
  {
     try {
        return Class.forName(className);
     } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
     }
  }
}
