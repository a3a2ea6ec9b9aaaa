/*
 * Keeps a per-user list of liked news items (ZXMode) and their ids in memory. These are backed by
 * JSON files in the app files directory whose names carry the user name as a prefix, and are
 * synchronised with a server. The singleton reads the files once, when it is constructed. It
 * imports a legacy zx.dat file by parsing it and uploading it, or otherwise fetches from the
 * server while a per-user preference flag is set. Network calls run on ThreadPool and send their
 * replies as Messages to a main-looper Handler. That Handler parses the reply, replaces the lists,
 * rewrites the files and reports a result code and type to the single registered ResponseCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.component.model.ZXMode;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯收藏管理：按用户在本地缓存收藏列表，并与服务端同步
 */
public class ZxLikeManager implements UserStateListener {

    /**
     * result is the server's code field, or -1 for an empty or unparsable reply. type is the
     * RESPONESE_* value of the branch that handled it, or -1 for an unknown message.
     */
    public interface ResponseCallback {
        public void response(int result, int type);
    }

    /**
     * This is an inner class, so its runnables post to the outer handler. The base URL is read
     * from a resource string once, when the task is constructed.
     */
    class ZxNetTask {

        private String baseUrl;

        /**
         * actionKeyName is also used by parseAllLikes as the id key when reading zxALLLike.dat.
         */
        private final String actionKeyName = "actionKey";

        private final String titleKey = "title";

        private final String urlKey = "url";

        private final String userIdKey = "userid";

        ZxNetTask() {
            baseUrl = ResourceUrlManager.getStringByIdStatic(R.string.zixun_shoucang_url);
        }

        /**
         * Posts the reply as FETCH, even when it is null or empty. parseAllResponse then
         * reports -1.
         */
        public void fetchLikes() {
            ThreadPool.getInstance().execute(
                    new Runnable() {
                        public void run() {
                            // If the user id is "12 3", the query becomes baseUrl +
                            // "?op=getLikes&userid=12+3".
                            String param = baseUrl + "?op=getLikes" + userIdParam();
                            String result = HexinUtils.requestJsonString(param);
                            Message msg = handler.obtainMessage();
                            msg.what = FETCH;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    });
        }

        /**
         * POSTs the body exactly as given, since callers pass it already form-encoded as
         * userdata=..., with 6-second connect and read timeouts. A missing connection, a failed
         * output stream, a non-200 status or an empty reply all end without a message, so the
         * callback is never called for them.
         */
        public void uploadLikes(final String jsonString) {
            ThreadPool.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            String param = baseUrl + "?op=uploadLikes" + userIdParam();
                            HttpURLConnection uRLConnection = null;
                            PrintWriter send = null;
                            BufferedReader reader = null;
                            uRLConnection = (HttpURLConnection) HexinUtils.openConnection(param);
                            if (uRLConnection == null) {
                                return;
                            }
                            uRLConnection.setReadTimeout(6000);
                            uRLConnection.setConnectTimeout(6000);
                            uRLConnection.setDoInput(true);
                            uRLConnection.setDoOutput(true);
                            uRLConnection.setUseCaches(false);
                            try {
                                // A ProtocolException is only printed, and the request goes on
                                // with headers and body anyway.
                                uRLConnection.setRequestMethod("POST");
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                            uRLConnection.setRequestProperty("Charset", "UTF-8");
                            uRLConnection.setRequestProperty("connection", "keep-alive");
                            uRLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            try {
                                send = new PrintWriter(uRLConnection.getOutputStream());
                                send.print(jsonString);
                                send.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // send stays null only when getOutputStream failed. Returning here
                            // keeps the later finally block from calling close on a null writer.
                            if (send == null) {
                                uRLConnection.disconnect();
                                return;
                            }
                            try {
                                if (uRLConnection.getResponseCode() == 200) {
                                    reader = new BufferedReader(new InputStreamReader(uRLConnection.getInputStream()));
                                    String line = "";
                                    StringBuilder result = new StringBuilder();
                                    // Lines are joined with no separator, so a reply that spans
                                    // several lines is parsed as one string.
                                    while ((line = reader.readLine()) != null) {
                                        result.append(line);
                                    }
                                    if (result.toString().equals("")) {
                                        // This return still passes through finally, which closes
                                        // the reader and writer and disconnects.
                                        return;
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        // The upload reply is posted as RESPONESE_DOWNLOAD_AFTER_LOGIN, so it reaches that
                                        // branch of handler.
                                        msg.what = RESPONESE_DOWNLOAD_AFTER_LOGIN;
                                        msg.obj = result.toString();
                                        handler.sendMessage(msg);
                                    }
                                }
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

                                try {
                                    send.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                uRLConnection.disconnect();
                            }
                        }
                    });
        }

        /**
         * URL-encodes the value as UTF-8 and prefixes "&", so the result can be appended to a URL
         * that already holds ?op=.... For example, ("userid", "a b") gives "&userid=a+b".
         */
        public String buildParam(String key, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "&" + key + "=" + value;
        }

        public String userIdParam() {
            return buildParam(userIdKey, MiddlewareProxy.getUserId());
        }
    }

