/*
 * Sends signed HTTP requests for the SDK through one process-wide instance. Each request captures
 * the current time and builds a seed from the URL query, the OS and app versions, that time, an
 * optional key and, for posts, a hash of the JSON body. It passes the seed to the native tok
 * method and puts the result in mx-tn, beside mx-t (the time), mx-v and, in dev mode, mx-d. get
 * and post return the decoded body, hanldeURLS resolves a redirect chain to its final URL, and
 * buildHeaders only fills a map.
 */
package com.taldator.sdk;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.taldator.commons.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class APIManager   {
     /**
      * Volatile so the double-checked creation in getInstance publishes a fully built object to
      * other threads.
      */
     static volatile APIManager instance;
	 /**
	  * Shared by every get client; the constructor sets 3 s connect and read timeouts here, while
	  * httpParamsPost gets 3 s connect and 10 s read.
	  */
	 final static HttpParams httpParams = new BasicHttpParams();
	 final static HttpParams httpParamsPost = new BasicHttpParams();

	private boolean dev;

	 
	 private Context context;
	 
     final static String MX_V = "mx-v";
     final static String MX_T = "mx-t";
     final static String MX_TN= "mx-tn";
     final static String MX_D = "mx-d";
     
	 /**
	  * Only the first call's context and dev flag take effect; later calls return the same
	  * instance and ignore both arguments.
	  */
	 public static APIManager getInstance(Context context,boolean dev){
		 if(instance==null){
			 synchronized (APIManager.class) {
				 if(instance==null){
					 instance = new APIManager(context,dev);
				 }
			}
		 }
		 return instance;
	 }
	 
	 APIManager(Context context,boolean dev){
		 this.context = context.getApplicationContext();
		 this.dev = dev;
		 HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		 HttpConnectionParams.setSoTimeout(httpParams, 3000);
		 
		 HttpConnectionParams.setConnectionTimeout(httpParamsPost, 3000);
		 HttpConnectionParams.setSoTimeout(httpParamsPost, 10000);
		 // Loads the native library that implements tok, which every signing path calls.
		 System.loadLibrary("mcx1");
	 }
	 
	 
		String get(String url, String osVersion, String appVersion,String _dk) {
			// A new client for each call, shut down in finally, so no connection outlives the
			// request.
			HttpClient c = new DefaultHttpClient(httpParams);
			try {
			long time = System.currentTimeMillis();
			// The time is read once and used both in the seed and in the mx-t header, so the two
			// always match.
			String security = addSecuirtyModel(url, osVersion,
					appVersion, _dk, time);
			HttpGet m = new HttpGet(url);
			HttpProtocolParams.setUserAgent(c.getParams(),
					System.getProperty("http.agent"));
			// Accept-Encoding: gzip
			m.addHeader("Accept-Encoding", "gzip");
			m.addHeader(MX_T, String.valueOf(time));
			m.addHeader(MX_V, "1.0");
			m.addHeader(MX_TN, security);
			if(dev){
			m.addHeader(MX_D, "true");
			}

			HttpResponse resp;
			HttpEntity en;
			
				resp = c.execute(m);
				en = resp.getEntity();
				return convertStreamToString(AndroidHttpClient.getUngzippedContent(en));
			} catch (Throwable t) {
				// Rethrows checked exceptions unchecked, so IO failures reach the caller although
				// get declares none.
				throw sneakyThrow(t);
			} finally {
				c.getConnectionManager().shutdown();
			}
	}
	
	String post(String url, String osVersion, String appVersion,
			String _dk, String json){
			HttpClient c = new DefaultHttpClient(httpParamsPost);
			try {
				long time = System.currentTimeMillis();
				// Unlike get, the seed also includes the JSON body, as its SHA-256 hash.
				String security = sec( url,  osVersion,
						 appVersion,  _dk, json,  time);
				HttpPost p = new HttpPost(url);
				HttpProtocolParams.setUserAgent(c.getParams(),
						System.getProperty("http.agent"));
				// Accept-Encoding: gzip
				p.addHeader("Accept-Encoding", "gzip");
				byte[] gzipData = json.getBytes("UTF-8");
				// Content-Encoding is added only when the UTF-8 body is longer than the platform's
				// minimum gzip size, the threshold getCompressedEntity consults.
				if (gzipData.length > AndroidHttpClient
						.getMinGzipSize(context.getContentResolver())) {
					p.setHeader("Content-Encoding", "gzip");
				}
				p.setEntity(AndroidHttpClient.getCompressedEntity(gzipData,
						context.getContentResolver()));

				p.addHeader(MX_T, String.valueOf(time));
				p.addHeader(MX_V, "1.0");
				p.addHeader(MX_TN, security);
				if(dev){
				p.addHeader(MX_D, "true");
				}
				HttpResponse resp;
				HttpEntity en;

				resp = c.execute(p);
				en = resp.getEntity();
				return convertStreamToString(AndroidHttpClient
						.getUngzippedContent(en));
			} catch (Throwable t) {
				throw sneakyThrow(t);
			} finally {
				c.getConnectionManager().shutdown();
			}
	}

	/**
	 * Sends one signed request with redirects off; on a 301, 302 or 307 with a Location header it
	 * follows the chain through hanldeURL and returns the final URL, otherwise null, including for
	 * a 200 answer.
	 */
	String hanldeURLS(String url, String osV, String sdK,
			String key) throws IOException {
		long time = System.currentTimeMillis();
		
		String security = addSecuirtyModel(url, osV, sdK, key, time);
		HttpURLConnection urlconnection = (HttpURLConnection) new URL(url)
				.openConnection();
		urlconnection.addRequestProperty(MX_T, String.valueOf(time));
		urlconnection.addRequestProperty(MX_V, "1.0");
		urlconnection.addRequestProperty(MX_TN, security);
		if(dev){
		urlconnection.addRequestProperty(MX_D, "true");
		}

		urlconnection.setInstanceFollowRedirects(false);
		try {
		urlconnection.connect();
		int cod = urlconnection.getResponseCode();

		if (cod == 301 || cod == 302 || cod == 307) {
			java.lang.String rdrURL = urlconnection.getHeaderField("Location");
			if (rdrURL != null) {
				return hanldeURL(rdrURL);
			}
		}
		} finally {
			urlconnection.disconnect();
		}
		return null;
		
	}
	
	/**
	 * Follows redirects by hand with unsigned requests, returning url on the first non-redirect
	 * status; the loop runs while redirectCount is at most 5, so at most six requests are made,
	 * after which the last Location is returned.
	 */
	private String hanldeURL(String url) throws IOException {
		URL newUrl = null;
		HttpURLConnection conn = null;
		int redirectCount = 0;
		do {
			newUrl = new URL(url);

			conn = (HttpURLConnection) newUrl.openConnection();
			conn.setInstanceFollowRedirects(false);
			try {
			conn.connect();
			int cod = conn.getResponseCode();
			if (cod == 301 || cod == 302 || cod == 307) {
				url = conn.getHeaderField("Location");
				if (url == null) {
					url = null;
				}
			} else {
				return url;
			}
			} finally {
				conn.disconnect();
			}
			redirectCount++;
		} while (redirectCount <= 5);
		return url;

	}

	/**
	 * Fills the caller's map with the same signed headers get sends, without Accept-Encoding.
	 */
	public void buildHeaders(String url, String osVersion,
			String appVersion,String _dk,  Map<String, String> headers) {
		long time = System.currentTimeMillis();

		String security = addSecuirtyModel(url, osVersion, appVersion, _dk, time);
		headers.put(MX_T, String.valueOf(time));
		headers.put(MX_TN, security);
		headers.put(MX_V, "1.0");
		if(dev){
		headers.put(MX_D, "true");
		}
		

	}

	/**
	 * Signed GET whose response is never read and whose exceptions are ignored; its client uses
	 * default parameters, not the timeouts set in the constructor.
	 */
	void fetchFromUrlFireNForget(String url, String osVersion,
			String appVersion, String _dk) {

		HttpClient c = new DefaultHttpClient();
		try {
			long time = System.currentTimeMillis();
			String security = addSecuirtyModel(url, osVersion, appVersion, _dk, time);
			HttpGet m = new HttpGet(url);
			HttpProtocolParams.setUserAgent(c.getParams(),
					System.getProperty("http.agent"));
			m.addHeader(MX_T, String.valueOf(time));
			m.addHeader(MX_TN, security);
			m.addHeader(MX_V, "1.0");
			if(dev){
			m.addHeader(MX_D, "true");
			}

			c.execute(m);
		} catch (Exception e) {
		} finally {
			c.getConnectionManager().shutdown();
		}

	}

	
	/**
	 * Copies through a 4 KB buffer until read returns -1; the first pass writes zero bytes because
	 * reads starts at 0. The text is decoded with the platform default charset.
	 */
	static  String convertStreamToString(InputStream is) {
		try {
			ByteArrayOutputStream fileData = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];

			int reads = 0;
			while (reads != -1) {
				fileData.write(buffer, 0, reads);
				reads = is.read(buffer);
			}
			is.close();

			return fileData.toString();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	String addSecuirtyModel(String url, String osVersion,
			String appVersion, String _dk, long time) {
		return sec(url, osVersion, appVersion, _dk, null, time);

	}

	String sec(String url, String osVersion,
			String appVersion, String _dk, String json, long time) {
		
		StringBuffer sb = new StringBuffer(
				url.substring(url.indexOf("?") + 1));
		if (osVersion != null)
			sb.append(osVersion);
		if (appVersion != null)
			sb.append(appVersion);
		sb.append(time);
		
		if (_dk != null)
			sb.append(_dk);
		if (json != null) {
			sb.append(sig(json));
		}
		return tok(sb.toString(), context);

	}
	

	/**
	 * SHA-256 of the default-charset bytes, Base64 encoded; returns null if hashing fails.
	 */
	private static String sig(String baseString) {
		String r = null;
		try {
			
			MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
			msgDigest.reset();
			byte[] bytes = msgDigest.digest(baseString.getBytes());
			r = new String(Base64.encodeBytes(bytes));
		} catch (Exception e) {
		}
		return r;
	}

	public native String  tok(String seeds,Context context);

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
}
