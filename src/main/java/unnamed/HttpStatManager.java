/*
 * Builds advertising and page-count statistics reports as query strings and sends them as
 * fire-and-forget HTTP GET requests to a fixed stat endpoint. The public send methods all reach
 * buildStatUrl, which joins the report type, position, event, user, app and device details with
 * any extra parameters. sendUrlAsync hands the URL to a thread pool, where requestUrl adds a
 * packagename parameter if it is missing, sends the WebView cookies for the URL, stores any
 * Set-Cookie values and posts the status code to a shared message handler. analysisClientCount
 * inspects client URLs, and for id-count URLs buildStatDataInfo merges the URL's data with
 * BehaviorTracker's runtime values and page records, updating those records as it goes.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * @description VAS投放上报统计类
 */

public class HttpStatManager {
    /**
     * 上报类型 - 显示
     */
    public static final int TYPE_SHOW = 1;

    /**
     * 上报类型 - 点击
     */
    public static final int TYPE_CLICK = 2;

    /**
     * 上报类型 - 错误
     */
    public static final int TYPE_ERROR = 3;

    /**
     * 上报类型，对应 adms / adts
     */
    public static final int TYPE_SHOW_SHORT_AD = 4;

    /**
     * 上报类型，对应 admf / adtf
     */
    public static final int TYPE_FORCE_SHOW_AD = 5;

    /**
     * 上报类型，对应 free
     */
    public static final int TYPE_MIDDLEWARE_STAT = 6;

    /**
     * Used only by sendAwakeStat; it maps to "fu_web" in the general table and has no entry in the
     * trade table.
     */
    private static final int TYPE_AWAKE = 7;

