package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps a static index of resource names to their location, built from registered resource
 * directories and the jar, zip and war archives found in them. Readers of the index maps take
 * m_IndexLock for reading and rebuilds take it for writing.
 */
public class ResourceManager {
  //These are used in getBundleList() to figure out what type we're dealing with.
  //To get this type of information without having to re-check each & every entry
  //in the Jar we're adding a map for Jar entries here as well.
  private static Map m_ResourcesInJar = new HashMap (50, 1.0f);
  /**
   * Maps an index name (the path relative to its registered directory) to the full file path. The
   * first directory that indexes a name keeps it, so earlier directories win.
   */
  private static Map m_RessourcesInResDir = new HashMap (50, 1.0f);
  /**
   * Registration order matters: reindexing and removal rebuild every directory from a given
   * position to the end of this list.
   */
  private static Vector m_ResDirectories = new Vector(25);
  private static RWLock m_IndexLock = new RWLock();


  /**
   * A null directory, ".", "..", or a path that is already registered returns without a new index.
   * For an already registered path the directory is reindexed instead. time is in seconds and is
   * passed to the monitor in milliseconds, so 5 becomes 5000. A time of 0 or less stops the watch
   * without adding a new one.
   */
  public static void addResourceDirectory(String resDir, long time) throws java.io.FileNotFoundException {
    
    if(resDir == null) {
	    return;
	  }
	    
	  File f = new File(resDir);
    if(!f.exists())
      throw new FileNotFoundException();
    if(!f.isDirectory())
      throw new FileNotFoundException();
    if(resDir.length() == 0)
      throw new FileNotFoundException();
    if((resDir.equals(".")) || (resDir.equals("..")))
      return;
    DEBUG.println("addResourceDirectory: starting");
    ResDirMonitor watchObject = ResDirMonitor.getInstance();
    
    // Any earlier listener is removed first so that a changed interval replaces the old one rather
    // than adding a second watch.
    watchObject.removeDirChangeListener(resDir);
    if (time > 0 )
      watchObject.addDirChangeListener(resDir, time * 1000);
    if (!(m_ResDirectories.contains(resDir))) {
    	DEBUG.println("addResourceDirectory: index");
      m_ResDirectories.add(resDir);
      indexDirectory(resDir);
    }
    else {
    	DEBUG.println("addResourceDirectory: reindex");
      reindexDirectory(resDir);
    }
    DEBUG.println("addResourceDirectory: finished");
  }
  
  public static Enumeration getDirectoryList() {
    return m_ResDirectories.elements();
  }
  
  public static boolean isDirectoryIndexed(String dirName) {
    File toCheck = new File(dirName);
    if(!toCheck.exists() && !toCheck.isDirectory())
      return(false);
    
    // The list holds Strings and toCheck is a File, so this test does not find a match; the prefix
    // loop below decides the result.
    if(m_ResDirectories.contains(toCheck))
      return(true);
    
    //A path counts as indexed when it lies below any registered directory (case-insensitive).
    Enumeration dirs = m_ResDirectories.elements();
    String dirToCheckNoCase = dirName.toUpperCase();
    while(dirs.hasMoreElements()) {
      String indexedDirNoCase = ((String)dirs.nextElement()).toUpperCase();
      if(dirToCheckNoCase.startsWith(indexedDirNoCase))
        return(true);
    }
    
    return(false);
  }
  
  /**
   * Jar entries contribute their entry names, while directory entries contribute their full file
   * paths, so one list can hold both kinds of string.
   */
  public static Enumeration getBundleList() {
	  
	  Vector vect = new Vector();
	  try{  
	    m_IndexLock.readRequest();
	  
	    Iterator i = m_ResourcesInJar.keySet().iterator();
	    while(i.hasNext()) {
	      String one = (String) i.next();
	      vect.add(one);
	    }
	    i = m_RessourcesInResDir.keySet().iterator();
	    while(i.hasNext()) {
	      String one = (String) m_RessourcesInResDir.get(i.next());
	      vect.add(one);
	    }
	  }finally{
		  m_IndexLock.readDone();
	  }  
    return(vect.elements());
  }
  
