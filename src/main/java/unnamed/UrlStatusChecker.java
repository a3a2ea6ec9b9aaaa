/*
 * Sends a GET to the stored url on a ThreadPool thread, then reports the response code to the
 * listener, or -1 after any exception.
 */
package unnamed;

import com.evtanix.util.HexinUtils;

import java.net.HttpURLConnection;

public class UrlStatusChecker {
	
	private String url;
	private ProbeCallback listener;
	
	public UrlStatusChecker(String url, ProbeCallback listener) {
		this.url = url;
		this.listener = listener;
	}
	
	/**
	 * HTTP GET 请求，检测链接状态
	 */
	public void checkStatus() {
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				int status = -1;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) HexinUtils.openConnection(url);
					connection.setConnectTimeout(3 * 1000); // 连接超时 3S
					connection.setRequestMethod("GET");
					connection.connect();
					status = connection.getResponseCode();
				} catch (Exception e) {
					status = -1;
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					// This runs in the finally block, so the listener also hears about failures,
					// and it is called on the pool thread rather than the caller's.
					if (listener != null) {
						listener.onResult(status, url);
					}
				}
			}
		});
	}
}
