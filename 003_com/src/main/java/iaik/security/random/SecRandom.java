package iaik.security.random;

import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.security.cipher.SecretKey;

import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

import javax.crypto.Cipher;

/**
 * Abstract base class for securely generating random bytes. Users may implement other
 * SecRandoms and install them using the <tt>setDefault</tt> method. Each call to
 * <tt>getDefault</tt> creates a new instance of the current default implementation
 * class.
 * 
 * @see java.security.SecureRandom
 */
public abstract class SecRandom extends java.security.SecureRandom {

    /** The debugEnabled flag. */
    private final static boolean debugEnabled = false;

    static Class ansiRandomClass;

    static Class x917RandomClass;

    /**
     * The default SecRandom implementing class.
     */
    private static Class defaultClass = (ansiRandomClass == null) ? (ansiRandomClass = classForName("com.solrator.toolkit.security.provider.AnsiRandom"))
            : ansiRandomClass;

    // initialize

    static {
        try {
            // see if the IAIK provider supports AES
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding", "IAIK");
            // An all-zero 256-bit key is used only to test whether AES encryption can be set up;
            // no random is asked for, as the JDK's default one may be the toolkit's generator,
            // whose first seeding may be what loads this class.
            // If any Throwable occurs, X917Random becomes the default instead of AnsiRandom.
            aes.init(Cipher.ENCRYPT_MODE, new SecretKey(new byte[32], "AES"), (SecureRandom) null);

        }
        catch (Throwable x) {
            // fall back to X917Random
            defaultClass = (x917RandomClass == null) ? (x917RandomClass = classForName("com.solrator.toolkit.security.provider.X917Random"))
                    : x917RandomClass;
        }
    }

    /* Member attributes */

    /* An object for synchronized access. */
    protected static Object m_sync;

    // initialize
    static {
        m_sync = new Object();
    }

    /**
     * Whether this SecRandom has been initialized.
     */
    private boolean initialized = false;

    /**
     * Whether this SecRandom's seed has been set.
     */
    protected boolean seeded = false;

    /**
     * The constructor.
     */
    protected SecRandom() {
        // The delegate (for generateSeed) is the JDK's own generator, asked of SUN by name: one
        // looked up from the provider list may be a toolkit generator whose seeding creates a
        // SecRandom again.
        super(jdkGenerator(), Security.getProvider("SUN"));
        this.initialized = true;
    }

    private static SecureRandomSpi jdkGenerator() {
        try {
            return (SecureRandomSpi) Security.getProvider("SUN").getService("SecureRandom", "DRBG").newInstance(null);
        }
        catch (NoSuchAlgorithmException x) {
            throw new ProviderException(x);
        }
    }

    /**
     * The class needs an accessible no-argument constructor. Any failure, including a
     * ClassCastException, is reported as a RandomException.
     */
    private static SecureRandom instantiate(Class c) throws RandomException {
        try {
            return (SecureRandom) c.newInstance();
        }
        catch (Exception x) {
            throw new RandomException("Error instantiating SecureRandom: " + x.toString());
        }
    }

    /**
     * Obtain a new instance of the default SecureRandom class.
     * 
     * @return a new instance of the default SecureRandom class
     * @see #setDefault
     * @see #setSeed
     */
    public static final SecureRandom getDefault() {
        synchronized (m_sync) {
            return instantiate(defaultClass);
        }
    }

    /**
     * Change the implementation class used as the default for getDefault(). The class is
     * instantiated once to make sure it can be used.
     * 
     * @param cl
     *            A class implementing java.security.SecureRandom.
     * @see #getDefault
     */
    public static final void setDefault(Class cl) throws RandomException {
        synchronized (m_sync) {
            // Instantiates the class once and discards the result, so a class that cannot be
            // instantiated never becomes the default.
            instantiate(cl); // make sure it works
            defaultClass = cl;
        }
    }

    /**
     * Fills the given array with random bytes, seeding this SecRandom first with the
     * default seed if it has not been seeded yet.
     * 
     * @param randomBytes
     *            the random bytes
     */
    public final void nextBytes(byte[] randomBytes) {
        // All instances share one static lock, so random generation and seeding are serialized
        // across every SecRandom.
        synchronized (m_sync) {
            SecurityEngine.assertCryptoOperationsAllowed();
            // An unseeded instance seeds itself from the default SeedGenerator before its first
            // output, so engineNextBytes never runs on an unseeded engine.
            if (!seeded) {
                setSeed(); // use default seed
            }
            this.engineNextBytes(randomBytes);
        }
    }

    /**
     * Sets the random seed.
     * 
     * @param seed
     *            the seed bytes
     */
    public final void setSeed(byte[] seed) {
        synchronized (m_sync) {
            // also called from the java.security.SecureRandom constructor, but at that
            // time, the actual random is not yet initialised
            if (!initialized) {
                // no need to call seed
                return;
            }
            this.engineSetSeed(seed);
            this.seeded = true;
        }
    }

    /**
     * Reseeds the SecRandom using the supplied long value.
     * 
     * @param seed
     *            the seed
     */
    public final void setSeed(long seed) {
        synchronized (m_sync) {
            // The long is converted to 8 big-endian bytes and passed to the byte-array overload.
            this.setSeed(longToBytes(seed));
        }
    }

    /**
     * Seeds this SecRandom with a seed generated by the SeedGenerator returned by the
     * SeedGenerator.getDefault() method.
     */
    public final void setSeed() {
        synchronized (m_sync) {
            // setSeed(byte[]) already sets seeded, but only when initialized. This line also sets
            // it during construction, when no seeding happens.
            this.setSeed(SeedGenerator.getDefault().getSeed());
            this.seeded = true;
        }
    }

    /**
     * Fills the given array with random bytes.
     * 
     * @param randomBytes
     *            the random bytes
     */
    protected abstract void engineNextBytes(byte[] randomBytes);

    /**
     * Sets the random seed.
     * 
     * @param seed
     *            the seed bytes
     */
    protected abstract void engineSetSeed(byte[] seed);

    /**
     * Big-endian encoding. For example, 0x0102 becomes 00 00 00 00 00 00 01 02.
     */
    static byte[] longToBytes(long li) {
        byte[] buf = new byte[8];
        for (int i = 7; i >= 0; --i) {
            buf[i] = (byte) (li);
            li >>>= 8;
        }
        return buf;
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x) {
            // A missing implementation class is turned into an Error, so a failure during static
            // initialization prevents this class from loading.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
