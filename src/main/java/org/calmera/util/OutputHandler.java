package org.calmera.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the server's reply to standard output as it arrives, until the
 * server closes the connection.
 */
class OutputHandler extends Thread {
  private InputStream in;

  public OutputHandler(InputStream in) {
    this.in = in;
  }

  public void run() {
    try {
      in.transferTo(System.out);
      in.close();
    }
    catch(IOException e) {
      e.printStackTrace();
    }
  }
}
