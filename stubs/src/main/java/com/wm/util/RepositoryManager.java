// Stand-in for the server's repository manager: hands out sessions of the registered repository client.
package com.wm.util;

import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryException;

public class RepositoryManager {

    /** Makes repository sessions. */
    public interface Factory {
        IRepository logon() throws RepositoryException;
    }

    private static final RepositoryManager current = new RepositoryManager();
    private Factory factory;

    public static RepositoryManager getCurrent() {
        return current;
    }

    public synchronized Factory getFactory() {
        return factory;
    }

    public synchronized void setFactory(Factory factory) {
        this.factory = factory;
    }

    public IRepository getDefaultRepoLogon() throws RepositoryException {
        Factory f = getFactory();
        if (f == null)
            throw new RepositoryConnFailedException("no repository client registered");
        return f.logon();
    }
}
