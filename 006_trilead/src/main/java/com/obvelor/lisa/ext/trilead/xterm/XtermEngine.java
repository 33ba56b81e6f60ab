/*
 * Runs one SSH shell per user, host and auth triple and streams its output into an XtermUI screen.
 * getEngine returns a cached engine from a static map. The caller sets the UI and calls connect,
 * which opens a dumb PTY shell and its streams, before starting the thread, because run reads
 * those streams and writes to that UI. Typed keys go back through write. When run ends, the engine
 * leaves the map, so the next getEngine for that key builds a new one.
 */
package com.obvelor.lisa.ext.trilead.xterm;

import com.obvelor.lisa.test.LisaException;
import com.trilead.ssh2.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XtermEngine extends Thread implements Serializable{
	
	private static final long serialVersionUID = -4440427733017195597L;
	

	public static final int STATUS_TERMINAL = 0;
	public static final int STATUS_RECORDING = 1;
	public static final int STATUS_PLAYBACK = 2;
	
	protected static Log log = LogFactory.getLog(XtermEngine.class);
	
	/**
	 * Cache keyed by "user@host:auth": user "u", host "h" and auth "a" give "u@h:a". Entries leave
	 * it only in run's finally block.
	 */
	private static Map<String, XtermEngine> engineMap = new HashMap<String, XtermEngine>();

	private int iEngineStatus;
	private String key;
	private Session sess;
	private BufferedReader in;
	private OutputStream out;

	private XtermUI ui;
	
	
	public static XtermEngine getEngine(String tsHostname, String tsUsername, String tsAuth){
		String key = tsUsername + "@" + tsHostname + ":" + tsAuth;
		XtermEngine engine = engineMap.get(key);
		if(engine == null){
			log.debug("XtermEngine was not found in the map, making a new one");
			engine = new XtermEngine(key);
			engineMap.put(key, engine);
		}
		return engine;
	}
	
	public XtermEngine(String key){
		this.key = key;
	}

	public void connect(Session sess) throws IOException{
		this.sess = sess;

		// The PTY size matches XtermUI's 80 by 24 text area.
		sess.requestPTY("dumb", XtermUI.DEF_WIDTH, XtermUI.DEF_HEIGHT, 0, 0, null);
		sess.startShell();
		in = new BufferedReader(new InputStreamReader(sess.getStdout()));
		out = sess.getStdin();
	}
	
	public void write(char key){
		try {
			// OutputStream.write(int) sends only the low byte of the char.
			out.write(key);
		} catch (IOException ioe) {
		}
	}

	
	public void logout(){
		sess.close();
	}
	
    public void run()
    {
		char[] cbuf = new char[8192];
		int len;
		
		log.debug("Starting reader thread");
		
		try {
			while ((len = in.read(cbuf)) != -1) {
				for(int i = 0; i < len; i++){
					// A char whose low byte is 0x08 counts as backspace and removes the last
					// screen char instead of being shown.
					if ((cbuf[i] & 0xff) == 0x08){
						ui.backspace();
					}else{
						String ch = String.valueOf(cbuf[i]);
						ui.appendScreen(ch);
					}
				}
			}
			log.debug("The thread has stopped running, len = " + len);
		} catch(Exception e) {
			String str = LisaException.exceptionToString("XtermEngine Error: ", "XtermEngine", e.getMessage(), e);
			log.error("XtermEngine Exception: " + e.getMessage());
			log.error(str);
		} finally{
			log.debug("XtermEngine is taken out of the map");
			engineMap.remove(key);
		}
    }

    public void setUI(XtermUI ui){
    	this.ui = ui;
    }
    
    public void setEngineStatus(int iEngineStatus){
    	this.iEngineStatus = iEngineStatus;
    }
    
    
}
