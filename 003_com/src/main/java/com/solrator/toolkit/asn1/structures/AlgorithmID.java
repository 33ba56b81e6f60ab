package com.solrator.toolkit.asn1.structures;

import com.solrator.toolkit.util.SecureUtils;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.NULL;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * Represents the <b><font face="Courier New">AlgorithmIdentifier</font></b> PKIX data type, defined as:
 * <PRE>
 * <FONT COLOR=MAROON>AlgorithmIdentifier ::= SEQUENCE {
 *     <FONT COLOR=00008B><b>algorithm</b></FONT>   <FONT COLOR=00008B>OBJECT IDENTIFIER</FONT>,
 *     <FONT COLOR=00008B><b>parameters</b></FONT>  <FONT COLOR=00008B>ANY DEFINED BY algorithm OPTIONAL</FONT> }</FONT>
 * </PRE>
 * <P>
 * The "ASN1Type" aspect of the class means that the "AlgorithmID" can transform itself into
 * an "ASN1Object", or it can make itself from an "ASN1Object".
 * The toASN1Object() method constructs an "ASN1Object" that corresponds to the class' data,
 * while the decode() method parses the provided "ASN1Object" in order to populate the class'
 * data fields.
 * <P>
 * The AlgorithmID class also maps algorithm identifiers to JCA algorithm and key names,
 * and provides access to the matching JCA engine instances.
 *
 *
 * <P><DT><B>Warning</B><DD>
 * The "constant" AlgorithmIDs defined in the nested classes are not modifiable; use
 * clone() to obtain a modifiable instance.
 *
 *
 * <P><DT><B>Warning</B><DD>
 * The "get" methods return the same data-structures as those contained in the "AlgorithmID"
 * instance. Changing this data may leave the "AlgorithmID" in an undefined state, and thus
 * should be avoided.
 *
 *
 * @see iaik.asn1.ASN1Type
 *
 */

public class AlgorithmID  implements ASN1Type, Cloneable {

    //------------------------------------------------------------------------------------------
    // The maps used for JCA algorithm and key name lookups
    //------------------------------------------------------------------------------------------

    private static Hashtable jcaAlgNames = new Hashtable(120);
    private static Hashtable jcaKeyNames = new Hashtable(100);


    //------------------------------------------------------------------------------------------
    // An AlgorithmParameterSpec lookup map, keyed by "<oid>-<n>"
    //------------------------------------------------------------------------------------------

    static Hashtable paramSpecClasses = new Hashtable(60);


    //------------------------------------------------------------------------------------------
    // A marker used to check whether the constants below have been initialized
    //------------------------------------------------------------------------------------------

    static AlgorithmID initMarker;


    //------------------------------------------------------------------------------------------
    // The fields that define an AlgorithmID
    //------------------------------------------------------------------------------------------

    private ObjectID    algorithm;
    private ASN1Object  parameters;


    //------------------------------------------------------------------------------------------
    // Whether this alg-ID may be modified
    //------------------------------------------------------------------------------------------

    private boolean modifiable;


    //------------------------------------------------------------------------------------------
    // Needed for parameter classes
    //------------------------------------------------------------------------------------------

    static Class asn1TypeClass;
    static Class algorithmParameterSpecClass;


    //------------------------------------------------------------------------------------------
    // Make sure all of the constant algorithm identifiers are loaded
    //------------------------------------------------------------------------------------------

    private static void initAlgorithms ()
    {
        // Guards against repeated work only; the check and the assignments are not synchronized,
        // so two threads may both run the touches, which is harmless because class initialization
        // happens once per JVM.
        if (initMarker != null)
            return;

        // Touching one constant of each nested class loads the class and registers its names
        initMarker = CipherAlgs.cast5CBC;
        initMarker = MacAlgs.cast5MAC;
        initMarker = MessageDigestAlgs.id_sha1;
        initMarker = SignatureAlgs.dsa;
    }

    /**
     * Construct an AlgorithmID out of an ObjectID.
     *
     * <BR>
     */

    public AlgorithmID (ObjectID algorithm)
    {
        initAlgorithms();
        modifiable = true;
        setAlgorithm(algorithm);
    }

    /**
     * Construct an AlgorithmID out of an ASN.1 structure.
     *
     * <BR>
     */

    public AlgorithmID (ASN1Object obj) throws CodingException
    {
        // modifiable must be true before decode(), which rejects changes to constants.
        initAlgorithms();
        modifiable = true;

        decode(obj);
    }

    /**
     * Creates a modifiable copy of the provided "AlgorithmID" object, including
     * a copy of its parameters.
     *
     */

