/*
 * Runs a one-shot echo server on a free loopback port and talks to it through WebrunSocket: one
 * line goes out, two lines come back, then the server closes. The timeout keeps a read that never
 * returns from hanging the build.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WebrunSocketTest {

	@Test(timeout = 10000)
	public void whatIsWrittenReachesTheServerAndItsAnswerIsReadUntilItCloses() throws Exception {
		// Port 0 lets the system choose a free port; a backlog of 1 is enough for the single
		// client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread echo = new Thread() {
			@Override
			public void run() {
				try {
					Socket client = server.accept();
					String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					// Both answer lines go out in one write and the client is closed right after,
					// so the reader has to split them itself and then meet the end of the stream.
					out.print("eco " + line + "\nfim\n");
					out.flush();
					client.close();
				} catch (Exception e) {
				}
			}
		};
		echo.start();
		try {
			WebrunSocket socket = new WebrunSocket("127.0.0.1", server.getLocalPort());
			socket.write("ola\n".toCharArray());
			assertEquals("eco ola", socket.readLine());
			assertEquals("the second line, sent with the first, is read too", "fim", socket.readLine());
			// Once the server has closed, readChar returns null rather than blocking.
			assertNull("the server has closed", socket.readChar());
			socket.close();
		} finally {
			// Closing the server socket also ends the echo thread if it is still waiting in
			// accept.
			server.close();
		}
	}
}
