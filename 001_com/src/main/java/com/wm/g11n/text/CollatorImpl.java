package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * Implements the Collator interface, providing specific language-sensitive
 * compare and match operations for Strings.
 * <p>
 * The implementation serves as the base for extended collations and needs
 * to be accessed through a common interface for which the technology provider
 * can be selected via an environment variable, property file, etc.
 * The implementation will provide the lowest level access, and the
 * extended functions will enable easier levels of access.
 * </p>
 * <p>
 * This class is not designed to be instantiated directly by developers.
 * </p>
 */
public class CollatorImpl extends java.text.Collator {

	private com.ibm.icu.text.Collator coll;

    /**
     *  Constructs a CollatorImpl with the default locale.
     */
	public CollatorImpl() {
		this(Locale.getDefault());
	}

    /**
     *  Constructs a CollatorImpl with the specified locale.
     *
     *  @param locale the locale object applicable to this collation
     */
	public CollatorImpl(Locale locale) {
		DEBUG.println("CollatorImpl: constructor: " + locale);
		// The ICU collator is picked from the locale alone, leaving its own default strength and
		// decomposition.
		coll = com.ibm.icu.text.Collator.getInstance(locale);
	}

    /**
     *  Constructs a CollatorImpl with the specified locale and properties.
     *
     *  @param locale the locale object applicable to this collation
     *  @param strength the collation strength; see {@link com.ibm.icu.text.Collator Collator}
     *  @param decomposition the collation decomposition; see {@link com.ibm.icu.text.Collator Collator}
     */
    public CollatorImpl(Locale locale, int strength, int decomposition) {
		coll = com.ibm.icu.text.Collator.getInstance(locale);
		try {
			coll.setStrength(strength);
		}
		catch (IllegalArgumentException ex) {
			// An invalid strength falls back to IDENTICAL rather than failing construction.
			coll.setStrength(com.ibm.icu.text.Collator.IDENTICAL);
		}
		try {
			coll.setDecomposition(decomposition);
		}
		catch (IllegalArgumentException ex) {
			// An invalid decomposition falls back to CANONICAL_DECOMPOSITION.
			coll.setDecomposition(com.ibm.icu.text.Collator.CANONICAL_DECOMPOSITION);
		}
    }

    /**
     *  Sets the strength on this collator and on the underlying ICU collator.
     *
     *  @param newStrength the Java collation strength
     */
    public synchronized void setStrength(int newStrength) {
		super.setStrength(newStrength);
		coll.setStrength(newStrength == Collator.IDENTICAL
			? com.ibm.icu.text.Collator.IDENTICAL : newStrength);
    }

    /**
     *  Sets the decomposition on this collator and on the underlying ICU collator.
     *
     *  @param decompositionMode the Java decomposition mode
     */
    public synchronized void setDecomposition(int decompositionMode) {
		super.setDecomposition(decompositionMode);
		coll.setDecomposition(decompositionMode == Collator.NO_DECOMPOSITION
			? com.ibm.icu.text.Collator.NO_DECOMPOSITION
			: com.ibm.icu.text.Collator.CANONICAL_DECOMPOSITION);
    }

    /**
     *  Returns a Java collator based on the default locale.
     *
     *  @return default Java collator
     */
    public Collator getJavaCollator() {
    	return Collator.getInstance();
    }

    /**
     *  Returns a Java collator based on the specified locale.
     *
     *  @return Java collator for the locale
     */
    public Collator getJavaCollator(Locale locale) {
    	return Collator.getInstance(locale);
    }

    /**
     *  Returns a Java collator based on the specified locale, expressed as a String.
     *
     *  @return Java collator for the locale
     */
    public Collator getJavaCollator(String locale) {
    	return getJavaCollator(new iContext(locale).getJavaLocale(true));
    }

    /**
     * Returns a ICU collator based on the collator factory.  This is provided
     * in case subclasses want to override the above methods to provide java
     * collation equivalents, while still retaining access to the ICU collators.
     *
     * @return associated ICU collator
     */
    public com.ibm.icu.text.Collator getICUCollator() {
    	return coll;
    }

	/**
	 * Compares the source string to the target string according to the
	 * collation rules and collator for this Collator.
	 *
	 * @return Returns an integer value. Value is:
	 * <ul>
	 *		<li>less than zero if source is less than target,</li>
	 *		<li>zero if source and target are equal,</li>
	 *		<li>greater than zero if source is greater than target</li>.
	 * </ul>
	 *
	 * @param source the source string to be collated.
	 * @param target the target string to be collated.
	 *
	 * @see java.text.Collator#compare(java.lang.Object,java.lang.Object)
	 */
	public int compare(String source, String target) {
		return coll.compare(source, target);
	}

    /**
     *  Checks whether two strings are equivalent according to the ICU collator.
	 *
     * @return Value is:
     * <ul>
     *		<li>true if source and target strings are equivalent with
     *		respect to sort options/settings, otherwise false</li>.
     * </ul>
     *
     * @param source source data
     * @param target match candidate data
     */
	public boolean equals(String source, String target) {
		return coll.equals(source, target);
	}

    /**
     *  Checks whether the given object is equal to the underlying ICU collator.
     *
     * @return true if the ICU collator considers the object equal, otherwise false.
     *
     * @param obj the object we are testing for equality with this object
     */
	public boolean equals(Object obj) {
		// Delegates to the ICU collator, so a CollatorImpl compared with another CollatorImpl is
		// tested against the wrapper, not against its inner collator.
		return coll.equals(obj);
	}

    /**
     *  Compares two objects with the ICU collator.
     *  <p>
     *      Note: this method is provided so that the Collator is still
     *      functional if hooked up to a TreeSet or TreeMap.
     *  </p>
     *
     * @return Value is:
     * <ul>
     *		<li>a negative integer if the source precedes the target,
     *		  0 if they are equal, and a positive integer if the
     *		  source follows the target.
     *  </li>
     * </ul>
     *
     * @param source the left object to be checked for ordering
     * @param target the right object to be checked for ordering
     */
	public int compare(Object source, Object target) {
		return coll.compare(source, target);
	}

    /**
     *  Returns a collation key for the string that wraps the ICU collation key.
     *
     *  @param in the source string to transform
     */
	public synchronized CollationKey getCollationKey(String in) {
		// The returned key wraps the ICU key, so it orders as compare does.
		final com.ibm.icu.text.CollationKey icukey = coll.getCollationKey(in);

		// dup the byte array returned by ICU; the result is not used
		StringBuffer bytebuf = new StringBuffer();
		byte[] bytes = icukey.toByteArray();
		for (int i = 0; i < bytes.length; i++)
			bytebuf.append(Byte.toString(bytes[i]));

		return new CollationKey(in) {
			public int compareTo(CollationKey target) {
				return icukey.compareTo(new com.ibm.icu.text.CollationKey(target.getSourceString(), target.toByteArray()));
			}
			public byte[] toByteArray() {
				return icukey.toByteArray();
			}
			public boolean equals(Object target) {
				return target instanceof CollationKey && compareTo((CollationKey) target) == 0;
			}
			public int hashCode() {
				return icukey.hashCode();
			}
		};
	}

    /**
     *  Transforms the string into an ICU collation key.
     *
     *  @param in the source string to transform
     */
	public synchronized com.ibm.icu.text.CollationKey getICUCollationKey(String in) {
		return coll.getCollationKey(in);
	}

    /**
     *  Generate a hash code using the ICU collator.
     */
	public int hashCode() {
		// Taken from the ICU collator so that it agrees with equals(Object).
		return coll.hashCode();
	}
}