    public AlgorithmID (AlgorithmID alg)
    {
        // This copy constructor does not go through setAlgorithm(), so the null check below must
        // happen before alg is dereferenced.
        initAlgorithms();

        // Check for the stupid cases

        if (alg == null)
            throw new IllegalArgumentException("The algorithm identifier being copied cannot be null");

        // If we have parameters, they must be copied

        try {

            // Always copy the algorithm

            algorithm = new ObjectID(alg.getAlgorithm().getID());

            // Copy the parameters through a DER encode/decode round trip

            if (alg.parameters != null)
                parameters = DerCoder.decode(DerCoder.encode(alg.parameters));

        } catch (CodingException _ex) {
            // Re-encoding an object that already exists in memory is not expected to fail, so a
            // failure here is reported as an unchecked error instead of CodingException.
            throw new RuntimeException("Logic Error: The ASN.1 encoding/decoding of AlgorithmID " +
                                "is not working properly; please report this problem to Examplesoft");
        }

        // Set after copying, so a copy of a constant is always modifiable.
        modifiable = true;
    }

    //------------------------------------------------------------------------------------------
    // Creates a constant (not modifiable) identifier and registers its JCA names
    //------------------------------------------------------------------------------------------

    AlgorithmID (ObjectID algID, String algName, String keyName)
    {
        // Constants bypass initAlgorithms() on purpose: they are built while a nested class is
        // initializing, and calling initAlgorithms() from here would re-enter class initialization
        // of the other nested classes.
        setAlgorithm(algID);
        registerJCANames(algName, keyName);
        // Set last so that setAlgorithm() and registerJCANames() run on an instance still being
        // built; once false, setParameters() and decode() reject every change.
        modifiable = false;
    }


    /**
     * Returns the <code>ObjectID</code> associated with
     * this object.
     *
     * <P><DT><B>Warning</B><DD>
     * The ObjectID object returned by getAlgorithm() is not a copy of the internal
     * object; so any changes made to this returned object will directly change this
     * AlgorithmID object.
     *
     * <BR>
     */

    public ObjectID getAlgorithm ()
    {
        return algorithm;
    }

    /**
     * Returns the parameters associated with this object, or null if none.
     *
     * <P><DT><B>Warning</B><DD>
     * Changing the contents of the <code>ASN1Object</code> returned by this
     * method may have serious implications for use of the object containing
     * this AlgorithmID -- especially when shared algorithm identifiers are involved
     * (e.g. "shaWithRSASignature"); so this should be avoided.
     *
     * <BR>
     */

    public ASN1Object getParameters ()
    {
        return parameters;
    }

    /**
     * Sets the object identifier for the algorithm identifier.
     *
     */

    private void setAlgorithm (ObjectID algId)
    {
        // Check for the stupid cases

        if (algId == null)
            throw new IllegalArgumentException("'algorithm' cannot be null");

        algorithm = algId;
    }

    /**
     * Sets the parameters of the algorithm identifier; which may be null.
     *
     */

    public void setParameters (ASN1Object p)
    {
        if (!modifiable)
            throw new RuntimeException("This algorithm identifier is a constant, and not modifable; use clone() to obtain a modifiable instance");

        parameters = p;
    }


    //------------------------------------------------------------------------------------------
    // Decode the given ASN1 object into an "AlgorithmID"
    //------------------------------------------------------------------------------------------
    
    public void decode (ASN1Object obj) throws CodingException
    {
        if (!modifiable)
            throw new RuntimeException("This algorithm identifier is a constant, and not modifable; use clone() to obtain a modifiable instance");

        // Check for the stupid cases

        if (obj == null)
            throw new IllegalArgumentException("'obj' cannot be null");

        // Reset the parameters

        parameters = null;

        // Decode from the given "ASN1" object

        try {

            // See that the object is a SEQUENCE

            SEQUENCE v;
            try {
                // A failed cast becomes a CodingException so callers see one exception type for
                // every malformed input.
                v = (SEQUENCE)obj;
            }
            catch (Exception _ex) {
                throw new CodingException("must be a SEQUENCE");
            }

            // Check the sequence's length, and get the algorithm ID

            int vLen = v.countComponents();
            // An AlgorithmIdentifier has exactly one or two components: the OID alone, or the OID
            // followed by one parameters element.
            if (vLen < 1)
                throw new CodingException("not enough components");
            if (vLen > 2)
                throw new CodingException("too many components");

            try {
                algorithm = (ObjectID)v.getComponentAt(0);
            }
            catch (Exception _ex) {
                throw new CodingException("'algorithm' must be an ObjectID");
            }

            // See if we need to get the parameters

            if (vLen == 2)
                parameters = v.getComponentAt(1);

        }
        catch (CodingException e) {
            // Every decode failure is rethrown with this prefix, including the messages from the
            // nested checks above.
            throw new CodingException("AlgorithmIdentifier decode error - " + e.getMessage());
        }
    }


