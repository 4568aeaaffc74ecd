// A stand-in for the web server that HttpPostUtil posts to: run as `java stubs/PostServer.java PORT`.
// For each connection on localhost it prints the request, answers with what it read, and closes.
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PostServer {
  public static void main(String[] args) throws IOException {
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
      while (true) {
        try (Socket s = server.accept()) {
          InputStream in = new BufferedInputStream(s.getInputStream());
          String request = line(in);
          System.out.println(request);
          int headers = 0, length = 0;
          for (String h; !(h = line(in)).isEmpty(); headers++) {
            System.out.println(h);
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
          }
          byte[] body = in.readNBytes(length);
          System.out.println("\n" + new String(body));
          String reply = request.split(" ")[1] + ": " + headers + " header lines, " + body.length + " body bytes\n";
          s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + reply).getBytes());
        }
      }
    }
  }

  /** Reads one line ended by \n or \r\n, or by the end of the stream. */
  static String line(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = in.read()) != '\n' && c != -1; ) if (c != '\r') sb.append((char) c);
    return sb.toString();
  }
}
