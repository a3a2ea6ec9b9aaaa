/*
 * Fetches advertisement lists from a server, caches the raw JSON in a cache file, and pushes it to
 * registered listeners; static helpers then read ad positions back out of that cache or out of a
 * given JSON string. A single shared instance is created through getInstance and dropped when the
 * app exits. The requestAds, requestNewAds and loadOldAds paths each run network or file work on a
 * ThreadPool executor, and each one first clears the current data and notifies listeners with an
 * empty string. A response is accepted only when its "adlist" object has at least one key.
 * Alongside the list, three request codes are kept in a separate parameters file and sent with the
 * next group request.
 */
package com.evtanix.android.component.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KaihuFlagManager;
import unnamed.UserSourceManager;
import unnamed.ResourceUrlManager;
import unnamed.OnAppExitListener;
import unnamed.HardwareConfigManager;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.CacheStorage;
import unnamed.SharedPrefs;

/**
 * Process-wide holder of the latest ad JSON and its listeners; registered with MiddlewareProxy so
 * onAppExit can clear it.
 */
public class HxAdManager implements OnAppExitListener {

    private static final String TAN_CHUANG_AD = "tanchuang";

    private static final String J_YYBLIST = "j_yyblist";

    private static final String W_YYBLIST = "w_yyblist";

    private static final String WARNING_AD = "warning";

    public static final String ALERT_AD = "alert";

    // 列表数据
    public static final String AD_LISTFILE = "ad_list.txt";

    // 参数数据
    private static final String AD_PARAMS_FILE = "ad_params_file.txt";

    private static HxAdManager instance;

    private static final String TAG = "HxAdManager";

    // 2592000000(30*24*60*60*1000)
    public static final long KEEP_IMG_PERIOD = Long.parseLong("2592000000");

    // 86400000
    public static final long DELETE_IMG_PERIOD = 86400000L;

    public static final String ADFLAG = "adflag";

    public static final String ADLIST = "adlist";

    public static final String AD_CONTENT_TYPE_SHOWTIME = "showtime";

    public static final String CLICK_URL = "clickurl";

    public static final String SHOW_URL = "showurl";

    public static final String GROUPID = "groupid";

    public static final String HEIGHT = "height";

    public static final String WIDTH = "width";

    public static final String IMG_URL = "imgurl";

    public static final String JUMP_URL = "jumpurl";

    public static final String IS_OPEN_INNER_WEBVIEW = "isOpenInnerWebView";

    public static final String IP_CODE = "ip_code";

    public static final String MOBI_CODE = "mobi_code";

    public static final String USE_CODE = "use_code";

    public static final String PLATFORM = "platform";

    public static final String USERID = "userid";

    public static final String VERSION_ID = "versionid";

    public static final String KEY_AD = "ad";

    public static final String KEY_POSITION = "position";

    public static final String KEY_ADID = "adid";

    public static final String KEY_UPDATE_TIME = "updatetime";

    public static final String KEY_START_TIME = "starttime";

    public static final String KEY_END_TIME = "endtime";

    public static final String KEY_IMG_URL = "imgurl";

    public static final String KEY_JUMP_URL = "jumpurl";

    public static final String KEY_IS_OPEN_INNER_WEBVIEW = "isOpenInnerWebView";

    public static final String KEY_FREQUENCY = "frequency";

    public static final String AD_POSITION_TRADEAD = "tradeloginad";

    public static final String AD_POSITION_YUNYING = "yunying";

    public static final String AD_POSITION_SERVEPAGE = "server";

    public static final String AD_POSITION_KAIPING = "kaiping";

    public static final String AD_POSITION_LUNGUTANG = "lungutangad";

    public static final String AD_POSITION_CARD = "kapian";

    public static final String AD_POSITION_CARD2 = "cpyyw";

    public static final String AD_POSITION_JIAODIAN = "jiaodian";

    public static final int TYPE_FIRST_PAGE = 0;

