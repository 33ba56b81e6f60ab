// Stand-in for the server repository's client API: the entry or directory named does not exist.
package com.wm.app.repov4;

public class RepositoryNoEntryException extends RepositoryException {

    public RepositoryNoEntryException(String msg) {
        super(msg);
    }
}
