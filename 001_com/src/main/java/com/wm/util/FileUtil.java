package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers plus instance methods that walk a directory tree and pack it into ZIP data; the
 * instance methods keep no state, so any instance behaves the same.
 */
public class FileUtil {

  // ---( internal class-wide variables )---

  public static boolean isFileSystemCaseSensitive = false;

  /**
   *  Determine the file system case sensitivity of the platform at
   *  class load time. 
   */
  static {

    // Any failure here, such as a read-only working directory, is printed and leaves the flag at
    // false, so the platform is then treated as case-insensitive.
    try {

      String time = String.valueOf(System.currentTimeMillis());      
      // The probe file goes in the current working directory and its name ends in the last three
      // digits of the clock, e.g. 1700000000123 gives "btwob123.tst".
      String testFile = "btwob" + time.substring(time.length()-3) + ".tst";

      File temp = new File(testFile);

      // If a file of that name already exists, the probe is skipped and the flag keeps its default
      // of false.
      if ( !temp.exists() ) {

        // Opening in "rw" mode creates the empty file on disk, so the upper-case lookup below has
        // something to match.
        RandomAccessFile raf = new RandomAccessFile(testFile,"rw");
        File caseTest = new File (testFile.toUpperCase());

        // On a case-sensitive system the upper-cased name refers to a different, absent file.
        if (!caseTest.exists())   { 
          isFileSystemCaseSensitive = true;
        } else {
          isFileSystemCaseSensitive = false;
        }

        raf.close();
        // The probe file is removed only after the handle is closed, since some platforms refuse
        // to delete an open file.
        temp.delete();

        raf = null;
        temp = null;
        caseTest = null;
      }

      testFile = null;
      time = null;
    } catch (Exception e) {
      System.out.println("Exception in the static initializer of FileUTil" + e);
    }
  }

  /**
   * A class used to test the filesystem case sensitive feature.
   * 
   * @param argv Arguments passed in from the command prompt.
   */
  public static void main (String argv[]) {
    System.out.println("casesensitive="+isFileSystemCaseSensitive);
  }

  /**
   *  Create a hashtable from a specified directory.
   * @param dir The directory from where to determine the list of directory contents.
   * @return a hashtable containing the list of contents for the specified directory.
   */
  public Hashtable getDirectoryContents(File dir) {
    // Passing a null table makes the worker create it; pathinfo then stays null and the top-level
    // entries are stored under the key "".
    return getDirectoryContents(null, null, dir);
  }

  /**
   * This method reads the contents of a directory and adds the list of
   * filenames to the Hashtable.  This method calls itself when it encounters 
   * directory names in a directory listing.
   *
   * @param h A hashtable containing the list of files to pack into an array.
   * @param pathinfo The full pathname to the File.
   * @param dir A Java File object containing the information about
   * the file to be packed into the array.
   * @return A Hashtable containing the list of filenames represented by the File Object.
   */
  public Hashtable getDirectoryContents(Hashtable h, String pathinfo, File dir) {
    
    // A new table is created only on the first call, and that call leaves pathinfo as given; every
    // recursive call passes the table and grows the path by one directory name.
    if (h == null) {
      h = new Hashtable(11); // Create the initial hashtable.
    } else if (pathinfo == null) {
      // When the top-level call passed a null pathinfo, its direct subdirectories are keyed by
      // their bare name, e.g. "sub", and deeper levels become "sub/inner".
      pathinfo = dir.getName(); // Top level hashtable.
    } else {
      pathinfo = Strings.cat(pathinfo,"/",dir.getName()); // Not top level so add the pathname.
    }
    
    List wrklst = new List();
    String[] files = dir.list();
    
    // An empty or unreadable directory adds no key of its own and returns the table unchanged.
    if(files == null || files.length < 1) {
      return h;
    }
    
    for (int i = 0; i < files.length; i++) {
      
      File infile = new File(dir, files[i]);
      wrklst.addElement(infile);

      // Anything that is not a regular file is recursed into as a directory; list() returns null
      // for entries that are not directories, so those end the recursion at once.
      if (!infile.isFile()) {
          
        // Recurse for subdirectories.
        getDirectoryContents(h, pathinfo, infile);
      }
    }
    
    if (!wrklst.isEmpty()) {
      
      File[] items = new File[wrklst.size()];
      wrklst.copyInto(items);
      
      if (pathinfo == null) {
        pathinfo = "";
      } 
      
      // Each key maps to the File array of that one directory's direct children, subdirectories
      // included, so each directory appears both as a child of its parent and as a key of its own.
      h.put(pathinfo, items);
    }

    return h;
  }

