package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.crypto.random.FIPS186_2usingSHA1;

/**
 * The owner reference is kept but unused by run.
 */
class CryptoWarmupTask implements Runnable {

   private final Initializer owner;

   CryptoWarmupTask(Initializer lt) {
       super();
        owner = lt;
    }

   /**
    * Constructing the generator once performs its first-use work before real callers need it.
    */
   public void run() {
        // perform the first use of the FIPS 186-2 random generator
        new FIPS186_2usingSHA1();
    }
}
