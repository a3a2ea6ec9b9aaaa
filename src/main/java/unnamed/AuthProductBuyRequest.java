/*
 * Fetches a per-function permission list through the middleware for a function tag (206, 213, 214
 * or 215) and turns the XML reply into ready flags on UserInfoManager2 and RuntimeDataManager. A
 * live reply goes receive → writeCache → parseResponse → handleResponse, then notifies the
 * SyncCallback. request() instead replays the four cached replies through parseResponse →
 * applyResult. The requestTag field is state shared by every step: it picks the cache file name
 * and which flag setUserFlag and updateRuntimeFlag change. It must therefore be set before
 * requestProductList or readCache, and must stay unchanged while a reply is pending.
 */
package unnamed;

import android.util.Xml;

import com.evtanix.middleware.MiddlewareProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Requests the user's function permission list (cs_query_func_list2), caches the returned XML
 * per function type and updates the permission flags in UserInfoManager2 and RuntimeDataManager.
 * When started through startSync, the SyncCallback is notified once the response has been handled.
 */
public class AuthProductBuyRequest implements DataReceiver {

	/**
	 * Callback for Sync Request
	 */
	public interface SyncCallback {
		void onSyncResult(CurveDataManager.RequestInfo product, int amount);
	}

	// 当前请求的功能类型：206、213、214 或 215
	private int requestTag = -1;

	// 存储请求的信息
	private CurveDataManager.RequestInfo product;
	/**
	 * Like product, this is not read here; it is only handed back unchanged to the SyncCallback
	 * when the reply arrives.
	 */
	private int amount;
	/**
	 * Set by startSync and cleared after one callback, so each startSync gets at most one
	 * onSyncResult; request() never sets it.
	 */
	private SyncCallback listener;

	@Override
	public void receive(ResponseData data){
		// Runs before the type check, so the id is released for every response, including ones
		// ignored below.
		ClientInstanceRegistry.releaseInstanceId(this);

		if (data instanceof BinaryMessage) {
			BinaryMessage response = (BinaryMessage) data;
			int commandId = response.getType();
			// Only type 4 replies are handled; any other type returns without touching the caches,
			// the flags or the callback.
			if (commandId != 4) {
				return;
			}
			byte[] responseBytes = response.getBytes();
			// The raw bytes are cached under the current requestTag before parsing, so even a
			// reply with a non-zero ret code becomes what request() later replays.
			writeCache(responseBytes);
			try {
				String responseString = new String(responseBytes, "utf-8");
				AppLog.logDebug("AM_CHARGE", "AuthProductBuyRequest_receive:" + responseString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HashMap<String, String> result = parseResponse(new ByteArrayInputStream(responseBytes));
			// handleResponse does nothing when parsing returned null; for a non-zero ret code,
			// parseResponse has already cleared the flag for this tag.
			handleResponse(result);

			// Fires whether the permission came out true or false, so the receiver has to read the
			// flag itself.
			if (listener != null) {
				listener.onSyncResult(product, amount);
				listener = null;
			}

			// The runtime flag for the tag is set to true for every type 4 reply, independent of
			// the user flag that handleResponse chose.
			updateRuntimeFlag(true);
		}

	}

	private void updateRuntimeFlag(boolean flag) {
		RuntimeDataManager rm = MiddlewareProxy.getmRuntimeDataManager();
		if (rm == null) {
			return;
		}

		// Tags other than the four listed leave RuntimeDataManager unchanged.
		switch (requestTag) {
			case 214:
				rm.setMarketOpen(flag);
				break;
			case 213:
				rm.setSupported(flag);
				break;
			case 215:
				rm.setTrading(flag);
				break;
			case 206:
				rm.setFullScreen(flag);
				break;
			default:
				break;
		}
    }

	public void requestProductList(int tag) {
		// 获取账号信息以形成请求参数
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo == null) {
			return;
		}
		String accountId = userInfo.getTradeAccount();
		String userid = userInfo.getUserName();
		// Needs a non-blank trade account and a non-null user name, but the user name is not sent;
		// the trimmed trade account goes into the userid parameter.
		if (accountId == null || "".equals(accountId.trim()) || userid == null) {
			return;
		}
		String accountIdParam = accountId.trim();
		// The body has three lines: Host, Url (a query string whose cf_id is the tag) and flag.
		// The tag enters only the request here, so receive() relies on the caller having set
		// requestTag to the same value.
		String sb = "Host=cat\nUrl=" +
				"reqtype=cs_query_func_list2&" +
				"userid=" + accountIdParam + "&" +
				"cf_id=" + tag + "&" +
				"resp=xml&" +
				"encoding=utf-8&" +
				"Cfg_id=3&" +
				"showorder=1&" +
				"cf_valid=1&" +
				"showuseable=1" + "\n" +
				"flag=post";

		// 发送请求
		MiddlewareProxy.request(
				4201,
				1101,
				resolveId(),
				sb,
				true,
				true);

		// isUsable measures its one-day window from the send time stored here; when UiManager is
		// missing the time is not updated.
		if (MiddlewareProxy.getUiManager() != null) {
			SharedPrefs.putLong("_sp_syn_time_after_auth_success",
					"syn_product_buy_request",
					System.currentTimeMillis());
		}
	}

	/**
	 * 外部主动触发一次同步；当得到结果后，回调 SyncCallback.onSyncResult(...)
	 */

	public void startSync(SyncCallback callback, int requestTag, CurveDataManager.RequestInfo product, int amount) {
		// All four fields are overwritten, so a second startSync before the first reply sends that
		// reply to the new tag and callback.
		this.requestTag = requestTag;
		this.listener = callback;
		this.product = product;
		this.amount = amount;
		requestProductList(requestTag);
	}

	@Override
	public void request() {
		// 尝试从缓存恢复
		requestTag = 206;
		// Each tag is set before readCache because the cache file name depends on it, and so does
		// the flag that applyResult, or parseResponse on a non-zero code, updates. When this
		// finishes, requestTag is left at 214.
		byte[] cache = readCache();
		if (cache != null) {
			HashMap<String, String> parsed = parseResponse(new ByteArrayInputStream(cache));
			if (parsed != null) {
				applyResult(parsed);
			}
		}
		requestTag = 213;
		cache = readCache();
		if (cache != null) {
			HashMap<String, String> parsed = parseResponse(new ByteArrayInputStream(cache));
			if (parsed != null) {
				applyResult(parsed);
			}
		}
		requestTag = 215;
		cache = readCache();
		if (cache != null) {
			HashMap<String, String> parsed = parseResponse(new ByteArrayInputStream(cache));
			if (parsed != null) {
				applyResult(parsed);
			}
		}
		requestTag = 214;
		cache = readCache();
		if (cache != null) {
			HashMap<String, String> parsed = parseResponse(new ByteArrayInputStream(cache));
			if (parsed != null) {
				applyResult(parsed);
			}
		}
	}

	private void applyResult(HashMap<String, String> parsed) {
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo == null) {
			return;
		}
		// useable=1，当前时间在 systime 与 cf_enddate 之间，且距上次同步不超过一天，则认为有权限
		boolean strategy = isUsable(parsed);
		if (strategy) {
			if (userInfo != null) {
				setUserFlag(userInfo, true);
			}
		} else {
			setUserFlag(userInfo, false);
		}
	}

