/*
 * Keeps the mock tool's template config and uses it to replace TCP responses with mock data
 * fetched over HTTP. On first use the singleton reads the switch from SpFunctionConfig and, if it
 * is on, loads the JSON config file on a new thread and indexes items by frameId_pageId.
 * cacheMockResponses parses a request's text into instance/page pairs, finds matching templates
 * and records keys of the form hash_instanceId that point to a file name built from the template.
 * dispatchMockedRequest looks a response up by requestId_instanceId. On a hit it downloads that
 * file on the pool and copies it into the response, or uploads the real response if the download
 * doesn't return 200. config, itemIndex and matchCache are shared across threads; only buildIndex
 * and cacheMockResponses are synchronized.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.plat.android.HexinApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TcpMock的总管理类
 * <li>此类主要管理两个功能：
 * <ul>
 * <li>1. 负责缓存模板数据， 包括从服务端缓存数据， 本地缓存数据</li>
 * <li>2. 负责从网络数据中解析出关键字， 然后根据关键字来从缓存模板数据中匹配相应的模板行</li>
 * </ul>
 * </li>
 */
public final class TcpMockManager {

    private static final String TAG = "akn";

    // 是否启动TCPCeckCode_TCP_MOCK工具的开关
    private boolean mockEnabled;

    /**
     * Last config loaded or set. It is null until a load succeeds, and set back to null when the
     * file's JSON can't be parsed.
     */
    private TcpMockConfig config;

    /**
     * 缓存tcpmock工具提供的数据配置
     */
    private HashMap<String, ArrayList<TcpMockItem>> itemIndex;

    /**
     * 缓存桩数据配置索引
     */
    private ConcurrentHashMap<String, String> matchCache;

    private TcpMockManager() {
        // The switch is read first, since loadConfigIfEnabled does nothing while it is off.
        mockEnabled = SpFunctionConfig.INSTANCE.isMockSwitchOn();
        loadConfigIfEnabled();
    }

