/*
 * Resolves home-page images by URL through three tiers: the shared BitmapCacheManager memory
 * cache, then a local file under the "firstpage" folder or a bundled asset of the same path, then
 * a network download on ThreadPool. The name that HexinUtils.createBitmapName derives from each
 * URL is both the memory-cache key and the file name inside "firstpage", so get, the entry-list
 * loaders and checkLocalBitmapExist all agree on where an image lives. One shared instance tracks
 * the downloads that get has started, so repeated get calls for a missing image start only one
 * background task.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.Codec;
import unnamed.ThreadPool;

@Deprecated
public class FirstpageBitmapManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share a
     * single instance.
     */
    private static FirstpageBitmapManager mInstance;

    /**
     * Holds the "firstpage/<name>" paths whose download get has started. A path is removed only
     * when its download fails, so after a successful download later calls for the same path do not
     * download again and rely on the caches instead.
     */
    private Set<String> mDownloadList = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized FirstpageBitmapManager getInstance() {
        if (mInstance == null) {
            mInstance = new FirstpageBitmapManager();
        }
        return mInstance;
    }

    private FirstpageBitmapManager() {

    }

    /**
     * 本地为空时，从网络上下载图片，并通过listener通知更新界面
     */
    public Bitmap get(Context context, final String bitmapDownlaodUrl,
            final BitmapDownloadListener bitmapDownloadListener, boolean refreshImmediately) {
        // Returns null for a missing context or an empty URL. It also returns null while a
        // download is pending; the caller learns the image arrived only through the listener,
        // which runs inside the pooled task rather than on the caller's thread.
        if (context == null || bitmapDownlaodUrl == null || "".equals(bitmapDownlaodUrl)) {
            return null;
        }

        final String bitmapName = HexinUtils.createBitmapName(bitmapDownlaodUrl);
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmapByName(bitmapName);
        if (bitmap != null) {
            return bitmap;
        }

        // Same folder and generated name that checkLocalBitmapExist checks, so a URL mapped to
        // name N is looked for as "firstpage/N".
        final String bitmapPath = "firstpage" + File.separator + bitmapName;
        bitmap = loadLocalBitmap(context, bitmapPath);
        if (bitmap != null) {
            // 需要更新到内存缓存中
            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
            // Reads back through the cache instead of returning bitmap directly, so the caller
            // gets whatever the cache holds for this name.
            return BitmapCacheManager.getInstance().getBitmapByName(bitmapName);
        }
        else if (bitmapDownloadListener != null && !mDownloadList.contains(bitmapPath)) {
            // 从网络下载更新
            mDownloadList.add(bitmapPath);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap downloadBitmap = HexinUtils.downLoadImage(bitmapDownlaodUrl,
                            "firstpage");
                    // Dropping the path on failure lets a later get call try the download again.
                    if (downloadBitmap == null) {
                        mDownloadList.remove(bitmapPath);
                    }
                    if (downloadBitmap != null) {
                        // Locks the cache's image map, as the entry-list methods do, so writes
                        // from pool threads do not interleave with other locked access.
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, downloadBitmap);
                        }
                        if (bitmapDownloadListener != null) {
                            bitmapDownloadListener.onBitmapDownloadComplete();
                        }
                    }
                }
            });
        }
        return null;
    }

    /**
     * 清理弱引用里的图片
     */
    public void recycleBitmapByName(String bitmapUrl) {
        String bitmapName = HexinUtils.createBitmapName(bitmapUrl);
        BitmapCacheManager.getInstance().recycleBitmapByName(bitmapName);
    }

    /**
     * 入口列表icon,从本地加载入缓存
     */
    public void loadEntryListIcon(ArrayList<EntryList.EntryItem> entryDatas) {
        // Only warms the memory cache from local files or assets; nothing is downloaded, and any
        // image with no local copy is skipped. The normal and hot images of each item are handled
        // the same way.
        if (entryDatas == null || entryDatas.size() == 0) {
            return;
        }
        for (EntryList.EntryItem item : entryDatas) {
            if (item.imageUrl != null && !"".equals(item.imageUrl)) {
                String bitmapName = HexinUtils.createBitmapName(item.imageUrl);
                String bitmapPath = "firstpage" + File.separator + bitmapName;
                Bitmap bitmap = loadLocalBitmap(HexinApplication.getHxApplication(), bitmapPath);
                if (bitmap != null) {
                    synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                        BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                    }
                }
            }
            if (item.hotImageUrl != null && !"".equals(item.hotImageUrl)) {
                String bitmapName = HexinUtils.createBitmapName(item.hotImageUrl);
                String bitmapPath = "firstpage" + File.separator + bitmapName;
                Bitmap bitmap = loadLocalBitmap(HexinApplication.getHxApplication(), bitmapPath);
                if (bitmap != null) {
                    synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                        BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                    }
                }
            }
        }
    }

    /**
     * 一次性下载入口列表中所有图片
     */
    public boolean downloadEntryListIcon(ArrayList<EntryList.EntryItem> entryDatas, boolean isFreshMemory) {
        // Downloads run one after another on the calling thread. Returns false for an empty list,
        // for the first item with no imageUrl, or when a normal-image download fails, stopping at
        // that item. A failed hot-image download is ignored and still lets the method return true.
        if (entryDatas == null || entryDatas.size() == 0) {
            return false;
        }
        Bitmap bitmap = null;
        for (EntryList.EntryItem item : entryDatas) {
            if (item.imageUrl != null && !"".equals(item.imageUrl)) {
                // When the normal image already exists locally, it is not downloaded again, and the
                // item's hotImageUrl is still checked.
                if (!checkLocalBitmapExist(HexinApplication.getHxApplication(), item.imageUrl)) {
                    String bitmapName = HexinUtils.createBitmapName(item.imageUrl);
                    bitmap = HexinUtils.downLoadImage(item.imageUrl, "firstpage");
                    if (bitmap != null) {
                        // When isFreshMemory is false, the downloaded bitmap is not put into the
                        // memory cache here.
                        if (isFreshMemory) {
                            synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                                BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;

            }
            if (item.hotImageUrl != null && !"".equals(item.hotImageUrl)) {
                // 为空时不下载
                if (checkLocalBitmapExist(HexinApplication.getHxApplication(), item.hotImageUrl)) {
                    continue;
                }
                String bitmapName = HexinUtils.createBitmapName(item.hotImageUrl);
                bitmap = HexinUtils.downLoadImage(item.hotImageUrl, "firstpage");
                if (bitmap != null) {
                    if (isFreshMemory) {
                        synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                            BitmapCacheManager.getInstance().putBitmapToWeakRef(bitmapName, bitmap);
                        }
                    }
                }
            }
        }
        return true;

    }

    /**
     * 从本地缓存中取出，取不到就用asset中的内置图片
     */
    private Bitmap loadLocalBitmap(Context context, String path) {
        // Tries the cache directory first and the assets second, so a downloaded copy wins over a
        // bundled one at the same path.
        Bitmap bitmap = HexinUtils.loadImageFromCache(path, context);
        if (bitmap == null) {
            bitmap = HexinUtils.loadImageFromAssets(path, context);
        }
        return bitmap;

    }

    public static interface BitmapDownloadListener {
        public void onBitmapDownloadComplete();
    }

    /**
     * 生成为本地图片保存的名称
     */
    public static String createSHA256Name(String srcString) {
        // Encodes the platform-default bytes of srcString with the codec from
        // HexinUtils.getBaseAsymmetryCipher. If encoding throws, the stack trace is printed and
        // srcString itself is returned as the name.
        Codec base64AsymmetryCipher = HexinUtils.getBaseAsymmetryCipher();
        String dstCode = srcString;
        try {
            byte[] dstByteCode = base64AsymmetryCipher.encodeBytes(srcString.getBytes());
            dstCode = new String(dstByteCode);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dstCode;
    }

    public boolean checkLocalBitmapExist(Context context, String url) {
        // A null or empty URL counts as not present. Otherwise it checks the "firstpage" folder
        // for the same derived name that get and the download methods use.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String bitmapName = HexinUtils.createBitmapName(url);
        return HexinUtils.checkLocalFileExits(context, "firstpage", bitmapName);
    }
}
