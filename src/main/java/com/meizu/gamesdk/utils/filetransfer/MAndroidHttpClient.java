package com.meizu.gamesdk.utils.filetransfer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * An Apache HTTP client with a user agent and connect and read timeouts.
 */
public class MAndroidHttpClient {
	private final CloseableHttpClient mClient;

	private MAndroidHttpClient(String userAgent, int timeout) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeout)
				.setSocketTimeout(timeout)
				.build();
		mClient = HttpClients.custom()
				.setUserAgent(userAgent)
				.setDefaultRequestConfig(config)
				.build();
	}

	public static MAndroidHttpClient newInstance(String userAgent, int timeout) {
		return new MAndroidHttpClient(userAgent, timeout);
	}

	/**
	 * The flag's meaning is not known here; the client is the same.
	 */
	public static MAndroidHttpClient newInstance(String userAgent, int timeout, boolean flag) {
		return new MAndroidHttpClient(userAgent, timeout);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
