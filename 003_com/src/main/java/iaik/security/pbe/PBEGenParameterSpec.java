package iaik.security.pbe;

import java.security.spec.AlgorithmParameterSpec;

/** Asks for PBE parameters with a random salt of the given length and an iteration count. */
public class PBEGenParameterSpec implements AlgorithmParameterSpec {

  private final int saltLength;
  private final int iterationCount;

  /**
   * Nothing is checked here; a zero or negative value is kept as given.
   */
  public PBEGenParameterSpec(int saltLength, int iterationCount) {
    this.saltLength = saltLength;
    this.iterationCount = iterationCount;
  }

  public int getSaltLength() {
    return saltLength;
  }

  public int getIterationCount() {
    return iterationCount;
  }
}