  /**
   * Create a byte array representing the contents of a folder
   * compressed in the default format of the java.util.zip package. 
   *
   * @param dir The top level directory from where to determine the list of
   * directory contents.
   * @return A byte[] containing the zipped contents of the specified directory.
   * @exception IOException If an I/O error occurs while creating the ZIP archive.
   */
  public byte[] createZipByteArray(File dir) throws IOException {
    return createZipByteArray(dir, null, null);
  }

  /**
   * Create a byte array representing the contents of a folder
   * compressed in the default format of the java.util.zip package. 
   *
   * @param dir The top level directory from where to determine the list of
   * directory contents.
   * @param filteropt A filtering option - include, exclude or null.
   * @param filter A list of filenames to filter on, null for no filter.
   * 
   * @return A byte[] containing the zipped contents of the specified directory.
   * @exception IOException If an I/O error occurs while creating the ZIP archive.
   */
  public byte[] createZipByteArray(File dir, String filteropt, String[] filter) throws IOException {

    boolean include = false;
    boolean includeall = true;

    // The option is matched case-insensitively; any other value, or null, adds every file and
    // ignores the filter.
    if(filteropt != null && filteropt.equalsIgnoreCase("include")) {
      include = true;
      includeall = false;
    } else if(filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
      includeall = false;
    }

    Hashtable ziplist = getDirectoryContents(dir);

    // Returns null rather than an empty archive when the directory has no contents.
    if (ziplist == null || ziplist.isEmpty()) return null;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(bos);
    
    // Hashtable keys come in no fixed order, so the order of entries in the archive is not
    // defined.
    for (Enumeration en = ziplist.keys(); en.hasMoreElements();) {
      
      String pathinfo = (String)en.nextElement();
      File[] files = (File[]) ziplist.get(pathinfo);

      for (int i = 0;i < files.length; i++) {
        
        boolean addFile = true;  
        
        String zeid;

        // Determine if the File object to be added represents a file or directory.
        if (pathinfo.equals("")) {  // Top level directory.
          
          if (!files[i].isDirectory()) { // The name refers to a file that doesn't belong to a sub-dir.
            zeid = files[i].getName();
          } else {

            // The name refers to a dir that doesn't belong to a subdir.
            zeid = files[i].getName() +"/";
          }
        } else { // Not at the top level directory. ( In a Child )
          if(!files[i].isDirectory()) {
            zeid = pathinfo + "/" + files[i].getName();
          } else {
            zeid = pathinfo + "/" + files[i].getName() + "/";
          }
        }

        // Filter names must match the full entry name, including the "/" ending a directory,
        // ignoring case; excluding a directory leaves its children in the archive.
        if(!includeall && filter != null) {
          // A filter is present to we to determine how to limit this list.
          boolean hit = false;

          for(int j=0; j<filter.length; j++) {
            if(zeid.equalsIgnoreCase(filter[j])) {
              hit = true;
              break;
            }
          }

          if(hit && include)
            addFile = true;
          else if(hit && !include)
            addFile = false;
          else if(!hit && include)
            addFile = false;
          else if(!hit && !include)
            addFile = true;
        }

        if(addFile) {
          
          ZipEntry ze = new ZipEntry(zeid);
          zos.putNextEntry(ze);
        
          if(!files[i].isDirectory()) {          
            // Each file is read whole into memory before writing, and the archive itself is also
            // built in memory.
            byte[] filedata = readFile(files[i]);
            zos.write(filedata, 0, filedata.length);
          }
          
          zos.closeEntry();
        }
          
      }
    }

    // Closing the zip stream writes the central directory; the byte array is complete only after
    // that.
    zos.close();
    bos.close();
    return bos.toByteArray();
  }

