package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This is the wmResourceBundleLoader class. It loads ResourceBundles from the
 * class path and from an external repository of ResourceBundles that are
 * stored in <b>.properties</b> or <b>.class</b> files on the local file system
 * as well as within <b>.jar</b> or <b>.zip</b> files in that file system.
 * <p>
 * During bundle lookup, files or entries with the name like <i>bundle name</i>
 * or <i>bundle name</i> appended by locale specifier and with suffix <b>.class
 * </b> or <b>.properties</b> will be seen as candidates for the bundle.
 * <p>
 * Resource directories are to be added explicitly by a call to the
 * addResourceDirectory( String dirName, long checkInterval ) method. The
 * directory and all of its subdirectories are indexed. Indexing consists of
 * finding all resource bundles, loose or inside <b>.jar</b> and <b>.zip</b>
 * files, and storing each of their names as a key in a HashMap, along with
 * the name of the file, including path. If two bundles with the same name
 * exist, the first one found will be used.
 * <p>
 * When loading, the class path is searched first, then loose files in the
 * indexed directories, then entries of the indexed archives.
 * <p>
 * Therefore, it is important to name the bundle as unique as possible. This
 * will eliminate inadvertent content for the same bundle. To add more than one
 * directory, simply call the addResourceDirectory() method for each directory.
 * <p>
 * Numerous methods exist to exploit the resource bundles found in the
 * specified directories. These include:
 * <p>
 * getBundleList( String packageName ) returns an Enumeration of strings of
 * bundles found in directories and archive files.
 */
public class wmResourceBundleLoader {
	
	private static final Integer DEFAULT_NOT_FOUND = new Integer(-1);
	private static final int MAX_BUNDLES_SEARCHED = 3;
	private static final int INITIAL_CACHE_SIZE = 25;
	private static final float CACHE_LOAD_FACTOR = 1.0f;
	private static Locale m_FallbackLocale = null;
	/**
	 * The values are held softly and may be dropped under memory pressure; a dropped entry is simply loaded again.
	 */
	private static Map cacheList = new HashMap(INITIAL_CACHE_SIZE, CACHE_LOAD_FACTOR) {
		public Object get(Object key) { SoftReference r = (SoftReference) super.get(key); return r == null ? null : r.get(); }
		public Object put(Object key, Object value) { return super.put(key, new SoftReference(value)); }
	};
	/**
	 * Maps key clones to the thread loading that bundle. Guarded by the cacheList monitor.
	 */
	private static final Hashtable underConstruction = new Hashtable(MAX_BUNDLES_SEARCHED, CACHE_LOAD_FACTOR);
	/**
	 * One key is reused for every lookup to avoid allocating one per call. It is only valid while
	 * holding the cacheList monitor.
	 */
	private static final ResourceCacheKey cacheKey = new ResourceCacheKey();

	private static int m_nCacheSize = INITIAL_CACHE_SIZE;

	/**
	 * Cache where the loaded ResourceBundles are stored indexed by
	 * a key based on the search name, locale and class loader.
	 * <p>
	 * The started size is based on the maximum number of resource bundles
	 * expected.
	 */
	private static Map m_Cache = new HashMap(m_nCacheSize, CACHE_LOAD_FACTOR);

	/**
	 * Cache of class and propertyFile entries within a jar file. Each
	 * entry is indexed by the entry name so that it is easy to find.
	 * Each entry contains the path of the jar file.
	 */
	private static Map m_BundlesInJar = new HashMap(50, CACHE_LOAD_FACTOR);

	/**
	 * Cache of class and property files existing in a directory
	 * path. Each entry is indexed by the relative file name so that
	 * it is easy to find. Each entry contains the full path of the
	 * class or property file.
	 */
	private static Map m_BundlesInResDir = new HashMap(50, CACHE_LOAD_FACTOR);

	/**
	 * Vector of directory paths containing all directories searched
	 * for bundles.
	 * <p>
	 * Inital Vector size is 25. 
	 */
	private static Vector m_ResDirectories = new Vector(25);

	/**
	 * Object reference of a cache read/write lock mechanism.
	 */
	private static RWLock m_CacheLock = new RWLock();

	/**
	 * Object reference of a resource location info read/write lock 
	 * mechanism.
	 */
	private static RWLock m_IndexLock = new RWLock();

	/**
	 * Number of cache accesses, used as time stamp. Default initialization.
	 */
	private static long m_AccessCounter       = 0;
	private static long m_OldAccessCounter    = 0;

	/**
	 * Cleanup parameters 
	 */
	private static Timer              m_Timer                  = null;
	private static int                m_lCacheCleanUpInterval  = 0;
	
	private static CleanUpTask		  m_ActiveCleanUpTask 	   = null;
	private static boolean            m_bIsInitialized         = false;

	static Class resourceBundleClass;

	/**
	 * This static method initializes the module.
	 * As long as initialization was successful jar files and directories
	 * are available for finding and loading ResourceBundles.
	 *
	 * @param cacheSize - maximum number of bundles kept in the bundle cache;
	 *                    0 or less turns caching off
	 * @param cleanUpInterval - number of seconds that the module will wait
	 *                          between runs of the cache cleanup process;
	 *                          0 or less turns the cleanup off
	 */
	public static void init(int cacheSize, int cleanUpInterval) throws Exception
	{
		if (m_bIsInitialized == false || cacheSize != m_nCacheSize)
		{
			// A size of zero or less is stored as 0, which turns caching off in storeInCache.
			m_nCacheSize = (cacheSize > 0) ? cacheSize : 0;
            // Emptying the cache before replacing the map releases the old bundles.
            resetCache();
			m_Cache      = new HashMap(m_nCacheSize, CACHE_LOAD_FACTOR);
		}
       
		if (m_bIsInitialized == false || m_Timer == null)
		{
			// The Timer runs as a daemon thread, so it does not keep the JVM alive.
			m_Timer      = new Timer(true);
		}
       
		if (m_bIsInitialized == false || m_lCacheCleanUpInterval != cleanUpInterval)
		{
			m_lCacheCleanUpInterval = (cleanUpInterval > 0) ? cleanUpInterval : 0;
		
			if(m_ActiveCleanUpTask != null)
			{
			   // A changed interval cancels the old task before scheduling a new one, so only one
			   // cleanup task runs at a time.
			   m_ActiveCleanUpTask.cancel();
			}   
			if (m_lCacheCleanUpInterval > 0)
			{
				// For example, an interval of 60 runs the first cleanup after 60000 ms and then
				// every 60000 ms.
				m_ActiveCleanUpTask = new CleanUpTask();
				// Convert seconds to millis 
				m_Timer.schedule(m_ActiveCleanUpTask, m_lCacheCleanUpInterval * 1000, 
										 m_lCacheCleanUpInterval * 1000);
			}
		}
	   
		m_bIsInitialized = true;
	}

	/**
	 * This static method shuts down the module. 
	 * It stops the cache cleanup timer, forgets all resource directories
	 * and marks the module as not initialized.
	 */
	public static void shutdown()
	{
		try
		{
			DEBUG.println("shutdown: started");
			// The index write lock is held while the timer is stopped. m_ActiveCleanUpTask or
			// m_Timer may be null before init, and that failure is caught.
			m_IndexLock.writeRequest();
			// clean up resource bundle cache
			for (Iterator i = m_Cache.keySet().iterator(); i.hasNext(); ) 
			{
				TimeStampedBundle tsb  = (TimeStampedBundle)m_Cache.get((String) i.next());
				tsb = null;            
			}

			m_ActiveCleanUpTask.cancel();
			m_Timer.cancel();
		}
		catch(Exception e)
		{
		   DEBUG.println("shutdown: failure: " + e.getMessage());
		}
		finally
		{
		   m_IndexLock.writeDone();
		   // Directories are forgotten, but the index maps keep their entries.
		   m_ResDirectories = new Vector(25);
		   m_bIsInitialized = false;

		   DEBUG.println("shutdown: finished");
		}
	}

