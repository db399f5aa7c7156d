/* Replacement for a JDK class removed since Java 9: only the member that the project calls, handed on to javax.net.ssl.HttpsURLConnection. */
package com.sun.net.ssl.internal.www.protocol.https;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsURLConnectionOldImpl {

	private HttpsURLConnectionOldImpl() {
	}

	public static void setDefaultSSLSocketFactory(SSLSocketFactory sf) {
		HttpsURLConnection.setDefaultSSLSocketFactory(sf);
	}
}