    //------------------------------------------------------------------------------------------
    // This method will encode an "AlgorithmID" to an "ASN1Object"
    //------------------------------------------------------------------------------------------
    public ASN1Object toASN1Object ()
    {
        SEQUENCE v = new SEQUENCE();

        // The live algorithm and parameter objects are added without copying, so the returned
        // SEQUENCE shares them with this instance.
        v.addComponent(algorithm);

        // Absent parameters are omitted from the encoding, not written as ASN.1 NULL; decoding
        // that output gives a one-component SEQUENCE back.
        if (parameters != null)
            v.addComponent(parameters);

        return v;

    }

    /**
     * Method prints all data ASN.1 elements using <code>iaik.asn1.ASN1.print()</code>.
     *
     * <BR>
     */

    public String toString ()
    {
        return ASN1.print(toASN1Object());
    }

    /**
     * Returns a string to be used to display this algorithm: the name of its
     * object identifier.
     *
     * <BR>
     */

    public String toMessageString ()
    {
        return algorithm.getName();
    }

    /**
     * Checks whether the ObjectIDs of the given AlgorithmID and this AlgorithmID are the same.
     * <P>
     * Parameters are not compared. If the given AlgorithmID is null, the method
     * returns "false".
     *
     */

    public boolean equalOIDs (AlgorithmID obj)
    {
        if (obj == null)
            return false;

        // Only the OIDs are compared; two identifiers that differ only in their parameters are
        // equal here.
        return algorithm.equals(obj.getAlgorithm());
    }

    /**
     * Creates a modifiable AlgorithmID with the same object identifier;
     * the parameters are not copied.
     *
     * <BR>
     */

    public Object clone ()
    {
        // Only the OID reference is passed, so the clone shares the ObjectID instance with this
        // object but starts with no parameters.
        return new AlgorithmID(algorithm);
    }


    /**
     * Registers the JCA algorithm and key names for this identifier's OID.
     * Returns false if names are already registered for the OID.
     */
    public boolean registerJCANames (String JCAAlgName, String JCAKeyName)
    {
        // Locks are always taken in the order jcaAlgNames then jcaKeyNames; any other code taking
        // both must keep this order to avoid deadlock.
        synchronized (jcaAlgNames) {
            synchronized (jcaKeyNames) {
                
                // The first registration for an OID wins; both maps are checked before either is
                // written, so a refused call changes neither. Two constants sharing one OID would
                // keep the first constant's names.
                if (jcaAlgNames.containsKey(algorithm))
                    return false;

                if (jcaKeyNames.containsKey(algorithm))
                    return false;

                // Null or empty names are skipped, so getJCAAlgName() falls back to the OID name
                // and getJCAKeyName() falls back to the algorithm name. For example rsaSignature
                // registers only "RSA" as its key name, so its algorithm name is the OID's name.
                if (JCAAlgName != null && JCAAlgName.length() != 0)
                    jcaAlgNames.put(this.algorithm, JCAAlgName);
                if (JCAKeyName != null && JCAKeyName.length() != 0)
                    jcaKeyNames.put(this.algorithm, JCAKeyName);
            
                return true;
            }
        }
    }


    /**
     *  Returns the registered JCA algorithm name, or the OID's name if none
     *  is registered.
     * <P>
     */
    public String getJCAAlgName ()
    {
        String name;
        synchronized (jcaAlgNames) {
            name = (String)jcaAlgNames.get(this.algorithm);
        }
        // The OID name is the fallback when no JCA algorithm name is registered, so unregistered
        // OIDs still give a lookup string.
        if (name == null)
            name = this.algorithm.getName();

        return name;
    }


    /**
     *  Returns the registered JCA key name, or the JCA algorithm name if none
     *  is registered.
     * <P>
     */
    public String getJCAKeyName ()
    {
        String name;
        synchronized (jcaKeyNames) {
            name = (String)jcaKeyNames.get(this.algorithm);
        }
        // Key-name lookups fall back to the algorithm name, so algorithms registered with only an
        // algorithm name can still get key factories and generators.
        if (name == null)
            name = getJCAAlgName();

        return name;
    }



    //------------------------------------------------------------------------------------------
    // Direct JCA access methods
    //------------------------------------------------------------------------------------------

    /**
     *  Provides an instance to the 'Cipher' class, when using a cipher algorithm.
     * <P>
     */
    public Cipher getCipherInstance () throws NoSuchAlgorithmException
    {
        String jcaAlgName = getJCAAlgName();

        try {
            return SecureUtils.getCipher(jcaAlgName);
        }
        catch (NoSuchPaddingException ex) {
            // Padding problems are reported to callers as a missing algorithm
            throw new NoSuchAlgorithmException("An instance of the '"+jcaAlgName+
                       "' cipher algorithm could not be obtained from any the installed JCA/JCE cryptographic service providers: "+ex.toString());
        }
    }

