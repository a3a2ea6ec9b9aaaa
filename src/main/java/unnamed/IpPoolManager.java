/*
 * Keeps, per qsId, a pool of trade gateway addresses that passed a TCP connect probe, and hands
 * out one of them at random. Addresses come from a load-balance endpoint. parseResponse turns the
 * reply into a qsId-to-list map, merges it into the persisted copy in AppConfigStore, and passes
 * it to cacheIps. cacheIps probes every address on telnetExecutor from a task on mergeExecutor and
 * puts only the reachable ones into ipCache. The random instance doubles as the lock for every
 * read and write of ipCache. While memory is empty, selectIp falls back to the persisted, unprobed
 * lists as a refresh runs.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evtanix.android.futures.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易服务ip池
 *
 */
public class IpPoolManager {

    //ip缓存，qsid, ip列表
    private final HashMap<String, List<LoadBalanceIp>> ipCache;
    /**
     * Also the monitor that guards ipCache, so picking an index and touching the cached lists
     * happen under one lock.
     */
    private final SecureRandom random;
    private final AsyncJsonRequester loadBalanceRequester;
    private final ScheduledThreadPoolExecutor telnetExecutor;
    private final ExecutorService mergeExecutor;

    private IpPoolManager() {
        ipCache = new HashMap<>();
        random = new SecureRandom();
        loadBalanceRequester = new AsyncJsonRequester();
        // Merge tasks run one at a time on their own thread and wait there for their probes.
        mergeExecutor = Executors.newSingleThreadExecutor();
        // Runs every per-address probe, so no probe waits behind a merge task.
        telnetExecutor = new ScheduledThreadPoolExecutor(20,
                new ThreadFactory() {
                    private final AtomicInteger threadIndex = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        // Numbers threads from 1, giving names such as 20-child-1 and 20-child-2.
                        return new Thread(r, "20-child-" + threadIndex.getAndIncrement());
                    }
                });
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    private static class InstanceHolder {
        static final IpPoolManager INSTANCE = new IpPoolManager();
    }

    public static IpPoolManager getInstance() {
        return IpPoolManager.InstanceHolder.INSTANCE;
    }

    /**
     * 选择其中一个ip
     */
    @Nullable
    public LoadBalanceIp selectIp(@Nullable String qsid) {
        if (qsid == null || qsid.isEmpty()) {
            return null;
        }
        // Uses the probed in-memory list first. When it is empty, refreshIps only starts an
        // asynchronous request, so this call falls back to the persisted lists, which are stored
        // before any probing.
        List<LoadBalanceIp> ips = this.getCachedIps(qsid);
        if (ips.isEmpty()) {
            this.refreshIps(qsid);
            ips = this.getPersistedIps(qsid);
        }
        synchronized (random) {
            if (ips.isEmpty()) {
                return null;
            }
            // A single entry skips the random draw; otherwise nextInt(size) yields 0 to size-1, so
            // a size of 3 gives index 0, 1 or 2.
            if (ips.size() == 1) {
                return ips.get(0);
            }
            return ips.get(random.nextInt(ips.size()));
        }
    }

    /**
     * Returns the list held in ipCache itself, not a new list. A present but empty list is dropped
     * from the map, so the isEmpty check in refreshIps sees only non-empty pools.
     */
    public List<LoadBalanceIp> getCachedIps(String qsId) {
        if (TextUtils.isEmpty(qsId)) {
            return Collections.emptyList();
        }
        synchronized (random) {
            List<LoadBalanceIp> ips = ipCache.get(qsId);
            if (ips == null || ips.isEmpty()) {
                ipCache.remove(qsId);
                return Collections.emptyList();
            }
            return ips;
        }
    }

    /**
     * Reads and deserializes the whole persisted JSON on every call and returns only this qsId's
     * list; a missing or empty stored map yields an empty list.
     */
    public List<LoadBalanceIp> getPersistedIps(String qsId) {
        if (TextUtils.isEmpty(qsId)) {
            return Collections.emptyList();
        }
        Map<String, List<LoadBalanceIp>> map = readPersistedIps();
        if (map == null || map.isEmpty()) {
            return Collections.emptyList();
        }
        List<LoadBalanceIp> ips = map.get(qsId);
        if (ips == null || ips.isEmpty()) {
            return Collections.emptyList();
        }
        return ips;
    }

