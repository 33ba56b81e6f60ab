package com.wm.util;

/**
 * The message of a LocalizedException: bundle, key and the values to fill in.
 */
public class LocalizedExceptionInfo extends LocalizedMessage {

    public LocalizedExceptionInfo(String bundleBaseName, String key, ClassLoader loader) {
        // A null loader means LocalizedMessage's own class loader. With no values given, the
        // pattern is returned as written.
        super(bundleBaseName, key, null, loader);
    }

    public LocalizedExceptionInfo(String bundleBaseName, String key, String substitution,
                                  ClassLoader loader) {
        // The single value fills placeholder {0} of the pattern.
        super(bundleBaseName, key, new Object[] {substitution}, loader);
    }

    public LocalizedExceptionInfo(String bundleBaseName, String key, Object[] substitutions,
                                  ClassLoader loader) {
        super(bundleBaseName, key, substitutions, loader);
    }

    public LocalizedExceptionInfo(Class bundleClass, String key, String sourceID) {
        // The bundle's base name is the class's name, and the bundle is loaded through that
        // class's loader.
        super(bundleClass, key, sourceID, (Object[]) null);
    }

    public LocalizedExceptionInfo(Class bundleClass, String key, String sourceID,
                                  String substitution) {
        super(bundleClass, key, sourceID, new Object[] {substitution});
    }

    public LocalizedExceptionInfo(Class bundleClass, String key, String sourceID,
                                  Object[] substitutions) {
        super(bundleClass, key, sourceID, substitutions);
    }
}
