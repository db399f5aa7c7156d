/*
 * Wraps a client socket opened at construction: text is read through one buffered reader kept for
 * the socket's life, while each write sends a string through a fresh PrintWriter and flushes it at
 * once. Every operation first checks that the socket field is set.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import unnamed.a;

public class WebrunSocket {
  private Socket socket;
  private BufferedReader br;
  
  public WebrunSocket(String host, int port) throws UnknownHostException, IOException {
    this.socket = new Socket(host, port);
    this.br = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
  }
  
  public String readLine() throws Exception {
    String line = null;
    validateSocket();
    // Returns null once the peer has closed its end of the stream.
    line = br.readLine();
    return line;
  }
  
  private void validateSocket() throws Exception{
    if (this.socket == null) {
      throw new Exception(a.a(""));
    }
  }
  
  public void close() throws Exception {
    validateSocket();
    this.socket.close();
  }
  
  public void write(char[] data) throws Exception {
    write(new String(data));
  }
  
  public Character readChar() throws Exception {
    validateSocket();
    char[] data = new char[1];
    // read returns -1 at end of stream, which yields null instead of a character.
    if (br.read(data) != -1) {
      return Character.valueOf(data[0]);
    }
    
    return null;
  }
  
  public Socket getSocket() {
    return this.socket;
  }
  
  public void write(String data) throws Exception {
    validateSocket();
    PrintWriter pw = new PrintWriter(this.socket.getOutputStream());
    pw.write(data);
    pw.flush();
  }
}
