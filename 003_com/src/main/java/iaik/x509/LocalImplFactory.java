package iaik.x509;

import iaik.utils.Factory;
import iaik.utils.InternalErrorException;

/**
 * This class handles some issues with the access to the Factory class for local IAIK implementations.
 */
final class LocalImplFactory extends Factory {

  /**
   * The constructor is protected and the class is final, so only code in this package can create
   * instances.
   */
  protected LocalImplFactory() {
  }

  /**
   * Create some object of class <code>clazz</code>.
   * 
   * @param clazz A Class object for the class to be instantiated.
   * @return The created object.
   */
  protected Object create(Class clazz) {
    try {
      // newInstance needs a public no-argument constructor. Any checked exception thrown by that
      // constructor passes through unwrapped.
      return clazz.newInstance();
    } catch (InstantiationException ex) {
      // Both failures are wrapped in the same unchecked InternalErrorException, so a failed local
      // instantiation is treated as a fault in the library, not as a caller error.
      throw new InternalErrorException("Error creating local implementation!", ex);
    } catch (IllegalAccessException ex) {
      throw new InternalErrorException("Error creating local implementation!", ex);
    }
  }

  /**
   * Create some object of class <code>clazz</code>.
   * 
   * @param clazz A Class object for the class to be instantiated.
   * @param parameter A parameter object passed on to the superclass.
   * @param bMustRegisterRemoteClasses A flag passed on to the superclass.
   * @return The created object.
   * @throws InstantiationException When a new object of class <code>clazz</code> cannot be instantiated.
   */
  protected Object create(Class clazz, Object parameter, boolean bMustRegisterRemoteClasses)
  throws InstantiationException {
    // This override only forwards to the superclass, making the protected method reachable from
    // classes in this package.
    return super.create(clazz, parameter, bMustRegisterRemoteClasses);
  }

  /**
   * Register an implementation class of a prototype class to this single Factory.
   *
   * @param prototypeClass The prototype class.
   * @param implementationClass The chosen implementation class.
   * @param parameter Parameters to distinguish between several implementations of a same prototype class.
   */
  protected void register(Class prototypeClass, Object parameter, Class implementationClass) {
    // This override only forwards as well, for the same package-level reach.
    super.register(prototypeClass, parameter, implementationClass);
  }

}