	/**
	 * Return the cache size
	 * @return int - the default size of the cache
	 */
	public static int getCacheSize()
	{
		return m_nCacheSize;
	}

	/**
	 * Return the cache's automatic cleanup interval in seconds
	 * @return int - the number of seconds the cache waits between cleanups
	 */
	public static int getCacheCleanUpInterval()
	{
		return m_lCacheCleanUpInterval;
	}

	public static boolean isInitialized()
	{
		return m_bIsInitialized;
	}

	public static void setFallbackLocale(Locale FallbackLocale)
	{
		if ( (FallbackLocale != null && m_FallbackLocale != null &&
			!FallbackLocale.equals(m_FallbackLocale)) ||
			((FallbackLocale == null || m_FallbackLocale == null) &&
			(FallbackLocale != m_FallbackLocale)) )
		{
		   //Reset the Cache
		   resetCache();
		}

		m_FallbackLocale = FallbackLocale;
	}

	public static void addResourceDirectory(String dirName, long checkInterval) throws FileNotFoundException
	{
		//Add directory 
		//	1 Create a File object and ensure it points to a directory
		//	2 Register it with the directory monitor
		//	3 Index it, or re-index it if it's already in the vector
		
		if (dirName == null)
		   return;
		
		File f = new File(dirName);
		if(!f.exists())
			throw new FileNotFoundException();
		
		if(!f.isDirectory())
			throw new FileNotFoundException();
	
		if(dirName.length() == 0)
			throw new FileNotFoundException();
        
		// "." and ".." are accepted without error but are neither indexed nor monitored.
		if(dirName.equals(".") || dirName.equals(".."))
			return;
       
		//Add the directory listener to the Singleton ResDirMonitor
		DEBUG.println("addResourceDirectory: starting");
		ResDirMonitor rdm = ResDirMonitor.getInstance();
		// Any existing listener is removed first, so a new interval replaces the old one and a
		// non-positive interval turns checking off.
		rdm.removeDirChangeListener(dirName);
		//A positive checkInterval (seconds) turns directory checking on.
		if (checkInterval > 0) {
			// The interval is given in seconds and passed on in milliseconds.
			rdm.addDirChangeListener(dirName, checkInterval*1000);
		}
		//New directory , we'll index it
		if (!m_ResDirectories.contains(dirName))
		{
			DEBUG.println("addResourceDirectory: index");
			m_ResDirectories.add(dirName);
			indexDirectory(dirName);
		}
	 	else
		   //Re-index
		{
			DEBUG.println("addResourceDirectory: reindex");
		   reindexDirectory(dirName);
		}
		DEBUG.println("addResourceDirectory: finished");
	}

	public static Enumeration getDirectoryList()
	{
		return m_ResDirectories.elements();
	}

	public static boolean isDirectoryCached(String dir)
	{ 
	   //Any existing path is accepted, not only a directory.
	   File f = new File(dir);
	   //Path does not exist
	   if(!f.exists() && !f.isDirectory())
	     return false;
	   
	   //The directory has already been indexed and is present within the vector
	   if(m_ResDirectories.contains(f))
	    return true;
	   else
	   {
	      //Also accept paths below an indexed directory, ignoring case
	      Enumeration dirs = m_ResDirectories.elements();
	      // Indexed directories are compared as case-insensitive prefixes, so any path below one
	      // of them is accepted.
	      String dirToUpper = dir.toUpperCase();
	      while(dirs.hasMoreElements())
	      {
	         if(dirToUpper.startsWith(((String)dirs.nextElement()).toUpperCase()))
	            return true;
	      }
	   }
	   //Directory does not exist in the Vector.
	   return false;
	}
	
	public static Enumeration getBundleList()
	{
		Vector bundleNames = new Vector();
		
		//We'll do copying on our own since we don't want to trust entries
		//to be unmodifiable
		try
		{
			m_IndexLock.readRequest();
			String key;
			//First enumerate bundles in the jars
			for(Iterator i = m_BundlesInJar.keySet().iterator(); i.hasNext(); )
			{
				key = (String)i.next();
				bundleNames.add(key);
			}
			for(Iterator i = m_BundlesInResDir.keySet().iterator(); i.hasNext(); ) 
			{
				key = (String)i.next();
				DEBUG.println("wmRBL: getBundleList: try: " + key);
				bundleNames.add(key);
			}
		}
		finally
		{
			m_IndexLock.readDone();
		}
		return bundleNames.elements();
	}

	public static Iterator getBundlePackageNames(String ns)
	{
	   if(ns == null || ns.length() == 0)
		  return null;

	   HashSet hs = new HashSet();
	   String key;
	//We'll do copying on our own since we don't want to trust entries
	//to be unmodifiable
	   try
	   {
		 m_IndexLock.readRequest();
		 //First enumerate bundles in the jars
		 for(Iterator i = m_BundlesInJar.keySet().iterator(); i.hasNext(); )
		 {
			key =(String)i.next();
		// The match is a case-insensitive substring search anywhere in the key. A null or empty ns
		// returns null, not an empty iterator.
		if (key.toUpperCase().indexOf(ns.toUpperCase()) >= 0)
		{
                    hs.add(key);
                    DEBUG.println("+" + key);
                }
            }
            for(Iterator i = m_BundlesInResDir.keySet().iterator(); i.hasNext(); ) 
            {
                key =(String)i.next();
                if (key.toUpperCase().indexOf(ns.toUpperCase()) >= 0)
                {
                    hs.add(key);
                    DEBUG.println("+" + key);
                }
            }
        }
        finally
        {
            m_IndexLock.readDone();
        }
        DEBUG.println("wmResourceBundleLoader: getBundlePackageNames: returning " 
                      + hs.size());
        return hs.iterator();
	}

	/**
	 * This method returns a list of bundles for a given package name.
	 * Bundles found in archives are listed by their entry name, bundles
	 * found in directories by their full file path.
	 */
	 
