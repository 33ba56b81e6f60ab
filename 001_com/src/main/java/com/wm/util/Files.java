package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers: read, write, copy, backup, recursive delete, and zip/unzip.
 */
public class Files {

  /**
   *  Internal method to determine if the child is a child of the root.
   *
   *  @param root The known root (parent) of the target File object
   *  @param child The child that is to be checked for parentage.
   *
   *  @return True if the child is a child of the provided root.
   */
  public static boolean isChildOf(File root,File child) {

    try {
      // Canonical paths resolve "..", "." and links, so a path that walks out of the root does not
      // pass the prefix test.
      String rootPath = root.getCanonicalPath();
      String childPath = child.getCanonicalPath();
      if (childPath.equals(rootPath)) {
        return true;
      }
      // The separator is appended so "/a/bc" is not taken as a child of "/a/b".
      if (!rootPath.endsWith(File.separator)) {
        rootPath = rootPath + File.separator;
      }
      return childPath.startsWith(rootPath);
    } catch (Exception e) { return false;}
  }

  public static byte[] readFully(File file) throws IOException {
    
    FileInputStream fis = new FileInputStream(file);
    byte[] img = null;

    try {
      // The stream is closed even when reading fails; a close error is swallowed so the read error
      // is the one reported.
      img = Streams.readFully(fis);
    } finally {
      try {
        fis.close();
      } catch (Throwable t) {
        // ignore
      }
    }

    return img;
  }

  public static void write(File file, byte[] data) throws IOException {

    // A null array does nothing and leaves any existing file untouched, while an empty array
    // truncates it.
    if (data == null) return;

    OutputStream w;
    w = new FileOutputStream(file);
    w.write(data);
    w.flush();
    w.close();
  }

  public static void append(File file, byte[] data) throws IOException {

    if (data == null) return;

    OutputStream w;
    // Opens in append mode and creates the file when it is missing.
    w = new FileOutputStream(file.getAbsolutePath(), true);
    w.write(data);
    w.flush();
    w.close();
  }

  /**
   * Backup a file by copying it to a new location and appending a .bak extension.
   *
   * @param trg File The target file.  The backup file will be named with ".bak" appended.
   * @exception IOException - if a I/O error occurred.
   */
  public static void backup(File trg) throws IOException {

    if (trg == null) return;
    if (!trg.exists()) return;

    String parent = trg.getParent();
    String oldname = trg.getName();
    String newname = oldname + ".bak";
    File bak = new File(parent, newname);

    // back up any existing backup first
    backup(bak);
  
    // now copy the file to the backup
    copy(trg, bak);
  }

  /**
   * Utility method to copy a file (or folder tree) to another file (or folder).
   *
   * @param src File -  The file to be copied.
   * @param dst File - The destination file (or folder).
   * @return boolean True if successful, false otherwise.
   * @exception IOException If an I/O error occurred.
   */
  public static boolean copy(File src, File dst) throws IOException {
    
    boolean dirs = src.isDirectory();

    // A file cannot be copied onto an existing directory, or a directory onto a file; this check
    // is repeated at every level of the copy.
    if (dst.exists() && dirs != dst.isDirectory()) {
      return false;
    }
    
    if (dirs) {

      if (!dst.exists()) {
        dst.mkdirs();
      }

      // copy all children of this file
      String[] files = src.list();
      // list() returns null if the directory cannot be read, which makes this loop throw; false
      // results from the children are not passed up.
      for (int i = 0; i < files.length; i++) {
        File src1 = new File(src, files[i]);
        File dst1 = new File(dst, files[i]);
        copy(src1,dst1);
      }
    } else {
      InputStream in = new FileInputStream(src);
      OutputStream out = new FileOutputStream(dst);
      Streams.pipe(in, out, 8192, -1, false);
      // The streams are not closed if the pipe throws.
      in.close();
      out.close();
    }
    return true;
  }

  /**
   * Same as UNIX command (rm -rf). Will screw you over, so be careful.
   *
   * @param root File The file/folder to destroy.
   * @return boolean True if folder/file was destroyed, false otherwise.
   */
  public static boolean rmrf(File root) {

    if (!root.exists()) {
      return false;
    }
    
    if (root.isDirectory() && !java.nio.file.Files.isSymbolicLink(root.toPath())) {
      String[] f = root.list();
      if (f != null && f.length > 0) {
        for (int i = 0; i < f.length; i++) {
          // Stops at the first child that cannot be deleted, so a partial tree may be left behind.
          if (! rmrf(new File(root, f[i]))) {
            return false;
          }
        }
      }
    }
    
    // either an empty folder or just a file
    return root.delete();
  }

