package com.wm.g11n.util;

/**
 * Loads class files from a jar file.
 */
public class JarClassLoader extends MultiClassLoader {
    private JarResources jarResources;

    public JarClassLoader(String jarName) {
        // Create the JarResource and suck in the .jar file.
        jarResources = new JarResources(jarName);
    }

    /**
     * A null result means the class is not in the jar.
     */
    protected byte[] loadClassBytes(String className) {
        // Support the MultiClassLoader's class name munging facility.
        className = formatClassName(className);

        // Attempt to get the class data from the JarResource.
        return (jarResources.getResource(className));
    }
}