    public static final int TYPE_SERVE_PAGE = 1;

    public static final int TYPE_TRADE_LOGIN_PAGE = 2;

    public static final int TYPE_FIRST_PAGE_CARD_OPERATION = 3;

    public static final int TYPE_FIRST_PAGE_CARD2_OPERATION = 4;

    /**
     * Guarded by its own monitor in every method that touches it; notifyAdsListener iterates over
     * a copy taken under that lock.
     */
    private ArrayList<OnAdsListReceiverListener> mOnAdsListReceiverListenerList = null;

    /**
     * Raw JSON of the last accepted ad list. It is null after clearCurrentData and until a request
     * or cache load succeeds, and it is written from pool threads.
     */
    private String mAdsData = null;

    /**
     * Only stored and returned here, for callers to track whether the popup ad has been shown.
     */
    private boolean isShowedPopupAds = false;
    /**
     * Set only by requestAds: true when the HTTP helper returned null, false for any returned
     * body, even an empty one.
     */
    private boolean isRequestDataError = false;
    /**
     * Holds the use, mobi and ip codes sent by createRequestParameter; restored from the
     * parameters file in the constructor.
     */
    private BannerParameterModel mBannerParameterModel;
    private Context mContext;

    /**
     * A listener that registers after data has already arrived gets the current JSON at once, on
     * the calling thread, and is then stored once, because duplicates are skipped by contains.
     */
    public void addOnAdsListReceiverListener(OnAdsListReceiverListener listener) {
        if (mAdsData != null && listener != null) {
            listener.onAdsListReceive(mAdsData);
        }
        synchronized (mOnAdsListReceiverListenerList) {
            if (!mOnAdsListReceiverListenerList.contains(listener)) {
                mOnAdsListReceiverListenerList.add(listener);
            }
        }
    }