	private void setUserFlag(UserInfoManager2 userInfo, boolean flag) {
		switch (requestTag) {
			case 206:
				userInfo.setWeituoReady(flag);
				break;

			case 215:
				userInfo.setUsStockReady(flag);
				break;

			case 214:
				userInfo.setOptionReady(flag);
				break;

			case 213:
				userInfo.setHkStockReady(flag);
				break;

			default:
				break;
		}
	}

	private boolean isUsable(HashMap<String, String> parsed) {
		String useable = parsed.get("useable");
		String sysTime = parsed.get("systime");
		String endTime = parsed.get("cf_enddate");
		if ("1".equals(useable)) {
			long current = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long sysTimeLong = 0;
			long endTimeLong = 0;
			if (sysTime != null) {
				try {
					sysTimeLong = sdf.parse(sysTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (endTime != null) {
				try {
					endTimeLong = sdf.parse(endTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// All four conditions must hold. A missing or unparseable cf_enddate leaves
			// endTimeLong at 0, so current < endTimeLong fails. Example: if the last request went
			// out 25 hours ago, the difference is 90,000,000 ms, above 86,400,000, so the cached
			// permission is treated as off.
			if (sysTimeLong != 0 && current > sysTimeLong && current < endTimeLong
					&& ((current - SharedPrefs.getLong("_sp_syn_time_after_auth_success",
							"syn_product_buy_request")) <= 1000L * 60 * 60 * 24)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 解析返回的 XML，提取 useable、systime、cf_enddate；返回码非 0 时清除当前类型的权限标记并返回 null
	 */
	private HashMap<String, String> parseResponse(InputStream pack) {
		Reader reader = null;
		try {
			// A null stream returns null; the finally block also runs for the early returns and
			// closes both the reader and the stream.
			if (pack == null)
				return null;

			XmlPullParser parser = Xml.newPullParser();
			reader = new InputStreamReader(pack);
			parser.setInput(reader);
			int ecode = parser.getEventType();
			String texttag = null;
			HashMap<String, String> map = null;
			while (ecode != XmlPullParser.END_DOCUMENT) {
				texttag = parser.getName();
				// Only start tags matter: the parser reports no name at START_DOCUMENT, so neither
				// branch matches there.
				if (ecode == XmlPullParser.START_DOCUMENT || ecode == XmlPullParser.START_TAG) {
					if ("ret".equals(texttag)) {
						if (map == null){
							map = new HashMap<>();
						}
						String retcode = parser.getAttributeValue(null, "code");
						String systime = parser.getAttributeValue(null, "systime");
						map.put("systime", systime);
						// A missing code attribute also counts as non-zero here.
						if (!"0".equals(retcode)) {
							UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
							if (userInfo != null) {
								setUserFlag(userInfo, false);
							}
							return null;
						}
					} else if ("item".equals(texttag)) {
						String useable = parser.getAttributeValue(null, "useable");
						String cfEndDate = parser.getAttributeValue(null, "cf_enddate");
						// Each item tag overwrites the previous values, so with several items the
						// last one wins.
						map.put("useable", useable);
						map.put("cf_enddate", cfEndDate);
					}
				}
				ecode = parser.next();
			}
			// Without a ret tag the map stays null and null is returned, the same result as on a
			// parser or I/O error.
			return map;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pack != null) {
				try {
					pack.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 根据当前响应时间计算有效期并决定是否开启入口
	 */
	private void handleResponse(HashMap<String, String> map) {
		if (map == null) {
			return;
		}
		String useable = map.get("useable");
		String systime = map.get("systime");
		String cfEndDate = map.get("cf_enddate");
		boolean flag = false;
		// The server systime serves as the current time, and the device clock is used only when
		// systime is absent. Example: an unparseable systime leaves current at 0, so any
		// cf_enddate after the epoch sets the flag. An unparseable cf_enddate leaves endTime at 0
		// and the flag false. Unlike isUsable, no one-day window applies here.
		if ("1".equals(useable)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long current = 0L;
			Long endTime = 0L;
			if (systime == null) {
				current = System.currentTimeMillis();
			} else {
				try {
					current = sdf.parse(systime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (cfEndDate != null) {
				try {
					endTime = sdf.parse(cfEndDate).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (endTime > current) {
				flag = true;
			}
		}
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			setUserFlag(userInfo, flag);
		}
	}

	private void writeCache(byte[] response) {
		if (response == null) {
			return;
		}
		// Writes only when UiManager, user info and a trade account all exist. The file name is
		// the trimmed account plus the tag's suffix, the same way readCache derives it, so each
		// account and tag gets its own cache.
		if (MiddlewareProxy.getUiManager() == null) {
			return;
		}
		if (MiddlewareProxy.getUserInfo() == null) {
			return;
		}
		if (MiddlewareProxy.getUserInfo().getTradeAccount() != null) {
			String fileName = MiddlewareProxy.getUserInfo().getTradeAccount().trim() + getCacheFileName();
			OutputStream fout = CacheStorage.openCacheOutputFile(fileName);
			if (fout == null) {
				return;
			}
			DataOutputStream out = new DataOutputStream(fout);
			try {
				out.write(response);
				out.flush();
			} catch (IOException e) {
			} finally {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}

	private String getCacheFileName() {
		// The suffix depends only on requestTag; any other tag returns null.
		switch(requestTag) {
			case 213:
				return "_kdj_cs_query_func_list_cache.xml";
			case 214:
				return "_rsi_cs_query_func_list_cache.xml";
			case 215:
				return "_wr_cs_query_func_list_cache.xml";
			case 206:
				return "_macd_cs_query_func_list_cache.xml";
			default:
				return null;
		}
	}

	private byte[] readCache() {
		if (MiddlewareProxy.getUiManager() == null) {
			return null;
		}
		if (MiddlewareProxy.getUserInfo() == null) {
			return null;
		}
		if (MiddlewareProxy.getUserInfo().getTradeAccount() != null) {
			String fileName = MiddlewareProxy.getUserInfo().getTradeAccount().trim() + getCacheFileName();
			InputStream fin = CacheStorage.openCacheFileInput(fileName);
			if (fin == null) {
				return null;
			}
			ByteArrayOutputStream bais = null;
			bais = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int size = 0;
			try {
				// Reads 1024-byte chunks until the end of the stream so that the whole file is
				// returned; an IOException falls through to return null.
				while ((size = fin.read(temp)) != -1) {
					bais.write(temp, 0, size);
				}
				bais.close();
				fin.close();
				return bais.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
