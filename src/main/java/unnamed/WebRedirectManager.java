/*
 * Loads a list of redirect URLs in the background, preferring a copy cached on disk that is at
 * most one day old by server time. requestRedirectUrls clears the list, reads the cache, fetches
 * and re-caches when it is missing or stale, then parses the result array and publishes a new
 * list. getUrlList returns whatever is published, which is null while loading or after a failed
 * load.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRedirectManager {
    private static WebRedirectManager instance;
    private volatile ArrayList<String> urlList = null;

    public static WebRedirectManager getInstance() {
        if (instance == null) {
            instance = new WebRedirectManager();
        }
        return instance;
    }

    public void requestRedirectUrls() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so readers see null rather than the previous list while this load
                // runs.
                urlList = null;
                //先从缓存中获取
                String responsebody = CacheStorage.readFilesSubdirString("webRedirect", "urlArray");
                // When the fetch returns nothing, nothing is cached and the list stays null.
                if (isRedirectCacheExpired(responsebody)) {
                    responsebody = HexinUtils.requestJsonString(ResourceUrlManager.getStringByIdStatic(R.string.redirect_url));
                    //存入本地
                    saveRedirectCache(responsebody);
                }
                if (TextUtils.isEmpty(responsebody)) {
                    return;
                }
                ArrayList<String> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(responsebody);
                    JSONArray resultArray = jsonObject.optJSONArray("result");
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            list.add(resultArray.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Assigned only after filling, so readers never see a half-built list; a parse
                // error still publishes whatever entries were read, possibly none.
                urlList = list;
            }
        });
    }

    //缓存是否失效
    private boolean isRedirectCacheExpired(String cache) {
        if (TextUtils.isEmpty(cache)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(cache);
            long lastTime = jsonObject.optLong("last_time");
            // A missing or non-positive last_time counts as expired.
            if (lastTime <= 0) {
                return true;
            }
            long timeNow = ServerTimeManager.INSTANCE.getServerTimeMillis();
            long oneDayMills = 60 * 60 * 24 * 1000;
            // oneDayMills is 86,400,000, so a copy saved at time T is refetched from T +
            // 86,400,000 on.
            if ((lastTime + oneDayMills) <= timeNow) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A cache that is not valid JSON counts as fresh, is kept, and then parses to an empty
        // list.
        return false;
    }

    //缓存到本地
    private void saveRedirectCache(String responsebody) {
        if (TextUtils.isEmpty(responsebody)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responsebody);
            // The server time is written into the response object itself, so the cached file holds
            // both the result array and last_time.
            jsonObject.put("last_time", ServerTimeManager.INSTANCE.getServerTimeMillis());
            CacheStorage.writeFilesSubdirString("webRedirect", "urlArray", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list, which may be null; a worker thread fills it before publishing it.
     */
    public ArrayList<String> getUrlList() {
        return urlList;
    }
}
