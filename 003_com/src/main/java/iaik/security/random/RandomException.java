package iaik.security.random;

/** Thrown when a random number or seed generator cannot work. */
public class RandomException extends RuntimeException {

  /**
   * Unchecked, so seed and random methods need not declare it.
   */
  public RandomException(String message) {
    super(message);
  }
}
