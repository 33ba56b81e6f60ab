/*
 * Starts a separate Java process for a fixed jar and main class, with extra JVM options injected
 * through the environment, then echoes the child's console output to this process's standard
 * output. Two reader threads drain the child's streams so the child does not block on a full
 * output pipe. main returns as soon as both threads are started.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Launcher {
    public static void main(String[] args) throws Exception {
        // java -classpath /Applications/Lisa/examples_src/kiosk/SwingSet2.jar SwingSet2
	    ProcessBuilder pb=new ProcessBuilder("/usr/bin/java", 
                    "-classpath", 
                    "/Applications/Lisa/examples_src/kiosk/SwingSet2.jar",
                    "SwingSet2");
            // JAVA_TOOL_OPTIONS is read by the child JVM at startup: it appends a jar to the boot
            // class path and sets a security manager class and two system properties before the
            // main class runs.
            pb.environment().put("JAVA_TOOL_OPTIONS", 
                "-Xbootclasspath/a:/Applications/Lisa/bin/browser/swingcallback.jar " + 
                "-Djava.security.manager=com.obvelor.lisa.web20.BootstrapManager "+ 
		"-Dbsh.port=4011 "+
                "-Dswt.enabled=false");
            pb.directory(new File("/Applications/Lisa/examples_src/kiosk"));
            // Merges the child's stderr into its stdout, so all of its output arrives through
            // getInputStream and is printed with the message prefix.
            pb.redirectErrorStream(true);
	    final Process process = pb.start();
	    // This is a non-daemon thread, so this JVM stays alive until the child's output reaches
	    // end of stream; an IOException ends the thread silently.
	    new Thread() {
		    @Override
		    public void run() {
			    try {
		                BufferedReader ir = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = ir.readLine();
	                        while (null != line) {
			                System.out.println("Spawned process message: " + line);

		                	line = ir.readLine();
				}
                            } catch (IOException ex) { }
			}
		}.start();
	    // Loops until readLine returns null at end of stream, printing each line with an error
	    // prefix; an IOException ends the thread silently.
	    new Thread() {
		    @Override
		    public void run() {
			    try {
		                BufferedReader er = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		                String line = er.readLine();
	                	while (null != line) {
		                        System.out.println("Spawned process error: " + line);

	        	                line = er.readLine();
				}
                            } catch (IOException ex) { }
			}
		}.start();
    }
}