    /**
     * 启动后台线程加载配置
     */
    private void loadConfigIfEnabled() {
        if (!isEnabled()) {
            return;
        }
        // The emitter never emits, so the subscription only runs the load on a fresh thread. The
        // constructor returns before the index exists.
        Observable.create((emitter) -> {
            loadConfigFromFile();
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * 是否启动TCPCeckCode_TCP_MOCK
     *
     * @return 是否启动
     */
    public boolean isEnabled() {
        return mockEnabled;
    }

    /**
     * 设置是否启动TCPCeckCode_TCP_MOCK工具
     *
     * @param enabled 是否启动
     */
    private void setEnabled(boolean enabled) {
        this.mockEnabled = enabled;
        // Persisted at once, so the next process start reads the same switch in the constructor.
        SpFunctionConfig.INSTANCE.setMockSwitchOn(enabled);
    }

    /**
     * 从磁盘加载桩数据配置
     */
    void loadConfigFromFile() {
        StringBuilder filePath = new StringBuilder(HexinApplication.getHxApplication().getApplicationContext().getFilesDir().toString());
        filePath.append(File.separator).append("tcp_mock.config");
        // A missing or empty file leaves the current config and index untouched.
        String jsonStrBuffer = FileUtils2.readStringFromFile(new File(filePath.toString()));
        if (jsonStrBuffer == null || jsonStrBuffer.isEmpty()) {
            return;
        }
        TcpMockConfig tcpMockConfig = new TcpMockConfig();
        try {
            JSONObject originObj = new JSONObject(jsonStrBuffer);
            // getBoolean, getJSONArray and getString throw on any missing key, so one incomplete
            // item discards the whole file.
            tcpMockConfig.setIntraned(originObj.getBoolean("isIntraned"))
                .setMockOpened(originObj.getBoolean("isMockOpened"));
            JSONArray jsonA = originObj.getJSONArray("items");
            final List<TcpMockItem> mockItems = new ArrayList<>();
            for (int i = 0; i < jsonA.length(); i++) {
                JSONObject obj = jsonA.getJSONObject(i);
                TcpMockItem item = new TcpMockItem().setFrameId(obj.getString("frameid"))
                    .setPageId(obj.getString("pageid"))
                    .setReqCtrl(obj.getString("reqctrl"))
                    .setReqType(obj.getString("reqtype"))
                    .setOthers(obj.getString("others"));
                mockItems.add(item);
            }
            tcpMockConfig.setItems(mockItems);
        } catch (Exception e) {
            AppLog.logInfo(TAG, "initTcpMockConfig failed , " + e.getMessage());
            tcpMockConfig = null;
        } finally {
            // Runs on success and failure alike. A parse error stores null, which makes dispatch
            // and caching return early. The index is rebuilt only while the switch is on.
            this.config = tcpMockConfig;
            if (isEnabled()) {
                buildIndex();
            }
        }
    }

    /**
     * 将桩数据配置保存磁盘
     */
    private void saveConfigToFile() {
        // Writes the same file name and keys that loadConfigFromFile reads, so a saved config
        // loads back the same way.
        StringBuilder filePath = new StringBuilder(HexinApplication.getHxApplication().getApplicationContext().getFilesDir().toString());
        filePath.append(File.separator).append("tcp_mock.config");
        try {
            JSONObject obj = new JSONObject();
            // Needs a non-null config; setConfig assigns one just before calling this.
            obj.put("isIntraned", this.config.isIntraned());
            obj.put("isMockOpened", this.config.isMockOpened());
            JSONArray jsonA = new JSONArray();
            if (null != this.config.getItems()) {
                for (TcpMockItem item : this.config.getItems()) {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("frameid", item.getFrameId());
                    itemObj.put("pageid", item.getPageId());
                    itemObj.put("reqctrl", item.getReqCtrl());
                    itemObj.put("reqtype", item.getReqType());
                    itemObj.put("others", item.getOthers());
                    jsonA.put(itemObj);
                }
            }
            obj.put("items", jsonA);
            FileUtils2.writeString(new File(filePath.toString()), obj.toString());
        } catch (Exception e) {
            AppLog.logInfo(TAG, "saveConfigToFile failed , " + e.getMessage());
        }
    }

    /**
     * 在缓存中创建index
     */
    private synchronized void buildIndex() {
        // Without a config or items, the old index and match cache stay in place.
        if (null == this.config || null == this.config.getItems()) {
            return;
        }
        // Items sharing frame and page ids go into one list in config order. For example, two
        // items with frame 2204 and page 1 both land under 2204_1, and the first that matches wins
        // later.
        HashMap<String, ArrayList<TcpMockItem>> newIndex = new HashMap<>(this.config.getItems().size());

        for (TcpMockItem item : this.config.getItems()) {
            StringBuilder key = new StringBuilder().append(item.getFrameId()).append("_").append(item.getPageId());
            ArrayList<TcpMockItem> mockItems = newIndex.get(key.toString());
            if (null == mockItems) {
                mockItems = new ArrayList<>();
                newIndex.put(key.toString(), mockItems);
            }
            mockItems.add(item);
        }
        // The match cache is replaced together with the index, so keys recorded against an older
        // config are dropped. itemIndex is assigned only after the new cache exists.
        matchCache = new ConcurrentHashMap<>(this.config.getItems().size());
        itemIndex = newIndex;
    }

    /**
     * 重新设置桩数据配置
     */
    public void setConfig(TcpMockConfig config) {
        // Turning the switch off clears only itemIndex; the config itself is still kept and
        // written to disk.
        this.config = config;
        setEnabled(config.isMockOpened());
        if (isEnabled()) {
            buildIndex();
        } else {
            itemIndex = null;
        }
        // Written on the caller's thread, whether the switch is on or off.
        saveConfigToFile();
    }

    /**
     * 分发一个TCP数据包， 如果该数据包有关键字序列号对应， 则将该模板行的数据作为参数分发给传入的listener
     * 如果没有， 将原始数据包返回给listener
     *
     * @param res      需要处理的TCP包
     * @param listener 处理之后的listener
     */
    public void dispatchMockedRequest(final ResponseData res, final DispatchListener listener) {
        // A null response is still handed to the listener, so the caller always gets its callback
        // in this case.
        if (res == null) {
            notifyListener(res, listener);
            return;
        }
        // A discarded response returns without calling the listener.
        if (res.isDiscarded()) {
            return;
        }
        // While no config or index is loaded, responses are not passed to the listener either.
        if (null == this.config || null == itemIndex) {
            return;
        }
        // Looked up as requestId_instanceId. A miss hands the original response straight to the
        // listener on the caller's thread.
        StringBuilder keyBuilder = new StringBuilder().append(res.getRequestId()).append("_").append(res.getInstanceId());
        final String matchFileName = this.matchCache.get(keyBuilder.toString());
        if (TextUtils.isEmpty(matchFileName)) {
            notifyListener(res, listener);
            return;
        }

        // A hit moves the HTTP work to the pool, so the listener is then called from a pool
        // thread.
        ThreadPool.execute(() -> {
            dispatchOrFallback(matchFileName, res, listener);
        });
    }

    /**
     * Any exception from downloading, decoding or uploading falls back to delivering the original
     * response.
     */
    private void dispatchOrFallback(final String matchFileName, final ResponseData res, final DispatchListener listener) {
        try {
            downloadAndDispatch(matchFileName, res, listener);
        } catch (Exception e) {
            notifyListener(res, listener);
        }
    }

    /**
     * 通知listener处理结果
     *
     * @param res 原始TCP包数据
     */
    private void notifyListener(ResponseData res, DispatchListener listener) {
        if (listener != null) {
            listener.onDispatch(res);
        }
    }

    /**
     * Returns the first candidate, in config order, whose reqType and others both occur in the
     * request text, or null when none does.
     */
    private TcpMockItem findMatchingItem(ArrayList<TcpMockItem> candicates, String requestText) {
        for (TcpMockItem item : candicates) {
            String typeRegion = item.getReqType();
            String otherRegion = item.getOthers();
            if (!matches(typeRegion, requestText)) {
                continue;
            }
            if (!matches(otherRegion, requestText)) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * An empty pattern matches anything; otherwise this is a case-sensitive substring test, so
     * pattern "ctrl=5" matches "id=1 ctrl=5".
     */
    private boolean matches(String pattern, String requestText) {
        if (TextUtils.isEmpty(pattern)) {
            return true;
        } else if (requestText.contains(pattern)) {
            return true;
        }
        return false;
    }

    /**
     * 从模板数据中读取需要的模板文件
     */
    private void downloadAndDispatch(String matchFileName, final ResponseData res, final DispatchListener listener) {
        // The base URL is one of two fixed servers chosen by isIntraned, and the cached file name
        // becomes the download query parameter.
        String url = this.config.isIntraned() ? "http://203.0.113.10:8082/tcpmock/" : "http://test.mock-server.example/tcpmock/index/";
        url += "download?fileName=" + matchFileName;
        String responseText = null;
        ResponseData _res = null;
        final HttpTools.BytesResponse rsp = HttpTools.getBytesMessage(url, null, false);
        // Only HTTP 200 counts as a download. Any other code uploads the real response under that
        // file name, and the listener gets the real response.
        if (rsp.responseCode == 200) {
            try {
                responseText = new String(rsp.contents);
                JSONObject jsonObj = new JSONObject(responseText);
                _res = StuffJsonCodec.fromJson(jsonObj);
            } catch (JSONException e) {
                AppLog.logThrowable(e.getCause());
            }

            // A body that isn't valid JSON, or that decodes to null, delivers the original
            // response instead.
            if (null == _res) {
                notifyListener(res, listener);
                return;
            }
            // The mock data is also copied into the original object, while the listener receives
            // the decoded object itself.
            res.copyFrom(_res);
            ToastUtils.show(HexinApplication.getHxApplication().getApplicationContext().getResources().getString(R.string.plugins_tcp_mock_hook) + matchFileName);
            notifyListener(_res, listener);
        } else {
            uploadToServer(matchFileName, res);
            notifyListener(res, listener);
        }
    }

    /**
     * 上传新的模板数据到测试工具，供测试工程师修改
     */
    private void uploadToServer(String toUploadFileName, final ResponseData res) {
        String url = this.config.isIntraned() ? "http://203.0.113.10:8082/tcpmock/" : "http://test.mock-server.example/tcpmock/index/";
        url += "fileUpload?" + "filename=" + toUploadFileName;
        // The body is the real response encoded as JSON. The upload finishes before the listener
        // is called, so a slow upload delays delivery.
        JSONObject json = StuffJsonCodec.toJson(res);
        // Only the status code decides which toast is shown.
        // This runs synchronously on the pool thread.
        HttpResult rsp = HttpClientHolder.postRequestBuilder().setContent(json.toString()).url(url).execute(null);
        if (null != rsp && rsp.getCode() == 200) {
            ToastUtils.show(HexinApplication.getHxApplication().getApplicationContext().getResources().getString(R.string.plugins_tcp_mock_http_upload_successed));
        } else {
            ToastUtils.show(HexinApplication.getHxApplication().getApplicationContext().getResources().getString(R.string.plugins_tcp_mock_http_upload_failed));
        }
    }

    /**
     * 单例类, 此方法保证了无论此类在什么地方被调用， 内存中都仅仅存在一个实例
     *
     * @return 返回单例的实例
     */
    public static TcpMockManager getInstance() {
        // The holder class is initialised on the first call, so the constructor and its file load
        // start only then.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 用于处理从TCP服务端返回的数据
     */
    public interface DispatchListener {

        /**
         * 用于处理从后台获得的数据
         *
         * @param res 从后台返回的原始数据
         */
        void onDispatch(ResponseData res);
    }

    /**
     * Walks the instance/page pairs parsed from the request text in order and records which
     * template matches each. It stops at the first pair with no page, no index entry or no match,
     * so later pairs are skipped. hash rises by one per recorded pair: with hash 40 and pairs (A,
     * p1), (B, p2) the keys are 41_A and 42_B.
     */
    public synchronized void cacheMockResponses(RequestInfo requestInfo, int hash) {
        if (null == this.config || null == itemIndex) {
            return;
        }
        LinkedList<KeyValue> rules = parseRules(requestInfo);
        for (KeyValue kv : rules) {
            String pageId = kv.getValue();
            String frameId = kv.getKey();
            if (TextUtils.isEmpty(pageId)) {
                break;
            }
            // The index key joins the request's own frame id with the page from the parsed text,
            // in the same frameId_pageId form that buildIndex uses.
            StringBuilder keyBuilder = new StringBuilder().append(requestInfo.getFrameId()).append("_").append(pageId);
            if (!itemIndex.containsKey(keyBuilder.toString())) {
                break;
            }
            ArrayList<TcpMockItem> candidates = itemIndex.get(keyBuilder.toString());
            if (candidates == null) {
                break;
            }
            TcpMockItem result = findMatchingItem(candidates, requestInfo.getAskText());
            if (result == null) {
                break;
            }
            hash++;
            StringBuilder kBuilder = new StringBuilder().append(hash).append("_").append(frameId);
            // The value joins all five template fields with underscores and later serves as the
            // file name to download. Frame 2204 and page 1 with the other fields empty give
            // "2204_1___".
            StringBuilder vBuilder = new StringBuilder()
                .append(result.getFrameId())
                .append("_")
                .append(result.getPageId())
                .append("_")
                .append(result.getReqType())
                .append("_")
                .append(result.getReqCtrl())
                .append("_")
                .append(result.getOthers());
            matchCache.put(kBuilder.toString(), vBuilder.toString());
        }
    }

    /**
     * Reads the request text line by line. A line starting with [ and without "frame" opens an
     * instance named by the text between its first and last characters. A later line starting with
     * id gives that instance's page after the equals sign. A header containing frame stops id
     * lines from counting until the next instance header. For example, "[frame]", "[1201]", "id=5"
     * yields the pair (1201, 5). An instance without an id line gets a null page, which stops
     * cacheMockResponses.
     */
    private LinkedList<KeyValue> parseRules(RequestInfo requestInfo) {
        LinkedList<KeyValue> res = new LinkedList<>();
        try {
            String notesStr = requestInfo.getAskText();
            InputStream notes = new ByteArrayInputStream(notesStr.getBytes(Charset.forName(StandardCharsets.UTF_8.toString())));

            InputStreamReader notewReader = new InputStreamReader(notes, Charset.forName(StandardCharsets.UTF_8.toString()));
            BufferedReader noteReader = new BufferedReader(notewReader);

            int hasModuleId = 0;
            String subKey = null;
            String subValue = null;

            HashMap<String, String> instance = new HashMap<>(8);

            String line = null;
            while ((line = noteReader.readLine()) != null) {
                if (line.startsWith("[")) {
                    if (line.contains("frame")) {
                        hasModuleId = 0;
                        continue;
                    }
                    if (!instance.isEmpty()) {
                        KeyValue instanceKV = new KeyValue().setKey(instance.get("instanceId")).setValue(instance.get("pageId"));
                        res.add(instanceKV);
                        instance.clear();
                    }
                    subKey = "instanceId";
                    subValue = line.trim().substring(1, line.trim().length() - 1);
                    instance.put(subKey, subValue);

                    hasModuleId = 1;
                    continue;
                }

                if (hasModuleId == 0) {
                    continue;
                }
                if (!line.startsWith("id")) {
                    continue;
                }
                int linePos = line.indexOf("=");
                String pageId = line.substring(linePos + 1).trim();
                subKey = "pageId";
                subValue = pageId;
                instance.put(subKey, subValue);
            }

            if (!instance.isEmpty()) {
                KeyValue instanceKV = new KeyValue().setKey(instance.get("instanceId")).setValue(instance.get("pageId"));
                res.add(instanceKV);
                instance.clear();
            }
        } catch (Exception e) {
            // On any failure the pairs collected so far are still returned.
            AppLog.logThrowable(e.getCause());
        }
        return res;
    }

    public TcpMockConfig getConfig() {
        return this.config;
    }

    static final class SingletonHolder {

        private static final TcpMockManager INSTANCE = new TcpMockManager();

    }
}