  /**
   * Returns null rather than an empty enumeration for a null or empty prefix. Dots are turned into
   * slashes, so "a.b" matches names beginning with "a/b". Directory entries are matched on their
   * index name and listed by their full file path.
   */
  public static Enumeration getBundleList(String bundlePrefix) {
    if((bundlePrefix == null) || (bundlePrefix.length() == 0))
      return(null);
    
    
    Vector vect = new Vector();
    try{
		    m_IndexLock.readRequest();
		    	  
		    bundlePrefix = bundlePrefix.replace('.', '/');
		    Iterator i = m_ResourcesInJar.keySet().iterator();
		    while(i.hasNext()) {
		      String one = (String) i.next();
		      if(one.startsWith(bundlePrefix))
		        vect.add(one);
		    }
		    i = m_RessourcesInResDir.keySet().iterator();
		    while(i.hasNext()) {
		      String one = (String) i.next();
		      if(one.startsWith(bundlePrefix))
		        vect.add(m_RessourcesInResDir.get(one));
		    }
		}finally{
			m_IndexLock.readDone();
		}  
    return(vect.elements());
  }
  
  
  //Removes all index entries whose location lies inside the given directory.
  //The caller must hold the write lock.
  private static void cleanIndex(String resDirToClean) {
    //Must check m_RessourcesInResDir for the directory to remove.
    //Must check m_ResourceInJar for the directory to remove.
    Iterator i = m_RessourcesInResDir.keySet().iterator();
    DEBUG.println("in cleanIndex");
    while(i.hasNext()) {
      String item = (String)i.next();
      if(((String)m_RessourcesInResDir.get(item)).startsWith(resDirToClean + "/"))
        i.remove();
    }
    
    DEBUG.println("cleanIndex: now on Jars iterator");
    i = m_ResourcesInJar.keySet().iterator();
    while(i.hasNext()) {
      String item = (String)i.next();
      if(((String)m_ResourcesInJar.get(item)).startsWith(resDirToClean + "/"))
        i.remove();
    }
    DEBUG.println("cleanIndex: iterator finished");
  }

  /*
   * Does nothing when resDir isn't in the list. If it is, cleans the
   * entries belonging to that dir and re-indexes it together with all
   * dirs that come after it in the list.
   */
  
  public static void reindexDirectory(String resDir) {
	  
	// After cleaning, names owned by this directory may be claimed by a later directory.
	// Rebuilding from this position to the end lets first-registered-wins precedence be restored.
	// The same directory is indexed twice here, which is harmless because existing keys are kept.
	if (!(m_ResDirectories.contains(resDir))) {
	  return;
	}  
	  
	try{ 
		DEBUG.println("reindexDirectory: starting");
	 	m_IndexLock.writeRequest();
	    cleanIndex(resDir);
		indexDirectoryImpl(resDir, "", false);
	    int startpos = m_ResDirectories.indexOf(resDir);
	    for (int i = startpos; i < m_ResDirectories.size(); i++) {
	    	indexDirectoryImpl((String)m_ResDirectories.elementAt(i),"",false);
	    }
	}finally{
		m_IndexLock.writeDone();
		DEBUG.println("reindexDirectory: finished");
	}
  }
  
  /**
   * The position is read before removal so that the directories that followed it, which now shift
   * down to that position, are reindexed and can pick up names the removed directory owned.
   */
  public static void removeResourceDirectory(String resDir) {
	try{  
		m_IndexLock.writeRequest();
		cleanIndex(resDir);
		int startpos = m_ResDirectories.indexOf(resDir);
		m_ResDirectories.remove(startpos);
		for (int i = startpos; i < m_ResDirectories.size(); i++) {
			indexDirectoryImpl((String)m_ResDirectories.elementAt(i),"",false);
		}
	}finally
	{
    	m_IndexLock.writeDone();
	}
  }
  
