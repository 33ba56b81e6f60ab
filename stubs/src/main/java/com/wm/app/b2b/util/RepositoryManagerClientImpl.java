// Stand-in for the server repository's client: a repository held in memory, registered with RepositoryManager. Each
// commit writes the whole tree (Java serialization) to the file the system property "repository.file" names (by default
// "repository.ser" in the working folder); a client reads that file at its first logon, so entries outlive the program.
package com.wm.app.b2b.util;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.util.RepositoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RepositoryManagerClientImpl implements RepositoryManager.Factory {

    private Dir root;
    private File file;

    public RepositoryManagerClientImpl() {
        RepositoryManager.getCurrent().setFactory(this);
    }

    public synchronized IRepository logon() throws RepositoryException {
        if (root == null) {
            file = new File(System.getProperty("repository.file", "repository.ser"));
            root = new Dir();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    root = (Dir) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new RepositoryException("cannot read " + file + ": " + e);
                }
            }
        }
        return new Session();
    }

    /** Writes the tree to a temporary file that then takes the place of the repository file. */
    private void save() throws RepositoryException {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(root);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            tmp.delete();
            throw new RepositoryException("cannot write " + file + ": " + e);
        }
    }

    static class Dir implements Serializable {
        final LinkedHashMap entries = new LinkedHashMap();
        final LinkedHashMap dirs = new LinkedHashMap();
    }

    /** A session: the changes since its last commit, to undo on rollback. */
    class Session implements IRepository {
        final ArrayList undo = new ArrayList();
        boolean open = true;

        void check() throws RepositoryException {
            if (!open)
                throw new RepositoryException("session logged off");
        }

        public IRepoDirectory getRootDirectory() throws RepositoryException {
            check();
            return new Handle(this, root);
        }

        /** Keeps the changes: the file gets the tree, uncommitted changes of other sessions included. */
        public void commit() throws RepositoryException {
            check();
            if (!undo.isEmpty())
                synchronized (root) {
                    save();
                }
            undo.clear();
        }

        public void rollback() throws RepositoryException {
            check();
            synchronized (root) {
                for (int i = undo.size() - 1; i >= 0; i--)
                    ((Runnable) undo.get(i)).run();
            }
            undo.clear();
        }

        public void logoff() {
            undo.clear();
            open = false;
        }
    }

    class Handle implements IRepoDirectory {
        final Session session;
        Dir dir;

        Handle(Session session, Dir dir) {
            this.session = session;
            this.dir = dir;
        }

        private Dir use() throws RepositoryException {
            session.check();
            if (dir == null)
                throw new RepositoryException("directory handle destroyed");
            return dir;
        }

        private Dir walk(String path, boolean create) throws RepositoryException {
            Dir d = use();
            String[] parts = path.split("/");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() == 0)
                    continue;
                Dir next = (Dir) d.dirs.get(parts[i]);
                if (next == null) {
                    if (!create)
                        throw new RepositoryNoEntryException("no directory " + path);
                    final Dir parent = d;
                    final String name = parts[i];
                    next = new Dir();
                    parent.dirs.put(name, next);
                    session.undo.add(new Runnable() {
                        public void run() {
                            parent.dirs.remove(name);
                        }
                    });
                }
                d = next;
            }
            return d;
        }

        public boolean containsKey(String key) throws RepositoryException {
            synchronized (root) {
                if (use().entries.containsKey(key))
                    return true;
                try {
                    walk(key, false);
                    return true;
                } catch (RepositoryNoEntryException e) {
                    return false;
                }
            }
        }

        public IRepoDirectory createDirectory(String path) throws RepositoryException {
            synchronized (root) {
                if (containsKey(path))
                    throw new RepositoryException("directory " + path + " exists");
                return new Handle(session, walk(path, true));
            }
        }

        public IRepoDirectory createDirectories(String path) throws RepositoryException {
            synchronized (root) {
                return new Handle(session, walk(path, true));
            }
        }

        public IRepoDirectory getDirectory(String path) throws RepositoryException {
            synchronized (root) {
                return new Handle(session, walk(path, false));
            }
        }

        public Object get(String key) throws RepositoryException {
            synchronized (root) {
                Dir d = use();
                if (!d.entries.containsKey(key))
                    throw new RepositoryNoEntryException("no entry " + key);
                return d.entries.get(key);
            }
        }

        private void set(final Dir d, final String key, Object value) {
            final boolean had = d.entries.containsKey(key);
            final Object old = d.entries.put(key, value);
            session.undo.add(new Runnable() {
                public void run() {
                    if (had)
                        d.entries.put(key, old);
                    else
                        d.entries.remove(key);
                }
            });
        }

        public void insert(String key, Object value) throws RepositoryException {
            synchronized (root) {
                Dir d = use();
                if (d.entries.containsKey(key))
                    throw new RepositoryException("entry " + key + " exists");
                set(d, key, value);
            }
        }

        public void update(String key, Object value) throws RepositoryException {
            synchronized (root) {
                Dir d = use();
                if (!d.entries.containsKey(key))
                    throw new RepositoryNoEntryException("no entry " + key);
                set(d, key, value);
            }
        }

        public void put(String key, Object value) throws RepositoryException {
            synchronized (root) {
                set(use(), key, value);
            }
        }

        public void delete(final String key) throws RepositoryException {
            synchronized (root) {
                final Dir d = use();
                if (!d.entries.containsKey(key))
                    throw new RepositoryNoEntryException("no entry " + key);
                final Object old = d.entries.remove(key);
                session.undo.add(new Runnable() {
                    public void run() {
                        d.entries.put(key, old);
                    }
                });
            }
        }

        public String[] getAllEntryKeys() throws RepositoryException {
            synchronized (root) {
                return (String[]) use().entries.keySet().toArray(new String[0]);
            }
        }

        public Object[] getAllEntryElements() throws RepositoryException {
            synchronized (root) {
                return use().entries.values().toArray();
            }
        }

        public void destroy() {
            dir = null;
        }
    }
}