  /**
   * Create a Zip File Archive of a folder.
   *
   * @param dir The top level directory from where to determine the list of
   * directory contents.
   * @param filteropt A filtering option - include, exclude or null.
   * @param filter A list of filenames to filter on, null for no filter.
   * @param dest The output archive location/file.
   * @exception IOException If an I/O error occurs while creating the ZIP archive.
   */
  public void createZip(File dir, String filteropt, String[] filter, File dest) throws IOException {

    boolean include = false;
    boolean includeall = true;

    // Unlike the byte-array form, "includeall" is also accepted here, and it acts the same as
    // null.
    if(filteropt != null && filteropt.equalsIgnoreCase("include")) {
      include = true;
      includeall = false;
    } else if(filteropt != null && filteropt.equalsIgnoreCase("exclude")) {
      includeall = false;
    } else if(filteropt != null && filteropt.equalsIgnoreCase("includeall")) {
      // The default already includes all files.
      includeall = true;
    }

    Hashtable ziplist = getDirectoryContents(dir);

    // No destination file is created when there is nothing to archive.
    if (ziplist == null || ziplist.isEmpty()) { 
      return;
    }

    FileOutputStream fos = new FileOutputStream(dest);
    ZipOutputStream zos = new ZipOutputStream(fos);
    
    for (Enumeration en = ziplist.keys(); en.hasMoreElements();) {
      
      String pathinfo = (String)en.nextElement();
      File[] files = (File[]) ziplist.get(pathinfo);

      for (int i = 0;i < files.length; i++) {
        
        boolean addFile = true;

        String zeid;

        // Determine if the File object to be added represents a file or directory.
        if (pathinfo.equals("")) {  // Top level directory.
          
          if (!files[i].isDirectory()) { // The name refers to a file that doesn't belong to a sub-dir.
            zeid = files[i].getName();
          } else {

            // The name refers to a dir that doesn't belong to a subdir.
            zeid = files[i].getName() +"/";
          }
        } else { // Not at the top level directory. ( In a Child )
          if(!files[i].isDirectory()) {
            zeid = pathinfo + "/" + files[i].getName();
          } else {
            zeid = pathinfo + "/" + files[i].getName() + "/";
          }
        }

        // If a filter is present then determine how to limit the list.
        if(!includeall && filter != null) {
          boolean hit = false;

          for(int j=0; j<filter.length; j++) {
            if(zeid.equalsIgnoreCase(filter[j])) {
              hit = true;
              break;
            }
          }

          if(hit && include)
            addFile = true;
          else if(hit && !include)
            addFile = false;
          else if(!hit && include)
            addFile = false;
          else if(!hit && !include)
            addFile = true;
        } 

        if(addFile) {         
          
          ZipEntry ze = new ZipEntry(zeid);
          zos.putNextEntry(ze);        

          if(!files[i].isDirectory()) {
            
            FileInputStream fis = new FileInputStream(files[i]);
            byte[] b = new byte[4096];
            
            int read = 0;

            // Files are streamed in 4096-byte blocks, so file size is not bounded by memory.
            while ((read = fis.read(b, 0, b.length)) > 0) {
              zos.write(b, 0, read);
            }
            
            fis.close();
          }
          
          zos.closeEntry();
        }
          
      }
    }

    // An exception thrown before this point leaves the output and input streams open.
    fos.flush();
    zos.close();
    fos.close();
  }

  /**
   * Read bytes into an array from an input stream.
   *
   * @param is The input stream.
   * @param size The expected size of the array.
   * @return The byte[] data from the stream.
   * @exception IOException - if a I/O error occurred.
   */
  public byte[] readBytes(InputStream is, long size) throws IOException {
    return Streams.readBytes(is, size);
  }

  /**
   * Read bytes into an array from a file.
   *
   * @param f The File object.
   * @return The byte[] contents of the file.
   * @exception IOException - if a I/O error occurred.
   */
  public byte[] readFile(File f) throws IOException {
    return Files.readFully(f);    
  }

  /**
   * Write bytes into a file.
   *
   * @param f The File object.
   * @param data The data to write to the file.
   * @exception IOException - if a I/O error occurred.
   */
  public void writeFile(File f, byte[] data) throws IOException {    
    Files.write(f, data); 
  }  

  /**
   * Copy a file (or directory) to another file (or directory).
   *
   * @param src File The source file (or directory).
   * @param dst File The destination file (or directory).
   * @return True if the copy worked and false otherwise.
   * @exception IOException - if a I/O error occurred halted processing.
   */
  public static boolean copyTo(File src, File dst) throws IOException {
    return Files.copy(src, dst);    
  }

  /**
   * Backup a file by copying it to a new location and appending a .bak extension.
   *
   * @param trg File The target file.  The backup file will be named with ".bak" appended.
   * @exception IOException - if a I/O error occurred.
   */
  public static void backup(File trg) throws IOException {
    Files.backup(trg);
  }

  /**
   * Remove any directory as well as any entries (files) within it.
   * @param d The directory to delete.
   * @return True if the remove was successful and false otherwise.
   */
  public static boolean rmDir(File d) throws IOException {
      return Files.rmrf(d);
  }

  /**
   * Remove a directory and (optionally) all entries within it.
   * @param d The directory (or file) to delete.
   * @param recurse Recurse into any sub-dirs and remove entries.
   * @return True if the remove was successful and false otherwise.
   */
   public static boolean rmDir(File d, boolean recurse) throws IOException {

    // A null directory counts as a failed removal.
    if( d == null ) return false;

    if(!recurse)
      return d.delete();

    // Deletion goes depth first so each directory is empty by the time its own delete runs;
    // failures of children are ignored and show up only in the final result.
    String[] l = d.list();
    
    if(l != null) {
      for(int i=0; i < l.length; i++)
        rmDir(new File(d,l[i]),true);
    }    

    return d.delete();
  }

}
