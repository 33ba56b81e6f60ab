package com.solrator.toolkit.util;

import iaik.security.ssl.SSLException;
import iaik.security.ssl.SSLSocket;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
        Handles the requests of one client connection at a time.
        The handler waits for a socket to be assigned, serves the
        request on it, and then waits again for the next one.
*/
final class ClientHandler
	extends LdapProxyServer
    implements HttpConstants, Runnable {
		
    private static final String serverHeader = "Server: LDAP proxy /1.0";
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
    private static final int bufferSize = 4 * 1024;
    /**
     * The CR and LF bytes that end each HTTP line.
     */
    static final byte[] crlf = {(byte) 13, (byte) 10};


    static {
        // Set date format's timezone to GMT.
        dateFormat.setCalendar(new GregorianCalendar(TimeZone.getTimeZone("GMT")));
    }

    // the name of the handler thread
    String threadName;
    byte[] buffer;
    String requestLine;

    private Socket socket;
	
	private LdapRequestHandler ldapHandler = null;
    private FileRequestHandler fileHandler = null;

    // create the handler and its buffer
    ClientHandler(String handlerName) {
        super();
        threadName = handlerName;
        buffer = new byte[bufferSize];
        socket = null;
		// Every handler can serve LDAP requests; file requests are served only when a server root
		// is set.
		ldapHandler = new LdapRequestHandler(this);
        if (serverRoot != null) {
			fileHandler = new FileRequestHandler(this);
		}
    }

    // reports the socket for which handler works
    Socket getSocket() {
        return socket;
    }

    // when a thread receives a request
    // it has an assigned socket
    // to service
    synchronized void assignSocket(Socket s) {
        socket = s;
        // and wakes up the waiting thread
        notify();
    }

    // when the processing of such a socket is complete, we
    // go on hold again to receive the assigned socket.
    // the threads are reused rather than created for each request
    public synchronized void run() {

        while (true) {

            // if the assigned socket is null thats a licence to wait
            if (socket == null) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    // don't worry about it
                    continue;
                }
            }

            // either we have come off the wait
            // and we have a valid socket _or_
            // the socket is null because we are
            // _shutting down_
            if (socket == null) {
                if (threadTrace > 0) {
                    log("Stopped client " + threadName);
                }
                return;
            }
            try {

                // we can handle the socket
                // even in the case of an exception
                // we have to reset it
                handleConnection();
            } catch (Exception e) {
                /* ignore */;
            }

            // this handler is available again
            socket = null;

            synchronized (idleHandlers) {
                // the thread goes back to the waiting state
                // (in order to get a new connection), or
                // if the idleHandlers list is full this
                // thread ends
                if (idleHandlers.size() >= LdapProxyServer.initialHandlers) {
                    if (threadTrace > 1) {
                        log("Thread \"" + threadName + "\" is terminated.  " +
                                        "(Threads waiting:" + idleHandlers.size() + ")");
                    }
                    return;
                }
                idleHandlers.addElement(this);
                if (threadTrace > 2) {
                    log("Thread \"" + threadName + "\" will wait.  " +
                                    "(Threads waiting:" + idleHandlers.size() + ")");
                }
            }

        }
    }

    // main routine: parse a client request and process appropriately
    private void handleConnection()
            throws IOException {

        InputStream inStream = null;
        PrintStream outStream = null;

        try {
            inStream = new BufferedInputStream(socket.getInputStream());
            outStream = new PrintStream(socket.getOutputStream());
        } catch (EOFException e) {
            log("Client closed the connection from " +
                            socket.getInetAddress().getHostAddress() +
                            " at \"" + new Date() + "\" - " + e.toString());
            socket.close();
            return;
        } catch (SSLException e) {
            log("Failure while handling request from " +
                            socket.getInetAddress().getHostAddress() +
                            " at \"" + new Date() + "\" - " + e.toString());
            socket.close();
            return;
        }

        // print out the cipher suite used
        if (sslTrace > 0 && socket instanceof SSLSocket) {
            log(((SSLSocket) socket).getActiveCipherSuite().toString());
        }
        // socketTimeout is at least 1000 ms, as loadProperties enforces, so a silent client cannot
        // hold the handler forever.
        socket.setSoTimeout(socketTimeout);

        socket.setTcpNoDelay(true);
        Thread.yield();

        try {
            int[] offsets = readRequestLine(inStream);
            int dot = offsets[0];
            int mark = offsets[1];
            // this tries to get a command line.  If it
            // fails because the request is too large, we
            // send an appropriate response
            if (dot == -1) {
                sendRequestTooLong(outStream);
                outStream.flush();
                inStream.close();
                outStream.close();
                socket.close();
                return;
            }
            String requestName = handleGetRequest(offsets, outStream);
			if (requestName == null) {
				// something did _not_ happen.  the only
				// think the handleGetRequest returns null on is an error
				// (ie incorrect or unsupported HTTP)
                inStream.close();
                outStream.close();
                socket.close();
                return;
            } else {
				// could be a file request or an LDAP request
				if (requestName.startsWith("?attribute=") ||
				  requestName.startsWith("/?attribute=")) {

					if (ldapHandler != null) {
						ldapHandler.handleRequest(requestName, outStream, requestLine);
					}
				} else {
    				if (fileHandler != null) {
						// Paths that resolve outside the root, e.g. through "..", get a 404
						// instead of being served.
						if (isUnderServerRoot(requestName)) {
			    			fileHandler.handleRequest(requestName, outStream, requestLine);
						} else {
							outStream.print("HTTP/1.0 404 not found");
							writeHeaders(outStream);
							outStream.write(crlf);
							outStream.flush();
						}
					}
				}
				
            	inStream.close();
            	outStream.close();
            	socket.close();
				
			}

        } catch (Exception e) {
            // close the socket afterwards
            outStream.flush();
            inStream.close();
            outStream.close();
            socket.close();
            return;
        }
    }

    // read the first line of a request; the end of the line is marked by a CR,
    // an LF, or an end-of-stream.
    // Return the offset of the terminator character,
    // and the number of bytes read.
    // If the buffer fills without a terminator character, report -1 as the offset
    private int[] readRequestLine(InputStream inStream)
            throws IOException {

        int dot = -1;
        int mark = 0;

        // we clear the array
        int m = 0;
        // Clears all 4096 bytes so a short request cannot keep bytes from the previous request,
        // which the GET check and the 414 echo would otherwise read.
        do {
            buffer[m] = 0;
        } while (++m < bufferSize);

        // read from the stream until we get the first CR or LF
        do {
            // Each read fills only the space left; mark counts all bytes read so far.
            int numRead = inStream.read(buffer, mark, bufferSize - mark);
            if (numRead == -1) {
                // end of stream: report what has been read so far
                int[] endings = { dot, mark };
                return endings;
            }

            // Only the newly read bytes are scanned, starting where the last read ended.
            dot = mark;
            mark += numRead;
            for (; dot < mark; dot++) {
                if (buffer[dot] == (byte) '\n' || buffer[dot] == (byte) '\r') {
                    break;
                }
            }
            if (dot < mark) {
                break;
            }
        } while (mark < bufferSize);

        Thread.yield();
        // if the command is too long,
        // we set this so that a proper response
        // can be sent to the client
        if (dot >= mark) {
            dot = -1;
        }
        int[] endings = { dot, mark };
        return endings;
    }

    // handle a GET request (for now this is the only one accepted)
    // The offsets say where in the command line is the actual dot (CR or LF)
    private String handleGetRequest(int[] offsets, PrintStream outStream)
            throws IOException {
        // and the where in the buffer it ends
        int dot = offsets[0];
        int mark = offsets[1];

        // note that the other requests are not supported
        if (buffer[0] == (byte) 'G' &&
                buffer[1] == (byte) 'E' &&
                buffer[2] == (byte) 'T' &&
                buffer[3] == (byte) ' ') {

            if (messageTrace > 2) {
                log("--Request from " + socket.getInetAddress().getHostAddress() +
                                " at \"" + (new Date()) + "\"\n" +
                                new String(buffer, 0, mark) + "--End of request");
            }

            Thread.yield();

            // determines if we were given a pathname or we are requesting
			// something that has been provided by the ldap server
            boolean isDefaultPage = false;

            // find the protocol version after the URL
            String headerLine = new String(buffer, 0, dot, "UTF-8");
            // lastIndexOf picks the version marker at the end, even if the path itself contains
            // "HTTP/1.".
            int crlfPos = headerLine.lastIndexOf("HTTP/1.");
            if (crlfPos == -1) {
                sendRequestTooLong(outStream);
                outStream.flush();
                return null;
            }
            Thread.yield();
            // Skips the four bytes of "GET ", e.g. "GET /a.html HTTP/1.0" gives "/a.html".
            String fileName = headerLine.substring(4, crlfPos).trim();
                // filename includes the heading slash

            // the request line without the protocol version
            requestLine = new String(buffer, 0, crlfPos, "UTF-8").trim();

            try {
				fileName = urlDecode(fileName);
            	return fileName;
            } catch (Exception e) {
                // the requested resource could not be decoded
                outStream.print("HTTP/1.0 405 bad request attributes " +
                                "");

				// needed so that the other headers (if any)
				// would not be taken as code
                writeHeaders(outStream);
                outStream.write(crlf);
                outStream.flush();
				return null;
            }
        } else {
            if (messageTrace > 0) {
                log("--Received garbled request from " +
                                socket.getInetAddress().getHostAddress() +
                                " at \"" + new Date());
            }
            
			outStream.print("HTTP/1.0 405 unsupported method type: ");
            // Echoes the first five bytes of the request, which may include cleared zero bytes.
            outStream.write(buffer, 0, 5);
            outStream.write(crlf);
            outStream.flush();
            return null;
        }
    }

    // reports whether the requested resource resolves to a location under the server root
    private static boolean isUnderServerRoot(String requestName) throws IOException {
        File rootDir = serverRoot.getCanonicalFile();
        String root = rootDir.getPath();
        String target = new File(rootDir, requestName).getCanonicalPath();
        // A trailing separator stops a sibling such as /srv/root2 from matching the root
        // /srv/root.
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return target.equals(root) || target.startsWith(prefix);
    }

    // decodes the %xx escapes and the '+' signs of the requested resource
    private String urlDecode(String preDecodedURL)
			throws IllegalArgumentException {

		// be fussy on the arguments
		if (preDecodedURL == null) {
			throw new IllegalArgumentException("Requested resource String is null");
		}
		
		StringBuffer decoded = new StringBuffer();
		try {
			for (int count = 0; count < preDecodedURL.length(); count++) {
				char currentChar = preDecodedURL.charAt(count);
				switch (currentChar) {
					case '+':
						{
							decoded.append(' ');
							break;
						}
					case '%':
						{
							// Reads the two hex digits after '%', e.g. "%41" becomes 'A', then
							// skips them. A truncated or non-hex escape throws, which the catch
							// turns into IllegalArgumentException.
							decoded.append((char) Integer.parseInt(
									preDecodedURL.substring(count + 1, count + 3), 16));
							count += 2;
							break;
						}
					default:
						{
							decoded.append(currentChar);
							break;
						}
				}
			}
		}
		catch (Exception e) {
			// malformed escapes are reported as IllegalArgumentException
			throw new IllegalArgumentException(e.toString());
		}
		return decoded.toString();
    }


	// sends the regular headers we send for all kinds of errors
    void writeHeaders(PrintStream outStream) throws IOException {
        // The first CRLF ends the status line that the caller has already written.
        outStream.write(crlf);
        outStream.print(serverHeader);
        outStream.write(crlf);
        outStream.print("Date: " + (dateFormat.format(new Date())));
        outStream.write(crlf);
    }

    // if the request is too long this is directly called
    private void sendRequestTooLong(PrintStream outStream)
            throws IOException {
        // Echoes the whole 4096-byte buffer, including any cleared zero bytes after the data.
        outStream.print("HTTP/1.0 414  -- the request is too long: \"" +
                        new String(buffer) + "\"");
        writeHeaders(outStream);
        outStream.write(crlf);
    }
}
