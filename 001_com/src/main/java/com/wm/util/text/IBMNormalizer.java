/*
 * Runs the input through EncUtil.fixRaceCases, then ICU compatibility composition (NFKC), and
 * returns the result.
 */
package com.wm.util.text;

import com.wm.util.EncUtil;

public class IBMNormalizer implements Normalizer
{
  public String normalize(String s)
  {
    String str = EncUtil.fixRaceCases(s);
    return (com.ibm.icu.text.Normalizer.normalize(str, com.ibm.icu.text.Normalizer.COMPOSE_COMPAT, 0));
  }
}
