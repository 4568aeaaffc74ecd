/*
 * Tests HttpPostUtil against a one-request loopback socket server, checking the request line,
 * headers and body it sends, and that the reply reaches standard output. setUp swaps System.out
 * for a buffer and opens the server on a free port. Each test calls execute first and only then
 * serve, so the connection waits in the backlog until it is accepted.
 */
package org.calmera.util;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class HttpPostUtilTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final PrintStream realOut = System.out;
  private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
  private ServerSocket server;

  @Before public void setUp() throws IOException {
    System.setOut(new PrintStream(stdout, true));
    // Port 0 picks a free port, and a backlog of 1 is enough because each test has at most one
    // connection pending.
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
  }

  @After public void tearDown() throws IOException {
    System.setOut(realOut);
    server.close();
  }

  /** Plays the web server for one request: returns its header lines then its body, and answers with reply. */
  private List<String> serve(String reply) throws IOException {
    try (Socket s = server.accept()) {
      s.setSoTimeout(5000);
      // ISO-8859-1 maps each byte to one char, so the char count read below equals the byte count
      // in Content-Length.
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
      List<String> request = new ArrayList<>();
      int length = 0;
      for (String line; !(line = in.readLine()).isEmpty(); request.add(line)) {
        // 16 is the length of the "Content-Length: " prefix.
        if (line.startsWith("Content-Length: ")) length = Integer.parseInt(line.substring(16));
      }
      char[] body = new char[length];
      for (int got = 0; got < length; ) got += in.read(body, got, length - got);
      request.add(new String(body));
      s.getOutputStream().write(reply.getBytes());
      return request;
    }
  }

  @Test public void postsFileAndParametersAndPrintsReply() throws Exception {
    File file = tmp.newFile();
    Files.write(file.toPath(), "hello world\nline2\n\u00ff".getBytes("ISO-8859-1"));
    HttpPostUtil post = new HttpPostUtil("localhost", server.getLocalPort(), "/upload", "text/plain", file.getPath());
    post.addParameter("user", "ann");
    post.addParameter("note", "hi");
    post.execute();
    // The server accepts only after execute returns, so this test relies on execute not waiting
    // for the reply.
    List<String> request = serve("HTTP/1.0 200 OK\n\nreceived");
    // 19 is 12 bytes for "hello world\n", plus 6 for "line2\n", plus 1 for the single byte 0xFF.
    assertEquals(List.of("POST /upload HTTP/1.0", "Content-Type: text/plain", "Content-Length: 19"), request.subList(0, 3));
    // Parameters arrive as header lines, and the test does not fix their order.
    assertEquals(Set.of("user: ann", "note: hi"), new HashSet<>(request.subList(3, 5)));
    assertEquals("hello world\nline2\n\u00ff", request.get(5));
    // Another thread copies the reply to standard output, so the test polls for up to five
    // seconds.
    for (long end = System.currentTimeMillis() + 5000; !stdout.toString().contains("received") && System.currentTimeMillis() < end; ) Thread.sleep(10);
    assertTrue(stdout.toString(), stdout.toString().contains("HTTP/1.0 200 OK\n\nreceived"));
    assertTrue(stdout.toString().contains("POST /upload HTTP/1.0\nContent-Type: text/plain\nContent-Length: 19\n"));
  }

  @Test public void missingOrUnreadableFileSendsEmptyBodyAndReturns() throws Exception {
    for (File file : List.of(new File(tmp.getRoot(), "missing"), tmp.getRoot())) {
      new HttpPostUtil("localhost", server.getLocalPort(), "/upload", "text/plain", file).execute();
      List<String> request = serve("HTTP/1.0 200 OK\n\n");
      // A missing file and a directory both give an empty body, and with no parameters the fourth
      // entry is that body.
      assertEquals("Content-Length: 0", request.get(2));
      assertEquals("", request.get(3));
    }
  }

  @Test public void getDataReturnsFileContents() throws Exception {
    File file = tmp.newFile();
    String text = "line of text\n".repeat(40);
    Files.writeString(file.toPath(), text);
    assertEquals(text, new HttpPostUtil("localhost", 80, "/", "text/plain", file).getData());
  }
}
