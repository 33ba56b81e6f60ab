package com.wm.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message kept as a bundle, a key and the values to fill in, formatted when asked for in the
 * locale asked for. Keys of a B2BListResourceBundle give the message an ID
 * [product.facility.number] that leads its text.
 */
public class LocalizedMessage {

    /** The locale of the bundles' root text, with no fallback to the JVM's locale. */
    public static final Locale NULL_LOCALE = Locale.ROOT;

    protected String bundleBaseName;
    protected ClassLoader loader;
    protected String key;
    protected String sourceID;
    protected Object[] args;

    public LocalizedMessage(String bundleBaseName, String key, Object[] args, ClassLoader loader) {
        this.bundleBaseName = bundleBaseName;
        this.key = key;
        this.args = args;
        // A null loader falls back to the loader of this class.
        this.loader = loader != null ? loader : LocalizedMessage.class.getClassLoader();
    }

    public LocalizedMessage(Class bundleClass, String key, String sourceID, Object[] args) {
        // The bundle is found by the class's name through the class's own loader, so bundles
        // outside this loader's reach still resolve.
        this(bundleClass.getName(), key, args, bundleClass.getClassLoader());
        this.sourceID = sourceID;
    }

    public LocalizedMessage(Class bundleClass, String key, String sourceID) {
        this(bundleClass, key, sourceID, (Object[]) null);
    }

    public LocalizedMessage(Class bundleClass, String key, String sourceID, String substitution) {
        this(bundleClass, key, sourceID, new Object[] { substitution });
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    private ResourceBundle bundle(Locale locale) {
        if (locale == null)
            locale = Locale.getDefault();
        // The no-fallback control keeps the lookup from moving on to the JVM's default locale, so
        // only the root text is used.
        if (locale.equals(NULL_LOCALE))
            return ResourceBundle.getBundle(bundleBaseName, locale, loader,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
        return ResourceBundle.getBundle(bundleBaseName, locale, loader);
    }

    /** @return the text in the default locale. */
    public String format() {
        return format(Locale.getDefault());
    }

    /** @return the message ID (when it has one), a space and the text. */
    public String format(Locale locale) {
        String id = formatMsgId(locale);
        String msg = formatMsgOnly(locale);
        // A message from a bundle that is not a B2BListResourceBundle has no ID and is given as
        // its text alone.
        return id == null ? msg : id + " " + msg;
    }

    /**
     * @return [product.facility.number] for a key of a B2BListResourceBundle, else null.
     */
    public String formatMsgId(Locale locale) {
        try {
            ResourceBundle rb = bundle(locale);
            if (!(rb instanceof B2BListResourceBundle))
                return null;
            B2BListResourceBundle b = (B2BListResourceBundle) rb;
            // Facility and key are padded with zeros to four characters, so facility 12 with key 5
            // gives [P.0012.0005], where P is the component.
            return "[" + b.getComponent() + "." + pad4(Integer.toString(b.getFacility())) + "."
                + pad4(key) + "]";
        } catch (MissingResourceException e) {
            // A missing bundle just drops the ID, and formatMsgOnly then shows the key itself.
            return null;
        }
    }

    /**
     * @return the bundle's text of the key filled with the values; when the bundle or the key is
     *         missing, the key followed by the values.
     */
    public String formatMsgOnly(Locale locale) {
        String pattern;
        try {
            pattern = bundle(locale).getString(key);
        } catch (MissingResourceException e) {
            // Fallback text: key "E1" with values a and b gives "E1 a b". A null key gives "null".
            StringBuffer sb = new StringBuffer(String.valueOf(key));
            for (int i = 0; args != null && i < args.length; i++)
                sb.append(' ').append(args[i]);
            return sb.toString();
        }
        // With no values the pattern is returned raw. MessageFormat never sees it, so doubled
        // quotes and braces stay as written.
        if (args == null || args.length == 0)
            return pattern;
        // Numbers and dates in the values are formatted for the locale asked for; null means the
        // default locale.
        return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(args);
    }

    /** The same as format(locale). */
    public String getLocalizedMessage(Locale locale) {
        return format(locale);
    }

    /**
     * Strings of four or more characters pass unchanged. "7" gives "0007".
     */
    private static String pad4(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < 4; i++)
            sb.append('0');
        return sb.append(s).toString();
    }

    public String toString() {
        // Formats again in the default locale on each call.
        return format();
    }
}