    /**
     * FETCH and UPLOAD are message codes. RESPONESE_DOWNLOAD and RESPONESE_DOWNLOAD_AFTER_LOGIN
     * serve both as message codes and as the type reported to the callback.
     */
    private static final int FETCH = 1;

    private static final int UPLOAD = 2;

    protected static final int RESPONESE_COMPLETE_TYPE_FETCHLIKES = 1;

    protected static final int RESPONESE_COMPLETE_TYPE_UPLOADLIKES = 2;

    protected static final int RESPONESE_DOWNLOAD = 3;

    protected static final int RESPONESE_DOWNLOAD_AFTER_LOGIN = 4;

    private static ZxLikeManager instance;

    public static int maxCacheItems = 200;

    /**
     * The parsers below replace these lists as a whole. applyAllLikes and parseLikesAndIds keep
     * them in step, while applyLikeIds rewrites only likeIds.
     */
    private ArrayList<ZXMode> likeModes = new ArrayList<ZXMode>();

    private ArrayList<String> likeIds = new ArrayList<String>();

    private ZxNetTask netTask = new ZxNetTask();

    private ResponseCallback responseCallback = null;

    /**
     * Bound to the main looper, so reply parsing, cache file writes and callback calls all run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            int type = -1;
            int result = -1;
            switch (what) {
                case FETCH:
                    String fetchString = (String) msg.obj;
                    result = parseAllResponse(fetchString);
                    type = RESPONESE_COMPLETE_TYPE_FETCHLIKES;
                    break;
                case UPLOAD:
                    String upString = (String) msg.obj;
                    result = parseIdResponse(upString);
                    type = RESPONESE_COMPLETE_TYPE_UPLOADLIKES;
                    break;
                case RESPONESE_DOWNLOAD:
                    String downString = (String) msg.obj;
                    result = parseIdResponse(downString);
                    type = RESPONESE_DOWNLOAD;
                    break;
                case RESPONESE_DOWNLOAD_AFTER_LOGIN:
                    String uploadString = (String) msg.obj;
                    result = parseIdResponse(uploadString);
                    type = RESPONESE_DOWNLOAD_AFTER_LOGIN;
                    // Only server code 0 deletes the legacy zx.dat and clears the download flag.
                    // After that, the next loadCache neither imports zx.dat again nor fetches.
                    if (result == 0) {
                        deleteOldCache();
                        clearDownloadFlag();
                    }
                    break;
            }
            if (responseCallback != null) {
                responseCallback.response(result, type);
            }
        }
    };

    /**
     * Registers with the user info manager when one exists, then loads the caches. loadCache runs
     * only here, so the lists hold what was on disk for the user present at the first getInstance
     * call.
     */
    private ZxLikeManager() {
        super();
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.addLicense(this);
        }
        loadCache();
    }

    public static synchronized ZxLikeManager getInstance() {
        if (instance == null) {
            instance = new ZxLikeManager();
        }
        return instance;
    }

    private void loadCache() {
        // 加载收藏列表缓存
        File allLikeFile = getCacheFile(userScopedName("zxALLLike.dat"));
        // Cache files are read in this order: the full list, then the id list, then the legacy
        // file, which replaces both lists when it is present and not empty.
        if (allLikeFile != null && allLikeFile.exists()) {
            String strCache = HexinUtils.readStringCache(allLikeFile);
            parseAllLikes(strCache);
        }

        // 加载收藏id缓存
        File likeFile = getCacheFile(userScopedName("zxLike.dat"));
        if (likeFile != null && likeFile.exists()) {
            String stringCache = HexinUtils.readStringCache(likeFile);
            parseLikeIds(stringCache);
        }

        // 兼容旧接口导数据
        File file = getCacheFile(userScopedName("zx.dat"));
        // An existing but empty zx.dat skips both the import and the server fetch.
        if (file != null && file.exists()) {
            String ss = HexinUtils.readStringCache(file);
            if (!TextUtils.isEmpty(ss)) {
                parseLikesAndIds(ss);
                uploadCache(ss);
            }
        } else { // 需要进行网络下载的情况，命令下载
            if (needsDownload()) {
                // The flag is cleared as soon as the fetch is queued, without waiting for its
                // reply, so a failed fetch is not repeated by a later load.
                netTask.fetchLikes();
                clearDownloadFlag();
            }
        }

    }

