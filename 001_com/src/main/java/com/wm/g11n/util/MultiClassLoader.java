package com.wm.g11n.util;

/**
 * Asks the system class loader first and only then loads bytes from the subclass's repository.
 */
public abstract class MultiClassLoader extends ClassLoader {
  public MultiClassLoader() {}

  public Class loadClass(String name) throws ClassNotFoundException {
    return( loadClass(name, true) );
  }

  public synchronized Class loadClass(String className,
    boolean resolveIt) throws ClassNotFoundException {
    Class result;
    byte  classBytes[];

    // Check with the primordial class loader
    try {
      result = super.findSystemClass(className);
      return result;
    } catch (ClassNotFoundException e) {
    }

    // Try to load it from our repository
    classBytes = loadClassBytes(className);
    // A subclass signals an unknown class by returning null.
    if (classBytes == null) {
      throw new ClassNotFoundException();
    }

    // Define it (parse the class file)
    result = defineClass(className, classBytes, 0, classBytes.length);
    if (result == null) {
      throw new ClassFormatError();
    }

    if (resolveIt) {
      resolveClass(result);
    }

    return result;
  }

  /**
   * This method does nothing more than load the bytes for the
   * implemented subclass.
   */
  protected abstract byte[] loadClassBytes(String className);

  /**
   * Turns "a.b.C" into "a/b/C.class".
   */
  protected String formatClassName(String className) {
    return className.replace('.', '/') + ".class";
  }

}
