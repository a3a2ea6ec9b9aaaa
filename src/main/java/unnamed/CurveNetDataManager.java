/*
 * Fetches encrypted JSON curve data over HTTP, parses it into CurveNetDataModel maps of data id to
 * value arrays, and keeps recent models in a bounded cache keyed by pair, curve index and period.
 * loadCurveData reads the cache and requests the first page. It merges that page with the cached
 * data, then requests further pages while fewer than count1 points are held. requestCurveData
 * decrypts the response and hands it to parseCurveData. parseCurveData reverses each value list
 * and substitutes correctValue results for entries it cannot parse.
 */
package unnamed;

import android.util.Log;

import com.evtanix.android.component.curve.data.CurveNetDataModel;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.DESCrypt;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络走势图数据、更新、查询管理类
 */
public class CurveNetDataManager {

	public final static int[] POWERS_OF_TEN = {1,10,100,1000,10000,100000,1000000,10000000,100000000};
	
	public CurveDataCache cache = new CurveDataCache();
	private static CurveNetDataManager instance;
	
	private CurveNetDataManager() {}
	
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static CurveNetDataManager getInstance(){
		if (instance == null) {
			instance = new CurveNetDataManager();
		}
		return instance;
	}
	
	/**
	 * The key joins pair, curve index and period, for example "AB_2_5". count2 serves as the page
	 * size and as the version of a new model. If the first request fails, the cached or empty
	 * model is returned and the cache is left as it was.
	 */
	public CurveNetDataModel loadCurveData(String url, String slPaire, int curveIndex, int period, String keyName, int count1, int count2, TechCurveData techCurveData) {
		String key = slPaire + "_" + curveIndex + "_" + period;
		CurveNetDataModel curCurveModel = new CurveNetDataModel();
		CurveNetDataModel tempModel = cache.get(key);
		if (tempModel == null) {
			tempModel = new CurveNetDataModel();
			tempModel.setVersion(count2);
		}
		String mCurveNetdataVersionUrl = tempModel.formatLabel(url, curveIndex, slPaire, 0);
		Log .i("curvedata", "mCurveNetModel_RecentUrl =" + mCurveNetdataVersionUrl);
		// On success requestCurveData has already cached this single page under key; the merged
		// model replaces it at the end.
		CurveNetDataModel currentCurveDataModel = requestCurveData(mCurveNetdataVersionUrl, key, keyName, period, count2, techCurveData);
		if (currentCurveDataModel == null) {
			Log .d("curvedata", "mCurveNetModel=,NULL,cacheLength=" + tempModel.getPointCount());
			return tempModel;
		}
		/**
		 * 计算总长度是否大于请求长度进行循环切换页 合并历史数据
		 */
		int curCurveDataModelCount = currentCurveDataModel.getPointCount();
		curCurveModel.appendData(tempModel);
		
		if (tempModel.getPointCount() == 0) {
			curCurveModel.appendData(currentCurveDataModel);
		}else{
			curCurveModel.mergeOlder(currentCurveDataModel);
		}
		
		int allcurveModelCount = curCurveModel.getPointCount();
		// Number of merged points beyond those in the fresh page.
		int disCurCurveModel = allcurveModelCount - curCurveDataModelCount;
		if (count1 > curCurveModel.getPointCount()) {
			// Example: count1 300, count2 100, 150 merged points of which 100 are fresh: offsetNum
			// is floor(50/100) = 0, and pageNum is |floor(-150/100)| = 2, the shortfall rounded up
			// to whole pages. So pages 1 and 2 are requested.
			int offsetNum = (int) Math.floor(disCurCurveModel / (double) count2);  
			int pageNum = (int) Math.abs(Math.floor( -(count1 - curCurveModel.getPointCount())/ (double) count2 ));
			if (pageNum >= 1) {
				for (int i = 0; i < pageNum; i++) {
					mCurveNetdataVersionUrl = tempModel.formatLabel(url, curveIndex, slPaire, i+offsetNum+1);
					Log.i("curvedata", "mCurveNetModel_RecentUrl =" + mCurveNetdataVersionUrl);
					currentCurveDataModel = requestCurveData(mCurveNetdataVersionUrl, key, keyName, period, count2, techCurveData);
					if (currentCurveDataModel == null) {
						break;
					}
					// When the older points do not fill whole pages, the first extra page is
					// merged with mergeNewer rather than appended.
					if (disCurCurveModel % count2  != 0 && i==0) {
						Log .d("curvedata", "mCurveNetModel=,xh2,allCurveNetDataModel=" + curCurveModel.getPointCount() + ",pageSize=" + pageNum); 
						curCurveModel.mergeNewer(currentCurveDataModel);
					} else {
						curCurveModel.appendData(currentCurveDataModel);
						Log .d("curvedata", "mCurveNetModel=,xh,allCurveNetDataModel=" + curCurveModel.getPointCount() + ",pageSize=" + pageNum);
						// When 10 or more pages are needed, the loop stops after the first
						// appended page, so such a call fetches at most two extra pages.
						if (pageNum >= 10) {
							break;
						}
					}
				}
			}
		}
		Log .d("curvedata", "mCurveNetModel=,last,allCurveNetDataModel=" + curCurveModel.getPointCount());
		cache.put(key, curCurveModel);
		return curCurveModel;
	}