    /**
     *  Provides an instance to the 'KeyAgreement' class, when using a key agreement algorithm.
     * <P>
     */
    public KeyAgreement getKeyAgreementInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getKeyAgreement(getJCAAlgName());
    }

    /**
     *  Provides an instance to the 'KeyFactory' class, when the 'AlgorithmID' represents an asymmetric key.
     * <P>
     */
    public KeyFactory getKeyFactoryInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getKeyFactory(getJCAKeyName());
    }

    /**
     *  Provides an instance to the 'KeyGenerator' class, when the 'AlgorithmID' represents a symmetric key.
     * <P>
     */
    public KeyGenerator getKeyGeneratorInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getKeyGenerator(getJCAKeyName());
    }

    /**
     *  Provides an instance to the 'KeyPairGenerator' class, when the 'AlgorithmID' represents an asymmetric key.
     * <P>
     */
    public KeyPairGenerator getKeyPairGeneratorInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getKeyPairGenerator(getJCAKeyName());
    }

    /**
     *  Provides an instance to the 'Mac' class, when the 'AlgorithmID' represents a mac algorithm.
     * <P>
     */
    public Mac getMacInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getMac(getJCAAlgName());
    }

    /**
     *  Provides an instance to the 'MessageDigest' class, when the 'AlgorithmID'
     *  represents a message-digest algorithm.
     * <P>
     * Note that the algorithm-identifier parameters are not passed to the "get"-call.
     */
    public MessageDigest getMessageDigestInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getMessageDigest(getJCAAlgName());
    }


    /**
     *  Provides a 'MessageDigest' instance through SecureUtils.getEntrustMessageDigest.
     * <P>
     * Note that the algorithm-identifier parameters are not passed to the "get"-call.
     */
    public MessageDigest getEntrustMessageDigestInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getEntrustMessageDigest(getJCAAlgName());
    }


    /**
     *  Provides an instance to the 'SecretKeyFactory' class, when the 'AlgorithmID' represents a symmetric key.
     * <P>
     */
    public SecretKeyFactory getSecretKeyFactoryInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getSecretKeyFactory(getJCAKeyName());
    }

    /**
     *  Provides an instance to the 'SecureRandom' class, when the 'AlgorithmID'
     *  represents a random-number generator.
     * <P>
     * Note that the algorithm-identifier parameters are not passed to the "get"-call.
     */
    public SecureRandom getSecureRandomInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getSecureRandom(getJCAAlgName());
    }

    /**
     *  Provides an instance to the 'Signature' class, when the 'AlgorithmID'
     *  represents a signature algorithm.
     * <P>
     */
    public Signature getSignatureInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getSignature(getJCAAlgName());
    }

    /**
     *  Provides a 'Signature' instance through SecureUtils.getEntrustSignature.
     * <P>
     */
    public Signature getEntrustSignatureInstance () throws NoSuchAlgorithmException
    {
        return SecureUtils.getEntrustSignature(getJCAAlgName());
    }

    /**
     * Register a new parameter spec format for an algorithm.
     *
     * <P>
     * The class must implement both ASN1Type and AlgorithmParameterSpec, and must be
     * instantiable using Class.newInstance(). More than one class may be registered for
     * an algorithm; getAlgorithmParameterSpec() tries them in the order of registration.
     * Returns false if the given class is null, true otherwise.
     *
     * <P><DT><B>Warning</B><DD>
     * The given parameter-spec class is assumed to be capable of reconstructing any
     * ASN.1 encoding <b>that the parameter spec may have produced</b>.
     *
     * <BR>
     */
    public boolean registerParameterSpec (Class paramSpecClass)
    {
        // See that we are not trying to do something stupid

        if (paramSpecClass == null)
            return false;

        // The interface classes are loaded lazily by name and cached in static fields; the
        // unsynchronized check may load them twice, which yields the same Class object each time.
        if (asn1TypeClass == null)
            asn1TypeClass = loadClass("iaik.asn1.ASN1Type");

        if (!asn1TypeClass.isAssignableFrom(paramSpecClass))
            throw new IllegalArgumentException("'paramSpecClass' must implement the ASN1Type interface");

        if (algorithmParameterSpecClass == null)
            algorithmParameterSpecClass = loadClass("java.security.spec.AlgorithmParameterSpec");

        if (!algorithmParameterSpecClass.isAssignableFrom(paramSpecClass))
            throw new IllegalArgumentException("'paramSpecClass' must implement the AlgorithmParameterSpec interface");

        try
        {
            // This trial instantiation makes sure getAlgorithmParameterSpec() can later create the
            // class with newInstance(); the instance itself is discarded.
            paramSpecClass.newInstance();
        }
        catch (Exception _ex)
        {
            throw new IllegalArgumentException("'paramSpecClass' must be able to be instantiatied using Class.newInstance()");
        }

        String paramSpecClassName = paramSpecClass.getName();
        synchronized (paramSpecClasses)
        {
            String key = algorithm.getID();
            // The loop always ends, because the number of entries under any OID is finite and a
            // free slot is eventually reached.
            for (int i = 1;; i++)
            {
                // Keys are "<oid>-1", "<oid>-2", ... with no gaps; the first free slot receives
                // the class. For an OID "1.2.3" with one class already registered, the new class
                // goes under "1.2.3-2".
                String key1 = key + "-" + i;
                Object previous = paramSpecClasses.get(key1);
                if (previous == null)
                {
                    paramSpecClasses.put(key1, paramSpecClassName);
                    return true;
                }
                // Registering the same class twice for one OID is a no-op that still returns true,
                // so the order of earlier registrations is preserved.
                if (previous.equals(paramSpecClassName))
                    return true;
            } // end for

        } // end synchronized (paramSpecClasses
    }

    /**
     * Returns an instance of AlgorithmParameterSpec decoded from the parameters.
     *
     * <P>
     * Returns null if there are no parameters (or they are ASN.1 NULL). Otherwise the
     * registered parameter-spec classes are tried in order, and the first one that
     * decodes the parameters is returned.
     *
     * <BR>
     */
    public AlgorithmParameterSpec getAlgorithmParameterSpec () throws InvalidAlgorithmParameterException
    {
        // An explicit ASN.1 NULL is treated the same as absent parameters, because many
        // AlgorithmIdentifiers carry NULL in place of omitted parameters.
        if (parameters == null || parameters instanceof NULL)
            return null;

        // Slots are read in order and the first gap stops the search, so a spec registered after a
        // gap would never be tried. Access is not synchronized, unlike registerParameterSpec().
        for (int i = 1;; i++)
        {
            String paramSpecClassName = (String)paramSpecClasses.get(algorithm.getID() + "-" + i);
            if (paramSpecClassName == null)
                break;

            AlgorithmParameterSpec paramSpec = null;
            try
            {
                // A fresh instance is created for each attempt, so a failed decode does not leave
                // state behind for the next class.
                paramSpec = (AlgorithmParameterSpec)Class.forName(paramSpecClassName).newInstance();
            } catch (IllegalAccessException e)
            {
                throw new RuntimeException("Logic error: " + e.toString());
            }
            catch (InstantiationException e)
            {
                throw new RuntimeException("Logic error: " + e.toString());
            }
            catch (ClassNotFoundException e)
            {
                throw new RuntimeException("Logic error: " + e.toString());
            }

            // A CodingException means this class does not fit; try the next registered one

            try
            {
                ((ASN1Type)paramSpec).decode(parameters);
            } catch (CodingException e)
            {
                // A CodingException only means this class does not fit; any other exception from
                // decode() propagates to the caller.
                continue;
            }
            return paramSpec;
        } // end for

        // Reached both when no classes are registered for the OID and when every registered class
        // rejects the parameters.
        throw new InvalidAlgorithmParameterException("Unknown algorithm-parameter format: Unable to convert the algorithm parameters to any of the registered AlgorithmParameterSpecs");
    }

    static Class loadClass(String paramSpecClassName)
    {
        try
        {
            return Class.forName(paramSpecClassName);
        } catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * The constant signature algorithm identifiers.
     *
     * <BR>
     */
    public static final class SignatureAlgs
    {
        public final static AlgorithmID dsa                    = new AlgorithmID( ObjectID.Algorithms.dsa,                    "RawDSA",              "DSA");
        public final static AlgorithmID dsaWithSHA             = new AlgorithmID( ObjectID.Algorithms.dsaWithSHA,             "DSA",                 "DSA");
        public final static AlgorithmID dsaCommon              = new AlgorithmID( ObjectID.Algorithms.dsaCommon,              "RawDSA",              "DSA");
        public final static AlgorithmID dsaCommonWithSHA       = new AlgorithmID( ObjectID.Algorithms.dsaCommonWithSHA,       "DSA",                 "DSA");
        public final static AlgorithmID dsaWithSHA1            = new AlgorithmID( ObjectID.Algorithms.dsaWithSHA1,            "DSA",                 "DSA");
        public final static AlgorithmID dsaCommonWithSHA1      = new AlgorithmID( ObjectID.Algorithms.dsaCommonWithSHA1,      "DSA",                 "DSA");
        public final static AlgorithmID id_dsa                 = new AlgorithmID( ObjectID.Algorithms.id_dsa,                 "RawDSA",              "DSA");
        public final static AlgorithmID id_dsa_with_sha1       = new AlgorithmID( ObjectID.Algorithms.id_dsa_with_sha1,       "DSA",                 "DSA");
        public final static AlgorithmID ecdsaWithSHA1          = new AlgorithmID( ObjectID.Algorithms.ecdsaWithSHA1,          "ECDSA",               "ECDSA");
        public final static AlgorithmID rsaSignature           = new AlgorithmID( ObjectID.Algorithms.rsaSignature,           null, "RSA");
        public final static AlgorithmID md2WithRSAEncryption   = new AlgorithmID( ObjectID.Algorithms.md2WithRSAEncryption,   "MD2/RSA",              "RSA");
        public final static AlgorithmID md2WithRSASignature    = new AlgorithmID( ObjectID.Algorithms.md2WithRSASignature,    "MD2/RSA",              "RSA");
        public final static AlgorithmID md5WithRSA             = new AlgorithmID( ObjectID.Algorithms.md5WithRSA,             "MD5/RSA",              "RSA");
        public final static AlgorithmID md5WithRSAEncryption   = new AlgorithmID( ObjectID.Algorithms.md5WithRSAEncryption,   "MD5/RSA",              "RSA");
        public final static AlgorithmID md5WithRSASignature    = new AlgorithmID( ObjectID.Algorithms.md5WithRSASignature,    "MD5/RSA",              "RSA");
        public final static AlgorithmID sha1WithRSAEncryption  = new AlgorithmID( ObjectID.Algorithms.sha1WithRSAEncryption,  "SHA/RSA",              "RSA");
        public final static AlgorithmID shaWithRSASignature    = new AlgorithmID( ObjectID.Algorithms.shaWithRSASignature,    "SHA/RSA",              "RSA");
        public final static AlgorithmID sha1WithRSASignature   = new AlgorithmID( ObjectID.Algorithms.sha1WithRSASignature,   "SHA/RSA",              "RSA");
        public final static AlgorithmID sha256WithRSAEncryption= new AlgorithmID( ObjectID.Algorithms.sha256WithRSAEncryption,"SHA256/RSA",            "RSA");
        public final static AlgorithmID sha384WithRSAEncryption= new AlgorithmID( ObjectID.Algorithms.sha384WithRSAEncryption,"SHA384/RSA",            "RSA");
        public final static AlgorithmID sha512WithRSAEncryption= new AlgorithmID( ObjectID.Algorithms.sha512WithRSAEncryption,"SHA512/RSA",            "RSA");
        public final static AlgorithmID id_RSASAA_PSS          = new AlgorithmID( ObjectID.Algorithms.id_rsassa_pss,          "RSA-PSS",             "RSA");

        private SignatureAlgs(){}

        static {
          // Registered here rather than through registerParameterSpec() because this runs during
          // construction of the constants, before initMarker is set. A later
          // registerParameterSpec() call for this OID appends at "-2" or beyond, so this class is
          // always tried first.
          paramSpecClasses.put(id_RSASAA_PSS.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.crypto.rsa.RsaPssParameterSpec");
        }
    }

    /**
     * The constant message-digest algorithm identifiers.
     *
     * <BR>
     */
    public static final class MessageDigestAlgs
    {
        public final static AlgorithmID md2         = new AlgorithmID( ObjectID.Algorithms.md2, "MD2", null);
        public final static AlgorithmID md5         = new AlgorithmID( ObjectID.Algorithms.md5, "MD5", null);
        public final static AlgorithmID sha         = new AlgorithmID( ObjectID.Algorithms.sha, "SHA1", null);
        public final static AlgorithmID id_sha1     = new AlgorithmID( ObjectID.Algorithms.id_sha1, "SHA1", null);
        public final static AlgorithmID id_sha256   = new AlgorithmID( ObjectID.Algorithms.id_sha256, "SHA256", null);
        public final static AlgorithmID id_sha384   = new AlgorithmID( ObjectID.Algorithms.id_sha384, "SHA384", null);
        public final static AlgorithmID id_sha512   = new AlgorithmID( ObjectID.Algorithms.id_sha512, "SHA512", null);

        private MessageDigestAlgs(){}

        /**
         * The lengths are in bytes, keyed by ObjectID, so any AlgorithmID with a matching OID
         * finds its entry whatever its parameters. For example, SHA-256 maps to 32 bytes, which is
         * 256 bits divided by 8.
         */
        private static HashMap digestLengths = new HashMap();
        static {
            digestLengths.put(md2.getAlgorithm(), new Integer(16));
            digestLengths.put(md5.getAlgorithm(), new Integer(16));
            digestLengths.put(sha.getAlgorithm(), new Integer(20));
            digestLengths.put(id_sha1.getAlgorithm(), new Integer(20));
            digestLengths.put(id_sha256.getAlgorithm(), new Integer(32));
            digestLengths.put(id_sha384.getAlgorithm(), new Integer(48));
            digestLengths.put(id_sha512.getAlgorithm(), new Integer(64));
        }

        /**
         * Returns the digest length (in bytes) for the supported message digests,
         * looked up by the algorithm's OID.
         * <P>
         * For a null or unknown AlgorithmID a NoSuchAlgorithmException is thrown.
         *
         * <BR>
         */
        public static int getDigestLength(AlgorithmID id) throws NoSuchAlgorithmException {

            Integer r = null;
            // A null id is not dereferenced; it falls through to the exception with "null" in the
            // message.
            if (id != null)
                r = (Integer )digestLengths.get(id.getAlgorithm());
            if (r != null)
                return r.intValue();
            throw new NoSuchAlgorithmException("'"+(id == null ? "null" : id.toMessageString())+
                                                                   "' does correspond to a known digest algorithm");
        }
    }

    /**
     * The constant MAC algorithm identifiers.
     *
     * <BR>
     */
    public static final class MacAlgs
    {
        public final static AlgorithmID cast5MAC             = new AlgorithmID( ObjectID.Algorithms.cast5MAC,             "CAST128Mac",       "CAST128");
        public final static AlgorithmID desEDEMAC            = new AlgorithmID( ObjectID.Algorithms.desEDEMAC,            "DESedeMac",        "DESede");
        public final static AlgorithmID desMAC               = new AlgorithmID( ObjectID.Algorithms.desMAC,               "DESMac",           "DES");
        public final static AlgorithmID id_hmacWithMD5       = new AlgorithmID( ObjectID.Algorithms.id_hmacWithMD5,       "HmacMD5",          "HmacMD5");
        public final static AlgorithmID id_hmacWithSHA1      = new AlgorithmID( ObjectID.Algorithms.id_hmacWithSHA1,      "HmacSHA1",         "HmacSHA1");
        public final static AlgorithmID id_hmacWithSHA224    = new AlgorithmID( ObjectID.Algorithms.id_hmacWithSHA224,    "HmacSHA224",       "HmacSHA224");
        public final static AlgorithmID id_hmacWithSHA256    = new AlgorithmID( ObjectID.Algorithms.id_hmacWithSHA256,    "HmacSHA256",       "HmacSHA256");
        public final static AlgorithmID id_hmacWithSHA384    = new AlgorithmID( ObjectID.Algorithms.id_hmacWithSHA384,    "HmacSHA384",       "HmacSHA384");
        public final static AlgorithmID id_hmacWithSHA512    = new AlgorithmID( ObjectID.Algorithms.id_hmacWithSHA512,    "HmacSHA512",       "HmacSHA512");

        private MacAlgs(){}

        static {
          // For cast5MAC, MacParameterSpec is tried before CAST128MacParameterSpec, and the first
          // class that decodes the parameters wins.
          paramSpecClasses.put(cast5MAC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.MacParameterSpec");
          paramSpecClasses.put(cast5MAC.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.CAST128MacParameterSpec");
          paramSpecClasses.put(desMAC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.MacParameterSpec");
          paramSpecClasses.put(desEDEMAC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.MacParameterSpec");
        }
    }

    /**
     * The constant cipher algorithm identifiers.
     *
     * <BR>
     */
    public static final class CipherAlgs
    {
        /**
         *  AES constants
         *
         */
        public final static AlgorithmID id_aes128_ECB     = new AlgorithmID( ObjectID.Algorithms.id_aes128_ECB,   "AES/ECB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes128_CBC     = new AlgorithmID( ObjectID.Algorithms.id_aes128_CBC,   "AES/CBC/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes128_OFB     = new AlgorithmID( ObjectID.Algorithms.id_aes128_OFB,   "AES/OFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes128_CFB     = new AlgorithmID( ObjectID.Algorithms.id_aes128_CFB,   "AES/CFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes128_wrap    = new AlgorithmID( ObjectID.Algorithms.id_aes128_wrap,  "AesKeyWrap", "AES");

        public final static AlgorithmID id_aes192_ECB     = new AlgorithmID( ObjectID.Algorithms.id_aes192_ECB,   "AES/ECB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes192_CBC     = new AlgorithmID( ObjectID.Algorithms.id_aes192_CBC,   "AES/CBC/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes192_OFB     = new AlgorithmID( ObjectID.Algorithms.id_aes192_OFB,   "AES/OFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes192_CFB     = new AlgorithmID( ObjectID.Algorithms.id_aes192_CFB,   "AES/CFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes192_wrap    = new AlgorithmID( ObjectID.Algorithms.id_aes192_wrap,  "AesKeyWrap", "AES");

        public final static AlgorithmID id_aes256_ECB     = new AlgorithmID( ObjectID.Algorithms.id_aes256_ECB,   "AES/ECB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes256_CBC     = new AlgorithmID( ObjectID.Algorithms.id_aes256_CBC,   "AES/CBC/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes256_OFB     = new AlgorithmID( ObjectID.Algorithms.id_aes256_OFB,   "AES/OFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes256_CFB     = new AlgorithmID( ObjectID.Algorithms.id_aes256_CFB,   "AES/CFB/PKCS5Padding",  "AES");
        public final static AlgorithmID id_aes256_wrap    = new AlgorithmID( ObjectID.Algorithms.id_aes256_wrap,  "AesKeyWrap", "AES");

        /**
         *  CAST constants
         *
         */
        public final static AlgorithmID cast3CBC          = new AlgorithmID( ObjectID.Algorithms.cast3CBC,        "CAST3/CBC/PKCS5Padding", "Cast3");
        public final static AlgorithmID cast5CBC          = new AlgorithmID( ObjectID.Algorithms.cast5CBC,        "CAST128/CBC/PKCS5Padding", "CAST128");

        /**
         *  Constants dealing with regular DES and IDEA algorithms
         *  <P>
         *
         */
        public final static AlgorithmID desECB            = new AlgorithmID( ObjectID.Algorithms.desECB,          "DES/ECB/PKCS5Padding", "DES");
        public final static AlgorithmID desCBC            = new AlgorithmID( ObjectID.Algorithms.desCBC,          "DES/CBC/PKCS5Padding", "DES");
        public final static AlgorithmID desOFB            = new AlgorithmID( ObjectID.Algorithms.desOFB,          "DES/OFB/PKCS5Padding", "DES");
        public final static AlgorithmID desCFB            = new AlgorithmID( ObjectID.Algorithms.desCFB,          "DES/CFB/PKCS5Padding", "DES");
        public final static AlgorithmID desEDE            = new AlgorithmID( ObjectID.Algorithms.desEDE,          "DESede/ECB/PKCS5Padding", "DESede");
        public final static AlgorithmID des_EDE3_CBC      = new AlgorithmID( ObjectID.Algorithms.des_EDE3_CBC,    "DESede/CBC/PKCS5Padding", "DESede");
        public final static AlgorithmID ideaECB           = new AlgorithmID( ObjectID.Algorithms.ideaECB,         "IDEA/ECB/PKCS5Padding", "IDEA");
        public final static AlgorithmID ideaCBC           = new AlgorithmID( ObjectID.Algorithms.ideaCBC,         "IDEA/CBC/PKCS5Padding", "IDEA");
        public final static AlgorithmID ideaOFB           = new AlgorithmID( ObjectID.Algorithms.ideaOFB,         "IDEA/OFB/PKCS5Padding", "IDEA");
        public final static AlgorithmID ideaCFB           = new AlgorithmID( ObjectID.Algorithms.ideaCFB,         "IDEA/CFB/PKCS5Padding", "IDEA");

        /**
         *  Constants dealing with regular RC2 and RC4 algorithms
         *  <P>
         *
         */
        public final static AlgorithmID rc2CBC            = new AlgorithmID( ObjectID.Algorithms.rc2CBC,          "RC2/CBC/PKCS5Padding", "RC2");
        public final static AlgorithmID rc4               = new AlgorithmID( ObjectID.Algorithms.rc4,             "RC4/ECB/NoPadding", "RC4");

        /**
         *  RSA constants
         *
         */
        public final static AlgorithmID id_ea_rsa         = new AlgorithmID( ObjectID.Algorithms.id_ea_rsa,       "RSA", "RSA");
        public final static AlgorithmID rsaEncryption     = new AlgorithmID( ObjectID.Algorithms.rsaEncryption,   "RSA", "RSA");


        private CipherAlgs(){}

        static {
          paramSpecClasses.put(id_aes128_CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes128_CFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes128_ECB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes128_OFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes192_CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes192_CFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes192_ECB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes192_OFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes256_CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes256_CFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes256_ECB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(id_aes256_OFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");

          // For cast5CBC, IvParameterSpec is tried first and CAST128ParameterSpec second; the IDEA
          // and RC2 entries below follow the same order.
          paramSpecClasses.put(cast5CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(cast5CBC.getAlgorithm().getID()+"-2", "iaik.security.cipher.CAST128ParameterSpec");
          paramSpecClasses.put(desCBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(desCFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(desECB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(desOFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(ideaCBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(ideaCBC.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.IDEAParameterSpec");
          paramSpecClasses.put(ideaCFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(ideaCFB.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.IDEAParameterSpec");
          paramSpecClasses.put(ideaECB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(ideaECB.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.IDEAParameterSpec");
          paramSpecClasses.put(ideaOFB.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(ideaOFB.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.IDEAParameterSpec");
          paramSpecClasses.put(rc2CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(rc2CBC.getAlgorithm().getID()+"-2", "com.solrator.toolkit.security.spec.RC2ParameterSpec");

          paramSpecClasses.put(desEDE.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
          paramSpecClasses.put(des_EDE3_CBC.getAlgorithm().getID()+"-1", "com.solrator.toolkit.security.spec.IvParameterSpec");
        }
    }
}
