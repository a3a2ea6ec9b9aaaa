/*
 * Lazily created single instance that caches a map from product id to a services string fetched
 * over HTTP. Until a fetch succeeds, getServices schedules a background fetch on ThreadPool and
 * returns null, so callers must call again later. refresh schedules another fetch that adds new
 * entries to the map.
 */
package unnamed;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.HashMap;

/**
 * 中间件产品列表缓存
 * 
 *
 */
public class ProductServicesCache {
	private static ProductServicesCache instance;

	private ProductServicesCache() {
	}

	public static ProductServicesCache getInstance() {
		if (null == instance) {
			instance = new ProductServicesCache();
		}

		return instance;
	}

	/**
	 * Set to true after any response body arrives, even one with no valid entries; nothing in this
	 * class sets it back to false.
	 */
	private boolean loaded = false;
	private HashMap<Integer, String> servicesMap;


	public HashMap<String,HashMap<Integer,Object>> requestCache = new HashMap<String, HashMap<Integer,Object>>();

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 获取当前产品下的可用服务列表<br>
	 * 
	 * 已经请求过，直接返回缓存;尚未请求，则发起请求，并返回null
	 * 
	 * @param productId
	 *            产品id
	 * @return
	 */
	public synchronized String getServices(int productId) {
		// Once loaded, a product id missing from the map, or a map that was never created, yields
		// null.
		if (loaded) {
			if(servicesMap!=null){
				return servicesMap.get(productId);
			}else{
				return null;
			}
		} else {
			// Every call made before loading finishes queues another fetch, so several can run at
			// once.
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					fetchServices();
				}
			});
		}
		return null;
	}
	
	public synchronized void refresh() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				fetchServices();
			}
		});
	}

	/**
	 * 请求可用服务列表<br>
	 * 
	 * 请求成功后写入缓存并返回，否则返回null
	 * 
	 * @return
	 */
	private HashMap<Integer, String> fetchServices() {

		try {
			// Without a UI manager no request is made, and loaded stays false.
			if (MiddlewareProxy.getUiManager() == null) {
				return null;
			}
			String url = ResourceUrlManager.getStringByIdStatic(R.string.get_vip_function_url);			
			HttpTools.BytesResponse msg = HttpTools.getBytesMessage(url, null, true);			
			if (msg != null) {				
				byte[] buffer = msg.contents;				
				if (buffer != null) {
					String data = new String(buffer);
					// The body is '#'-separated "id=value" entries: "1=a#2=b" maps 1 to "a" and 2
					// to "b", while "3=x=y" has three parts and is skipped.
					String[] zwglProducts = data.split("#");
					for (int i = 0; i < zwglProducts.length; i++) {
						String[] values = zwglProducts[i].split("=");
						if (values.length == 2) {
							synchronized (this) {
							if(servicesMap==null){
								servicesMap = new HashMap<Integer, String>();
							}
							// A non-numeric id throws here, and the catch below returns null with
							// loaded still false, although entries stored before it remain in the
							// map.
							servicesMap.put(Integer.valueOf(values[0]),
									values[1]);
							}
						}
					}
					
					loaded = true;
				} else {
					AppLog.logWarn("Product2ServicesList",
							"Product2ServicesList_requestPermissionList:msg.contentBytes=null,responseCode=" + msg.responseCode + ",url=" + url);
				}
			} else {
				AppLog.logError("Product2ServicesList",
						"Product2ServicesList_requestPermissionList:msg=null,url=" + url);
			}

			return loaded ? servicesMap : null;

		} catch (Exception e) {
			// 吃Exception
		}
		return null;
	}
}
