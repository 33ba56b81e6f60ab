/*
 * Singleton that watches resource directories by polling on a shared daemon Timer and calls
 * wmResourceBundleLoader.reindexDirectory when they change. Each registered path gets one
 * ResDirMonitorTask, stored in timerEntries; registering the same path again cancels and replaces
 * its task. A task keeps the newest timestamp it has seen and compares each poll against it. The
 * path must exist at registration, otherwise FileNotFoundException is thrown.
 */
package com.wm.g11n.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class ResDirMonitor
{
    private static final ResDirMonitor instance = new ResDirMonitor();
   
    private Timer timer;
    private Hashtable timerEntries;

    public static ResDirMonitor getInstance()
    {
        return instance;
    }

    protected ResDirMonitor()
    {
        // The daemon timer thread does not keep the JVM alive.
        timer = new Timer(true);
        timerEntries = new Hashtable();
    }


    /**
     * Add a new listener
     */
    public void addDirChangeListener(String fileName, long frequency)
        throws FileNotFoundException
    {
        if (fileName == null || fileName.length() <= 0) return;
        removeDirChangeListener(fileName);

        ResDirMonitorTask task = new ResDirMonitorTask(this, fileName);        
        timerEntries.put(fileName, task);
        // The first check runs after frequency milliseconds and then repeats at that interval;
        // Timer rejects a negative delay or a non-positive period.
        timer.schedule(task, frequency, frequency);
    }
    
    public void removeDirChangeListener(String fileName)
    {
        if (fileName == null || fileName.length() <= 0) return;
        ResDirMonitorTask task;
        
        task = (ResDirMonitorTask) timerEntries.remove(fileName);
        if (task != null) task.cancel();
    }

    static class ResDirMonitorTask extends TimerTask
    {
        String fileName;
        File monitoredFile;
        long lastModified;

        private final ResDirMonitor monitor;
        
        public ResDirMonitorTask(ResDirMonitor monitor, String fileName)
            throws FileNotFoundException
        {
            this.monitor = monitor;
            this.fileName = fileName;
            lastModified = 0;

            monitoredFile = new File(fileName);
            if(!monitoredFile.exists())
            {
                throw new FileNotFoundException("File Not Found: " + fileName);
            }
            // The baseline is the newer of the directory's own time and the newest matching file
            // beneath it, so existing files do not cause a reindex on the first run.
            lastModified = monitoredFile.lastModified();
            long tmpLastModified =  checkAllFiles(monitoredFile);
            if(lastModified < tmpLastModified){
        		lastModified = tmpLastModified; 
        	}
            
        }
        
        public void run()
        {
            // The directory's own time changes when entries are added or removed, and the
            // recursive scan catches edits inside files; when both are newer, reindexDirectory
            // runs twice in one poll.
            long fileTime = monitoredFile.lastModified();
            if (fileTime > lastModified)
            {
                lastModified = fileTime;
                wmResourceBundleLoader.reindexDirectory(this.fileName);                
            }            
            long tmpFileTime =  checkAllFiles(monitoredFile);
            if (tmpFileTime > lastModified)
            {
                lastModified = tmpFileTime;
                wmResourceBundleLoader.reindexDirectory(this.fileName);                
            }            
        }
        /**
         * Returns the newest lastModified among .jar, .zip, .class and .properties files under
         * file, recursing into subdirectories, or 0 if there are none. Any exception, such as
         * list() returning null for a non-directory, ends the scan with the result found so far.
         */
        protected long checkAllFiles(File file)
        {
        	long result = 0;
        	try {
	    		TreeSet m_Directories = new TreeSet();
	    		String[] children = file.list();
	    		for(int i = 0; i < children.length; i++){
	    			final File child  = new File(file + "/"+ children[i]);
	    			
	    			final String fileName  = child.getName();
		    	    if(child.isDirectory()){
		    	        m_Directories.add(child);
		    	    }
		    	    else{
		    	       	// regionMatches returns false for a negative offset, so names shorter than
		    	       	// a suffix simply do not match.
		    	       	if(	(fileName.regionMatches(true, fileName.length() - 4, ".jar", 0, 4)) ||
		    	       		(fileName.regionMatches(true, fileName.length() - 4, ".zip", 0, 4)) ||
		    	       		(fileName.regionMatches(true, fileName.length() - 6, ".class", 0, 6)) ||
	    	       		    (fileName.regionMatches(true, fileName.length() - 11, ".properties", 0, 11))
		    	       		){
		    	       	    	if(result < child.lastModified()){
		    	       	    		result = child.lastModified();
		    	       	    	}
		    	       	}
		    	    }
		    	    // This loop sits inside the child loop, so every subdirectory found so far is
		    	    // scanned again after each later child; the maximum stays the same.
		    	    for(Iterator itDirectories = m_Directories.iterator();itDirectories.hasNext();){
		    	    	final File directory = (File)itDirectories.next();
		    	    	long fileTime = checkAllFiles(directory);
		    	    	if(fileTime > result){
		    	    		result = fileTime;
		    	    	}
		    	    }
	    		}
        	}
	    	catch(Exception e) {
	    	}
    		return result;
        }
    }
}