  public static void indexDirectory(String resDirToIndex) {
    //First indexing of a directory; the write lock is taken by indexDirectoryImpl.
    DEBUG.println("indexDirectory: starting");
    indexDirectoryImpl(resDirToIndex, "", true);
    DEBUG.println("indexDirectory: finished");
  }

  /**
   * indexPrefix is the path relative to the registered root, for example "a/b" two levels down.
   * hasLock true means this call takes and releases the write lock itself. Recursive calls pass
   * false because the lock is already held. Any exception, such as an unreadable archive, ends
   * indexing of this directory silently, and entries added before the failure remain.
   */
  protected static void indexDirectoryImpl(String resDirToIndex, String indexPrefix, boolean hasLock) {
    try{
	    //Entries already present in the maps are kept; only new keys are added.
	    TreeSet subDirs = new TreeSet();
	    TreeSet jars = new TreeSet();
	    if((resDirToIndex == null) || (resDirToIndex.length() == 0))
	      return;
	    DEBUG.println("indexDirectoryImpl: starting");
	    if(hasLock)
	      m_IndexLock.writeRequest();
	    File currDir = new File(resDirToIndex);
	    
	    // list() returns null for an unreadable directory. The resulting exception is caught
	    // below, so such a directory is silently skipped.
	    String[] subdirs = currDir.list();
	    for(int i = 0 ; i < subdirs.length ; i++) {
		    File one = new File(resDirToIndex + "/" + subdirs[i]);
		    String name = one.getName();
		    //Recursion if new directory
		    if(one.isDirectory())
		    	subDirs.add(name);
		    else if(name.regionMatches(true, name.length() - 4, ".jar", 0, 4) || 
		    		name.regionMatches(true, name.length() - 4, ".zip", 0, 4) ||
		    		name.regionMatches(true, name.length() - 4, ".war", 0, 4)){
		    	jars.add(name);
		    }
		    else {
		      	String fullname;
		      	if((indexPrefix == null) || (indexPrefix.length() <= 0 )) 
		      		fullname = name;
		      	else
		        	fullname = indexPrefix + "/" + name;
		      	if(!m_RessourcesInResDir.containsKey(fullname))
		        	m_RessourcesInResDir.put(fullname, resDirToIndex + "/" + name);
		    }
		}
	    // Archives are indexed before subdirectories, and both sets are sorted, so claim order
	    // within one directory is stable. Archive entry names are stored without any prefix,
	    // whatever directory holds the archive.
	    for (Iterator it = jars.iterator(); it.hasNext(); ) {
	    	String currJarFile = (String)it.next();
	    	   	ZipFile zf = new ZipFile(resDirToIndex + "/" + currJarFile);
			try {
			Enumeration zipEntries = zf.entries();
			while(zipEntries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)zipEntries.nextElement();
				String name = entry.getName();
				if(!m_ResourcesInJar.containsKey(name))
			  		m_ResourcesInJar.put(name, resDirToIndex + "/" + currJarFile);
			}
			} finally {
				zf.close();
			}

	    }
	    	    	      
	    for (Iterator it = subDirs.iterator(); it.hasNext(); ) {
	    	DEBUG.println("indexDirectoryImpl: recurse");
	    	String currSubDir = (String)it.next();
	    	// A child is indexed under its parent's prefix, so "x" inside prefix "a" becomes
	    	// "a/x".
	    	indexDirectoryImpl(resDirToIndex + "/" + currSubDir, ((indexPrefix==null || indexPrefix.length() == 0)?"":(indexPrefix + "/")) + currSubDir, false);
	    }
	  
    }
    catch(Exception e) {
      //Ignore.
    }
    finally {
    	if(hasLock)
      		m_IndexLock.writeDone();
    	DEBUG.println("indexDirectoryImpl: finished");
    }
  }
  
  //Extracts a resource as String, trying UTF-8 first and falling back to 8859_1.
  public static String getAsString(String rsrcName) {
    try {
      return(getAsString(rsrcName, "UTF-8"));
    }
    catch(IOException ioEx) {
      try {
        return(getAsString(rsrcName, "8859_1"));
      } catch(IOException ioEx2) {
	return(null);
      }
    }
  }
  
  /**
   * Returns null when the resource isn't indexed or cannot be opened. IOExceptions thrown while
   * decoding or reading are passed on to the caller.
   */
  public static String getAsString(String rsrcName, String encoding) throws IOException, UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    InputStream rsrcStream;
    try {
      rsrcStream = getAsStream(rsrcName);
    } catch(FileNotFoundException fNfE) {
      return(null);
    } catch(IOException ioE) {
      return(null);
    }
    if(rsrcStream == null)
      return null;
    try {
    CharsetDecoder decoder;
    try {
      decoder = Charset.forName(encoding).newDecoder();
    } catch(IllegalArgumentException iaE) {
      throw new UnsupportedEncodingException(encoding);
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(rsrcStream, decoder));
    char[] buff = new char[1024];
    int read = 0; 

    while((read = reader.read(buff, 0, 1024)) != -1) {
      sb.append(buff, 0, read);
    }
    } finally {
      rsrcStream.close();
    }
    return(sb.toString());
  }

  /**
   * Looks in directory entries before archive entries, and returns null when the name is in
   * neither. The ZipFile stays open until the returned stream is closed.
   */
  public static InputStream getAsStream(String rsrcName) throws FileNotFoundException, IOException {
    //Get it from the res. dir map first.
    String rsrc;
    String jarRsrc;
    m_IndexLock.readRequest();
    try {
      rsrc = (String)m_RessourcesInResDir.get(rsrcName);
      jarRsrc = (String)m_ResourcesInJar.get(rsrcName);
    } finally {
      m_IndexLock.readDone();
    }
    // Reference comparison with "" only matches the same string instance. An empty value that is
    // not that instance falls through to a FileInputStream on an empty path.
    if((rsrc == null) || (rsrc == ""))
      rsrc = jarRsrc;
    else
      return(new FileInputStream(rsrc));
    
    if((rsrc == null) || (rsrc == ""))
      return(null);
    
    ZipEntry rsrcData;
    ZipFile rsrcFile = new ZipFile(rsrc);
    
    //For jarred resources, look up the resource name in the jar file.
    rsrcData = rsrcFile.getEntry(rsrcName);
    //Closing the returned stream closes the archive as well.
    return(new FilterInputStream(rsrcFile.getInputStream(rsrcData)) {
      public void close() throws IOException {
        try { super.close(); } finally { rsrcFile.close(); }
      }
    });
  }
  
  /**
   * Returns true for an archive entry once the archive opens, whether or not getEntry finds the
   * name in it.
   */
  public static boolean isItemIndexed(String name) {
    try {
      String rsrcDir;
      String jarDir;
      m_IndexLock.readRequest();
      try {
        rsrcDir = (String)m_RessourcesInResDir.get(name);
        jarDir = (String)m_ResourcesInJar.get(name);
      } finally {
        m_IndexLock.readDone();
      }
      if((rsrcDir == null) || (rsrcDir == ""))
        rsrcDir = jarDir;
      else
        return(true);
      
      if((rsrcDir == null) || (rsrcDir == ""))
        return(false);
      
      ZipFile rsrcFile = new ZipFile(rsrcDir);
      
      //For jarred resources, look up the resource name in the jar file.
      rsrcFile.getEntry(name);
      rsrcFile.close();
      return(true);
    }
    catch(Exception e) {
      return(false);
    }
  }
}