    /**
     * url 格式
     *
     * @param statType
     * @param position
     * @param exposeEvent
     * @param packageName
     * @param pageId
     */
    private static String buildStatUrl(int statType, String position, String exposeEvent, String packageName, int pageId, HashMap<String, String> map) {
        // The base ends in "?" so the formatted "id" parameter follows it directly.
        String ht = "https://stat.tracking.example/q?";
        StringBuilder sb = new StringBuilder();
        sb.append(ht);
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        String userId;
        // A trimmed id from the middleware user info wins; otherwise the id is read from
        // SharedPrefs using these two strings.
        if (userInfo != null && userInfo.getUserId() != null) {
            userId = userInfo.getUserId().trim();
        } else {
            userId = SharedPrefs.getString("_sp_last_username", "login_userid");
        }
        String app = HexinApplication.getHxApplication().getPackageName();
        String typeStr;
        // Only the "tradeloginad" position uses the trade table (adt, adtc, ...); for it,
        // TYPE_MIDDLEWARE_STAT or TYPE_AWAKE give an empty type, so the id starts with "_".
        if ("tradeloginad".equals(position)) {
            typeStr = getTradeStatTypeStr(statType);
        } else {
            typeStr = getStatTypeStr(statType);
        }
        // Spaces in the model become underscores because none of these values are URL-encoded
        // before they go into the query.
        String mod = android.os.Build.MODEL.replace(" ", "_");
        // id is type_position_event: TYPE_SHOW, "banner" and "e1" give id=adm_banner_e1; ts is in
        // whole seconds. The caller's packageName fills adtype, while packagename carries this
        // app's own package name.
        String format = String.format("id=%s_%s_%s" +
                        "&ld=mobile" +
                        "&ts=%s" +
                        "&client_userid=%s" +
                        "&platform=gphone" +
                        "&app_ver=%s" +
                        "&operator=%s" +
                        "&adtype=%s" +
                        "&device=%s" +
                        "&packagename=%s"
                , typeStr
                , position
                , exposeEvent
                , System.currentTimeMillis() / 1000
                , userId
                , HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix
                , "android" + Build.VERSION.RELEASE
                , packageName
                , mod
                , app);
        sb.append(format);

        // -1 is what every non-click path passes, so clicktype appears only for clicks with a real
        // page id: pageId 3 gives "&clicktype=3".
        if (statType == TYPE_CLICK && pageId != -1) {
            sb.append(String.format("&clicktype=%s", pageId));
        }
        // Extras are appended raw in HashMap order, so a key that repeats a fixed parameter is
        // sent twice rather than replacing it.
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(map.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * 通过参数上报
     *
     * @param statType
     * @param position
     * @param exposeEvent
     */
    public static void sendStat(int statType, String position, String exposeEvent) {
        // Passes an empty packageName; the chain ends in sendStatUrl with pageId -1 and no extra
        // params.
        sendStatWithExtra(statType, position, exposeEvent, "");
    }

    public static void sendStatWithExtra(int statType, String position, String exposeEvent, String packageName) {
        sendStatWithParams(statType, position, exposeEvent, packageName, null);
    }

    public static void sendStatWithParams(int statType, String position, String exposeEvent, String packageName, HashMap<String, String> params) {
        sendStatUrl(statType, position, exposeEvent, packageName, -1, params);
    }

    /**
     * Click variants always report TYPE_CLICK and pass the caller's pageId so buildStatUrl can add
     * clicktype.
     */
    public static void sendClickStat(String position, String exposeEvent, int pageId) {
        sendClickStatWithExtra(position, exposeEvent, "", pageId);
    }

    public static void sendClickStatWithExtra(String position, String exposeEvent, String packageName, int pageId) {
        sendClickStatWithParams(position, exposeEvent, packageName, pageId, null);
    }

    public static void sendClickStatWithParams(String position, String exposeEvent, String packageName, int pageId, HashMap<String, String> params) {
        sendStatUrl(TYPE_CLICK, position, exposeEvent, packageName, pageId, params);
    }


    /**
     * The URL is built on the caller's thread; only the network request runs on the pool.
     */
    private static void sendStatUrl(int statType, String position, String exposeEvent, String packageName, int pageId, HashMap<String, String> map) {
        String urlString = buildStatUrl(statType, position, exposeEvent, packageName, pageId, map);
        sendUrlAsync(urlString);
    }

    public static void sendAwakeStat(String clickid) {
        String eventType = "awake";
        // A stored first-launch clip key is looked up once and then cleared, so only the first
        // awake report after it can become "download", and only when the clip text contains
        // clickid.
        if (!TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getAppFirstLaunchClipPassWeb())) {
            String clipString = SpFunctionConfig.INSTANCE.getClipProperty().getValueByKey(SpFunctionConfig.INSTANCE.getAppFirstLaunchClipPassWeb());
            SpFunctionConfig.INSTANCE.setAppFirstLaunchClipPassWeb("");
            if (clipString.contains(clickid)) {
                eventType = "download";
            }
        }
        // clickid is appended as is after "&", with no key of its own.
        sendUrlAsync(buildStatUrl(TYPE_AWAKE, "source", eventType, "", -1, null) + "&" + clickid);
    }

    public static void sendUrlAsync(final String url) {
        // A null URL sends nothing; any exception in the request is caught and logged on the
        // worker thread, so failures never reach the caller and nothing is retried.
        if (url != null) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestUrl(url);
                    } catch (Exception e) {
                        AppLog.logError("AM_CBAS", "httpClientCount exception =" + e);
                    }
                }
            });
        }
    }

    private static void requestUrl(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Adds packagename if missing; the cookie lookup and the request both use this full URL.
        String fullUrl = ensurePackageName(url);

        AppLog.logDebug("HTTPStatManager", "request url=" + url);
        HttpGet httprequest = new HttpGet(fullUrl);
        BasicHttpParams httpParameters = new BasicHttpParams();
        // 10 s to connect and 15 s waiting for data.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        // The stat request carries whatever cookies the WebView cookie store holds for this URL.
        String cookie = getCookie(fullUrl);
        if (cookie != null) {
            httprequest.addHeader("cookie", cookie);
        }
        httprequest.setParams(httpParameters);
        // A new client is created for each request and its connection manager is shut down in the
        // finally block.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httprequest);
            StatusLine line = response.getStatusLine();
            // Stays -1 when the response has no status line, and that -1 is what the handler
            // message reports.
            int statuscode = -1;
            if (line != null) {
                statuscode = line.getStatusCode();
            }
            //保存cookie
            Header[] headers = response.getHeaders("Set-Cookie");
            // Each non-null Set-Cookie value is stored separately, keyed by the url as passed in.
            if (headers != null && headers.length > 0) {
                String v1 = null;
                for (int i = 0; i < headers.length; i++) {
                    v1 = headers[i].getValue();
                    if (v1 != null) {
                        setCookie(url, v1);
                    }
                }
            }
            // The body is never read; its stream is only closed.
            HttpEntity entity = response.getEntity();
            InputStream content = entity != null ? entity.getContent() : null;

            if (content != null) {
                content.close();
            }
            Handler handler = HandlerProvider.getInstance(HexinApplication.getHxApplication()).getMessageHandler();
            if (handler != null) {
                // arg1 is 2 and obj holds the URL with its status code, for whichever component
                // reads this handler.
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.arg1 = 2;
                obtainMessage.obj = fullUrl + " statusCode:" + statuscode;
                handler.sendMessage(obtainMessage);
            }
        } finally {
            // Runs even when execute throws; the exception then propagates to sendUrlAsync's
            // catch.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 通过消息ID上报
     *
     * @param id
     */
    private static void sendStatById(String id) {
        // id is the whole query string appended after "?"; analysisClientCount calls this only
        // with a non-empty one.
        if (id == null) {
            return;
        }
        String url = "https://stat.tracking.example/q?" + id;
        AppLog.logDebug("HTTPStatManager", "message id:" + id);
        sendUrlAsync(url);
    }

    private static String ensurePackageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // The first segment still holds the scheme, host and "?", so only parameters after an "&"
        // can match startsWith.
        String[] parts = HexinUtils.split(url, "&");
        boolean packageFound;
        if (parts != null && parts.length > 0) {
            packageFound = false;
            for (String p : parts) {
                if (p != null && p.startsWith("packagename=")) {
                    packageFound = true;
                    break;
                }
            }
        } else {
            // Falls back to a plain substring check only when the split yields nothing.
            packageFound = url.contains("packagename=");
        }

        if (!packageFound) {
            // Example: "...q?a=1&b=2" becomes "...q?a=1&b=2&packagename=<pkg>"; a URL already
            // ending in "&" gets no second one.
            if (!url.endsWith("&")) {
                url += "&";
            }
            url += ("packagename=" + HexinUtils.obtainCurrentAppPackagename());
        }
        return url;
    }

    /**
     * 通过 url 设置 cookie
     *
     * @param url
     * @param value
     */
    public static void setCookie(String url, String value) {
        // Null url or value is ignored, and any exception from the cookie store is logged, not
        // thrown.
        if (url == null || value == null) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager == null) {
                return;
            }
            cookieManager.setCookie(url, value);
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * 通过 url 获取 cookie
     *
     * @param url
     */
    public static String getCookie(String url) {
        if (url == null) {
            return null;
        }
        String ret = null;
        try {
            // The sync manager is created before the cookie store is read, which older Android
            // versions need before CookieManager is used; null comes back for a null url, a
            // missing manager or any exception.
            CookieSyncManager.createInstance(HexinApplication.getHxApplication());
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager == null) {
                return null;
            }
            ret = cookieManager.getCookie(url);
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return ret;
    }

    /**
     * 计数分析
     *
     * @param newurl
     * @return int 1: 页面计数， 2: 点击计数, 0：其他
     */
    public static int analysisClientCount(String newurl) {
        AppLog.logInfo("HTTPStatManager", "analysisClientCount(), url=" + newurl);
        // indexOf > 0 means the marker must appear after the first character. Page counts return 1
        // without sending anything.
        if (newurl.indexOf("client.html?action=Clientcount") > 0) {
            return 1;
        } else if (newurl.indexOf("client.html?action=idcount") > 0) {
            // Only the text after the last "^" is used:
            // "...client.html?action=idcount^id=5&isclick=1" yields "id=5&isclick=1". 2 is
            // returned even when nothing is sent.
            String[] strs = HexinUtils.split(newurl, "^");
            if (strs != null && strs.length > 0) {
                String data = buildStatDataInfo(strs[strs.length - 1]);
                if (!TextUtils.isEmpty(data)) {
                    sendStatById(data);
                }
            }
            return 2;
        }
        return 0;

    }


    /**
     * 计数信息处理
     * data格式为 key1=value1&key2=value2，合并运行时信息后拼成上报参数，并附加 packagename
     */
    private static String buildStatDataInfo(String date) {
        AppLog.logDebug("HTTPStatManager", "buildStatDataInfo = " + date);
        String ret = "";
        StringBuilder sb = new StringBuilder();
        // An input that splits into nothing returns "", which analysisClientCount does not send.
        String[] strs = HexinUtils.split(date, "&");
        if (strs != null && strs.length > 0) {
            Map<String, String> ms = new HashMap<>(strs.length + 5);
            boolean isClick = false;
            for (String info : strs) {
                // Entries with no "=" or starting with "=" are skipped.
                if (info == null || info.indexOf("=") <= 0) {
                    continue;
                }
                String[] valuePair = HexinUtils.split(info, "=");
                // isclick is used up here and never forwarded; only the value "1" marks a click.
                if ("isclick".equals(valuePair[0])) { //移除操作判断是否进行点击操作,1代表进行点击操作
                    if (valuePair.length == 2 && "1".equals(valuePair[1])) {
                        isClick = true;
                    }
                } else if (valuePair != null && valuePair.length == 2) {
                    ms.put(valuePair[0], valuePair[1]);
                } else if (valuePair != null && valuePair.length == 1) {
                    ms.put(valuePair[0], "");

                }
            }
            //获取页面计数对象，从中取信息进行添加
            Map<String, String> currentMaps = BehaviorTracker.getRuntimeMap();
            if (currentMaps != null && currentMaps.size() > 0) {
                Set<String> currentKeys = currentMaps.keySet();
                for (String currentKey : currentKeys) {
                    if (!ms.containsKey(currentKey)) {
                        ms.put(currentKey, currentMaps.get(currentKey));
                    }
                }
            }
            CbasJumpPageModel cbasJumpPageModel = BehaviorTracker.getCurrentRecord();
            // A non-click report stores the data's id as the runtime "id" and on the current
            // record; without an id in the data, null is stored.
            if (!isClick) {
                BehaviorTracker.putRuntimeValue("id", ms.get("id")); //使用数据中给定的id
                if (cbasJumpPageModel != null) {
                    cbasJumpPageModel.setWebResourceId(ms.get("id"));
                }
            }
            // Defaults is_fanhui to the previous record's backType, else the current one's, else
            // 0. It is read before the click branch below clears backType, so the click report
            // itself still carries the old value.
            if (!ms.containsKey("is_fanhui")) {
                CbasJumpPageModel jm = BehaviorTracker.getPreviousRecord();
                int clickReason = 0; //是否通过返回键进入或返回
                if (jm != null) {
                    clickReason = jm.backType;
                } else if (cbasJumpPageModel != null) { //否则取当前页面的返回状态
                    clickReason = cbasJumpPageModel.backType;
                }
                ms.put("is_fanhui", String.valueOf(clickReason));
            }
            // After a click, backType on both records and any runtime is_fanhui are reset to 0, so
            // later reports stop carrying that value.
            if (isClick) { //如果这次需要上报点击事件上报
                CbasJumpPageModel jm = BehaviorTracker.getPreviousRecord();
                if (jm != null) {
                    jm.backType = 0;
                }
                if (cbasJumpPageModel != null) {
                    cbasJumpPageModel.backType = 0;
                }
                if (BehaviorTracker.getRuntimeValue("is_fanhui") != null) {
                    BehaviorTracker.putRuntimeValue("is_fanhui", String.valueOf(0));
                }
            }
            if (!ms.containsKey("from_frameid")) { //如果没有来源页面标识进行设置
                // For a client-to-web page, the source comes from the last record, preferring its
                // special object and replacing "^" with "-". A click clears the flag, so later
                // reports use the current record's frame id instead.
                if (cbasJumpPageModel != null && cbasJumpPageModel.fromClient2Web) { //页面跨页加载
                    if (isClick) {
                        cbasJumpPageModel.fromClient2Web = false;
                    }
                    CbasJumpPageModel resource = BehaviorTracker.getLastRecord();
                    if (resource != null) {
                        ms.put("from_frameid", resource.getFrameId());
                        String fromObj = resource.getSpecialCbasObj() != null ? resource.getSpecialCbasObj() : resource.getCbasObj();
                        ms.put("from_object", HexinUtils.replaceAll(fromObj, "^", "-"));
                    }
                } else if (cbasJumpPageModel != null) { //与上页来源标识一致
                    ms.put("from_frameid", cbasJumpPageModel.getFrameId());
                }
            }
            // to_frameid comes from the current record unless the data set one.
            if (!ms.containsKey("to_frameid")) {
                CbasJumpPageModel toModel = BehaviorTracker.getCurrentRecord();
                if (toModel != null) {
                    ms.put("to_frameid", toModel.getFrameId());
                }
            }
            // Pairs are written in HashMap order; empty keys are skipped and null values become
            // empty strings.
            Set<String> keys = ms.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = ms.get(key);
                if (value == null) {
                    value = "";
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
            // packagename is always added last, even if the data already had one.
            sb.append("packagename");
            sb.append("=");
            sb.append(HexinUtils.obtainCurrentAppPackagename());
            sb.append("&");
            // Always true here; it strips the trailing "&": {id=5, is_fanhui=0} gives
            // "id=5&is_fanhui=0&packagename=<pkg>", in any key order.
            if (sb.length() > 0) {
                ret = sb.substring(0, sb.length() - 1);
            }
            AppLog.logVerbose("HTTPStatManager", "the http client stat count info is :" + ret);
        }
        return ret;
    }

    /**
     * Unknown codes map to an empty string.
     */
    private static String getStatTypeStr(int statCode) {
        String typeStr = "";
        switch (statCode) {
            case TYPE_SHOW:
                typeStr = "adm";
                break;
            case TYPE_CLICK:
                typeStr = "admc";
                break;
            case TYPE_ERROR:
                typeStr = "aderror";
                break;
            case TYPE_SHOW_SHORT_AD:
                typeStr = "adms";
                break;
            case TYPE_FORCE_SHOW_AD:
                typeStr = "admf";
                break;
            case TYPE_MIDDLEWARE_STAT:
                typeStr = "free";
                break;
            case TYPE_AWAKE:
                typeStr = "fu_web";
                break;
            default:
                break;
        }
        return typeStr;
    }

    /**
     * TYPE_MIDDLEWARE_STAT and TYPE_AWAKE have no trade prefix and fall through to an empty
     * string.
     */
    private static String getTradeStatTypeStr(int statCode) {
        String tradeStatType = "";
        switch (statCode) {
            case TYPE_SHOW:
                tradeStatType = "adt";
                break;
            case TYPE_CLICK:
                tradeStatType = "adtc";
                break;
            case TYPE_ERROR:
                tradeStatType = "aderror";
                break;
            case TYPE_SHOW_SHORT_AD:
                tradeStatType = "adts";
                break;
            case TYPE_FORCE_SHOW_AD:
                tradeStatType = "adtf";
                break;
            default:
                break;
        }
        return tradeStatType;
    }

    /**
     * Keeps a page's web cbas id (the "cbas-web=" part of a client URL) on the current page
     * record, where the stat report takes it from.
     */
    public static void saveWebCbas(String webCbas) {
        CbasJumpPageModel record = BehaviorTracker.getCurrentRecord();
        // A null or empty id leaves the record's existing id unchanged, as does a missing current
        // record.
        if (record != null && !TextUtils.isEmpty(webCbas)) {
            record.setWebResourceId(webCbas);
        }
    }
}
