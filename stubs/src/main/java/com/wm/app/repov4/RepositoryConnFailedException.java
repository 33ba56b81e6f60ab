// Stand-in for the server repository's client API: the repository could not be reached.
package com.wm.app.repov4;

public class RepositoryConnFailedException extends RepositoryException {

    public RepositoryConnFailedException(String msg) {
        super(msg);
    }
}
