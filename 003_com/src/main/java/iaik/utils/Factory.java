package iaik.utils;

import java.util.Hashtable;

/**
 * Maps (prototype class, parameter) pairs to implementation classes and creates instances of
 * them.
 */
public abstract class Factory {

  private final Hashtable registry = new Hashtable();

  protected Factory() {
  }

  private static Object key(Class prototypeClass, Object parameter) {
    // The key is the class name, "/" and the parameter's toString. Parameters with equal strings
    // share one entry, and null becomes "null".
    return prototypeClass.getName() + "/" + parameter;
  }

  /** Registers the implementation class for a prototype class and parameter. */
  protected void register(Class prototypeClass, Object parameter, Class implementationClass) {
    // Registering again replaces the class; Hashtable rejects a null implementation class.
    registry.put(key(prototypeClass, parameter), implementationClass);
  }

  /** Returns the class registered for the prototype class and parameter, or null. */
  protected Class getImplementation(Class prototypeClass, Object parameter) {
    return (Class) registry.get(key(prototypeClass, parameter));
  }

  /** Creates an instance of the given class. */
  protected abstract Object create(Class clazz);

  /**
   * Creates an instance of the class registered for the prototype class and parameter.
   *
   * @exception InstantiationException if no class is registered, or it cannot be instantiated
   */
  protected Object create(Class prototypeClass, Object parameter,
      boolean bMustRegisterRemoteClasses) throws InstantiationException {
    // bMustRegisterRemoteClasses is not read here.
    Class impl = getImplementation(prototypeClass, parameter);
    if (impl == null)
      throw new InstantiationException("No implementation registered for "
          + prototypeClass.getName() + " and " + parameter);
    return create(impl);
  }
}