	 public static Enumeration getBundleList(String ns)
	 {
	    if(ns == null || ns.length() == 0)
		  return null;
	    Vector bundleNames = new Vector();

		String key;
		
		//We'll do copying on our own since we don't want to trust entries
		//to be unmodifiable
		try
		{
			m_IndexLock.readRequest();
			// Package dots become slashes to match index paths, so "com.x" becomes "com/x".
			ns = ns.replace('.', '/');
			//First enumerate bundles in the jars
			for(Iterator i = m_BundlesInJar.keySet().iterator(); i.hasNext(); ) 
			{
			   	key = (String)i.next();
				if(key.startsWith(ns))
				{
					bundleNames.add(key);
				}
			}
			for(Iterator i = m_BundlesInResDir.keySet().iterator(); i.hasNext(); ) 
			{
				// Directory bundles are matched on their relative key and listed by their full
				// file path.
				key = (String)i.next();
				if (key.startsWith(ns))
				{
					bundleNames.add(m_BundlesInResDir.get(key));
				}
			}
		}
		finally
		{
			m_IndexLock.readDone();
		}
		return bundleNames.elements();
	 }
	/**
	 *This method <B>should never be called directly by the client</B>. 
	 *This method cleans the indexes of entries made for the directory path
	 *indicated. 
	 *@param dir The directory to clean
	 */
	private static void cleanIndex(String dir)
	{
	   //Remove all entries for the directory
	   String key;
	   DEBUG.println("in cleanIndex");
	   // Entries are removed through the iterator to avoid ConcurrentModificationException. The
	   // caller must hold the index write lock.
	   for(Iterator i = m_BundlesInResDir.keySet().iterator(); i.hasNext(); )
	   {
		  key = (String)i.next();
		  String s = (String)m_BundlesInResDir.get(key);
		  if(s.startsWith(dir + "/"))
			 i.remove();
	   }

	   DEBUG.println("cleanIndex: now on Jars iterator");
	   for(Iterator i = m_BundlesInJar.keySet().iterator(); i.hasNext(); ) 
	   {
		  key = (String)i.next();
		  String s = (String)m_BundlesInJar.get(key);
		  if(s.startsWith(dir + "/"))
		    i.remove();
	   }

	   DEBUG.println("cleanIndex: iterator finished");
	   // The callers empty the bundle caches once the index is rebuilt: cached bundles may
	   // come from the removed files, and a lookup during the rebuild may have cached a miss.
	}

	// Index lookups take the read lock, so they never see a map that a reindex is rebuilding.
	private static String indexGet(Map index, String key)
	{
	   try
	   {
		  m_IndexLock.readRequest();
		  return (String)index.get(key);
	   }
	   finally
	   {
		  m_IndexLock.readDone();
	   }
	}

	/**
	 *This method <B>should never be called directly by the client</B>. 
	 *
	 *@param dir The directory to reindex
	 */
	public static void reindexDirectory(String dir)
	{
	   //- Remove all indexes within the directory being reindexed
	   //- Index it again, and the directories added after it, without
	   //  taking the write lock again
	   
	   //can't reindex a non existing directory
	   if (!m_ResDirectories.contains(dir))
	      return;
	
	   try
	   {
	      DEBUG.println("reindexDirectory: starting");
	      m_IndexLock.writeRequest();
	      //Remove all entries for the directory and re-index			
	      cleanIndex(dir);
	      //Start at the root directory. This is a rebuild
	      indexDirectoryImpl(dir, "", false);
	      //Then index the directories from this one on
	      int start = m_ResDirectories.indexOf(dir);
	      // Entries already present are kept, so re-indexing the later directories only fills
	      // names that are still free.
	      for(int i = start; i < m_ResDirectories.size(); i++)
	         indexDirectoryImpl((String)m_ResDirectories.elementAt(i), "", false);
	   }
	   finally
	   {
	      resetCache();
	      m_IndexLock.writeDone();
	      DEBUG.println("reindexDirectory: finished");
	   }
	}

	/**
	 *This method <B>should never be called directly by the client</B>. 
	 *This method is used internally to remove the directory
	 *indicated.
	 *@param dirName The directory to remove 
	 */
	public static void removeResourceDirectory( String dirName )
	{
	   try
	   {
	      m_IndexLock.writeRequest();
	      //Remove all entries for the directory
	      cleanIndex(dirName);
	      //The removed directory needs to be taken out first
	      //Then the directories that followed it are reindexed.
	      int removeIndex = m_ResDirectories.indexOf(dirName);
	      // dirName must be in the list. Otherwise indexOf gives -1 and remove throws after the
	      // index has been cleaned; the lock is still released in finally.
	      m_ResDirectories.remove(removeIndex);
	      // Later directories are indexed again so names the removed directory had claimed can
	      // fall to them.
	      for(int i = removeIndex; i < m_ResDirectories.size(); i++)
	         indexDirectoryImpl((String)m_ResDirectories.elementAt(i), "", false);
	   }
	   finally
	   {
	      resetCache();
	      m_IndexLock.writeDone();
	   }
	}


	/**
	 * This static method provides a mechanism to pre-load the entries within the jar file
	 * as well as within directories. The resource bundles described at the top of the class
	 * will be indexed and therefore made available for the client to access.
	 * The directory and its subdirectories are indexed, including the entries of the jar
	 * and zip files found in them.
	 *
	 * @param dir - the root directory to be searched.
	 * <p>
	 */
	public static void indexDirectory(String dir) 
	{
	   DEBUG.println("indexDirectory: starting");
	   indexDirectoryImpl(dir, "", true);
	   DEBUG.println("indexDirectory: finished");
	}

	/**
	 * This static method provides a mechanism to pre-load the entries within the jar file
	 * as well as within directories. The resource bundles described at the top of the class
	 * will be indexed and therefore made available for the client to access.
	 * In addition, a directory and its subdirectories are searched for jar or zip files. The
	 * bundle entries of each jar or zip file found are added to a Map along with the path of
	 * the archive. This is then made available to the searching mechanism in that if a
	 * resource is not found in the class path or in the directories, then it automatically
	 * looks for the appropriate jar/zip file and loads the resource bundle found within it.
	 *
	 * @param dir - the root directory to be searched.
	 * @param parentDir - the parentDirectory package leading to dir's package
	 * @param fullIndex: Indicates whether the index write lock is to be taken
	 */
	protected static void indexDirectoryImpl(String dir, String parentDir, boolean fullIndex)
	{
        try
		{
			// Sub directory names found
			TreeSet subDirs = new TreeSet();
			// Jar names found
			TreeSet jarNames = new TreeSet();
			
			// Only the top-level call takes the index write lock. Recursive calls pass false
			// because the lock is already held.
			if(fullIndex)
				m_IndexLock.writeRequest();
			// null or empty - nothing to index
			if (dir == null ||
				dir.length() == 0)
				return;
				
			DEBUG.println("indexDirectoryImpl: starting");

			File f = new File(dir);

			if(!f.exists())
			{
              DEBUG.println("indexDirectoryImpl: returning: directory doesn't exist");
			  return;
			}
			String[] files = f.list();		         
			// Could be null if there are no files in this directory.
			// It also catches the case where "f" is a non directory
			// (such as a jar or zip) because they return null to list()
			if(files == null)
			{
			  DEBUG.println("indexDirectoryImpl: returning: not a directory or no files");
			  return;
			}
			// Retrieve the names of the file in this directory
			for (int i = 0; i < files.length; i++)
			{
				 // Set index file path
				 File fn = new File(dir + "/" + files[i]);
		 
			  // Get the name
			  final String name = fn.getName();
			  //If a sub directory is found, store it for recursion
			  if(fn.isDirectory())
			  {
			     subDirs.add(name);
			     continue;
				}
			   //  If existing name ends with ".jar" or ".zip"
			   if (name.regionMatches(true, name.length()-4, ".jar", 0, 4) ||
				   name.regionMatches(true, name.length()-4, ".zip", 0, 4))
			   {
			      jarNames.add(name);
			      continue;
			   }
			   //  Ignore anything but *.class or *.properties files in this directory
			   if (!(name.regionMatches(true, name.length()-6, ".class", 0, 6) ||
					   name.regionMatches(true, name.length()-11, ".properties", 0, 11)))
				  continue;
				// We can now add the name; if the name was found in other directories
				// the first will be stored.
				final String dirIndex;
				if(parentDir != null && parentDir.length() > 0)
					dirIndex = parentDir + "/" + name;
				else
					dirIndex = name;
				// The first file indexed under a key keeps it. Directories added earlier, and
				// names earlier in sorted order, win.
				if(!m_BundlesInResDir.containsKey(dirIndex))
					m_BundlesInResDir.put(dirIndex, dir + "/" + name);
			}
			
      		String fileName;

			// Parse each jar file found looking for resource bundle 
			// names and index each resource bundle name. 
				
			for(Iterator i = jarNames.iterator(); i.hasNext(); )
			{
	 			fileName = (String)i.next();
				ZipFile jar = new ZipFile(dir + "/" + fileName);         
				Enumeration names;
				try { names = Collections.enumeration(Collections.list(jar.entries())); } finally { jar.close(); }
				while ( names.hasMoreElements() ) 
				{             
					ZipEntry entry = (ZipEntry)names.nextElement();
					final String entryName = entry.getName();
					// If existing name ends with ".class" or ".properties" 
				   if (entryName.regionMatches(true, entryName.length() - 6, ".class", 0, 6) ||
				       entryName.regionMatches(true, entryName.length() -11, ".properties", 0, 11))
				      if(!m_BundlesInJar.containsKey(entryName))
				  		 m_BundlesInJar.put(entryName, dir + "/" + fileName); 
				}
			}
			
			//Recurse into the sub directories
			for(Iterator i = subDirs.iterator(); i.hasNext(); )
			{
				 DEBUG.println("indexDirectoryImpl: recurse");
				 final String SubDir = (String)i.next();
				 // parentDir grows by one segment per level, such as "com" and then "com/x", so
				 // index keys stay relative to the root.
				 indexDirectoryImpl(dir + "/" + SubDir, ((parentDir != null && parentDir.length() !=0) ? (parentDir + "/") : "") + SubDir, false);
			}
		}
		catch(Exception e)
		{
		   // An unreadable archive or directory ends indexing of the rest of this directory. The
		   // entries already added stay.
		   DEBUG.println("indexDirectoryImpl: exception: " + e.getMessage());
		}
		finally
		{
		  if(fullIndex)
		    m_IndexLock.writeDone();
		  DEBUG.println("indexDirectoryImpl: finished");
		}
	}

