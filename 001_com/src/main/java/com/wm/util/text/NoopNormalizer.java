/*
 * Normalizer that returns its input unchanged, null included, doing nothing.
 */
package com.wm.util.text;

public class NoopNormalizer implements Normalizer {
  public String normalize(String s) {
    return s;
  }
}