    /**
     * 从缓存中删除某个ip
     */
    public void removeIp(@Nullable String qsid, @Nullable String address) {
        if (qsid == null || qsid.isEmpty() || TextUtils.isEmpty(address)) {
            return;
        }
        synchronized (random) {
            List<LoadBalanceIp> ips = ipCache.get(qsid);
            if (ips == null || ips.isEmpty()) {
                return;
            }
            for (LoadBalanceIp ip : ips) {
                if (ip.getAddress().equals(address)) {
                    ips.remove(ip);
                    break;
                }
            }
            // Emptying a pool drops the qsId and requests fresh addresses for it; refreshIps
            // re-enters this same monitor, which Java allows, and its request is asynchronous.
            if (ips.isEmpty()) {
                ipCache.remove(qsid);
                this.refreshIps(qsid);
            }
        }
    }

    public void refreshIps(@NotNull String... qsIds) {
        boolean empty;
        synchronized (random) {
            empty = ipCache.isEmpty();
        }
        // With nothing in memory yet, the persisted lists are queued for probing first, so pools
        // can fill before the network reply arrives.
        if (empty) {
            this.restoreCachedIps();
        }
        // Each id gets a trailing semicolon, so ids A and B give "A;B;", which is passed as the
        // format argument of the URL template.
        StringBuilder query = new StringBuilder();
        for (String qsId : qsIds) {
            query.append(qsId);
            query.append(";");
        }
        String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.trade_loadbalance_ip), query);
        loadBalanceRequester.requestJson(url, this::parseResponse);
    }

    /**
     * Returns false for unparsable text, a missing or empty data array, or no qsId with a valid
     * address. On success it persists first and then queues probing, so the store keeps every
     * parsed address while memory keeps only reachable ones.
     */
    private Boolean parseResponse(String responseText) {
        try {
            JSONObject jsonRoot = new JSONObject(responseText);
            JSONArray dataArray = jsonRoot.optJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                return false;
            }
            Map<String, List<LoadBalanceIp>> ipMap = parseIpMap(dataArray);
            if (ipMap.isEmpty()) {
                return false;
            }
            saveIpsToCache(ipMap);
            this.cacheIps(ipMap);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites the stored list of each qsId in the reply and keeps stored qsIds the reply does
     * not mention: stored {A, B} plus reply {B, C} saves {A, new B, C}.
     */
    private void saveIpsToCache(Map<String, List<LoadBalanceIp>> ipMap) {
        Map<String, List<LoadBalanceIp>> oldMap = this.readPersistedIps();
        if (oldMap == null) {
            oldMap = new HashMap<>();
        }
        for (Map.Entry<String, List<LoadBalanceIp>> entry : ipMap.entrySet()) {
            List<LoadBalanceIp> ips = entry.getValue();
            if (ips == null || ips.isEmpty()) {
                continue;
            }
            oldMap.put(entry.getKey(), ips);
        }
        String persistText = GsonUtil.toJson(oldMap);
        AppConfigStore.INSTANCE.setTradeLoadBalanceIp(persistText);
    }

    //将缓存的ip加载到内存中
    private void restoreCachedIps() {
        // Persisted lists go through the same probe step, so they enter memory only if reachable.
        Map<String, List<LoadBalanceIp>> oldMap = this.readPersistedIps();
        this.cacheIps(oldMap);
    }

    @Nullable
    private Map<String, List<LoadBalanceIp>> readPersistedIps() {
        // The TypeToken carries the generic type so Gson builds LoadBalanceIp objects inside the
        // lists instead of plain maps.
        String persistText = AppConfigStore.INSTANCE.getTradeLoadBalanceIp();
        return (Map<String, List<LoadBalanceIp>>) GsonUtil.fromJson(persistText,
                new TypeToken<Map<String, List<LoadBalanceIp>>>() {}.getType());
    }

    @NotNull
    private Map<String, List<LoadBalanceIp>> parseIpMap(JSONArray data) {
        Map<String, List<LoadBalanceIp>> ipMap = new HashMap<>();
        int count = data.length();
        for (int i = 0; i < count; i++) {
            JSONObject json = data.optJSONObject(i);
            List<LoadBalanceIp> ips = parseQsIps(json);
            if (ips == null || ips.isEmpty()) {
                continue;
            }
            // A qsId repeated in the array keeps only its last non-empty list.
            ipMap.put(json.optString("qsId"), ips);
        }
        return ipMap;
    }

    @Nullable
    private List<LoadBalanceIp> parseQsIps(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        String qsId = json.optString("qsId");
        if (TextUtils.isEmpty(qsId)) {
            return null;
        }
        // Collects addresses from four carrier arrays in this fixed order; an absent array adds
        // nothing.
        ArrayList<LoadBalanceIp> lbIps = new ArrayList<>();
        addIpsFromJson(lbIps, json, qsId, "mobile");
        addIpsFromJson(lbIps, json, qsId, "tietong");
        addIpsFromJson(lbIps, json, qsId, "telecom");
        addIpsFromJson(lbIps, json, qsId, "unicom");
        return lbIps;
    }

    private void addIpsFromJson(@NotNull Collection<LoadBalanceIp> lbIps, @NotNull JSONObject json, @NotNull String qsId, @NotNull String netType) {
        JSONArray netTypeIps = json.optJSONArray(netType);
        if (netTypeIps == null) {
            return;
        }
        int ipCount = netTypeIps.length();
        for (int j = 0; j < ipCount; j++) {
            JSONObject ipJson = netTypeIps.optJSONObject(j);
            if (ipJson == null) {
                continue;
            }
            // optString gives an empty string and optInt gives 0 for a missing key, so entries
            // without an ip, or with a port of 0 or below, are dropped.
            String ipAddr = ipJson.optString("ip").trim();
            int port = ipJson.optInt("port");
            if (TextUtils.isEmpty(ipAddr) || port <= 0) {
                continue;
            }
            LoadBalanceIp lbIp = new LoadBalanceIp();
            lbIp.setQsId(qsId);
            lbIp.setIp(ipAddr);
            lbIp.setPort(port);
            lbIp.setNetType(netType);
            lbIps.add(lbIp);
        }
    }

    public void cacheIps(@Nullable Map<String, List<LoadBalanceIp>> ipMap) {
        if (ipMap == null || ipMap.isEmpty()) {
            return;
        }
        // Runs the merge on the single merge thread, so merges apply in submission order and all
        // probes of one merge finish before the next merge starts.
        this.mergeExecutor.execute(() -> mergeCache(ipMap));
    }

    private void mergeCache(@Nullable Map<String, List<LoadBalanceIp>> ipMap) {
        try {
            Map<String, List<LoadBalanceIp>> reachableips = this.telnetAll(ipMap);
            // A merge with no reachable address changes nothing. putAll replaces the whole list of
            // each qsId that had at least one reachable address, while a qsId with none keeps its
            // old in-memory list.
            if (reachableips.isEmpty()) {
                return;
            }
            synchronized (random) {
                this.ipCache.putAll(reachableips);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the interrupted await, so the executor thread
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private Map<String, List<LoadBalanceIp>> telnetAll(
            @NotNull Map<String, List<LoadBalanceIp>> allIps
    ) throws InterruptedException {
        if (allIps.isEmpty()) {
            return Collections.emptyMap();
        }
        int totalSize = 0;
        for (List<LoadBalanceIp> ips : allIps.values()) {
            totalSize += ips.size();
        }
        // Counts one per address across all qsIds: lists of 2, 3 and 1 give 6. Each probe counts
        // down once, whether or not it connects.
        CountDownLatch latch = new CountDownLatch(totalSize);
        HashMap<String, List<LoadBalanceIp>> reachableips = new HashMap<>();
        for (Map.Entry<String, List<LoadBalanceIp>> ips : allIps.entrySet()) {
            String qsId = ips.getKey();
            for (LoadBalanceIp ip : ips.getValue()) {
                this.telnetExecutor.execute(() ->
                        telnetIp(ip, reachableips, qsId, latch));
            }
        }
        // Blocks the merge thread until every probe has reported; each probe can wait up to its
        // 1000 ms connect timeout, so the wait grows once there are more addresses than the 20
        // probe threads.
        latch.await();
        return reachableips;
    }

    private void telnetIp(LoadBalanceIp ip, HashMap<String, List<LoadBalanceIp>> reachableips, String qsId, CountDownLatch latch) {
        // Marks the address unreachable before probing, so a stale time from an earlier probe
        // cannot count as reachable if this probe fails.
        ip.setTelnetTime(-1);
        long connectTime = measureConnectTime(ip.getIp(), ip.getPort(), ip.getQsId(), 1000);
        ip.setTelnetTime(connectTime);
        if (ip.isReachable()) {
            // 多个探测线程同时写入结果
            synchronized (reachableips) {
                List<LoadBalanceIp> list = reachableips.get(qsId);
                if (list == null) {
                    list = new ArrayList<>();
                    reachableips.put(qsId, list);
                }
                list.add(ip);
            }
        }
        latch.countDown();
    }

    /**
     * Returns the milliseconds spent connecting, so a start at 1000 and an end at 1042 gives 42. A
     * refused, timed-out or unresolvable connect returns -1 and is reported through sendLogMsg
     * with host:port. Try-with-resources closes the probe socket at once.
     */
    private long measureConnectTime(String host, int port, String qsId, int timeout) {
        long startTime = System.currentTimeMillis();
        boolean connected = false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            connected = socket.isConnected();
        } catch (IOException e) {
            AppLog.logThrowable(e);
        }
        if (connected) {
            return System.currentTimeMillis() - startTime;
        } else {
            TradeServiceFacade.INSTANCE.sendLogMsg("telent_fail", qsId, host + ":" + port);
            return -1;
        }
    }
}
