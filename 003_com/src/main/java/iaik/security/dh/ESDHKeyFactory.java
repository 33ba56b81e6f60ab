/*
 * Converts between ESDH key objects and key specs. Keys are built either from ESDH-specific specs
 * or from encoded PKCS#8/X.509 specs, and turned back into either form on request. The spec
 * classes are looked up by name through loadClass and kept in static fields for later calls.
 * Translation only accepts keys that are already ESDH keys.
 */
package iaik.security.dh;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This is the class that creates new object keys for Ephemeral-Static Diffie-Hellman (ESDH).
 */
public final class ESDHKeyFactory extends KeyFactorySpi 
{
    /**
     * These start null and are each set on the first engineGetKeySpec call that needs them; after
     * that the cached Class is reused.
     */
    static Class publicKeySpecClass;
    static Class x509KeySpecClass;
    static Class privateKeySpecClass;
    static Class pkcs8KeySpecClass;


    // methods from KeyFactorySpi

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
    {
        // The ESDH spec is checked before the encoded spec, so a spec that is one never reaches
        // the byte-decoding constructor.
        try { 
            if (keySpec instanceof ESDHPrivateKeySpec)
                return new ESDHPrivateKey((ESDHPrivateKeySpec)keySpec);
            else if (keySpec instanceof PKCS8EncodedKeySpec)
                return new ESDHPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            else
                throw new InvalidKeySpecException("Only ESDH key specs allowed.");
        } catch(InvalidKeyException ex) {
            // Any InvalidKeyException from a key constructor becomes this generic message. The
            // original exception is not kept as the cause.
            throw new InvalidKeySpecException("Invalid KeySpec.");
        }
    }


    protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
    {
        try { 
            if (keySpec instanceof ESDHPublicKeySpec)
                return new ESDHPublicKey((ESDHPublicKeySpec)keySpec);
            else if (keySpec instanceof X509EncodedKeySpec)
                return new ESDHPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
            else
                throw new InvalidKeySpecException("Only ESDH key specs allowed.");
        } catch(InvalidKeyException ex) {
            throw new InvalidKeySpecException("Invalid KeySpec.");
        }
    }


    protected KeySpec engineGetKeySpec(Key key, Class keySpec) 
    throws InvalidKeySpecException
    {
        if (key instanceof ESDHPublicKey) {
            // The test is true when the requested class is ESDHPublicKeySpec or a subclass of it.
            // A broader request, such as KeySpec itself, fails both tests and is rejected.
            if ((publicKeySpecClass == null ? 
                            (publicKeySpecClass = loadClass("iaik.security.dh.ESDHPublicKeySpec")) 
                            : publicKeySpecClass).isAssignableFrom(keySpec)) {
                ESDHPublicKey publicKey = (ESDHPublicKey)key;
                // The cast assumes the key's params are an ESDHParameterSpec.
                ESDHParameterSpec params = (ESDHParameterSpec)publicKey.getParams();
                // All domain fields are copied, not just p and g, so the spec holds the full
                // parameter set.
                return new ESDHPublicKeySpec(publicKey.getY(), params.getP(), 
                    params.getG(), params.getQ(), params.getJ(), 
                    params.getSeed(), params.getPGenCounter());
            }
            else if ((x509KeySpecClass == null ? 
                            (x509KeySpecClass = loadClass("java.security.spec.X509EncodedKeySpec")) 
                            : x509KeySpecClass).isAssignableFrom(keySpec))
                return new X509EncodedKeySpec(key.getEncoded());
            else
                throw new InvalidKeySpecException("Can't convert key to KeySpec.");

        }
        else if (key instanceof ESDHPrivateKey) {
            ESDHPrivateKey privateKey = (ESDHPrivateKey)key;
            // This follows the same lookup order as the public branch: the ESDH spec first, then
            // PKCS#8.
            if ((privateKeySpecClass == null ? 
                    (privateKeySpecClass = loadClass("iaik.security.dh.ESDHPrivateKeySpec")) 
                    : privateKeySpecClass).isAssignableFrom(keySpec)) {
                ESDHParameterSpec params = (ESDHParameterSpec)privateKey.getParams();
                return new ESDHPrivateKeySpec(privateKey.getX(), params.getP(),
                    params.getG(), params.getQ(), params.getJ(), params.getSeed(), 
                    params.getPGenCounter());
            }
            else if ((pkcs8KeySpecClass == null ? 
                            (pkcs8KeySpecClass = loadClass("java.security.spec.PKCS8EncodedKeySpec")) 
                            : pkcs8KeySpecClass).isAssignableFrom(keySpec))
                return new PKCS8EncodedKeySpec(privateKey.getEncoded());
            else
                throw new InvalidKeySpecException("Can't convert key to KeySpec.");
        }
        else
            throw new InvalidKeySpecException("Can only convert ESDH keys.");
    }


    protected Key engineTranslateKey(Key key)
    throws InvalidKeyException
    {
        // ESDH keys are returned as the same instance. Any other key type is rejected, with no
        // attempt to convert it.
        if ((key instanceof ESDHPrivateKey) || 
            (key instanceof ESDHPublicKey))
            return key;
        else
            throw new InvalidKeyException("Can't convert key other than ESDHPrivateKey or ESDHPublicKey!");
    }


    /**
     * A missing class is raised as NoClassDefFoundError, which is an Error, so callers catching
     * InvalidKeySpecException will not see it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
