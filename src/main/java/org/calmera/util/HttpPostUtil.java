package org.calmera.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpPostUtil {
    public static final String HTTP_VERSION = "HTTP/1.0";
    private Hashtable params = new Hashtable();
    private String server = null;
    private String action = null;
    private int port = 0;
    private File file = null;
    private String contentType = null;

    /**
     * Constructs an object that will send a POST message to the server/port
     * with the given action and takes the file at the given path as the
     * "file data"
     */
    public HttpPostUtil(String server, int port, String action, 
                      String contentType, String filepath) {
        // The path is only wrapped in a File here; the file is not opened until execute reads it.
        this(server, port, action, contentType, new File(filepath));
    }

    /**
     * Constructs an object that will send a POST message to the server/port
     * with the given action and takes a file as the "file data"
     */
    public HttpPostUtil(String server, int port, String action, 
                      String contentType, File file) {
        this.server = server;
        this.port = port;
        this.action = action;
        this.contentType = contentType;
        this.file = file;
    }

    /**
     * Adds the given parameter and value to the list of parameters
     * sent in the POST message
     */
    public void addParameter(String key, String value) {
        params.put(key, value);
    }

    /**
     * Executes the http post message sending the key/value paramaters and
     * the file to the given webserver/port and action.
     */
    public void execute() throws Exception {
        Socket socket = new Socket(server, port);
        // The reader is started before any request line is written.
        new OutputHandler(socket.getInputStream()).start();
        LogPrintStream out = new LogPrintStream(socket.getOutputStream());
        
        // HTTP stuff 
        out.println("POST " + action + " " + HTTP_VERSION);
        out.println("Content-Type: " + contentType);
        // The file is read before its length is sent, so Content-Length is the size of the body
        // that goes out.
        byte[] data = new byte[0];
        try {
            data = Files.readAllBytes(file.toPath());
        }
        catch(Exception e) {
          // A failure reading the file is printed here and not thrown, so the request goes out
          // with an empty body and execute still returns normally.
          e.printStackTrace();
        }
        out.println("Content-Length: " + data.length);

        // PostBody for the key/value pairs
        Enumeration keys = params.keys();
        // Hashtable enumeration order is not insertion order, so parameter lines may go out in any
        // order.
        while(keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          StringBuffer buffer = new StringBuffer(key);
          // Each parameter is written as a "key: value" line after the Content-Type and
          // Content-Length lines.
          buffer.append(": ").append(params.get(key));
          out.println(buffer.toString());
        }
        // The file data for POST is just the file content.  So this
        // means that you just need to pair the content type with the
        // file contents and send that
        // With the last header's own line break, this makes the blank line before the file contents.
        out.print("\n");
        // The bytes go out as read, not decoded into a String, so binary files are sent unchanged.
        out.write(data);
    }

    /**
     * Gets the data in the file specified in the constructor and
     * returns the contents as a String
     */
    public String getData() throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[200];
        int got = 0;
        while((got = in.read(buf)) > 0) {
          bos.write(buf, 0, got);
        }
        in.close();
        // The bytes are decoded with the platform default charset.
        return bos.toString();
    }

}
