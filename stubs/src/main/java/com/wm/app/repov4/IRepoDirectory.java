// Stand-in for the server repository's client API: a directory of keyed entries and subdirectories ("a/b/c" paths).
package com.wm.app.repov4;

public interface IRepoDirectory {

    /** @return true when the entry or the directory path exists. */
    boolean containsKey(String key) throws RepositoryException;

    IRepoDirectory createDirectory(String path) throws RepositoryException;

    IRepoDirectory createDirectories(String path) throws RepositoryException;

    IRepoDirectory getDirectory(String path) throws RepositoryException;

    /** @exception RepositoryNoEntryException when there is no such entry */
    Object get(String key) throws RepositoryException;

    /** Adds an entry; fails when it exists. */
    void insert(String key, Object value) throws RepositoryException;

    /** Replaces an entry; fails when there is none. */
    void update(String key, Object value) throws RepositoryException;

    /** Adds or replaces an entry. */
    void put(String key, Object value) throws RepositoryException;

    void delete(String key) throws RepositoryException;

    String[] getAllEntryKeys() throws RepositoryException;

    Object[] getAllEntryElements() throws RepositoryException;

    /** Releases this handle. */
    void destroy() throws RepositoryException;
}
