package com.wm.net;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class FTPSessionTest {

    /** A loopback FTP server with passive mode, one user and files kept in memory. */
    static class TinyFtpServer implements Runnable {
        /**
         * Port 0 lets the system pick a free port; the socket listens on loopback only.
         */
        final ServerSocket control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        /**
         * Sorted keys make the LIST output order predictable.
         */
        final Map<String, byte[]> files = new TreeMap<>();

        TinyFtpServer() throws IOException {
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            try {
                // Accepts sessions until the control socket is closed, which throws and ends the
                // loop.
                while (true) {
                    Socket s = control.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
            }
        }

        void serve(Socket s) {
            try (Socket c = s) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
                Writer out = new OutputStreamWriter(c.getOutputStream(), "ISO-8859-1");
                ServerSocket pasv = null;
                String user = null;
                // The multi-line greeting makes the client handle "220-" continuation lines.
                reply(out, "220-tiny\r\n220 ready");
                for (String line; (line = in.readLine()) != null; ) {
                    String cmd = line.split(" ", 2)[0].toUpperCase();
                    // The argument is empty when the command has no space.
                    String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
                    switch (cmd) {
                    case "USER": user = arg; reply(out, "331 password"); break;
                    case "PASS": reply(out, "user".equals(user) && "pw".equals(arg) ? "230 in" : "530 Login incorrect"); break;
                    case "TYPE": reply(out, "200 type " + arg); break;
                    case "PASV":
                        // A backlog of 1 is enough because each PASV serves one data connection.
                        pasv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                        int p = pasv.getLocalPort();
                        // The port is sent as high and low byte, for example 50000 becomes 195,80.
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
                        break;
                    case "STOR": case "RETR": case "LIST":
                        // The data connection is accepted before the file check, so the client's
                        // connect completes even when RETR answers 550.
                        try (Socket d = pasv.accept()) {
                            if (cmd.equals("RETR") && !files.containsKey(arg)) {
                                reply(out, "550 no such file");
                                break;
                            }
                            reply(out, "150 data");
                            if (cmd.equals("STOR")) {
                                // Reads until the client closes the data connection, so the upload
                                // ends at end of stream.
                                files.put(arg, d.getInputStream().readAllBytes());
                            } else {
                                byte[] b = cmd.equals("RETR") ? files.get(arg)
                                    : String.join("\r\n", files.keySet()).concat("\r\n").getBytes("ISO-8859-1");
                                d.getOutputStream().write(b);
                            }
                        }
                        // Closing the passive socket means every transfer needs a fresh PASV.
                        pasv.close();
                        reply(out, "226 done");
                        break;
                    case "QUIT": reply(out, "221 bye"); return;
                    default: reply(out, "502 not implemented");
                    }
                }
            } catch (IOException e) {
            }
        }

        static void reply(Writer out, String r) throws IOException {
            out.write(r + "\r\n");
            out.flush();
        }
    }

    @Test(timeout = 20000)
    public void loginListPutGet() throws Exception {
        TinyFtpServer server = new TinyFtpServer();
        int port = server.control.getLocalPort();
        try {
            FTPSession s = new FTPSession("127.0.0.1", port, "user", "pw", 0, false, 5000);
            assertTrue(s.isSignedOn());

            s.ftpCmd("TYPE I");
            // The bytes include '\n' and 0xff to show binary mode passes every byte unchanged.
            byte[] data = {1, 2, '\n', 3, (byte) 0xff};
            s.setUsrData(data);
            assertTrue(s.SvrConn("STOR", "a.bin", null, -1));
            assertArrayEquals(data, server.files.get("a.bin"));
            assertTrue(s.SvrConn("RETR", "a.bin", null, -1));
            assertArrayEquals(data, (byte[]) s.getRcvData());
            assertFalse(s.SvrConn("RETR", "missing", null, -1));
            // A 550 reply makes SvrConn return false and is kept as the return code.
            assertEquals(550, s.getReturnCode());

            s.ftpCmd("TYPE A");
            s.setUsrData("line1\nline2");
            assertTrue(s.SvrConn("STOR", "b.txt", null, -1));
            // In ASCII mode each LF is sent as CRLF on upload.
            assertEquals("line1\r\nline2", new String(server.files.get("b.txt"), "ISO-8859-1"));
            assertTrue(s.SvrConn("LIST", "", null, -1));
            String nl = System.getProperty("line.separator");
            // On download in ASCII mode each CRLF becomes the platform line separator.
            assertEquals("a.bin" + nl + "b.txt" + nl, new String((byte[]) s.getRcvData(), "ISO-8859-1"));
            s.disconnect();
            assertFalse(s.isConnected());

            try {
                new FTPSession("127.0.0.1", port, "user", "wrong", 0, false, 5000);
                fail();
            } catch (ftpCException e) {
                assertEquals("[ISC.0064.9345] FTP login failed: 530 Login incorrect", e.getMessage());
            }
        } finally {
            // Closing the control socket stops the server's accept loop.
            server.control.close();
        }
    }

    @Test(timeout = 20000)
    public void asciiGetToALocalFileKeepsEachByte() throws Exception {
        TinyFtpServer server = new TinyFtpServer();
        // No TYPE command is sent, yet the CRLF is expected to become the platform separator while
        // the non-ASCII byte 0xe9 is kept as is.
        server.files.put("c.txt", new byte[] {'c', 'a', 'f', (byte) 0xe9, '\r', '\n'});
        File local = File.createTempFile("ftp", ".txt");
        try {
            FTPSession s = new FTPSession("127.0.0.1", server.control.getLocalPort(), "user", "pw", 0, false, 5000);
            s.setLocalFile(local.getPath());
            assertTrue(s.SvrConn("RETR", "c.txt", null, -1));
            assertEquals("caf\u00e9" + System.getProperty("line.separator"),
                new String(java.nio.file.Files.readAllBytes(local.toPath()), "ISO-8859-1"));
            s.disconnect();
        } finally {
            local.delete();
            server.control.close();
        }
    }
}
