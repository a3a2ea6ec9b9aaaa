/*
 * Lets a web page make an HTTP GET and get the result back through the bridge callback.
 * onEventAction checks the message and parses it into host and paramsMap on the caller's thread,
 * then runs doHttp on the ThreadPool executor. sendAndAnswer sends the request and answers with
 * the status code and body, and failures answer with code -1 and empty content. getResponseJsonObj
 * shapes every answer as code plus URL-encoded content. HttpPostFunc reuses this flow and
 * overrides only doHttp.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ThreadPool;

public class HttpGetFunc extends PrinterJavaScriptInterface {

	/**
	 * Sent as the code for an empty or unparsable message, a missing host, or a request that
	 * throws.
	 */
	private static final int CODE_PARAMS_ERROR = -1;

	private static final String HOST = "host";
	private static final String PARAMS = "params";
	private static final String CODE = "code";
	private static final String CONTENT = "content";

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	protected static final int TIME_OUT = 5000;

	/**
	 * Filled by parseMessage on the caller's thread and read by doHttp on a pool thread.
	 */
	protected String host = null;
	protected HashMap<String, String> paramsMap = new HashMap<String, String>();

	@Override
	public void onEventAction(WebView arg0, String arg1, String params) {
		super.onEventAction(arg0, arg1, params);
		if (params == null || "".equals(params)) {
			onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
			return;
		}
		if(!parseMessage(params)){
			onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
			return;
		}
		// The network call runs off the calling thread, so the callback is made from the pool
		// thread.
		ThreadPool.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// doHttp returns true only after sendAndAnswer has already answered, so the page
				// gets one answer either way.
				if(!doHttp()){
					onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
				}
			}
		});
	}

	/**
	 * Returns false for an empty message or one that is not a JSON object. A missing host is
	 * stored as an empty string and still returns true, and doHttp rejects it later. Example:
	 * {"host":"h","params":{"a":1}} sets host to "h" and maps a to "1", since optString turns the
	 * number into a string.
	 */
	private boolean parseMessage(String params){
		if(params!=null && !"".equals(params)){
			try {
				JSONObject  paramsJsonObj = new JSONObject(params);
				host = paramsJsonObj.optString(HOST);
				JSONObject param = paramsJsonObj.optJSONObject(PARAMS);
				// params is optional; without it only host is set.
				if (param == null){
					return true;
				}
				Iterator<?> iterator = param.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = param.optString(key);
					if(key!=null && value!=null){
						paramsMap.put(key,value);
					}
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	protected boolean doHttp(){
		// An empty host returns false. A host that HttpGet cannot parse throws
		// IllegalArgumentException, which is caught below, and also returns false.
		if(host!=null && !"".equals(host)){
			try {
				HttpGet httpGet =  new HttpGet(host);
				BasicHttpParams basicHttpParams = new BasicHttpParams() ;
				httpGet.setParams(basicHttpParams);
				// Setting the timeouts after setParams still takes effect, because the request
				// holds this same mutable params object.
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(basicHttpParams, TIME_OUT);
				return sendAndAnswer(httpGet);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Sends the request, answers the page with the status and, on 200, the body, then shuts the
	 * client down.
	 */
	protected boolean sendAndAnswer(HttpUriRequest request) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response  = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			String responseMsg = null;
			// A non-200 status still answers, with that status as the code and empty content.
			if (statusCode == HttpStatus.SC_OK) {
				if (response.getEntity() != null) {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					InputStream in = response.getEntity().getContent();
					try {
						byte[] b = new byte[1024];
						int r = 0;
						while ((r = in.read(b)) != -1) {
							bout.write(b, 0, r);
						}
					} finally {
						in.close();
					}
					// Bytes are decoded with the platform's default charset.
					responseMsg = new String(bout.toByteArray());
				}
			}
			onActionCallBack(getResponseJsonObj(responseMsg, statusCode));
			return true;
		} finally {
			// Runs even when execute throws, so the client made for each call releases its
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Example: msg "a b&c" with code 200 gives code "200" and content "a%20b%26c". URLEncoder
	 * produces "a+b%26c", and each + is then replaced with %20.
	 */
	protected  JSONObject getResponseJsonObj(String msg, int code){
		JSONObject result = new JSONObject();
		// A null body becomes empty content, as in every -1 answer.
		if (msg == null) {
			msg = "";
		}
		try {
			result.put(CODE, ""+code);
			result.put(CONTENT, URLEncoder.encode(msg,"utf-8").replaceAll("[+]", "%20"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