    /**
     * Expects {"itemData":[{"actionKey":..,"newsUrl":..,"newsTitle":..}]} and skips entries with
     * an empty id. likeModes is cleared before parsing, so bad JSON or a missing field stops
     * partway and leaves a partial list.
     */
    private void parseAllLikes(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return;
        JSONObject js;
        try {
            likeModes.clear();
            js = new JSONObject(jsonString);
            JSONArray jsonArray = js.getJSONArray("itemData");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String id = jsonObject2.getString(netTask.actionKeyName);
                String url = jsonObject2.getString("newsUrl");
                String title = jsonObject2.getString("newsTitle");
                if (!TextUtils.isEmpty(id)) {
                    ZXMode zxMode = new ZXMode(title, url, id);
                    likeModes.add(zxMode);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects {"itemData":["id",...]}. The list is cleared only after itemData is found, so a file
     * without that array keeps the current ids.
     */
    private void parseLikeIds(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return;
        JSONObject js;
        try {
            js = new JSONObject(jsonString);
            JSONArray jsonArray = js.getJSONArray("itemData");
            likeIds.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getString(i);
                if (!TextUtils.isEmpty(id)) {
                    likeIds.add(id);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the legacy format with the same per-item keys as zxALLLike.dat and fills ids and items
     * together, so both lists get the same ids in the same order.
     */
    private void parseLikesAndIds(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return;
        JSONObject js;
        try {
            js = new JSONObject(jsonString);
            JSONArray jsonArray = js.getJSONArray("itemData");
            likeIds.clear();
            likeModes.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String id = jsonObject2.getString("actionKey");
                String title = jsonObject2.getString("newsTitle");
                String url = jsonObject2.getString("newsUrl");
                if (!TextUtils.isEmpty(id)) {
                    likeIds.add(id);
                    ZXMode zxMode = new ZXMode(title, url, id);
                    likeModes.add(zxMode);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"code":n,"data":[...]}. The code is -1 when absent or null, and data is applied
     * whatever the code. For example, {"code":0,"data":[]} empties both lists, rewrites both files
     * and returns 0.
     */
    protected int parseAllResponse(String jsonString) {
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(jsonString)) {
            return -1;
        }
        int code = -1;
        try {
            jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("code")) {
                code = jsonObject.optInt("code");
            }
            jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                applyAllLikes(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return code;
    }

    /**
     * Each data element is a URL-encoded string holding an object with actionKey, url and title.
     * likeIds is cleared at once, but likeModes is replaced only after every element parses. A
     * missing field throws, leaving likeIds partly rebuilt while likeModes and the files keep
     * their old content.
     */
    private void applyAllLikes(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }

        ArrayList<ZXMode> tmplikeModes = new ArrayList<ZXMode>();
        likeIds.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {

                String jsonString = (String) jsonArray.get(i);
                // Escaping every % first means percent sequences survive decoding and only + turns
                // into a space. For example, "a%20b+c" becomes "a%2520b+c" and then decodes to
                // "a%20b c".
                String jsonDecodeString = URLDecoder.decode(jsonString.replaceAll("%", "%25"), "UTF-8");
                jsonObject = new JSONObject(jsonDecodeString);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }
            String id = jsonObject.getString("actionKey");
            String url = jsonObject.getString("url");
            String title = jsonObject.getString("title");

            likeIds.add(id);
            ZXMode zxmode = new ZXMode(title, url, id);
            tmplikeModes.add(zxmode);
        }
        likeModes.clear();
        likeModes.addAll(tmplikeModes);
        saveLikeIds(); // 都要存储才对
        saveAllLikes();

    }

    /**
     * An empty list is written too, so the previous zxALLLike.dat is replaced.
     */
    private void saveAllLikes() {
        // 存储
        if (likeModes == null) return;
        JSONObject main = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < likeModes.size(); i++) {
            JSONObject json = likeModes.get(i).toJson();
            // Items whose toJson returns null are left out of the saved file.
            if (json != null) {
                jsonArray.put(json);
            }
        }
        try {
            main.put("itemData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = main.toString();
        // The file is built directly here rather than through getCacheFile, because getCacheFile
        // returns null when the file does not exist yet.
        File saveFile = new File(HexinApplication.getHxApplication().getFilesDir(), userScopedName("zxALLLike.dat"));
        HexinUtils.writeStringCache(saveFile, jsonString);

    }

    /**
     * Handles the code the same way as parseAllResponse, but data is a plain array of id strings
     * that replaces only likeIds and zxLike.dat; likeModes is left alone.
     */
    protected int parseIdResponse(String jsonString) {
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(jsonString)) {
            return -1;
        }
        int code = -1;
        try {
            jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("code")) {
                code = jsonObject.optInt("code");
            }
            jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                applyLikeIds(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return code;
    }

    private void applyLikeIds(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        likeIds.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            String id = jsonArray.getString(i);
            if (!TextUtils.isEmpty(id)) {
                likeIds.add(id);
            }
        }
        saveLikeIds();
    }

    /**
     * The key is built from the user id while the file names use the user name. The default is
     * true, so a user with no stored flag triggers a download.
     */
    private boolean needsDownload() {
        String key = "yunshoucang_download_" + MiddlewareProxy.getUserId();
        return SharedPrefs.getBoolean("yunshoucang_cache", key, true);
    }

    private void clearDownloadFlag() {
        String key = "yunshoucang_download_" + MiddlewareProxy.getUserId();
        SharedPrefs.putBoolean("yunshoucang_cache", key, false);
    }

    private void saveLikeIds() {
        JSONObject main = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < likeIds.size(); i++) {
            jsonArray.put(likeIds.get(i));
        }
        try {
            main.put("itemData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = main.toString();
        File saveFile = new File(HexinApplication.getHxApplication().getFilesDir(), userScopedName("zxLike.dat"));
        HexinUtils.writeStringCache(saveFile, jsonString);
    }

    private void deleteOldCache() {
        File file = getCacheFile(userScopedName("zx.dat"));
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds a form body that matches the urlencoded Content-Type set in uploadLikes. For example,
     * "{}" becomes "userdata=%7B%7D". If encoding fails, the raw string is sent without the
     * userdata= prefix.
     */
    private void uploadCache(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                string = "userdata=" + URLEncoder.encode(string, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            netTask.uploadLikes(string);
        }
    }

    /**
     * Trims the user name and prefixes it. For example, a user name of " bob " turns zx.dat into
     * "bob_zx.dat". Without user info the bare name is used.
     */
    public String userScopedName(String cache) {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) return userInfo.getUserName().trim() + "_" + cache;
        return cache;
    }

    /**
     * Returns null when the file does not exist, so callers can treat null as absent.
     */
    public File getCacheFile(String name) {
        File file = new File(HexinApplication.getHxApplication().getFilesDir(), name);
        return file.exists() ? file : null;
    }

    /**
     * Nothing is reloaded on a name change. The lists keep the constructor's data, while file
     * names are recomputed from the current user on every save.
     */
    @Override
    public void onNameChanged(String oldName, String newName) {
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public String getUserLicense() {
        return "ZXManager";
    }

    /**
     * Returns the live internal list, which the handler clears and refills on the main thread when
     * replies arrive.
     */
    public ArrayList<ZXMode> getLikes() {
        return likeModes;
    }

    /**
     * With zx.dat present, success is reported as result 0 with no server call. Otherwise the
     * fetch result arrives later through the handler. This fetch ignores the per-user download
     * flag and does not clear it.
     */
    public void checkCacheAndSync() {
        File file = getCacheFile(userScopedName("zx.dat"));
        if (file == null || !file.exists()) { // 命令网络下载，相关监听器通知
            netTask.fetchLikes();
        } else {
            if (responseCallback != null) { // 缓存已存在，直接回调
                responseCallback.response(0, RESPONESE_COMPLETE_TYPE_FETCHLIKES);
            }
        }
    }

    /**
     * Only one callback is kept. Setting a new one replaces the old one, and after
     * clearResponseCallback replies are still parsed and saved but nothing is reported.
     */
    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void clearResponseCallback() {
        this.responseCallback = null;
    }
}
