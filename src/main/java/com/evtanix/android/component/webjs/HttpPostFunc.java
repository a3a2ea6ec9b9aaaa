/*
 * Follows the same bridge flow as HttpGetFunc but sends a POST whose body is paramsMap encoded as
 * a UTF-8 form.
 */
package com.evtanix.android.component.webjs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpPostFunc extends HttpGetFunc {

	@Override
	protected boolean doHttp() {
		// Failure handling matches the GET version: a false return makes onEventAction answer with
		// code -1.
		if (host != null && !"".equals(host)) {
			try {
				HttpPost httpPost = new HttpPost(host);
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				httpPost.setParams(basicHttpParams);
				// Each map entry becomes one form field, in HashMap order, so field order is not
				// fixed. Example: a to "1" and b to "x y" encode as a=1&b=x+y, in either order.
				List<NameValuePair> paramList=new ArrayList<NameValuePair>();
				for (String key : paramsMap.keySet()) {
					paramList.add(new BasicNameValuePair(key, paramsMap.get(key)));
				}
				// An empty map gives an empty body, and the POST is still sent.
				httpPost.setEntity(new UrlEncodedFormEntity(paramList,"UTF-8"));
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(basicHttpParams, TIME_OUT);
				return sendAndAnswer(httpPost);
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

}
