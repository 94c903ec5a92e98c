/*
 * Downloads a URL into a file on the calling thread. It sends a form-encoded POST when parameters
 * are given and a GET otherwise, with optional headers. execDownload streams the body in 1 KB
 * chunks, reports percentage progress to an optional listener, and checks a cancel flag that
 * another thread may set through cancel. A non-200 status or an unaccepted content type becomes
 * LoadException carrying the body text; I/O and other failures return false instead.
 */
package com.meizu.gamesdk.utils.filetransfer;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Downloader {
	public static final String TAG = "Downloader";
	public static final int TIME_OUT = 30*1000;
	private String mUrl;
	private String mTargetPath;
	private String mContentTypeRestrain = null;
	private List<Pair<String, String>> mRequestParams;
	private List<Pair<String, String>> mRequestHeaders;
	/**
	 * Volatile so a cancel() from another thread is seen by the read loop before its next chunk.
	 */
	private volatile boolean mCanceled;
	private DownloadProgressLinstenr mDownloadProgressLinstenr = null;
	
	public Downloader(String url,String target,
					List<Pair<String,String>> params,
					List<Pair<String,String>> headers)
	{
		mUrl = url;
		mTargetPath = target;
		mRequestParams = params;
		mRequestHeaders = headers;
		mCanceled = false;
	}
	
	public static interface DownloadProgressLinstenr{
		public void onDownloadProgressCharge(int progress);
	}
	
	public void addOnDownloadProgressLinstenr(DownloadProgressLinstenr linstenr) {
		mDownloadProgressLinstenr = linstenr;
	}
	
	public void cancel() {
		mCanceled = true;
	}
	
	public void setContentTypeRestrain(String type) {
		mContentTypeRestrain = type;
	}
	
	/**
	 * @return true if success, otherwise failed
	 */
	public boolean execDownload()
			throws CancelException,LoadException
	{
		// Creates missing parent directories before the output file is opened.
		createRootPath();
		
		InputStream inStream = null;
		FileOutputStream outStream = null;
		MAndroidHttpClient client = null;
		try {
			client = MAndroidHttpClient.newInstance("MEIZU",TIME_OUT);
			HttpUriRequest method;
			if (mRequestParams != null && mRequestParams.size()>0) {
				method = new HttpPost(mUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (Pair<String,String> param:mRequestParams) {
					params.add(new BasicNameValuePair(param.first, param.second));
				}
				try {
					((HttpPost)method).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// If this fails, the POST goes out without a body.
					Log.w(TAG, e);
				}
			}else {
				method = new HttpGet(mUrl);
			}
			
			if (mRequestHeaders!=null && mRequestHeaders.size()>0) {
				for (Pair<String,String> header:mRequestHeaders) {
					method.setHeader(header.first, header.second);
				}
			}
			
			HttpResponse response = client.execute(method);
			
			int rspCode = response.getStatusLine().getStatusCode();
			Header contentType = response.getEntity()
					.getContentType();
			// A response with no Content-Type header is rejected even when no restriction is set;
			// with a restriction such as "application", the header value need only contain it.
			boolean isAvilabeType = contentType != null;
			if (isAvilabeType&&!TextUtils.isEmpty(mContentTypeRestrain)) {
				isAvilabeType = contentType.getValue().contains(mContentTypeRestrain);
			}
			if (rspCode == 200 && isAvilabeType) {
				inStream = response.getEntity().getContent();
				long total = response.getEntity().getContentLength();
				long readedLength = 0;
				outStream = new FileOutputStream(new File(mTargetPath));
				int count = -1;
				byte[] buffer = new byte[1024];
				while (true) {
					//check if is canceled,if canceled,through exception
					checkCanceled();
					
					count = inStream.read(buffer);
					if (count>0) {
						outStream.write(buffer, 0, count);
						outStream.flush();
						readedLength+=count;
						if (mDownloadProgressLinstenr!=null && total>0) {
							// Percentage of the declared length, e.g. 512 of 2048 bytes gives 25; none without one.
							mDownloadProgressLinstenr.onDownloadProgressCharge((int)(100*readedLength/total));
						}
					}
					//read finish or (total>0 && readed >= total)
					if (count==-1 || (total>0&&readedLength>=total))
					{
						break;
					}
				}
				// With a declared length of 2048, a stream ending after 1536 bytes returns false;
				// without a declared length, any amount counts as success.
				if (total>0&&readedLength<total) {
					Log.w(TAG, "download length = "+readedLength+" , in stream length = "+total);
					return false;
				}
				return true;
			}else{
				String responseText = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				throw new LoadException(rspCode, responseText);
			}
		}catch (IOException e) {
			Log.w(TAG, e);
			return false;
		}catch (CancelException e) {
			throw e;
		}catch (LoadException e) {
			throw e;
		}catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}finally{
			// Closes the streams and client whether the download succeeded, failed or was
			// canceled; a close failure is only logged.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (client != null) {
					client.close();
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}
	
	private void checkCanceled()
			throws CancelException
	{
		if (mCanceled) {
			throw new CancelException();
		}
	}
	
	/**
	 * Acts only when the target does not exist yet; an existing file is later overwritten by
	 * FileOutputStream.
	 */
	private void createRootPath() {
		File file = new File(mTargetPath);
		if (!file.exists()) {
			File rootFile = file.getParentFile();
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}
	}
}