	/**
	 * Returns the current fallback Locale
	 * @return Locale - the fallback Locale
	 */
	public static Locale getFallbackLocale()
	{
		return m_FallbackLocale;
	}

	/**
	 * This static method empties the bundle cache.
	 * It de-references each cache entry and therefore makes it
	 * available for the garbage collector to recover.
	 * <p>
	 */
	public static void resetCache()
	{
		try
		{
			// The cache write lock keeps lookups out while the map is emptied.
			m_CacheLock.writeRequest();
			DEBUG.println("starting cache recovery.");
			for (Iterator i = m_Cache.keySet().iterator(); i.hasNext(); ) 
			{
			    TimeStampedBundle tsb  = (TimeStampedBundle)m_Cache.get((String) i.next());
			    tsb = null;            
			}
			// This only requests a collection; the JVM may ignore it.
			System.gc();
			DEBUG.println("ending cache recovery.");

			m_Cache.clear();
			// The lookup results behind the bundles, misses included, go too.
			synchronized(cacheList) { cacheList.clear(); }
		}
		finally
		{
			m_CacheLock.writeDone();
		}
	}

	/**
	 * Empties the cache and remembers the current access count.
	 *
	 */
	public static void cleanUpCache()
	{
	   try
	   {
		  m_CacheLock.writeRequest();
		  m_Cache.clear();
		  TimeStampedBundle tsb;
		  for(Iterator i = m_Cache.keySet().iterator(); i.hasNext(); ) 
		  {
			 tsb = (TimeStampedBundle)m_Cache.get((String) i.next());
				if (tsb.m_lTimeStamp <= m_OldAccessCounter)
				{             
					tsb = null;            
					i.remove();
				} 
		  }
		  // The access count at this run becomes the threshold for the next one.
		  m_OldAccessCounter = m_AccessCounter;
	   }
	   finally
	   {
		  m_CacheLock.writeDone();
	   }
	}

	/**
	 * Calls getBundleImpl method to lookup the specified bundle based on
	 * the given locale and class loader, finding its location in the class
	 * path or within the file system in either a jar or directory. The
	 * found resource bundle is then stored in the <b>cache</b>, unless
	 * caching is turned off.
	 * <p>
	 * If a Resource Bundle is not found a MissingResourceException is thrown.
	 * @param baseName - A reference to the base name of the resource bundle.
	 * <p>
	 * @return The resource bundle found.
	 * @throws MissingResourceException If a Resource Bundle is not found.
	 * <p>
	 */
	private static ResourceBundle storeInCache(String baseName, Locale locale, ClassLoader loader)
	{
		// Lookup happens before any cache lock is taken. A MissingResourceException leaves the
		// cache unchanged.
		ResourceBundle  RB = getBundleImpl(baseName, locale, loader);

	   if (m_nCacheSize <= 0) // Caching is turned off.
		  return RB;

	   // The access counter serves as a logical clock: a larger stamp means the entry was used
	   // more recently.
	   TimeStampedBundle TSB = new TimeStampedBundle(RB, ++m_AccessCounter);
	   try
	   {
		   m_CacheLock.writeRequest();
		   if (m_Cache.size() >= m_nCacheSize)
		   {
			  // Evict an entry whose timestamp is older than the current access count
			  String smallKey = null;
			  long   smallTS = --m_AccessCounter;
			  for(Iterator i = m_Cache.keySet().iterator(); i.hasNext(); )
			  {
				 String key = (String) i.next();
				 TimeStampedBundle tsb  = (TimeStampedBundle)m_Cache.get(key);
				 if (tsb.m_lTimeStamp < smallTS)
				 {
					smallKey = key;
				 }
			  }
			  if (smallKey != null)
			  {
				 // Remove selected bundle.
				 m_Cache.remove(smallKey);
			  }
		   }
		  m_Cache.put(makeKey(baseName, locale, loader), TSB);
	   }
	   finally
	   {
		  m_CacheLock.writeDone();
	   }
	   return(RB);
	}

	public static ResourceBundle getBundle(String baseName)
	{
		Locale locale = Locale.getDefault();
		ClassLoader loader = getLoader();		      
		ResourceBundle rb = getFromCache(baseName, locale, loader);
		if (rb != null)
			return rb;
		else
			return storeInCache(baseName, locale, loader);
	}

