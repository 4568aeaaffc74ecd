/*
 * Wraps an output stream so that text given to print and bytes given to write are also echoed to
 * standard output.
 */
package org.calmera.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

class LogPrintStream extends PrintStream {
  
  public LogPrintStream(OutputStream out) {
    super(out);
  }
  
  public void print(String s) {
    super.print(s);
    // The echo ends each string with a line break, even when the stream itself gets none.
    System.out.print(s + "\n");
  }
  
  /**
   * Bytes written are echoed to standard output the same way.
   */
  public void write(byte[] b) throws IOException {
    super.write(b);
    System.out.write(b);
    System.out.print("\n");
  }
  
  public void println(String s) {
    super.println(s);
  }
}
