package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.util.RepositoryManagerClientImpl;
import com.wm.util.RepositoryManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.rules.ExternalResource;

/** Gives a test a repository client of its own, kept in a temporary file deleted afterwards. */
public class RepositoryFile extends ExternalResource {

    private File dir;
    private RepositoryManager.Factory before;

    protected void before() throws Exception {
        dir = Files.createTempDirectory("repository").toFile();
        System.setProperty("repository.file", new File(dir, "repository.ser").getPath());
        // The factory in use is saved before the new client is made, and put back in after().
        before = RepositoryManager.getCurrent().getFactory();
        // Made only for its effect; the object is not kept.
        new RepositoryManagerClientImpl();
    }

    protected void after() {
        RepositoryManager.getCurrent().setFactory(before);
        System.clearProperty("repository.file");
        // The files inside go first, since a directory is deleted only when empty.
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }
}