  /**
   * Method to unzip a zip stream into a directory. Files will be
   * over written. Any IOExceptions will notify the caller that
   * the files may be in an inconsistant state.
   *
   * @param zipStream The input stream that contains the zip info.
   * @param destDir The destination directory for the zip extraction.
   * @exception IOException If the zip stream is not a valid zip format
   * or if any write fails.
   */
  public static void unzip(InputStream zipStream, File destDir) throws IOException {
    
    destDir.mkdirs();
    ZipInputStream zi = new ZipInputStream(zipStream);
    
    ZipEntry e;
    while ( (e = zi.getNextEntry()) !=  null) {
      
      // Entry names always use "/", which is turned into the local separator before resolving.
      File f = new File(destDir, e.getName().replace('/',File.separatorChar));

      // skip entries that would land outside the destination directory
      if (!isChildOf(destDir, f)) {
        continue;
      }
      
      if (e.isDirectory()) {
        f.mkdir();
        continue;
      }
      
      String p = f.getParent();
      
      if (p != null) {
        File pf = new File(p);
        if (!pf.exists()) {
          pf.mkdirs();
        }
      }
      
      ByteOutputBuffer bob = new ByteOutputBuffer();
      byte[] b = new byte[1024];
      
      int read = 0;
      
      // Each entry is buffered fully in memory and then written in one call, replacing any
      // existing file.
      while ((read = zi.read(b, 0, b.length)) > 0) {
        bob.write(b, 0, read);
      }
      
      write(f, bob.toByteArray());
    }
    
    zi.close();
  }

  /**
   * Create a zip of the input File to the output stream. To zip a directory
   * structure, first step is to create a file object referring to the root
   * directory and then call this method passing the file object and either
   * the name of a root directory to be packed or null. If the input File is
   * not a directory throws a IOException. The input File may be
   * compressed or uncompressed. If right after method is called, any exceptions
   * are thrown the recipient may assume that no data was written to the output
   * stream.
   *
   * @param src File the source file.
   * @param base String the base name to pack under.
   * @param compress Boolean if true use compression.
   * @param output OutputStream the overall destination stream.
   * @param filter FilenameFilter to help identify files specifically.
   * @exception IOException If the input File object does not exist or is
   * not a directory or if any writes fail.
   */
  public static void zip(File src, String base, boolean compress, OutputStream output, FilenameFilter filter) throws IOException {
   
    ZipManifest manifest = new ZipManifest();
    
    // Both checks run before any output is written, so a failure here leaves the output stream
    // untouched.
    if (!src.exists()) {
      throw new LocalizedIOException(UtilExceptionBundle.class,
        UtilExceptionBundle.FILE_IO_DIR, "");
    }
    
    if (!src.isDirectory()) {
      throw new LocalizedIOException(UtilExceptionBundle.class,
        UtilExceptionBundle.FILE_IO_FILE, "");
    }
    
    ZipOutputStream zo = new ZipOutputStream(output);
    // STORED mode requires each entry's size and CRC to be set before it is written, which zipAdd
    // does.
    if (compress) {
      zo.setMethod(ZipOutputStream.DEFLATED);
    } else {  
      zo.setMethod(ZipOutputStream.STORED); 
    }
    
    String[] list = src.list();
    
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        zipAdd(new File(src.getAbsolutePath() + File.separator + list[i]),
          base, manifest, filter);
      }
    }
    
    // Entries are gathered into the manifest first and written in one pass at the end.
    manifest.writeToZip(zo);    
    zo.close();
  }

  // helper function for recursion
  private static void zipAdd(File file, String base, ZipManifest manifest, FilenameFilter filter) throws IOException {
    
    ZipManifestEntry me = new ZipManifestEntry();
    ZipEntry ze;
    CRC32 crc = new CRC32();
    
    String name = file.getName();
    String parent = file.getParent();
    // The base prefix is built with the local separator and turned into "/" when the entry name is
    // formed.
    String bname = (base != null ? base + File.separator : "");
    
    if (filter != null) {
      // A rejected directory is skipped together with its whole subtree.
      if (!filter.accept((parent != null ? new File(parent) : null), name)) {
        return;
      }
    }
    
    if (file.isDirectory()) {
      
      bname += name;
      String[] list = file.list();

      ze = new ZipEntry(bname.replace('\\','/') + "/");
      // Directory entries are given size 0 and CRC 0 so they are valid in STORED mode.
      ze.setSize(0);
      ze.setCrc(0);

      if (list != null) {
        for (int i = 0; i < list.length; i++) {
          File nf = new File(file.getAbsolutePath() + File.separator
            + list[i]);
          zipAdd(nf, bname, manifest, filter);
        }
      }
    } else {
      
      ze = new ZipEntry(bname.replace('\\','/') + name);
      ze.setSize(file.length());

      FileInputStream fi = new FileInputStream(file);
      DataInputStream da = new DataInputStream(fi);
      // The whole file is read at once; the int cast assumes each file is smaller than 2 GB.
      byte[] data = new byte[(int)file.length()];
      
      da.readFully(data);
      fi.close();
      // The CRC is taken from the same bytes that are stored, so it matches even when only this
      // data is written.
      crc.update(data);
      ze.setCrc(crc.getValue());
      me.setData(data);
    }
    
    me.setEntry(ze);
    manifest.addEntry(me);
  }
}
