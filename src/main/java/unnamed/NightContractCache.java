/*
 * Fetches the list of contract codes that support night trading and keeps them in `contracts`, at
 * most one network request per day. requestContracts runs on a pool thread and picks the source.
 * If the cached file exists and the last successful request is under a day old, the file is used.
 * Otherwise the app fetches the JSON, saves it and parses it, falling back to the file when
 * parsing gives nothing. The raw JSON lives in a "nightContracts/nightContracts.txt" file under
 * the app files dir, and the request time is kept in shared preferences. getContracts returns null
 * until a load has finished, or when no codes were parsed.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求当前支持夜盘交易的合约,并缓存到本地
 */

public class NightContractCache {

    /**
     * Created lazily by the first getInstance call.
     */
    private static NightContractCache instance;

    // 支持夜盘交易的合约代码
    private ArrayList<String> contracts;

    public static NightContractCache getInstance() {
        if (instance == null) {
            instance = new NightContractCache();
        }
        return instance;
    }

    public ArrayList<String> getContracts() {
        return contracts;
    }

    public void requestContracts() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();

                long lastRequestTime = SharedPrefs.getLong("sp_name_last_request_time",
                        "sp_key_last_request_time");
                // 每天请求一遍. 本地有缓存且请求未过期,则优先使用缓存
                if (hasCachedFile() && lastRequestTime + DateUtils.DAY_IN_MILLIS >= currentTime) {
                    loadFromFile();
                } else {
                    String rsp = HexinUtils.requestJsonString(
                            ResourceUrlManager.getStringByIdStatic(R.string.qihuo_has_night_contract));
                    // saveToFile skips empty responses, so a failed fetch that returns nothing
                    // leaves the previous file in place for the fallback below.
                    saveToFile(rsp);
                    contracts = parseContracts(rsp);
                    // The timestamp advances only when at least one code was parsed, so an
                    // unsuccessful fetch is retried on the next call.
                    if (contracts != null) {
                        SharedPrefs.putLong("sp_name_last_request_time", "sp_key_last_request_time",
                                currentTime);
                    } else if (hasCachedFile()) {
                        loadFromFile();
                    }
                }
            }
        });
    }

    public void loadFromFile() {
        contracts = parseContracts(
                CacheStorage.readFilesSubdirString("nightContracts", "nightContracts.txt"));
    }

    public boolean hasCachedFile() {
        File folder = new File(HexinApplication.getHxApplication().getFilesDir(),
                "nightContracts");
        return folder.exists() && new File(folder, "nightContracts.txt").exists();
    }

    /**
     * Returns the keys of result.list. For example, {"result":{"list":{"a":1,"b":2}}} gives
     * ["a","b"], in the JSONObject's key order. A missing "result" or "list" makes getJSONObject
     * throw, and the exception is caught.
     */
    private ArrayList<String> parseContracts(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        ArrayList<String> results = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(json);
            JSONObject result = responseObject.getJSONObject("result");
            if (result != null) {
                JSONObject list = result.getJSONObject("list");
                if (list != null) {
                    Iterator<String> it = list.keys();
                    while (it.hasNext()) {
                        String code = it.next();
                        results.add(code);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty result becomes null, so callers check a single "no data" value.
        if (results.size() == 0) {
            results = null;
        }
        return results;
    }

    private void saveToFile(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        CacheStorage.writeFilesSubdirString("nightContracts", "nightContracts.txt", json);
    }
}
