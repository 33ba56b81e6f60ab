// Stand-in for the server repository's client API: a logged-on session; its changes count once committed.
package com.wm.app.repov4;

public interface IRepository {

    IRepoDirectory getRootDirectory() throws RepositoryException;

    void commit() throws RepositoryException;

    /** Undoes the changes made since the last commit. */
    void rollback() throws RepositoryException;

    void logoff() throws RepositoryException;
}
