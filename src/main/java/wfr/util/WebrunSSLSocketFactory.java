/*
 * Secure socket factory for Apache Commons HttpClient, built from a key store file and a trust
 * store file. The constructor loads both stores, initializes an SSLContext from their key and
 * trust managers, installs that context's socket factory as the default for
 * HttpsURLConnectionOldImpl, and sets two system properties. Those effects apply to the whole
 * process, not only to this instance. Every createSocket variant then opens sockets through the
 * same context, which is assigned only in the constructor.
 */
package wfr.util;

import com.sun.net.ssl.internal.www.protocol.https.HttpsURLConnectionOldImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import unnamed.a;

public class WebrunSSLSocketFactory 
    implements SecureProtocolSocketFactory {
	private SSLContext sslContext = null;
	
	static {
		// Printed once, when the class is first initialized.
		System.out.println(a.a(""));
	}
	
    public Socket createSocket(String host, int port)
        throws IOException, UnknownHostException {

        return sslContext.getSocketFactory().
            createSocket(host, port);
    }

    public WebrunSSLSocketFactory(String ksPath, String ksPass, String tsPath, String tsPass) 
    	throws Exception {
        InputStream stream = new FileInputStream(ksPath);
        KeyStore ks = KeyStore.getInstance(a.a(""));
        // With a null password the store still loads, but its integrity is not checked.
        ks.load(stream, (ksPass == null) ? null : ksPass.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password unlocks the private keys held in the store.
        kmf.init(ks, (ksPass == null) ? null : ksPass.toCharArray());
        KeyManager[] keyManagers = kmf.getKeyManagers();

        stream = new FileInputStream(tsPath);
        KeyStore ts = KeyStore.getInstance(a.a(""));
        ts.load(stream, (tsPass == null) ? null : tsPass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store needs no password at this step; it only supplies the certificates to
        // trust.
        tmf.init(ts);
        TrustManager[] trustManagers = tmf.getTrustManagers();
         
        sslContext = SSLContext.getInstance(a.a(""));
        // A null SecureRandom makes the context use the platform default source.
        sslContext.init(keyManagers, trustManagers, null);
        HttpsURLConnectionOldImpl.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        
        System.setProperty(a.a(""), a.a(""));
        System.setProperty(a.a(""), "");
    }
    
    public Socket createSocket(
        Socket socket,
        String host,
        int port,
        boolean autoClose) 
        throws IOException, UnknownHostException {

        return sslContext.getSocketFactory().
            createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port,
        InetAddress clientHost, int clientPort)
        throws IOException, UnknownHostException {

        return sslContext.getSocketFactory().createSocket(
            host,
            port,
            clientHost,
            clientPort);
    }

    public Socket createSocket(
        final String host,
        final int port,
        final InetAddress localAddress,
        final int localPort,
        final HttpConnectionParams params
    ) throws IOException, UnknownHostException, ConnectTimeoutException {
        if (params == null) {
            throw new IllegalArgumentException(a.a(""));
        }
        int timeout = params.getConnectionTimeout(); 
        SocketFactory socketfactory = sslContext.getSocketFactory();
        // A timeout of 0 means no connect limit. Otherwise the socket binds locally first, then
        // connect fails if it is not done in time; for example, 5000 allows 5 seconds.
        if (timeout == 0) {
            return socketfactory.createSocket(host, port, localAddress, localPort);
        } else {
            Socket socket = socketfactory.createSocket();
            SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
            SocketAddress remoteaddr = new InetSocketAddress(host, port);
            socket.bind(localaddr);
            socket.connect(remoteaddr, timeout);
            return socket;
        }
    }
}
