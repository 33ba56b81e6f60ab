package com.wm.app.b2b.util.tx;

import com.wm.util.text.UUID;

/**
 * Makes the ids of transactional jobs (and of job store owners): unique strings.
 */
public class TXJobId {

    public static String get() {
        // A new id on each call; no job state goes into it.
        return UUID.generate();
    }
}