	public static ResourceBundle getBundle(String baseName, Locale locale)
	{
		ResourceBundle rb = getFromCache(baseName, locale, getLoader());
		if (rb != null)
			return rb;
		else
			return storeInCache(baseName, locale, getLoader());
	}
/*************************************************************
 * @Name: getBundle(String baseName, Enumeration eLocales)
 * @Purpose: Returns the bundle of the first Locale in eLocales whose
 *           language can be matched. If no language is matched, the
 *           bundle found for the first Locale is returned.
 * @Parameters: baseName - The base name of the ResourceBundle to find
 *             eLocales - Contains a list of locales
 * @Return: the requested ResourceBundle, or null if eLocales is empty
 * @Exceptions: MissingResourceException thrown by getBundle
 */
	public static ResourceBundle getBundle(String baseName, Enumeration eLocales)
	{
		ResourceBundle RB = null;
		boolean bLangMatch;
		// getBundle throws MissingResourceException for a locale with no bundle, which ends the
		// loop. An empty enumeration returns null.
		while (eLocales.hasMoreElements())
		{
			Locale locale = (Locale) eLocales.nextElement();
			ResourceBundle candidate = getBundle(baseName, locale);
			// A language match returns at once. Otherwise the first bundle found is kept as the
			// result.
			bLangMatch = candidate.getLocale().getLanguage().equalsIgnoreCase(
					locale.getLanguage());
			if (true == bLangMatch)
			{
				return candidate;
			}
			else
			{
				// We didn't do an exact match, but keep the first RB as the one to beat
				if (null == RB)
				{
					RB = candidate;
				}
			}
		}
		return RB;
	}

/*************************************************************
 * @Name: isLocaleSupported(String baseName, Locale locale)
 * @Purpose: The method will return the likeliness of a match with
 *            the resourcebundle that would be returned by the
 *            getBundle call with baseName and locale.
 * @Parameters: baseName - the base name of the ResourceBundle to find
 *              locale - the Locale to match against
 * @Return: an int indicating the match result. -1 indicates that no
 *          ResourceBundle could be found.
 *           0 indicates that no resemblance was found
 *           1 indicates that a language match was found
 *           2 indicates that a country match was found
 *           3 indicates that a variant match was found, or the reqested
 *               Locale has no variant
 * @Exceptions: A MissingResourceException thrown by getBundle will be
 *              caught and processed.
 */
	public static int isLocaleSupported(String baseName, Locale locale)
	{
		int nIndicator = -1;
		try
		{
			ResourceBundle RB = getBundle(baseName, locale);
			if (null == RB)
			{
				return nIndicator;
			}

			nIndicator = 0;
			// Get the ResourceBundle's Locale.
			Locale rbLocale = RB.getLocale();
			// We have at least got the bundle.
			if (!locale.getLanguage().equalsIgnoreCase(rbLocale.getLanguage()))
			{
				return nIndicator;
			}

			// For example, a request for de_CH answered by a "de" bundle returns 1, and one
			// answered by "de_CH" returns 3 when neither has a variant.
			nIndicator++;
			if (!locale.getCountry().equalsIgnoreCase(rbLocale.getCountry()))
			{
				return nIndicator;
			}

			nIndicator++;
			if (locale.getVariant().equalsIgnoreCase(rbLocale.getVariant()))
			{
				nIndicator++;
			}
		}
		catch (MissingResourceException MRE)
		{
		}
		return nIndicator;
	}

