/*
 * Posts form-encoded UTF-8 parameters to a URL and returns the response body as text. requestBase
 * throws HttpLoadException for a non-200 status or any other failure, and request turns that into
 * a logged null result.
 */
package com.meizu.gamesdk.utils.filetransfer;

import android.util.Log;
import android.util.Pair;

import com.meizu.gamesdk.update.HttpLoadException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class UrlRequest {
	public static final String USER_AGENT_MEIZU = "MEIZU";
	public static final String UTF_8_CODE = "UTF-8"; 
	/**
	 * 10s timeout set
	 */
	public static final int CONNECTION_TIMEOUT = 1000*10;
	/**
	 * 200 just okay
	 */
	public static final int RESPONSE_CODE_OK = 200;
	/**
	 * @return string for response,if not 200,url request failed,return null 
	 */
	public static String request(String url,List<Pair<String, String>> params) {
		try {
			// Null means either a non-200 status or a failed request; the two cases are not told
			// apart.
			return requestBase(url, params);
		} catch (HttpLoadException e) {
			Log.w("UrlRequest", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	/**
	 * @return string for response
	 * @throws HttpLoadException if the response code is not 200 or the request failed
	 */
	public static String requestBase(String url,List<Pair<String, String>> params) throws HttpLoadException {
		// A new client per call, closed in the finally block.
		MAndroidHttpClient httpClient = MAndroidHttpClient.newInstance(USER_AGENT_MEIZU, CONNECTION_TIMEOUT,true);
		InputStream inputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			
			// Always a POST; the list is iterated without a null check, so a null list fails here
			// and is reported as HttpLoadException through the generic catch.
			for (Pair<String, String> param :params) {
				nvps.add(new BasicNameValuePair(param.first, param.second));
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, UTF_8_CODE));
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			if (code == RESPONSE_CODE_OK) {
				inputStream = response.getEntity().getContent();
				inputReader = new InputStreamReader(inputStream,UTF_8_CODE);
				reader = new BufferedReader(inputReader);
				StringBuffer buffer = new StringBuffer();
				String line;
				// Each line is re-terminated with "\n", so a body of "a\r\nb" comes back as
				// "a\nb\n", ending in a newline whenever it is non-empty.
				while ((line = reader.readLine()) != null) {
					buffer.append(line).append("\n");
				}
				return buffer.toString();
			}else {
				throw new HttpLoadException("Server response code : "+code);
			}
		}catch (HttpLoadException e) {
			// Rethrown as is, so the status message is not rewrapped by the generic catch below.
			throw e;
		} catch (Exception e) {
			Log.w("UrlRequest", String.valueOf(e.getMessage()));
			throw new HttpLoadException(e.getMessage());
		}finally{
			// A close failure on the streams is only logged, and the client is still closed
			// afterwards.
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputReader != null) {
					inputReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				Log.w("UrlRequest", String.valueOf(ioe.getMessage()));
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}
}
