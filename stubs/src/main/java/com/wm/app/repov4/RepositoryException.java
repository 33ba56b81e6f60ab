// Stand-in for the server repository's client API: a repository operation that failed.
package com.wm.app.repov4;

public class RepositoryException extends Exception {

    public RepositoryException(String msg) {
        super(msg);
    }
}