	/**
	 * loadCurveData passes the period as the fourth argument and count2 as version. Only a 200
	 * response with a body is parsed; a non-200 response, a parse failure or any exception gives
	 * null.
	 */
	public CurveNetDataModel requestCurveData(String url, String key, String keyName, int curveIndex, int version, TechCurveData curLineData) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			// Asks HTTP caches to revalidate instead of serving a stored copy.
			map.put("Cache-Control", "max-age=0");
			HttpTools.BytesResponse response = HttpTools.getBytesMessage(url, map, true);
			byte[] result = null;
			if (response != null && response.responseCode == 200 && (result = response.contents) != null) {
				// The bytes are read as Base64 text in the platform charset, then decrypted with
				// the key from MiddlewareProxy.
				String gzipStr = new String(result);
				DESCrypt decrypt = new DESCrypt(MiddlewareProxy.getDesWebKey());
				String content = decrypt.decryptFromBase64(gzipStr);
				Log.i("curvedata", "startRequest :content = " + content);
				CurveNetDataModel curveNetCurrentDataModel = parseCurveData(content, key, keyName, curveIndex, curLineData);
				if (curveNetCurrentDataModel == null) {
					return null;
				}
				curveNetCurrentDataModel.setVersion(version);
				cache.put(key, curveNetCurrentDataModel);
				return curveNetCurrentDataModel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects a root object holding a DRAWLINE object with an optional ID, and a data array whose
	 * items carry a string dataid, a comma-separated value string and an optional count. A
	 * JSONException drops the key from the cache and returns null. Other exceptions propagate to
	 * the caller.
	 */
	public CurveNetDataModel parseCurveData(String json, String key, String keyName, int curveIndex, TechCurveData curLineData) {
		CurveNetDataModel curveNetModel = new CurveNetDataModel();
		CurveDataSet curData = curveNetModel.getData();
		HashMap<Integer, double[]> dataMap = new HashMap<Integer, double[]>();

		try {
			JSONObject root = new JSONObject(json);
			JSONObject drawLine = (JSONObject) root.get("DRAWLINE");
			if (!drawLine.isNull("ID")) {
				curData.setId(drawLine.getString("ID"));
			}
			JSONArray list = root.getJSONArray("data");
			// dataid and floatarry carry over between items, so an item lacking either reuses the
			// previous item's value.
			Integer dataid = null;
			double[] floatarry = null;
			String strRaw = "";
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				if (!item.isNull("dataid")) {
					dataid = Integer.valueOf((String) item.get("dataid"));
				}
				if (!item.isNull("value")) {
					strRaw = (String) item.get("value");
					String[] vars = strRaw.split(",");
					int arraysize = vars.length;;
					if(!item.isNull("count"))
						arraysize = item.getInt("count");
					
					// A count above the number of values pads with "-1" unless dataid is -1.
					// Example: value "1,2" with count 4 becomes "1","2","-1","-1", then
					// [-1,-1,2,1] after reversal.
					if (vars.length < arraysize && dataid!=-1) {
						vars = padArray(vars, arraysize);
					}
					floatarry = new double[arraysize];
					floatarry = parseValues(vars, floatarry, dataid, key);
				}
				dataMap.put(dataid, floatarry);
			}
			curData.setDataMap(dataMap);
		} catch (JSONException e) {
			e.printStackTrace();
			cache.remove(key);
			return null;
		}
		return curveNetModel;
	}
	//处理数据不足设置为-1
	private String[] padArray(String[] src, int length) {
		if (src.length < length) {
			String[] dest = new String[length];
			System.arraycopy(src, 0, dest, 0, src.length);
			for (int i = src.length; i < length; i++) {
				dest[i] = String.valueOf(-1);
			}
			return dest;
		} else {
			return src;
		}
	}
	//颠倒数据
	public double[] parseValues(String[] vars, double[] floatarry,
			int dataid, String key) {
		for (int k = 0; k < vars.length; k++) {
			try {
				floatarry[k] = Double.valueOf(vars[vars.length-1-k]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				cache.remove(key);
				floatarry[k] = correctValue(dataid, k > 0 ? floatarry[k-1] : 0);
			}
		}
		return floatarry;
	}

	/**
	 * Returns -1 for one data id, the passed previous value for two others, and 0 for any other
	 * id.
	 */
	public static double correctValue(float dataid, double modifiedValue1) {
		double modifiedValue = 0;
		if (dataid == 657913) {
			modifiedValue = -1;
		}
		else if (dataid == 17435130 || dataid == 21629434){
			modifiedValue = modifiedValue1;
		}else{
			modifiedValue = 0 ;
		}	
		Log.e("curvedata", "the modifiedvalue of "+dataid+"is:"+modifiedValue);
		return modifiedValue;
	}
	
	/**
	 * Cache of at most 50 models with first-in-first-out eviction. keyQueue orders keys by their
	 * last put. remove touches neither keyQueue nor size, so a later eviction may poll a key that
	 * is already gone.
	 */
	class CurveDataCache {
		
		public boolean put(String key, CurveNetDataModel curveNetModel) {
			if (key == null || "".equals(key) || curveNetModel == null) {
				return false;
			}
			if (dataMap == null) {
				return false;
			}
			// When size has reached 50, the oldest queued key is evicted before the insert, even
			// when key is already stored.
			if (size >= capacity) {
				String firstKey = keyQueue.poll();
				dataMap.remove(firstKey);
			}
			dataMap.put(key, curveNetModel);
			size = dataMap.size();
			// Removing before offering moves an existing key to the tail and keeps one queue entry
			// per key.
			keyQueue.remove(key);
			keyQueue.offer(key);
			return true;
		}
		
		public CurveNetDataModel get(String key) {
			if (dataMap == null || key == null || "".equals(key)) {
				return null;
			}
			if (dataMap.containsKey(key)) {
				return dataMap.get(key);
			}
			return null;
		}

		public void remove(String key) {
			if (dataMap == null || key == null || "".equals(key)) {
				return;
			}
			dataMap.remove(key);
		}
		
		/**曲线线数据缓存容量大小*/
		final int capacity = 50;
		
		/**曲线线条队列,用于找出最早加入曲线线数据缓存的曲线数据*/
		LinkedBlockingQueue<String> keyQueue = new LinkedBlockingQueue<String>();
		
		/**曲线数据Hashtable*/
		Hashtable<String, CurveNetDataModel> dataMap = new Hashtable<String, CurveNetDataModel>();
		/**
		 * Mirrors dataMap.size() as of the last put.
		 */
		int size;
	}
}
