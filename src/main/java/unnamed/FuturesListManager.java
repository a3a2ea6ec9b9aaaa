/*
 * Loads a remote futures list and publishes it to observers through one ObservableValue per group
 * key, held in a holder-based singleton. onForeground marks a refresh as pending and, when no
 * fetch has been tried yet, publishes the locally stored copy before fetching the remote one.
 * refreshIfNeeded repeats the fetch later if nothing has been loaded yet. fetchRemote retries at
 * once on a non-200 response, and a received list replaces the stored copy only when its MD5
 * differs and it parses.
 */
package unnamed;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuturesListManager {

    /**
     * Attempts made in the current round; any nonzero value makes onForeground skip starting
     * another round.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Set by the first successful parse, after which refreshIfNeeded does nothing.
     */
    private AtomicBoolean dataLoaded = new AtomicBoolean(false);
    private AtomicBoolean refreshPending = new AtomicBoolean(false);
    private int maxRetryCount;

    //<key,List<FuturesItem>>
    private Map<String, ObservableValue<List<FuturesItem>>> cache = new ConcurrentHashMap();

    private FuturesListManager() {

    }

    public static FuturesListManager getInstance() {
        return Holder.instance;
    }

    public void onForeground() {
        refreshPending.set(true);
        if (retryCount.get() != 0) {
            return;
        }
        loadLocalOrFetch();
    }

    public LiveData<List<FuturesItem>> getFuturesLiveData(String key) {
        // Creates an empty holder when one is missing, so observers can subscribe before data
        // arrives; parseAndStore later fills that same holder.
        if (!cache.containsKey(key)) {
            cache.put(key, new ObservableValue<>());
        }
        return cache.get(key);
    }

    public void refreshIfNeeded(boolean isAppForeground) {
        if (!isAppForeground) {
            return;
        }
        if (!refreshPending.get()) {
            return;
        }
        if (dataLoaded.get()) {
            return;
        }
        retryCount.set(0);
        fetchRemote();
    }

    private void loadLocalOrFetch() {
        String local = AppConfigStore.INSTANCE.getCustomFutureList();
        if (!TextUtils.isEmpty(local)) {
            // With a local list, a single remote attempt is allowed; without one, three are
            // allowed.
            maxRetryCount = 1;
            parseAndStore(local);
        } else {
            maxRetryCount = 3;
        }
        fetchRemote();
    }

    private void fetchRemote() {
        // Example with maxRetryCount 3: three non-200 responses raise the count to 3, and the
        // fourth call returns without requesting.
        if (retryCount.get() >= maxRetryCount) {
            return;
        }
        retryCount.getAndIncrement();
        HttpTools.BytesResponse bytesResponse = HttpTools.getBytesMessage(ResourceUrlManager.getStringByIdStatic(R.string.custom_futures_list), null, false);
        if (bytesResponse.responseCode == 200) {
            updateIfChanged(new String(bytesResponse.contents));
        } else {
            fetchRemote();
        }
    }

    private void saveLocal(String remote) {
        AppConfigStore.INSTANCE.setCustomFutureList(remote);
    }

    private void updateIfChanged(String remote) {
        String local = AppConfigStore.INSTANCE.getCustomFutureList();
        if (TextUtils.isEmpty(local)) {
            saveLocal(remote);
            parseAndStore(remote);
            return;
        }
        String newMd5 = Md5SystemDigest.digest(remote);
        String oldMd5 = Md5SystemDigest.digest(local);
        // Equal digests mean the content is unchanged, so nothing is republished or saved.
        if (!TextUtils.equals(newMd5, oldMd5)) {
            // The local copy is replaced only by a list that parses.
            if (parseAndStore(remote)) {
                saveLocal(remote);
            }
        }
    }

    private boolean parseAndStore(String json) {
        try {
            Map<String, List<FuturesItem>> categorizedItems = parseCategories(json);
            for (Map.Entry<String, List<FuturesItem>> entry : categorizedItems.entrySet()) {
                String group = entry.getKey();
                List<FuturesItem> items = entry.getValue();
                if (cache.containsKey(group)) {
                    ObservableValue<List<FuturesItem>> liveData = cache.get(group);
                    liveData.setData(items);
                } else {
                    ObservableValue<List<FuturesItem>> liveData = new ObservableValue<>();
                    liveData.setData(items);
                    cache.put(group, liveData);
                }
            }
            dataLoaded.set(true);
            return true;
        } catch (JSONException e) {
            // A parse failure starts another fetch, which still counts against maxRetryCount.
            fetchRemote();
            return false;
        }
    }

    private Map<String, List<FuturesItem>> parseCategories(String json) throws JSONException {
        Map<String, List<FuturesItem>> map = new HashMap<>();
        JSONObject root = new JSONObject(json).getJSONObject("data");
        // Only the abroad group is read. A missing abroad array still publishes an empty list and
        // marks data as loaded, while a missing data object throws.
        String category = "abroad";
        if (root.has(category)) {
            map.put("abroad", parseItems(root, category));
        } else {
            map.put("abroad", new ArrayList<>());
        }
        return map;
    }

    private List<FuturesItem> parseItems(JSONObject root, String category) throws JSONException {
        JSONArray array = root.getJSONArray(category);
        List<FuturesItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Every field is required: a missing key throws JSONException and rejects the whole
            // list.
            FuturesItem futuresItem = new FuturesItem().setMarket(item.getString("market")).setCode(item.getString("code")).setName(item.getString("name")).setOrder(item.getString("order")).setType(item.getString("type"));
            list.add(futuresItem);
        }
        return list;
    }

    static class Holder{
        private static final FuturesListManager instance = new FuturesListManager();
    }
}
