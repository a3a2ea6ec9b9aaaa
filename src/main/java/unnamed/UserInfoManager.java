/*
 * Manages the logged-in user's avatar and nickname. It builds per-user file names and preference
 * keys from MiddlewareProxy.getUserId, and caches the avatar bitmap both in a memory cache and in
 * a JPEG file. Network work (loading and changing the nickname, avatar upload, avatar download)
 * runs as Runnables handed to execute2. Results return through NotifyListener with a type string
 * ("modifyavatar", "modifynick", "loadnick") and a code, or through BitmapDownloadListener for
 * downloads. Concurrent downloads of one URL are merged in pendingCallbacks, which is locked on
 * the map itself. The nickname and avatar timestamps are checked against a nine-hour interval.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

    public static boolean enabled = false;

    public interface BitmapDownloadListener {
        void onBitmapDownloadComplete(Bitmap bitmap, String imgUrl, boolean isShouldSaved);
    }

    public interface NotifyListener {
        void onNotifyUpdate(String type, int code, String msg);
    }

    public static String getAvatarFilePath() {
        // Builds a per-user path under the app's internal files directory. For example, user id
        // "123" gives files/user_avatar/123_avatar.jpg, and with no user id the path ends in
        // avatar.jpg.
        return HexinApplication.getHxApplication().getFilesDir() + File.separator + "user_avatar" + File.separator + getAvatarFileName();
    }

    /**
     * Maps a download URL to the listeners waiting on it. An entry exists only while a download
     * for that URL is in flight, and all access holds this map's lock.
     */
    private final Map<String, Set<BitmapDownloadListener>> pendingCallbacks = new HashMap<>();

    private static String getAvatarFileName() {
        String cookie = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(cookie)) {
            return cookie + "_avatar.jpg";
        }
        return "avatar.jpg";
    }
    /**
     * Scopes a key to the current user, e.g. "login_nickname" becomes "login_nickname_123".
     * Without a user id, the bare key is shared by everyone.
     */
    public static String appendUserId(String keyName) {
        String cookie = MiddlewareProxy.getUserId();
        if (!TextUtils.isEmpty(cookie)) {
            return keyName + "_" + cookie;
        }
        return keyName;
    }
    private static String getAvatarDir() {
        return HexinApplication.getHxApplication().getFilesDir() + File.separator + "user_avatar" + File.separator;
    }

    public static File getSavedAvatarFile() {

        boolean result = true;

        String filePath = StorageUtils.getExternalCacheDir(HexinApplication.getHxApplication(), "avatar.jpg").getAbsolutePath();
        File file = new File(filePath);
        // Only the parent directory is prepared here. The avatar file itself is never created by
        // this method.
        if (!file.exists()) {
            boolean parentExists;
            File dirsPath = file.getParentFile();
            if (dirsPath.isDirectory()) {
                parentExists = true;
            } else {
                AppLog.logError("UserInfoManager", "UserInfoManager_getSavedAvatarExternalFile(): parent dirs not exsit...");
                parentExists = false;
            }

            // mkdirs() returns false when the directory already exists, so result is false only
            // when the parent was not a directory and could not be made. That case switches to the
            // public pictures directory.
            if (!dirsPath.mkdirs()) {
                result = parentExists;
                AppLog.logError("UserInfoManager", "UserInfoManager_getSavedAvatarExternalFile(): create avatar dirs fail...");
            }
        }

        if (!result) {
            AppLog.logInfo("UserInfoManager", "\r\nUserInfoManager_getSavedAvatarExternalFile(): normal path create failed and use system picture directory.....\r\n");
            file = StorageUtils.getExternalStoragePublicDir("avatar.jpg", Environment.DIRECTORY_PICTURES);
        }

        return file;
    }

    public static File getOrCreateFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        AppLog.logInfo("UserInfoManager", "UserInfoManager_getOrCreateFile() called with: filePath = [" + filePath + "] ");
        try {
            // An existing regular file is returned as is, without touching directories.
            if (!file.isFile()) {
                boolean result = false;

                File dirsPath = file.getParentFile();
                if (dirsPath.isDirectory()) {
                    result = true;
                } else {
                    AppLog.logError("UserInfoManager", "UserInfoManagergetOrCreateFile(): parent dirs not exsit...");
                }

                // mkdirs() also fails when the directory is already there, which is why result may
                // already be true from the check above.
                if (dirsPath.mkdirs()) {
                    result = true;
                } else {
                    AppLog.logError("UserInfoManager", "UserInfoManagergetOrCreateFile(): create dirs fail or is exsit...");
                }

                // If the parent could be neither found nor created, the File is still returned but
                // does not exist on disk. An IOException from createNewFile returns null instead.
                if (result) {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            AppLog.logThrowable(e);
            return null;
        }
        return file;
    }

    public void modifyUserHeadPic(String path, boolean silence, NotifyListener listener) {
        String urlPattern = ResourceUrlManager.getInstance().getStringById(R.string.request_update_avatar_url);
        String userName = LgtUtils. getEncodedNickname();
        AppLog.logDebug("UserInfoManager", "UserInfoManager_requestModifyUserHeadPic() : srcImgPath = " + path);
        // The update URL pattern is filled with the encoded nickname, and the request then runs
        // off the calling thread.
        Runnable task = createModifyAvatarTask(String.format(urlPattern, userName), path, silence, listener);
        execute2(task);
    }

    public static String getAvatarCachePath(String url) {
        // A non-empty auth account is returned directly and the url argument is ignored.
        String middlePicUrl = QuickLoginManager.getAuthAccount();
        if (!TextUtils.isEmpty(middlePicUrl)) {
            return middlePicUrl;
        }
        String urlPattern = ResourceUrlManager.getInstance().getStringById(R.string.down_avatar_url);
        // Otherwise the path uses the url's last four characters as a subdirectory. For example,
        // "12345678" gives pattern/5678/12345678.gif, and a url of four characters or fewer gives
        // "".
        if (!TextUtils.isEmpty(url) && url.length() > 4) {
            String endUrl = url.substring(url.length() - 4);
            return urlPattern + File.separator + endUrl + File.separator + url + ".gif";
        }
        return "";
    }

    /**
     * 在线程池中执行任务，线程池核心线程已全部忙碌时另起线程执行。
     */
    private void execute2(Runnable task) {
        if (task == null) {
            return;
        }
        // When the active count has reached the core size, the task gets its own thread instead of
        // waiting in the pool's queue. getActiveCount is approximate, so this choice is
        // best-effort.
        if (ThreadPool.getExecutor().getActiveCount() >=
                ThreadPool.getExecutor().getCorePoolSize()) {
            Thread thread = new Thread(task, "UserInfoManager");
            thread.start();
            return;
        }
        ThreadPool.getExecutor().execute(task);
    }

    private Runnable createModifyAvatarTask(final String url, final String path, final boolean silence, final NotifyListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                // The first request asks the server for an upload URL. Only a "success" reply with
                // a non-empty url leads to the file upload, under the form field "file".
                String json = HexinUtils.requestJsonString(url);
                String updateAvatarUrl = null;
                if (!TextUtils.isEmpty(json)) {
                    updateAvatarUrl = parseAvatarJson(json);
                }
                AppLog.logInfo("UserInfoManager", "UserInfoManager_modifyAvatar_run(): updateAvatarUrl = " + updateAvatarUrl);
                if (!TextUtils.isEmpty(updateAvatarUrl)) {
                    // In silent mode no listener is installed on FileUploader.getInstance(), so
                    // none of this call's results are reported.
                    if (!silence) {
                        FileUploader.getInstance().setListener(new UploadCallback(listener));//setup call back listener
                    }
                    FileUploader.getInstance().uploadFile(path, "file",
                            updateAvatarUrl, null);
                } else {
                    // When no upload URL was obtained, a non-silent caller is told "modifyavatar"
                    // with code -1.
                    if (listener != null && !silence) {
                        listener.onNotifyUpdate("modifyavatar", -1, null);
                    }
                }
            }
        };
    }

    /**
     * Of the upload events, only onResult is forwarded, passing the uploader's response code and
     * message under type "modifyavatar".
     */
    class UploadCallback implements FileUploader.UploadListener {

        private NotifyListener listener;

        public UploadCallback(NotifyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTotalSize(long totalSize) {
        }

        @Override
        public void onProgress(long currentSize) {
        }

        @Override
        public void onResult(int responseCode, String message) {
            AppLog.logInfo("UserInfoManager", "-------onUploadDone() called with: responseCode = [" + responseCode + "], message = [" + message + "]");
            if (listener != null) {
                listener.onNotifyUpdate("modifyavatar", responseCode, message);
            }
        }
    }

    private Runnable createDownloadBitmapTask(final String downloadUrl) {
        return new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    // The download runs outside the lock. result[0] is taken as the Bitmap and
                    // result[1] as the save flag, as the casts below require.
                    Object[] result = HexinUtils.downloadBitmapAndCareRedirction(downloadUrl);
                    // Every listener queued for this URL is called on the download thread while
                    // the lock is held. The entry is then removed, so a later request starts a new
                    // download.
                    synchronized (pendingCallbacks) {
                        Set<BitmapDownloadListener> listeners = pendingCallbacks.get(downloadUrl);
                        if (listeners != null) {
                            for (BitmapDownloadListener l : listeners) {
                                if (l != null) {
                                    l.onBitmapDownloadComplete((Bitmap) result[0], downloadUrl, (Boolean) result[1]);
                                }
                            }
                            listeners.clear();
                        }
                        pendingCallbacks.remove(downloadUrl);
                    }
                }
            }
        };
    }

    private Runnable createModifyNickNameTask(final String nick, final NotifyListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                String userName = LgtUtils.getEncodedNickname();
                String cookie = MiddlewareProxy.getUserId();
                String urlPath = LgtUtils.buildUpdateNicknameUrl(nick, cookie, userName);
                if (!TextUtils.isEmpty(urlPath)) {
                    // urlPath is reused to hold the response JSON from the update request.
                    urlPath = HexinUtils.requestJsonString(urlPath);

                    AppLog.logDebug("UserInfoManager", "UserInfoManager_getModifyNickNameRunnable()_run() : nike json = " + urlPath);

                    PostResponseParser.ParseResult result = PostResponseParser.parseResult(urlPath);

                    // Code 0 is the only value treated as success, and only then is the nickname
                    // stored locally. The listener receives the server's code and message either
                    // way.
                    if (result.code == 0) {
                        saveNickName(nick);
                    }

                    if (listener != null) {
                        listener.onNotifyUpdate("modifynick", result.code, result.msg);
                    }
                } else {
                    if (listener != null) {
                        // An empty update URL is reported as code -111 without any request being
                        // sent.
                        listener.onNotifyUpdate("modifynick", -111, "设置失败");
                    }
                }
            }
        };
    }

    private Runnable createLoadNickNameTask(final NotifyListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                String cookie = MiddlewareProxy.getUserId();
                // The listener gets 1 when a nickname was parsed and saved, and 0 otherwise. With
                // no user id the task does nothing and reports nothing.
                int result = 0;
                if (!TextUtils.isEmpty(cookie)) {
                    String urlPattern = ResourceUrlManager.getInstance().getStringById(R.string.lgt_request_user_info_url);
                    String url = String.format(urlPattern, cookie);
                    url = HexinUtils.requestJsonString(url);
                    String nick = PostResponseParser.parseNickName(url);
                    if (!TextUtils.isEmpty(nick)) {
                        saveNickName(nick);
                        result = 1;
                    }
                    if (listener != null) {
                        listener.onNotifyUpdate("loadnick", result, null);
                    }
                }
            }
        };
    }

    /**
     * Returns result.url only when errorMsg equals "success". Any other reply, a missing result or
     * a parse error yields "".
     */
    private String parseAvatarJson(String json) {
        AppLog.logDebug("UserInfoManager", "UserInfoManager_parseAvatarJson() called with: json = [" + json + "]");
        String imgUrl = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            String errorMsg = jsonObject.optString("errorMsg");
            if ("success".equals(errorMsg)) {
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {
                    imgUrl = result.optString("url");
                }
            }
            return imgUrl;
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
        return imgUrl;
    }

    public void modifyNickName(String nick, NotifyListener listener) {
        Runnable job = createModifyNickNameTask(nick, listener);
        execute2(job);
    }

    public Bitmap getAvatar() {
        // The interval is 9 * 60 * 60 * 1000 = 32,400,000 ms, i.e. nine hours, since the last
        // saveAvatar for this user. When it is over and shouldSkipRefresh agrees, null is returned
        // instead of the cached bitmap.
        boolean lastTime = HexinUtils.judgeIntervalTimeOver("sp_person_avatar", appendUserId("last_update_avatar_time"), 9 * 60 * 60 * 1000);
        if (lastTime && shouldSkipRefresh()) {
            return null;
        }
        return loadCachedAvatar();
    }

    /**
     * Outside the opening auction window this always returns true. Inside it, nextInt(20) yields 0
     * to 19, and the values 4, 5, 6, 15 and 16 return true, i.e. 5 of 20, or 25 percent.
     */
    private boolean shouldSkipRefresh() {
        if (DateUtils2.isInOpeningAuctionWindow()) {
            Random rand = new Random();
            int randNum = rand.nextInt(20);//随机决定是否跳过本次刷新
            return (randNum > 3 && randNum < 7) || (randNum > 14 && randNum < 17);
        }
        return true;
    }

    private Bitmap loadCachedAvatar() {
        // The key is derived from getAvatarCachePath of the user id, the same key updateAvatar
        // uses for the user's own avatar, so the two meet in cache slot 2.
        String imgUrl = getAvatarCachePath(MiddlewareProxy.getUserId());
        String keyName = HexinUtils.createBitmapName(imgUrl);
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(2, keyName);
        if (bitmap != null) {
            return bitmap;
        }
        // On a memory miss the JPEG from getAvatarFilePath is loaded and placed back into the
        // weak-reference cache for later calls.
        bitmap = HexinUtils.loadImageFromCacheByFilePath(getAvatarFilePath());
        if (bitmap != null) {
            //再存入弱引用缓存中
            BitmapCacheManager.getInstance().putBitmapToWeakRef(2, keyName, bitmap);
            return bitmap;
        }
        return null;
    }

    public void saveAvatar(Bitmap avatar, String imgUrl) {
        // A null or recycled bitmap is ignored entirely, so neither the file nor the timestamp
        // changes.
        if (avatar != null && !avatar.isRecycled()) {
            File file = getOrCreateFile(getAvatarFilePath());
            if (file != null) {
                HexinUtils.saveImageToCache(avatar, file, Bitmap.CompressFormat.JPEG);
            }
            //再存入弱引用缓存中
            BitmapCacheManager.getInstance().putBitmapToWeakRef(2, imgUrl, avatar);
            // Stamping the time here restarts the nine-hour interval that getAvatar checks.
            SharedPrefs.putLong("sp_person_avatar", appendUserId("last_update_avatar_time"), System.currentTimeMillis());
        }
    }

    public void requestAvatarDownload(BitmapDownloadListener listener, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        synchronized (pendingCallbacks) {
            // If a download for this URL is already pending, the listener joins its set and no
            // second download starts. Adding the same listener twice has no effect because a
            // HashSet is used.
            if (pendingCallbacks.keySet().contains(imgUrl)) {
                Set<BitmapDownloadListener> listeners = pendingCallbacks.get(imgUrl);
                if (listeners != null) {
                    listeners.add(listener);
                }
                return;
            } else {
                Set<BitmapDownloadListener> listeners = new HashSet<>();
                listeners.add(listener);
                pendingCallbacks.put(imgUrl, listeners);
            }
        }
        // The download task is started after the lock is released, so the entry created above is
        // already visible to the task when it finishes.
        Runnable job = createDownloadBitmapTask(imgUrl);
        execute2(job);
    }

    public void clearAvatarCache() {
        File dir = new File(getAvatarDir());
        FileUtils3.deleteRecursively(dir);
    }

    public void loadNickName(NotifyListener listener) {
        Runnable loadTask = createLoadNickNameTask(listener);
        execute2(loadTask);
    }

    public String getCachedNickName() {
        // Returns "" when the last nickname save for this user is older than nine hours or no user
        // id is known. Otherwise it returns the stored per-user nickname.
        boolean outTime = HexinUtils.judgeIntervalTimeOver("sp_person_avatar", appendUserId("last_update_nickname_time"), 9 * 60 * 60 * 1000);
        if (outTime || TextUtils.isEmpty(MiddlewareProxy.getUserId())) {
            return "";
        }
        return SharedPrefs.getString("_sp_last_username", appendUserId("login_nickname"));
    }

    public void saveNickName(String nickName) {
        // A user id is required because the keys are scoped by appendUserId. An empty nickname is
        // not stored and does not refresh the timestamp.
        if (TextUtils.isEmpty(MiddlewareProxy.getUserId())) {
            return;
        }
        if (!TextUtils.isEmpty(nickName)) {
            SharedPrefs.putString("_sp_last_username", appendUserId("login_nickname"), nickName);
            SharedPrefs.putLong("sp_person_avatar", appendUserId("last_update_nickname_time"), System.currentTimeMillis());
        }
    }

    public void updateAvatar(Bitmap bitmap, String imgUrl, boolean shouldUpload, String newImageUrl, boolean shouldRequestLogoHint) {
        boolean isMineAvatar = false;
        // When an upload is wanted and both URLs match, the bitmap is treated as the user's own
        // avatar and is keyed like loadCachedAvatar's key. Any other case keys it by the given
        // URL.
        if (shouldUpload && TextUtils.equals(imgUrl, newImageUrl)) {
            imgUrl = HexinUtils.createBitmapName(getAvatarCachePath(MiddlewareProxy.getUserId()));
            isMineAvatar = true;
        } else {
            imgUrl = HexinUtils.createBitmapName(imgUrl);
        }

        saveAvatar(bitmap, imgUrl);

        // The user's own avatar is re-uploaded silently from the saved file, so no listener hears
        // the result.
        if (isMineAvatar && shouldRequestLogoHint) {
            //请求上传头像
            modifyUserHeadPic(getAvatarFilePath(), true, null);
        }
    }
}
