package com.evrovio.http;

/**
 * The project's HTTP client: loopj's client, pointed at the proxy that the JVM's http.proxyHost and
 * http.proxyPort name when they are set (loopj itself ignores them).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyPort != null) {
			setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
	}
}
