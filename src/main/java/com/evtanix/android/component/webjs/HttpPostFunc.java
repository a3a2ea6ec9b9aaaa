package com.evtanix.android.component.webjs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpPostFunc extends HttpGetFunc {

	@Override
	protected boolean doHttp() {
		if (host != null && !"".equals(host)) {
			try {
				HttpPost httpPost = new HttpPost(host);
				BasicHttpParams basicHttpParams = new BasicHttpParams();
				httpPost.setParams(basicHttpParams);
				List<NameValuePair> paramList=new ArrayList<NameValuePair>();
				for (String key : paramsMap.keySet()) {
					paramList.add(new BasicNameValuePair(key, paramsMap.get(key)));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(paramList,"UTF-8"));
				HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(basicHttpParams, TIME_OUT);
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(httpPost);
					int statusCode = response.getStatusLine().getStatusCode();
					String responseMsg = null;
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
							responseMsg = new String(bout.toByteArray());
						}
					}
					onActionCallBack(getResponseJsonObj(responseMsg, statusCode));
					return true;
				} finally {
					client.getConnectionManager().shutdown();
				}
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
