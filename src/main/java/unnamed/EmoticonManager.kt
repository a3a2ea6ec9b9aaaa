/*
 * Loads the emoticon list and caches its images for one shared EmoticonManager. loadEmoticons
 * first tries the list stored in AppConfigStore.emoticonCache. If that fails, it downloads images
 * for the list kept in AppConfigStore.emoticonDownload. If that list is empty too, it fetches a
 * list from the server on the thread pool, stores it and starts the download. A DownloadTask drops
 * images that fail, writes the rest as the new cache and clears the download list. The listener
 * reports start, end and cancel, and lock keeps persistList apart from a finishing task's cache
 * write.
 */
package unnamed

import android.text.TextUtils
import com.evtanix.android.component.http.NetCallState
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import com.evtanix.util.HexinUtils
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class EmoticonManager private constructor() {
    /**
     * In-memory list returned by getEmoticonList and filled only through mergeIntoCache.
     * Background tasks replace it while callers copy it.
     */
    private val emoticons by lazy { CopyOnWriteArrayList<Emoticon>() }

    /**
     * Set by readCache on success; loadEmoticons then merges it into emoticons.
     */
    private var cachedEmoticons: ArrayList<Emoticon>? = null
    private var downloadTask: DownloadTask? = null
    var listener: EmoticonDownloadListener? = null
    /**
     * Set by loadEmoticons and read by persistList to decide whether a freshly stored list is
     * downloaded at once. Nothing in this class sets it back to false.
     */
    private var downloadPending = false
    /**
     * Shared by persistList and DownloadTask, so storing a new download list and writing the
     * finished cache do not interleave.
     */
    private val lock = Any();
    /**
     * Moves between Idle, Requesting and Error, and blocks parallel runs of requestEmoticonData.
     */
    var requestState = NetCallState.Idle

    /**
     * Returns a copy so callers cannot change the shared list. An empty list starts loadEmoticons
     * and returns null, so data arrives only on a later call.
     */
    fun getEmoticonList(): List<Emoticon>? {
        val list = emoticons
        if (list.size == 0) {
            loadEmoticons()
            return null
        }
        return ArrayList(list);
    }

    /**
     * Returns true and sets cachedEmoticons only when the stored JSON is non-empty and the
     * FILE_NAME entry exists under the app cache directory. Otherwise cachedEmoticons keeps its
     * old value.
     */
    fun readCache(): Boolean {
        val context = HexinApplication.getHxApplication()
        val cacheDir = context.cacheDir
        val strEmoticonJson = AppConfigStore.emoticonCache
        AppLog.logInfo("EmoticonLoad", "readCache ${strEmoticonJson ?: "null"}")
        if (!TextUtils.isEmpty(strEmoticonJson)) {
            val cacheFile = File(cacheDir, FILE_NAME)
            val list = GsonUtil.fromJsonList(strEmoticonJson, Emoticon::class.java);
            // The cached list is only trusted while the image cache folder still exists
            if (cacheFile.exists()) {
                cachedEmoticons = list
                return true
            } else {
                AppLog.logInfo("EmoticonLoad", "本地数据解析出错")
            }
        }
        return false
    }

    fun cancelDownload() {
        downloadTask?.let {
            it.cancel()
        }
    }

    /**
     * A cache hit triggers no listener callback. A miss reports emoticonDownloadStart and then
     * calls prepareDownload, which either downloads the stored list or fetches a new one.
     */
    fun loadEmoticons() {
        downloadPending = true
        if (readCache()) {
            mergeIntoCache(cachedEmoticons, emoticons)
        } else {
            listener?.emoticonDownloadStart();
            prepareDownload()
        }
    }

    private fun mergeIntoCache(
        newList: List<Emoticon?>?, cachedList: MutableList<Emoticon>
    ) {
        // A null or empty new list leaves cachedList as it was instead of clearing it.
        if ((newList?.size ?: 0) == 0) {
            return
        }
        cachedList.clear()
        newList?.forEach { emoticon ->
            emoticon ?: return@forEach
            // Entries without a description are skipped for both targets, and equal entries are
            // added to cachedList once. In cacheByName, a later entry with the same description
            // replaces the earlier one.
            val name = emoticon.description ?: return@forEach;
            if (!cachedList.contains(emoticon)) {
                cachedList.add(emoticon)
            }
            cacheByName[name] = emoticon
        }
    }

    /**
     * localUpdateTime is saved only after a response with errorCode 0; prepareDownload passes 0.
     */
    fun requestEmoticonData(localUpdateTime: Long) {
        // Only one fetch runs while the state is Requesting. The Error and success paths set it
        // back so a later call can proceed.
        if (requestState == NetCallState.Requesting) {
            return
        }
        requestState = NetCallState.Requesting;

        val task = Runnable {
            try {
                val url = ResourceUrlManager.getStringByIdStatic(R.string.community_emoji_update)
                if (TextUtils.isEmpty(url)) return@Runnable
                val strRet = HexinUtils.requestJsonString(url)
                if (TextUtils.isEmpty(strRet)) {
                    requestState = NetCallState.Error
                    listener?.emoticonDownloadEnd(false, "emoji list request fail")
                    return@Runnable
                }
                val jo = JSONObject(strRet)
                val errorCode = jo.optInt("errorCode");
                val errorMsg = jo.optString("errorMsg");
                if (errorCode == 0) {
                    // The update time is stored on errorCode 0, once the result array is parsed.
                    val resultArray = jo.optJSONArray("result")
                    // A response without a result array throws here, and the catch below then sets
                    // Error and reports failure.
                    val size = resultArray.length()
                    val list = ArrayList<Emoticon>();
                    for (inIndex in 0 until size) {
                        val item = resultArray.optJSONObject(inIndex)
                        if (item == null) {
                            continue
                        }
                        val value = item.optString("value")
                        val src = item.optString("src");
                        if (TextUtils.isEmpty(src)) {
                            continue
                        }
                        if (src.endsWith(GIF_SUFFIX)) {
                            continue
                        }
                        val emoticon = if (src.startsWith("http")) {
                            Emoticon(EmoticonSource(value, src))
                        } else {
                            Emoticon(EmoticonSource(value, "http:$src"))
                        }
                        list.add(emoticon)
                    }
                    SharedPrefs.putLong(
                        SP_FILE_NAME, SP_KEY_UPDATE_TIME, localUpdateTime
                    )
                    // persistList runs before requestState goes back to Idle. If it reaches
                    // requestEmoticonData through prepareDownload, that nested call stops at the
                    // Requesting guard instead of fetching again.
                    getInstance().persistList(list)
                    requestState = NetCallState.Idle
                } else {
                    // A non-zero errorCode sets Error but sends no listener callback, unlike the
                    // empty-response and exception paths.
                    requestState = NetCallState.Error
                    AppLog.logInfo("EmoticonLoad", "requestEmoticonData: errorMsg: $errorMsg ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                requestState = NetCallState.Error
                listener?.emoticonDownloadEnd(false, "emoji list request fail")
            }
        }
        ThreadPool.getExecutor().execute(task)
    }

    /**
     * Cancels any running download so its loop stops at the next item. An empty list keeps the
     * previously stored download list, which prepareDownload then uses.
     */
    private fun persistList(list: ArrayList<Emoticon>) {
        synchronized(lock) {
            downloadTask?.cancel()
            if (list.size > 0) {
                val json = GsonUtil.toJson(list);
                AppConfigStore.emoticonDownload = json
            }
            if (downloadPending) {
                prepareDownload()
            }
        }
    }

    private fun clearPrefs() {
        AppConfigStore.emoticonDownload = ""
    }

    /**
     * Parses the stored download list and hands it to a new DownloadTask. With no stored list it
     * runs the server fetch instead, and persistList calls back here once it has stored one.
     */
    private fun prepareDownload() {
        val strEmoticonModelJson = AppConfigStore.emoticonDownload
        if (!TextUtils.isEmpty(strEmoticonModelJson)) {
            val list: List<Emoticon> = GsonUtil.fromJsonList(strEmoticonModelJson, Emoticon::class.java);
            downloadTask?.cancel()
            val task = DownloadTask()
            downloadTask = task;
            task.setModels(list)
            task.startDownload()
        } else {
            requestEmoticonData(0L);
        }
    }

    companion object {
        private const val FILE_NAME = "emoticon_cache_path"
        private const val SP_FILE_NAME = "sp_name_emoticon_config";
        private const val SP_KEY_UPDATE_TIME = "sp_key_emoticon_update_time"
        private const val GIF_SUFFIX = ".gif";

        /**
         * Keyed by emoticon description and filled by mergeIntoCache. It belongs to the class, not
         * to an instance.
         */
        private val cacheByName = HashMap<String, Emoticon>();

        @JvmStatic
        fun getInstance(): EmoticonManager {
            return SingletonHolder.getInstance()
        }

        /**
         * The holder creates INSTANCE on first access, and the private constructor leaves
         * getInstance as the only way to obtain the manager.
         */
        private object SingletonHolder {
            private val INSTANCE = EmoticonManager()

            fun getInstance(): EmoticonManager {
                return INSTANCE
            }
        }
    }

    interface EmoticonDownloadListener {
        fun emoticonDownloadStart()

        fun emoticonDownloadEnd(isSuccess: Boolean, msg: String)

        fun emotionCancelDownload()
    }

    /**
     * An inner class, so it reaches the manager's listener, lock and emoticons.
     */
    inner class DownloadTask {
        private var models: List<Emoticon>? = null

        @Volatile
        private var cancelled = false
        fun setModels(models: List<Emoticon>?) {
            this.models = models
        }

        fun startDownload() {
            val emoticons = models
            if ((emoticons?.size ?: 0) == 0) {
                listener?.let {
                    it.emoticonDownloadEnd(false, "there has no data which needs download")
                }
                return
            }
            // Reset here so a task can run again after a cancel.
            cancelled = false
            // A copy, so the iterator can remove failed entries without changing models.
            val filteredList = ArrayList(emoticons!!)
            ThreadPool.getExecutor().execute {
                val iterator = filteredList.iterator();
                while (iterator.hasNext()) {
                    // Checked only between items, so a download already in progress finishes
                    // before the cancel callback.
                    if (cancelled) {
                        listener?.emotionCancelDownload()
                        return@execute;
                    }
                    val emoticon = iterator.next()
                    val url = emoticon.getEmojiUrl();
                    val encryptFileName =
                        BitmapUtils.buildCacheFileName(url, HexinUtils.getBaseAsymmetryCipher())
                    val bitmap = BitmapUtils.downloadImage(
                        url, FILE_NAME, null, encryptFileName
                    )
                    AppLog.logInfo(
                        "EmoticonLoad",
                        " url=" + url + " bitmap=" + bitmap + " iconName=" + emoticon.getEmojiDesc() + " fileName=" + encryptFileName
                    )
                    // A failed image drops its emoticon; if 2 of 10 fail, the cache receives 8.
                    if (bitmap == null) {
                        iterator.remove()
                    }
                }
                // When every image failed, the download list is cleared too, so the next
                // prepareDownload fetches a fresh list from the server.
                if (filteredList.isEmpty()) {
                    clearPrefs()
                    listener?.let {
                        it.emoticonDownloadEnd(false, "emoji download fail")
                    }
                    return@execute;
                }
                synchronized(lock) {
                    // A cancelled task leaves the download list in place for the next task, yet
                    // still writes its own results to the cache.
                    if (!cancelled) {
                        clearPrefs()
                    }
                    val json = GsonUtil.toJson(filteredList)
                    AppConfigStore.emoticonCache = json
                    AppLog.logInfo("EmoticonLoad", "load task writecache=" + json)
                }
                if (listener != null) {
                    // Fills the in-memory list and reports success only while that list is still
                    // empty. A cancelled task reports success without merging.
                    if (this@EmoticonManager.emoticons.size == 0) {
                        if (!cancelled) {
                            mergeIntoCache(filteredList, this@EmoticonManager.emoticons)
                        }
                        listener?.let {
                            it.emoticonDownloadEnd(true, "emoji download success")
                        }
                    }
                }
            }
        }

        fun cancel() {
            // Takes effect at the next loop check or, after the loop, in the lock block and the
            // merge step.
            cancelled = true
        }
    }
}