    public void removeOnAdsListReceiverListener(OnAdsListReceiverListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mOnAdsListReceiverListenerList) {
            mOnAdsListReceiverListenerList.remove(listener);
        }
    }

    /**
     * The listener list must exist before any add, remove or notify call. Reading the parameters
     * cache here means the first group request already carries the saved codes.
     */
    public HxAdManager(Context context) {
        this.mContext = context;
        mOnAdsListReceiverListenerList = new ArrayList<OnAdsListReceiverListener>();
        initBannerListParameterCache();
    }

    /**
     * Lazily creates the instance with the application context, so no Activity is held. After
     * onAppExit resets it, the next call builds a fresh instance and registers it again.
     */
    public static HxAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new HxAdManager(context.getApplicationContext());
            MiddlewareProxy.addAppExitListener(instance);
        }
        return instance;
    }


    /**
     * 异步请求广告数据
     */
    public void requestAds() {

        // The error flag and the cleared data are set on the calling thread before the background
        // request starts. Until it finishes, listeners see no ads.
        isRequestDataError = false;

        clearCurrentData();

        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = ResourceUrlManager.getStringByIdStatic(R.string.ads_url) + buildRequestUrlParam();
                String content = HexinUtils.requestJsonString(url);

                // Distinguishes a failed request (null) from an empty reply; both stop processing
                // on the next check.
                isRequestDataError = content == null;

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Both checks run before the && test, so the parameter codes are updated and
                // written even when the ad list itself is rejected.
                boolean checkoutAdsValid = checkoutAdsValid(content);
                boolean parseAdsParamsData = parseAdsParamsData(content);

                // Only a valid list that parses is cached, published and delivered. The
                // ResourceUrlManager valid flag is cleared only on this success path.
                if (checkoutAdsValid && parseAdsParamsData) {
                    saveAdsData(content);
                    mAdsData = content;
                    notifyAdsListener(content);
                    //如果为有效-置为无效
                    if (ResourceUrlManager.getInstance().isValid()) {
                        ResourceUrlManager.getInstance().setValid(false);
                    }
                }
            }
        });
    }


    public boolean isShowedPopupAds() {
        return isShowedPopupAds;
    }

    public void setShowedPopupAds(boolean showedPopupAds) {
        isShowedPopupAds = showedPopupAds;
    }

    public boolean isRequestDataError() {
        return isRequestDataError;
    }

    /**
     * Joins the fields with "%5E", the percent-encoded '^'. An example result is
     * "userid=123%5Ebuild_version=V%5Eplatform=gphone%5Etrade=Q%5Ecomefrom=S". comefrom is left
     * empty when the stored source is "noSource", and the user id falls back to the cached one
     * when the middleware has none.
     */
    private String buildRequestUrlParam() {
        String userId = MiddlewareProxy.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = HexinUtils.getUserIdFromCache();
        }
        String buildVersion = "build_version=" + HardwareConfigManager.appletVersion;
        StringBuilder builder = new StringBuilder();
        builder.append("userid=").append(userId).append("%5E")
                .append(buildVersion).append("%5E")
                .append("platform=gphone").append("%5E")
                .append("trade=").append(KaihuFlagManager.getInstance().getSavedQsid()).append("%5E")
                .append("comefrom=").append(
                TextUtils.equals(UserSourceManager.getInstance().getSourceFromSp(), "noSource") ? "" : UserSourceManager.getInstance().getSourceFromSp());
        return builder.toString();
    }

    /**
     * 重新请求广告数据
     */
    public void reRequestNewAds() {
        // GROUPID and ADFLAG also serve as keys inside the "sp_group_ad" preferences, which
        // requestNewAds writes.
        String groupId = SharedPrefs.getString(HexinApplication.getHxApplication(), "sp_group_ad", GROUPID);
        String adFlag = SharedPrefs.getString(HexinApplication.getHxApplication(), "sp_group_ad", ADFLAG);
        requestNewAds(groupId, adFlag);
    }

    /**
     * 异步请求广告数据
     * 请求内容为各个广告位的广告内容
     *
     * @param groupId 组id
     */
    public void requestNewAds(final String groupId, final String adFlag) {
        // Deletes the cached list synchronously, before the request is made, so a failed request
        // leaves no cache behind.
        clearCurrentData();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The group is saved and the flag is blanked before the request. If the request
                // fails, the stored flag stays empty, and a later loadOldAds with a non-empty flag
                // will not match it and will fetch again.
                SharedPrefs.putString(HexinApplication.getHxApplication(), "sp_group_ad", GROUPID, groupId);
                SharedPrefs.putString(HexinApplication.getHxApplication(), "sp_group_ad", ADFLAG, "");

                String content = requestAdsData(groupId);
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                boolean checkoutAdsValid = checkoutAdsValid(content);
                boolean parseAdsParamsData = parseAdsParamsData(content);

                if (checkoutAdsValid && parseAdsParamsData) {
                    // The new flag is stored only if the cache write succeeded, so a stored group
                    // and flag pair implies a cache file was written for it. The data is still
                    // published when the write fails.
                    boolean adsDataSucc = saveAdsData(content);
                    if (adsDataSucc) {
                        String nAdFlag = getAdsFlag(content);
                        SharedPrefs.putString(HexinApplication.getHxApplication(), "sp_group_ad", ADFLAG, nAdFlag);
                    }
                    mAdsData = content;
                    notifyAdsListener(content);
                }
            }
        });
    }

    /**
     * Reuses the cache only when the stored group id and flag both equal the given ones and the
     * list file exists. Any mismatch fetches fresh data through requestNewAds, which also deletes
     * the old cache.
     */
    public void loadOldAds(final String groupId, final String adFlag) {
        String localGroupId = SharedPrefs.getString(HexinApplication.getHxApplication(), "sp_group_ad", GROUPID);
        String localAdFlag = SharedPrefs.getString(HexinApplication.getHxApplication(), "sp_group_ad", ADFLAG);
        boolean hasCache = isAdsCacheExist();
        if (TextUtils.equals(localGroupId, groupId) && TextUtils.equals(localAdFlag, adFlag) && hasCache) {
            /*相同则加载本地的缓存*/
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String chuString = loadAdsCache();
                    if (TextUtils.isEmpty(chuString)) {
                        return;
                    }
                    // A cache that is present but fails validation is deleted and refetched for
                    // the same group and flag.
                    boolean res = checkoutAdsValid(chuString);
                    if (!res) {
                        //数据无效-需要重新请求数据
                        deleteAdsCache();
                        requestNewAds(groupId, adFlag);
                        return;
                    }
                    mAdsData = chuString;
                    notifyAdsListener(chuString);
                }
            });
        } else {
            /*不相同则请求最新数据*/
            requestNewAds(groupId, adFlag);
        }
    }

    /**
     * The empty-string notification tells listeners to drop any ads they are showing. It is sent
     * on the calling thread.
     */
    private void clearCurrentData() {
        //先清空原始有的数据
        mAdsData = null;
        deleteAdsCache();
        notifyAdsListener("");
    }

    //获取最新广告数据
    private String requestAdsData(String groupID) {
        // An empty group id returns null, which makes requestNewAds stop before any validation.
        if (TextUtils.isEmpty(groupID)) {
            return null;
        }
        String param = createRequestParameter(groupID);
        // Drops a single trailing '=' so the query does not end with an empty value.
        if (param.endsWith("=")) {
            param = param.substring(0, param.length() - 1);
        }

        String url = ResourceUrlManager.getStringByIdStatic(R.string.ad_list_url) + param;
        String content = HexinUtils.requestJsonString(url);

        return content;
    }

    /**
     * Returns true only when the text parses and its "adlist" member is an object with at least
     * one key. For example, {"adlist":{}} is false and {"adlist":{"kaiping":{}}} is true. Any
     * parse error returns false.
     */
    private boolean checkoutAdsValid(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject jsonObject = object.optJSONObject(ADLIST);
            if (jsonObject != null && jsonObject.keys().hasNext() && object.optString(ADFLAG) != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns null for empty or unparsable text; for a missing "adflag" key, optString yields an
     * empty string.
     */
    private String getAdsFlag(String data) {
        String adFlag = null;
        if (TextUtils.isEmpty(data)) {
            return adFlag;
        }
        try {
            JSONObject object = new JSONObject(data);
            adFlag = object.optString(ADFLAG);
        } catch (Exception e) {
            return adFlag;
        }
        return adFlag;
    }

    private boolean saveAdsData(String data) {
        return CacheStorage.writeCacheString(AD_LISTFILE, data);
    }

    private boolean saveAdsParamsData(String data) {
        return CacheStorage.writeCacheString(AD_PARAMS_FILE, data);
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * itself during the callback without upsetting the iteration. Callbacks run on whatever thread
     * called this, often a pool thread.
     */
    private void notifyAdsListener(String ads) {
        List<OnAdsListReceiverListener> listeners;
        synchronized (mOnAdsListReceiverListenerList) {
            listeners = new ArrayList<OnAdsListReceiverListener>(mOnAdsListReceiverListenerList);
        }
        AppLog.logInfo(TAG, "notifyAdsListener(), size="
                + listeners.size() + " ,mOnAdsListReceiverListenerList=" + listeners);
        for (OnAdsListReceiverListener recieverListener : listeners) {
            if (recieverListener != null) {
                recieverListener.onAdsListReceive(ads);
            }
        }
    }


    private boolean isAdsCacheExist() {
        return CacheStorage.cacheFileExists(AD_LISTFILE);
    }


    public String loadAdsCache() {
        return CacheStorage.readCacheString(AD_LISTFILE);
    }

    private void deleteAdsCache() {
        CacheStorage.deleteCacheFile(AD_LISTFILE);
    }

    /**
     * Returns null when no data was read or the text is not valid JSON. The context argument is
     * not read.
     */
    private static JSONObject getJsonCacheFile(String localFileName, Context context) {
        JSONObject jsonObject = null;
        try {
            String data = CacheStorage.readCacheString(localFileName);
            AppLog.logInfo("AM_ADS", "HxAdManager getJsonCacheFile data=" + data);
            if (data != null) {
                jsonObject = new JSONObject(data);
            }
        } catch (JSONException e) {
            AppLog.logError("sendlog", "HxAdManager getJsonCacheFile JSONException= " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Reads only the first key under adlist.warning.ad. For
     * {"adlist":{"warning":{"ad":{"5":{"alert":"msg"}}}}} it returns "msg". It returns null when
     * any level is missing or the ad object is empty.
     */
    public static String parseWarningData(Context context) {
        String alertString = null;
        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return alertString;
        }
        JSONObject adlistObject = requestLocalFile.optJSONObject(ADLIST);
        if (adlistObject == null) {
            return alertString;
        }
        JSONObject warningObject = adlistObject.optJSONObject(WARNING_AD);
        if (warningObject == null) {
            return alertString;
        }
        JSONObject adObject = warningObject.optJSONObject(KEY_AD);
        if (adObject == null) {
            return alertString;
        }
        Iterator<String> keysIterator = adObject.keys();
        String uniqueKey = null;
        if (keysIterator.hasNext()) {
            uniqueKey = keysIterator.next().toString();
        }
        if (uniqueKey != null) {
            JSONObject adDetailObject = adObject.optJSONObject(uniqueKey);
            alertString = adDetailObject.optString(ALERT_AD);
        }
        return alertString;
    }


    /**
     * Returns the adlist "w_yyblist" object from the cached list as is, or null when the cache or
     * that key is absent.
     */
    public static JSONObject parseYYBListWordAdData(Context context) {
        JSONObject jsonObject = null;
        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return jsonObject;
        }
        JSONObject adlistObj = requestLocalFile.optJSONObject(ADLIST);
        if (adlistObj == null) {
            return jsonObject;
        }
        jsonObject = adlistObj.optJSONObject(W_YYBLIST);
        return jsonObject;
    }


    /**
     * Same lookup as the word variant, but for the "j_yyblist" key.
     */
    public static JSONObject parseYYBListImageAdData(Context context) {
        JSONObject jsonObject = null;
        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return jsonObject;
        }
        JSONObject adlistObj = requestLocalFile.optJSONObject(ADLIST);
        if (adlistObj == null) {
            return jsonObject;
        }
        jsonObject = adlistObj.optJSONObject(J_YYBLIST);
        return jsonObject;
    }


    /**
     * The TYPE_* value picks the position key: 0 for yunying, 1 for server, 2 for tradeloginad, 3
     * for kapian and 4 for cpyyw; any other value gives null. Empty input yields an empty list,
     * but a missing level, or any entry that is not an object, yields null for the whole call.
     */
    public static List<AdsItemEntity> parseYunyingAdListData(String ads, int type) {
        if (TextUtils.isEmpty(ads)) {
            return new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(ads);
            JSONObject adListObject = object.optJSONObject(ADLIST);
            if (adListObject == null) {
                return null;
            }
            JSONObject realObject = null;
            if (type == TYPE_FIRST_PAGE) {
                realObject = adListObject.optJSONObject(AD_POSITION_YUNYING);
            } else if (type == TYPE_SERVE_PAGE) {
                realObject = adListObject.optJSONObject(AD_POSITION_SERVEPAGE);
            } else if (type == TYPE_TRADE_LOGIN_PAGE) {
                realObject = adListObject.optJSONObject(AD_POSITION_TRADEAD);
            } else if (type == TYPE_FIRST_PAGE_CARD_OPERATION) {
                realObject = adListObject.optJSONObject(AD_POSITION_CARD);
            } else if (type == TYPE_FIRST_PAGE_CARD2_OPERATION) {
                realObject = adListObject.optJSONObject(AD_POSITION_CARD2);
            }
            if (realObject == null) {
                return null;
            }
            List<AdsItemEntity> list = new ArrayList<>();
            JSONObject adObject = realObject.optJSONObject(KEY_AD);
            if (adObject == null) {
                return null;
            }
            // Each key under "ad" becomes the item's adId. The list order follows the JSON
            // object's key iteration.
            Iterator<String> keysIterator = adObject.keys();
            while (keysIterator.hasNext()) {
                String adid = keysIterator.next();

                JSONObject item = adObject.optJSONObject(adid);
                if (item == null) {
                    return null;
                }

                AdsItemEntity itemEntity = new AdsItemEntity();
                itemEntity.imageUrl = item.optString(KEY_IMG_URL);
                itemEntity.jumpUrl = item.optString(KEY_JUMP_URL);
                // The inner web view defaults to true and the position to 0 when the item omits
                // them.
                itemEntity.isOpenInnerWebView = item.optBoolean(KEY_IS_OPEN_INNER_WEBVIEW, true);
                itemEntity.position = item.optInt(KEY_POSITION, 0);
                itemEntity.adId = adid;
                list.add(itemEntity);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析弹窗广告数据
     *
     * @param ads String
     * @return ArrayList<TanChuangAdModel>
     */
    public static ArrayList<TanChuangAdModel> parsePopupAd(String ads) {
        try {
            JSONObject object = new JSONObject(ads);
            JSONObject adListObject = object.optJSONObject(ADLIST);
            if (adListObject == null) {
                return null;
            }
            JSONObject realObject = adListObject.optJSONObject(TAN_CHUANG_AD);
            if (realObject == null) {
                return null;
            }
            JSONObject adObject = realObject.optJSONObject(KEY_AD);
            if (adObject == null) {
                return null;
            }
            ArrayList<TanChuangAdModel> list = new ArrayList<>();
            Iterator<String> iterator = adObject.keys();
            while (iterator.hasNext()) {
                String uniqueKey = iterator.next();
                JSONObject item = adObject.optJSONObject(uniqueKey);
                if (item == null) {
                    return null;
                }
                TanChuangAdModel model = new TanChuangAdModel();
                model.adid = item.optInt(KEY_ADID);
                model.startTime = item.optLong(KEY_START_TIME);
                model.endTime = item.optLong(KEY_END_TIME);
                model.imageUrl = item.optString(KEY_IMG_URL);
                model.jumpUrl = item.optString(KEY_JUMP_URL);
                model.isOpenInnerWebView = item.optBoolean(KEY_IS_OPEN_INNER_WEBVIEW, true);
                model.frequency = item.optInt(KEY_FREQUENCY);
                model.position = item.optInt(KEY_POSITION);
                model.updateTime = item.optString(KEY_UPDATE_TIME);
                list.add(model);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the "ad" object under the given position key of the cached list, or null when the
     * cache, adlist or position is missing.
     */
    public static JSONObject parseAdListData(Context context, String type) {

        JSONObject returnObj = null;

        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return returnObj;
        }
        JSONObject adlistObj = requestLocalFile.optJSONObject(ADLIST);
        if (adlistObj == null) {
            return returnObj;
        }
        JSONObject obj = adlistObj.optJSONObject(type);
        if (obj != null) {
            returnObj = obj.optJSONObject(KEY_AD);
        }
        return returnObj;
    }


    /**
     * Reads the top-level "showurl" of the cached list: null without a cache, and empty when the
     * key is absent.
     */
    public static String getAdShowUrl(Context context) {
        String showUrl = null;
        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return showUrl;
        }
        showUrl = requestLocalFile.optString(SHOW_URL);
        return showUrl;
    }


    /**
     * Same as getAdShowUrl, for the top-level "clickurl".
     */
    public static String getAdClickUrl(Context context) {
        String clickUrl = null;
        JSONObject requestLocalFile = getJsonCacheFile(AD_LISTFILE, context);
        if (requestLocalFile == null) {
            return clickUrl;
        }
        clickUrl = requestLocalFile.optString(CLICK_URL);
        return clickUrl;
    }

    /**
     * The model is always created, even without a saved file, so later calls can read its fields.
     * Its codes stay empty until a file or a response fills them.
     */
    private void initBannerListParameterCache() {
        JSONObject jsonObject = getJsonCacheFile(AD_PARAMS_FILE, mContext);
        mBannerParameterModel = new BannerParameterModel(mContext);
        if (jsonObject != null) {
            mBannerParameterModel.useCode = jsonObject.optString(USE_CODE);
            mBannerParameterModel.mobiCode = jsonObject.optString(MOBI_CODE);
            mBannerParameterModel.ipCode = jsonObject.optString(IP_CODE);
        }
    }

    /**
     * Builds an '&'-joined query such as
     * "platform=gphone&height=1920&width=1080&ip_code=a%7Cb&mobi_code=m&use_code=u&userid=1&groupid=7&versionid=90".
     * Only ip_code is URL-encoded, because it can hold '|' separators. If encoding throws, the
     * ip_code pair is left out.
     */
    private String createRequestParameter(String groupID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(PLATFORM).append("=").append("gphone").append("&");
        buffer.append(HEIGHT).append("=").append(HexinUtils.getWindowHeight()).append("&");
        buffer.append(WIDTH).append("=").append(HexinUtils.getWindowWidth()).append("&");

        try {
            buffer.append(IP_CODE).append("=").append(URLEncoder.encode(mBannerParameterModel.getIpCode(), "utf-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buffer.append(MOBI_CODE).append("=").append(mBannerParameterModel.mobiCode).append("&");
        buffer.append(USE_CODE).append("=").append(mBannerParameterModel.useCode).append("&");
        buffer.append(USERID).append("=").append(MiddlewareProxy.getUserId()).append("&");
        buffer.append(GROUPID).append("=").append(groupID);
        int currentInternalVersion = HexinUtils.getCurrentInternalVersion();
        buffer.append("&").append(VERSION_ID).append("=").append(currentInternalVersion);

        return buffer.toString();
    }


    /**
     * Returns true whenever the text parses as JSON. use_code and mobi_code are overwritten, with
     * empty strings when absent, while the ip code is appended to the history. All three are then
     * written to the parameters file for the next launch.
     */
    private boolean parseAdsParamsData(String ads) {
        AppLog.logInfo("AM_ADS", "HxAdManager parseBannerAdListData");
        JSONObject jsonObject = null;
        boolean result = false;
        try {
            jsonObject = new JSONObject(ads);
            if ("".equals(jsonObject)) {
                return result;
            }

            mBannerParameterModel.useCode = jsonObject.optString(USE_CODE);
            mBannerParameterModel.mobiCode = jsonObject.optString(MOBI_CODE);
            mBannerParameterModel.appendIpCode(jsonObject.optString(IP_CODE));

            JSONObject createJsonObject = createJsonObject(mBannerParameterModel);
            if (createJsonObject.toString() != null) {
                saveAdsParamsData(createJsonObject.toString());
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serialises the three codes under the same keys initBannerListParameterCache reads back. A
     * put failure is logged, and the object is returned with whatever keys were set.
     */
    private JSONObject createJsonObject(BannerParameterModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USE_CODE, model.useCode);
            jsonObject.put(MOBI_CODE, model.mobiCode);
            jsonObject.put(IP_CODE, model.getIpCode());
        } catch (JSONException e) {
            AppLog.logError("sendlog", "HxAdManager createJsonObject JSONException= " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Clears the listeners and drops the singleton, so getInstance builds and registers a new one
     * later.
     */
    @Override
    public void onAppExit() {
        if (mOnAdsListReceiverListenerList != null) {
            synchronized (mOnAdsListReceiverListenerList) {
                mOnAdsListReceiverListenerList.clear();
            }
        }
        instance = null;
    }

    /**
     * Inner class, so each instance is tied to its HxAdManager. extraCode and the context are only
     * stored.
     */
    class BannerParameterModel {

        Context context;

        String extraCode = "";
        String useCode = "";
        String mobiCode = "";
        String ipCode = "";

        public BannerParameterModel(Context context) {
            this.context = context;
        }

        public String getIpCode() {
            return ipCode;
        }

        // 追加ip码，最多保留最近的几个，以"|"分隔
        public void appendIpCode(String code) {
            if (ipCode == null || "".equals(ipCode.trim())) {
                ipCode = code;
            } else {

                if (ipCode.contains(code)) {
                    return;
                }

                if (ipCode.contains("|")) {
                    // Keeps the last four stored entries and appends the new one, so at most five
                    // remain. For example, "a|b|c|d|e" plus "f" splits into 5 entries, starts at
                    // index 1, and gives "b|c|d|e|f".
                    List<String> splitIpCode = Arrays.asList(ipCode.split("[|]"));
                    StringBuffer buffer = new StringBuffer();
                    if (splitIpCode != null) {
                        int count = splitIpCode.size();
                        int start = Math.max(0, count - 4);
                        for (int i = start; i < count; i++) {
                            buffer.append(splitIpCode.get(i)).append("|");
                        }
                    }
                    ipCode = buffer.append(code).toString();
                } else {
                    // With one stored entry there is nothing to trim: "a" plus "b" gives "a|b".
                    ipCode += "|" + code;
                }
            }
        }
    }

    /**
     * A popup model is usable only with both an image URL and a jump URL present and non-empty.
     */
    public static boolean isAdModelValid(TanChuangAdModel tanChuangAdModel) {
        return tanChuangAdModel != null && !TextUtils.isEmpty(tanChuangAdModel.imageUrl)
                && !TextUtils.isEmpty(tanChuangAdModel.jumpUrl);
    }

    /**
     * Filled by parsePopupAd. hasShow and showTime are never set by that parser and are left for
     * callers. The SerializedName annotations fix the Gson keys; updateTime has none, so Gson uses
     * its field name.
     */
    public static class TanChuangAdModel extends AdsItemEntity {
        @SerializedName(value = "adid")
        public int adid;

        @SerializedName(value = "hasShow")
        private boolean hasShow = false;

        @SerializedName(value = "startTime")
        public long startTime;

        @SerializedName(value = "endTime")
        public long endTime;


        @SerializedName(value = "frequency")
        public int frequency;

        /**
         * The frequency parsed from the item is compared against these values: 1, 2 and 0.
         */
        public static int FREQUENCY_EVERY_DAY = 1;
        public static int FREQUENCY_ONLY_ONCE = 2;
        public static int FREQUENCY_EVERY_LOGIN = 0;

        public String updateTime;

        @SerializedName(value = "showTime")
        private long showTime;

        @Override
        public String toString() {
            return "TanChuangAdModel{" +
                    "adid=" + adid +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", isOpenInnerWebView=" + isOpenInnerWebView +
                    ", frequency=" + frequency +
                    ", position=" + position +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }

        public boolean getHasShow() {
            return hasShow;
        }

        public void setHasShow(boolean hasShow) {
            this.hasShow = hasShow;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }


        public long getShowTime() {
            return showTime;
        }

        public void setShowTime(long showTime) {
            this.showTime = showTime;
        }

        public int getAdid() {
            return adid;
        }

        public void setAdid(int adid) {
            this.adid = adid;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }
    }

    /**
     * Receives the raw ad-list JSON, or an empty string when the current data has been cleared.
     */
    public interface OnAdsListReceiverListener {
        void onAdsListReceive(String ads);
    }

}