	/*************************************************************
	 * @Name: getSupportedLocales(String baseName, Locale locale)
	 * @Purpose: Returns the supported Locales
	 *            for which a resourcebundle will be found.
	 *            It calls isLocaleSupported for all available Locales to
	 *            calculate the list of supported locales. If given, locale
	 *            is added first.
	 * @Parameters: baseName - the base name of the ResourceBundles to find
	 *              locale - a Locale to put at the start of the list, or null
	 * @Return: a Vector of supported Locales
	 * @Exceptions: None
	 */
	public static Vector getSupportedLocales(String baseName, Locale locale)
	{
		Vector vRet = new Vector();
		// Get all available Locale
		Locale[] aLocale = Locale.getAvailableLocales();
		Locale currentLocale;
		// Test them on a by one base
		for (int iLocale = 0; iLocale < aLocale.length; iLocale++)
		{
			currentLocale = aLocale[iLocale];
			int nIndicator = isLocaleSupported(baseName, currentLocale);
			// A -1 means no bundle exists for any locale, so the scan stops. If it stops at the
			// first locale, even the given locale is not added.
			if (-1 == nIndicator)
			{
				//we have a real problem, abort
				return vRet;
			}
			else if ((iLocale == 0) && (null != locale))
			{
				vRet.add(locale);

			}
			// Only full matches, where language, country and variant agree, are listed.
			if (3 == nIndicator)
			{
				vRet.add(aLocale[iLocale]);
			}
		}
		return vRet;
	}

/*************************************************************
 * @Name: getBundle(String baseName, Locale locale, ClassLoader loader)
 * @Purpose: Looks for the specified, based on the baseName
 *            parameter and the locale parameter, resource bundle using
 *            another loader then the caller's class loader.
 * @Parameters: baseName - the base name of the ResourceBundle
 *              locale - the locale to be used to find the resource bundle
 *              loader - the class loader used to find the resource bundle
 * @Return: an instance of the requested ResourceBundle
 * @Exceptions: Throws a MissingResourceException, if the specified resource
 *              bundle can not be found, and a NullPointerException if
 *              loader is null.
 *************************************************************/
	public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader)
	{
		if (loader == null)
		{
			throw new NullPointerException();
		}
		ResourceBundle rb = getFromCache(baseName, locale, loader);
		if (rb != null)
			return rb;
		else
			return storeInCache(baseName, locale, loader);
	}

	private static final ResourceBundle getFromCache(String baseName, Locale locale, ClassLoader loader)
	{
		ResourceBundle rb = null;
		try
		{
			m_CacheLock.readRequest();
			TimeStampedBundle tsb = (TimeStampedBundle) m_Cache.get(makeKey(baseName, locale, loader));
			if (tsb == null)
				return null;
			// A hit refreshes the entry's stamp, so recently used bundles get larger stamps.
			tsb.m_lTimeStamp = ++m_AccessCounter;
			rb = tsb.m_RB;
		}
		finally
		{
			m_CacheLock.readDone();
		}
		return rb;
	}

	private static final String makeKey(String baseName, Locale locale, ClassLoader loader)
	{
		// The parts are joined with no separator. For example, base "Msgs", locale en_US and a
		// loader hash of 1234 give "Msgsen_US1234".
		return (baseName + ((locale != null) ? locale.toString() : "") + ((loader != null) ? loader.hashCode() : 0));
	}

    /**********************************************************************************************
     * This method resolves the bundle for the base name and locale. It searches the
     * candidate names calculated from the locale and, if nothing matched, the ones
     * calculated from the fallback Locale.
     *
     * @param baseName   base name of the bundle; names are case sensitive.
     * @param locale     the Locale to look the bundle up for
     * @return       the bundle found
     * @throws MissingResourceException if no bundle could be found
     */
      private static ResourceBundle getBundleImpl(String baseName, Locale locale, ClassLoader loader)
	  {
	     if(baseName == null)
	    	 throw new NullPointerException();

		 //Marks that the bundle wasn't found. Result is the
		 //same as null, however we don't attempt to load the bundle
		 Object notFound =  loader != null ? ((Object) (loader)) : ((Object) (DEFAULT_NOT_FOUND));

		 String bundleStr = baseName;
		 // For example, base "Msgs" with de_CH gives "Msgs_de_CH". The "___" form covers a locale
		 // whose toString is empty but that has a variant.
		 String locStr = locale.toString();
		 if(locStr.length() > 0)
		  	bundleStr = bundleStr + "_" + locStr;
		 else if(locale.getVariant().length() > 0)
		    bundleStr += "___" + locale.getVariant();
		 // We'll construct a vector with the locales we were able to load
		 // In cases where we can't, we'll add a null to it so we don't
		 // attempt to rebuild or rename the bundle. This may result in
		 // a Missing RB exception

		 Locale FallbackLocale = m_FallbackLocale;

		 //First see if the item is in the local cache list. If so return
		 //it, it's either the not found marker or an actual bundle
		 Object itemInCache = findBundleInCache( loader, bundleStr, FallbackLocale);
		 if(itemInCache == notFound)
		   throwMissingResourceException(baseName, locale);
		 //Return on hit only because if it's a miss, we want to continue
		 //loadBundle
		 if(itemInCache != null)
		   return (ResourceBundle)itemInCache;

		 //We'll create the end result. This is what findBundle will return
		 //in a chain of calls
		 Object result = notFound;
		 try
		 {
		    //Now try to find the baseName. We will keep propogating the findBundle method
            Object curBundle = findBundle(loader, baseName, FallbackLocale,  baseName, null, notFound);
		    //Record an unsuccessful search for the base name
			if(curBundle == null) 
            {
			   // A missing base bundle is recorded with the marker, so later lookups of the same
			   // name in this cache skip loading.
			   putBundleInCache(loader, baseName, FallbackLocale, notFound);
			   curBundle = notFound;
            }
			
			//Propogate the results
			Vector searchCandidates = calculateBundleNames(baseName, locale);
			Vector bundleFound = new Vector(MAX_BUNDLES_SEARCHED);
			boolean found = (curBundle != notFound);
			boolean done = (found && searchCandidates.size() == 0);
			if(!done)
			{
			   	result = curBundle;
				// Candidates run from general to specific. Each one found becomes the parent of
				// the next, so "Msgs_de_CH" inherits from "Msgs_de" and then "Msgs".
				for(int i = 0; i < searchCandidates.size(); i++)
				{
					 Object newFound = findBundle(loader, (String)searchCandidates.elementAt(i), FallbackLocale,
												   baseName, result, notFound);
					 bundleFound.addElement(newFound);
					 if(newFound != null)
					 {
					    result = newFound;
					    done = true;
					 }
				}   
			}
			result = curBundle;
			if(!done)
			{
			   //Search the fall back Locale but only when we haven't found
			   //a bundle for the requested Locale already
			   if(FallbackLocale != null)
			   {
                   // The fallback locale is searched only when no candidate matched and the
                   // requested language is not "en".
                   if(!locale.getLanguage().equalsIgnoreCase("en")){
					  Vector bundleNames = calculateBundleNames(baseName, FallbackLocale);
					  String candidate;
					  for(int i = 0; i < bundleNames.size(); i++)
					  {
						 candidate = (String)bundleNames.elementAt(i);
						 //No need to try to load the same bundle twice
						 if(searchCandidates.contains(candidate))
							break;
					     Object fallbackFound = findBundle(loader, candidate, FallbackLocale, baseName, result, notFound);
						 if(fallbackFound == null)
						 {
							// A fallback name that was not found is cached with the current
							// result, so later lookups return that result directly.
							putBundleInCache(loader, candidate, FallbackLocale, result);
							continue;
						 }
						 else
						 {
							result = fallbackFound;
						 }
					  }
				   }
			   }
			}
			// propagate runs whether or not anything matched. It leaves the most specific found
			// candidate as the result.
			result = propagate(loader, searchCandidates, bundleFound, FallbackLocale, result);
		 	
		 }
		 catch(Exception e)
		 {
		    // Without this cleanup, the entries this thread left under construction would block
		    // other threads waiting on them.
		    cleanUpConstructionList();
			throwMissingResourceException(baseName, locale);
		 }
		 catch(Error e)
		 {
			 // Errors still clear this thread's entries, but they are rethrown as they are rather
			 // than turned into MissingResourceException.
			 cleanUpConstructionList();
		     throw e;
		 }
		 if(result == notFound)
		    throwMissingResourceException(baseName, locale);
		 return (ResourceBundle)result;			 
	}	

	   
	private static Object propagate(ClassLoader loader, Vector searchCandidates, Vector bundleFound, Locale FallbackLocale, Object result)
	{
		 //process the results
		 for(int i = 0; i < searchCandidates.size(); i++)
		 {
			//The loading process stores found bundles on its own.
			//We only need to record the candidates that weren't found.
			String candidate = (String)searchCandidates.elementAt(i);
			Object found = bundleFound.elementAt(i);
			//A missing candidate is recorded with the interim result, so any
			//future calls to look for this particular resource get it immediately
           if (found == null)
           {
			  putBundleInCache(loader, candidate, FallbackLocale, result);
           }
           else
			  result = found;
           
		 }
		 return result;
	}

	private static void throwMissingResourceException(String baseName, Locale locale) throws MissingResourceException
	{
		throw (new MissingResourceException("[GLX.000.0000] Unable to load ResourceBundle, basename=" + baseName + ", locale=" + locale,
											(baseName + "_" + locale),
											""));
	}

	//In the event of an exception in findBundle the finishing logic would be bypassed,
	//so the underConstruction entries of this thread would never be removed. This function
	//needs to be called whenever an exception propagates to getBundleImpl.
	private static void cleanUpConstructionList()
	{
	   // underConstruction is guarded by the cacheList monitor, like every other access to it.
	   synchronized(cacheList)
	   {
		  Collection c = underConstruction.values();
		  Thread t = Thread.currentThread();
		  while(c.remove(t));
	   }
	}
	/**
	 * This static method <B>should never be called directly by the client</B>.
	 * It is used internally as a part of the loading process to further reduce
	 * access to external resources.
	 * A static cache (class level) called <b>cacheList</b> is used to store
	 * the results of the resource bundles searched. This way if multiple clients are
	 * attempting to access the same resource bundle and if the finding the resource
	 * requires an expensive I/O call then only one call is invoked.
	 *
	 * @param bundleStr - The name of the resource bundle.
	 * <p>
	 */
	private static Object findBundle(ClassLoader loader, String bundleStr, Locale locale, String baseName, Object parent, Object notFound)
	{
		//a return value of null means no such locale entry was found
		Object result;
		//Is it already in the cache?
		synchronized (cacheList)
		{
			// cacheKey is one shared mutable key. It may only be set, used and cleared while
			// holding the cacheList monitor, and a clone must be stored wherever a key has to
			// outlive this block.
			cacheKey.setKeyValues(loader, bundleStr, locale);
			result = cacheList.get(cacheKey);
			
		    if(result != null)
			{
				cacheKey.clear();
               
				return result;
			}
			//If another thread has it under construction, wait for it. Once it
			//is fully loaded it will be in the cache
			Thread t = (Thread)underConstruction.get(cacheKey);
			boolean found = t != null && t != Thread.currentThread();
			if(found)
			{
				while(found)
				{
					// wait() releases the monitor and other threads reuse cacheKey meanwhile, so
					// the key is cleared before waiting and set again after waking.
					cacheKey.clear();
					try
					{
						cacheList.wait();
					}
					catch(InterruptedException e)
					{}
					catch(IllegalMonitorStateException e)
					{
					  DEBUG.println("Monitor state exception encountered"); e.printStackTrace();
					}
					cacheKey.setKeyValues(loader, bundleStr, locale);
					
					// The loop ends once the owner's entry is gone; putBundleInCache removes it
					// and wakes all waiters.
					found = underConstruction.containsKey(cacheKey);
	            }
			   result = cacheList.get(cacheKey);
			   if(result != null)
			   {
			   	   cacheKey.clear();
				   return result;
			   }
			}
			//It's not in the cache. Add it under construction and continue loading process
			Object tmp = cacheKey.clone();
			underConstruction.put(tmp, Thread.currentThread());
			cacheKey.clear();
		}
		//Have not found in the cache list.Let's look for it in the jar file or external resources
		result = loadBundle(loader, bundleStr, locale);
        if(result != null)
		{
		   boolean IsConstructing;
		   //make sure we're constructing this thing otherwise someone may have cleaned up.
		   synchronized(cacheList)
		   {
			 cacheKey.setKeyValues(loader, bundleStr, locale);
			 // The bundle is wrapped and cached only if this thread still owns the entry. If the
			 // entry is gone, the raw result is returned without caching.
			 IsConstructing = underConstruction.get(cacheKey) == Thread.currentThread();
			 cacheKey.clear();
          }
		  if(IsConstructing)
		  {
		     //If we're here, it can only mean the bundle was found and is now under construction
             wmResourceBundle newBundle = new wmResourceBundle((ResourceBundle) result);
			 // The parent passed in is attached only when both checks on the wrapped bundle pass.
			 if(newBundle.isParentFound(notFound) && newBundle.isParentNull())
			      newBundle.setParent_((ResourceBundle) parent);
			 newBundle.setLocale_(baseName, bundleStr);				            
             //Add to the caching list and remove from the construction list since we'll return the bundle here
             putBundleInCache(loader, bundleStr, locale, newBundle);			            
			 result = newBundle;
          }
		}
		return result;
	}

	/**
	 * This static method <B>should never be called directly by the client</B>.
	 * It is used internally as a part of the loading process to further reduce
	 * access to external resources. This function is used to generate ResourceBundle
	 * names for searching.
	 * The search proceeds through calculations of resource names:
	 * <p>
	 * <blockquote>
	 *	bundlename _ language code<br>
	 *	bundlename _ language code _ country code<br>
	 *	bundlename _ language code _ country code _<br>
	 *	variant<br>
	 * </blockquote>
	 * <p>
	 * @param baseName - reference to bundle name to be used for the search.
	 * @param locale -	reference to a loacle used to calculate the pattern.
	 */ 
	private static Vector calculateBundleNames(String baseName, Locale locale)
	{
	   Vector newLocales = new Vector(MAX_BUNDLES_SEARCHED);
	   String language = locale.getLanguage();
	   int languageLen = language.length();
	   String country = locale.getCountry();
	   int countryLen = country.length();
	   String variant = locale.getVariant();	    
	   int variantLen = variant.length();
	   // An empty locale gives no candidates, so only the base name is used.
	   if (languageLen + countryLen + variantLen == 0)
	      return newLocales;
	   final StringBuffer temp = new StringBuffer(baseName);
	   temp.append('_');
	   temp.append(language);
	   if (languageLen > 0)
		  newLocales.addElement(temp.toString());
	   // With language "de" and country "CH", the names are "Msgs_de" and "Msgs_de_CH". A variant
	   // "X" adds "Msgs_de_CH_X".
	   if (countryLen + variantLen == 0)
		  return newLocales;
	   temp.append('_');
	   temp.append(country);
	   if (countryLen > 0)
	      newLocales.addElement(temp.toString());
	   if (variantLen == 0)
	      return newLocales;
	   // The separators are kept even when a part is empty. For example, de with variant X and no
	   // country yields "Msgs_de" and "Msgs_de__X".
	   temp.append('_');
	   temp.append(variant);
	   newLocales.addElement(temp.toString());
	   return newLocales;
	}

	private static Object findBundleInCache(ClassLoader loader, String bundleName, Locale locale)
	{
		return null;
	}


	/**
	 * Storing the value, dropping the under-construction entry and notifying all happen under one
	 * monitor, so a waiter never sees the entry gone without the value present.
	 */
	private static void putBundleInCache(ClassLoader loader, String bundleName, Locale locale, Object value)
	{
		synchronized(cacheList)
		{
			cacheKey.setKeyValues(loader, bundleName, locale);
            //It's safe for us to setKeyValues then clone here because we're
            //already synchronized.

			cacheList.put(cacheKey.clone(), value);
			underConstruction.remove(cacheKey);
			cacheKey.clear();
			//Wake up the threads waiting for a bundle under construction
			cacheList.notifyAll();

		}
	}


	/**
	 * This static method loads the bundle from the class path, or from the
	 * external file system using the indexes built by indexDirectoryImpl, as
	 * well as finding the resource bundle in an indexed jar file.
	 * <p>
	 * If it finds a resource bundle with an extension of <b>.class</b> then
	 * this resources is loaded and a new instance is returned.
	 * <p>
	 * If it finds a resource bundle with an extension of <b>.properties</b> then
	 * this resource is loaded and a new resource instance is returned.
	 * @param bundleName name 
	 */
	private static Object loadBundle(ClassLoader loader, String bundleName, final Locale locale)
	{
		//we'll look in the classpath first. This includes
		//The system classpath and the parent classloader's
		//classpath.
		String className = bundleName.replace('/', '.');
		try
		{  
			//Without a class loader, fall back to Class.forName
			Class bundleClass;
			if(loader != null)
				bundleClass = loader.loadClass(className);
			else
				bundleClass = Class.forName(className);
			//We'll return the bundle only when it's the right type!
			if(resourceBundleClass == null)
				resourceBundleClass = classForName("java.util.ResourceBundle");
			// A class that is not a ResourceBundle is ignored, and the search continues with the
			// next source.
			if(resourceBundleClass.isAssignableFrom(bundleClass))
			{
			   Object oj = bundleClass.newInstance();
			   // findBundleInCache always returns null, so the new instance is what gets returned.
			   Object bundle = findBundleInCache(loader, bundleName, locale);
			   
			   if (bundle == null)
				 return oj;
			   else
				 return bundle;
			}
		}
		//Make sure we catch linkage errors since a SecurityManager may throw Errors
		//when system resources can't be accessed
		catch(Exception e) {}
		catch(LinkageError e) {}	
		String className2 = bundleName.replace('.', '/') + ".properties";
		final String finalClassName = className2;
		// The resource lookup runs with this class's own permissions, not those of the calling
		// code.
		InputStream iStream = (InputStream)AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				if(loader != null)
					return loader.getResourceAsStream(finalClassName);
				else
					return ClassLoader.getSystemResourceAsStream(finalClassName);
			}
		});

		if(iStream != null)
		{
			   iStream = new BufferedInputStream(iStream);
			   try
			   {
				  // The stream is closed in the finally block even after the bundle has been built
				  // from it.
				  return(new PropertyResourceBundle(iStream));
			   }
			   catch(Exception e)
			   {
			   }
			   finally
			   {
				  try 
				  {
					 iStream.close();
				  }
				  catch (Exception e) 
				  {
				  }
			   }
		}
		//if the .class wasn't found in the classpath, check to see if we can get it from the External Repository
		String dir = indexGet(m_BundlesInResDir, bundleName.replace('.', '/') + ".class");
		if(dir != null)
		{
			try
			{
				FileClassLoader tmpLoader = new FileClassLoader();
				final Class cClass = tmpLoader.loadClass(bundleName, dir);
				if(resourceBundleClass == null)
					resourceBundleClass = classForName("java.util.ResourceBundle");
				if(resourceBundleClass.isAssignableFrom(cClass))
				{
					Object oj = cClass.newInstance();
					Object bundle = findBundleInCache(loader, bundleName, locale);
				    
					if (bundle == null)
					{
						return oj;			   
					}
				   
					else
					{
						return bundle;
					}
				}
			}
			//Make sure we catch linkage errors since a SecurityManager may throw Errors
			//when system resources can't be accessed
			catch(Exception e)
			{
			}
			catch(LinkageError e)
			{
			}
		}
		   
		//Try to find the propeties and load it manually from the file system
        String resFile = indexGet(m_BundlesInResDir, className2);
	
		if(resFile != null)
		{
	
			final String fileName = resFile; 
			iStream = (InputStream)AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
				   try
				   {
					 return new FileInputStream(fileName);
				   }
				   catch(Exception e)
				   {
				   }
				   return null;
				}
			});
		    
			  if (iStream != null)
			  {
				  try 
				  {
					 iStream = new BufferedInputStream(iStream);
					 return( new PropertyResourceBundle(iStream) );
				  }
				  catch(Exception e)
				  {
				  }
				  finally
				  {
					 try 
					 {
						iStream.close();
					 } 
					 catch (Exception e) 
					 {
					 }
				  }
			  }
		}

		   
		// There was no appropriate property file found in the directories 
		// located via file system.  So check if it's in the list of jar files.
		//The following code handles *.class bundles
		String jarName = indexGet(m_BundlesInJar, bundleName.replace('.', '/') + ".class");
		if(jarName != null)
		{
		    // A new JarClassLoader is created for each lookup.
		    JarClassLoader jarLoader = new JarClassLoader(jarName);
            try
			{
			   final Class cls = jarLoader.loadClass(bundleName, true);
				if(resourceBundleClass == null)
					resourceBundleClass = classForName("java.util.ResourceBundle");
			   if(resourceBundleClass.isAssignableFrom(cls))
			   {
			      Object oj = cls.newInstance();
				  Object bundle = findBundleInCache(loader, bundleName, locale);
				  
				  if (bundle == null)
				  {
					return oj;
				  }
				  else
				  {
					return bundle;
				  }
			   }
			}
			//Make sure we catch linkage errors since a SecurityManager may throw Errors
			//when system resources can't be accessed
			catch(Exception ex) {}
			catch(LinkageError ex) {}
		}

		//This is the case where we have a any .properties in a jar
		final String entryName = className2; 
		
	    jarName = indexGet(m_BundlesInJar, className2);
		if(jarName != null)
		{
		   try
		   {
		      final String jarFile = jarName;
		         final ZipFile myZipFile = new ZipFile(jarFile); 
		         final ZipEntry myZipEntry = myZipFile.getEntry(entryName);
		         iStream = (InputStream)AccessController.doPrivileged(new PrivilegedAction()
		         {
		            public Object run()
		            {
		               try
		               {
		                  return myZipFile.getInputStream(myZipEntry);
		               }
		               catch(Exception e)
		               {
		               }
		               return null;
		            }            
		         });
		   }
		   catch(Exception e)
		   {
		      return null;
		   }
		   //It couldn't be found in the jar
		   if(iStream == null)
		     return null;


		   if (iStream != null)
		   {
		      try
		      {
				 iStream = new BufferedInputStream(iStream);
		         return(new PropertyResourceBundle(iStream));
		       }     
		       catch(Exception e)
		       {
		       }
		       finally
			   {
				  try 
				  {
					 iStream.close();
				  } 
				  catch (Exception e) 
				  {
				  }
			   }
		   }
		}
		//Didn't find it
		return null;
	}


	public static void unloadBundle(String baseName, Locale locale)
	{
	   try
	   {
		  m_CacheLock.writeRequest();
		  m_Cache.remove(makeKey(baseName, locale, getLoader()));
	   }
	   finally
	   {
		  m_CacheLock.writeDone();
	   }
	}

	private static ClassLoader getLoader()
	{
	   //The class loader of the class that called into this class
	   Class caller = (new DummySM()).context()[3];
	   ClassLoader cl;
	   if(caller == null)
		 cl = null;
	   else
		 cl = caller.getClassLoader();
	   if(cl == null)
		 cl = ClassLoader.getSystemClassLoader();
	   return cl;
	}

	static Class classForName(String name)
	{
	   try
	   {
		  return Class.forName(name); 
	   }
	   catch(ClassNotFoundException e)
	   {
		  // The checked exception becomes an Error, so a missing ResourceBundle class is not
		  // swallowed by the catch(Exception) blocks.
		  throw new NoClassDefFoundError(e.getMessage());
	   }
	}

	/**
	 * Timer task to run the cache cleanup.
	 *
	 */
	public static class CleanUpTask extends TimerTask
	{
		public void run()
		{
			cleanUpCache();
		}
	}


	private static class TimeStampedBundle
	{
		public ResourceBundle m_RB;
		public long           m_lTimeStamp;

		public TimeStampedBundle(ResourceBundle RB, long lTimeStamp)
		{
	        m_RB = RB;
		    m_lTimeStamp = lTimeStamp;
		}
	}



	/**
	 * This class identifies a key by the resource name and its owner (class loader, locale);
	 */
	private static final class ResourceCacheKey implements Cloneable
	{
		private SoftReference  loaderRef;
		private String         searchName;
		private Locale         FallbackLocale;
		private int            hashCodeCache;
	    
		/**
		 * Keys are compared by cached hash, search name, fallback locale and loader identity. A
		 * non-key argument ends in ClassCastException and returns false.
		 */
		public boolean equals(Object o)
		{
		   if(this == o)
		     return true;
		   try
		   {
			  ResourceCacheKey key = (ResourceCacheKey)o;
			  if(hashCodeCache != key.hashCodeCache)
				 return false;
			  if(!searchName.equals(key.searchName))
				 return false;
			  if(FallbackLocale == null)
			  {
				 if(key.FallbackLocale != null)
					return false;
			  }
			  else
			  if(!FallbackLocale.equals(key.FallbackLocale))
				 return false;
			  if(loaderRef == null)
				 return key.loaderRef == null;
			  else
				 return key.loaderRef != null && (loaderRef.get() == key.loaderRef.get());             
		   }
		   catch(NullPointerException e)
		   {}
		   catch(ClassCastException e)
		   {}
		   return false;
		}

		public int hashCode()
		{
		   return hashCodeCache;
		}

		public Object clone()
		{
		   try
		   {
			  // The clone is shallow and shares the SoftReference. That is harmless because
			  // setKeyValues replaces the reference instead of changing it.
			  return super.clone();
		   }
		   catch(CloneNotSupportedException e)
		   {
			  throw new InternalError();
		   }
		}

		/**
		 * The hash combines the hash codes of name, locale and loader with XOR and is computed
		 * once here. A key must not be changed while it is stored in a map.
		 */
		public void setKeyValues(ClassLoader loader, String search, Locale tmpLocale)
		{
		   searchName = search; 
		   hashCodeCache = search.hashCode();
		   FallbackLocale = tmpLocale;
		   if (FallbackLocale != null)
			  hashCodeCache ^= FallbackLocale.hashCode();
		   if(loader == null)
			  loaderRef = null;
		   else
		   {
			  // The loader is held through a SoftReference, so a stored key does not hold it
			  // strongly.
			  loaderRef = new SoftReference(loader);
			  hashCodeCache ^= loader.hashCode();
		   }
		}

		public void clear()
		{
		   // Clearing drops the loader and locale references held by the shared key.
		   setKeyValues(null, "", null);
		}
	}
	/**
	 * Subclassing SecurityManager is only a way to reach the protected getClassContext; no manager
	 * is installed.
	 */
	private static class DummySM extends SecurityManager
	{
		public Class[] context()
		{
		   return getClassContext();
		}
	}
}
