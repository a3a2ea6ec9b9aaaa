/*
 * Caches decoded bitmaps in memory through SoftReferences, so the garbage collector can reclaim
 * them under memory pressure. One default map serves plain lookups, and per-module maps are
 * created on demand and kept in a SparseArray. On a miss, lookups decode the bitmap from a
 * resource id, from a file path, or from a file under the app cache directory. The richest lookup
 * can instead start a background download that posts a Handler message when the bitmap is ready.
 * The recycle methods recycle the live bitmaps and empty the module maps. Module maps are locked
 * on the map itself, while the default map is used without locking.
 */
package com.evtanix.middleware.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AppLog;
import unnamed.ThreadPool;

public class BitmapCacheManager {
	public static final String IMAGECACHE = "imagecache";
	public static final int MODULE_DEFAULT = 0;// 默认
	public static final int MODULE_NEWS = 1;// 新闻
	public static final int MODULE_LGT = 2;
	public static final int MODULE_MONI = 3;// 模拟炒股
	public static final String TAG = "BitmapCacheManager";
	public static final String PREFIX_RESID = "res_";
	/**
	 * Maps a module id to its bitmap map; entries are added by getCacheByKey and dropped by
	 * recycleResource.
	 */
	private SparseArray<HashMap<String, SoftReference<Bitmap>>> mCacheContainers = new SparseArray<HashMap<String, SoftReference<Bitmap>>>();
	private static BitmapCacheManager instance;
	/**
	 * Set by the constructor to the app cache directory plus "imagecache" and a trailing
	 * separator, so file names can be appended directly.
	 */
	private static String BASE_FILE_PATH;
	private HashMap<String, SoftReference<Bitmap>> mImageCache;
	/**
	 * Holds the URLs that are downloading now; only whether a key is present matters, and the
	 * stored 0 is never read.
	 */
	private HashMap<String, Integer> mDownloadingMap = new HashMap<String, Integer>();

	/**
	 * A download runs only when both handler and url are set; the completion message carries what
	 * and the url as its obj.
	 */
	public static class ImageRequest {
		public String url;
		public boolean saveToCache;
		public Handler handler;
		/** 图片下载完成后发送的消息 what */
		public int what;
	}

	private BitmapCacheManager() {
		mImageCache = new HashMap<String, SoftReference<Bitmap>>();
		BASE_FILE_PATH = HexinApplication.getHxApplication().getCacheDir()
				.getAbsoluteFile()
				+ File.separator + IMAGECACHE + File.separator;
	}

	public Bitmap getBitmap(Context aContext, int aResId) {
		return getBitmapByResId(aContext, aResId, mImageCache);
	}

	public Bitmap getBitmap(Context action, int aModule, int aResId) {
		return getBitmapByResId(action, aResId, getCacheByKey(aModule));
	}

	/**
	 * Never returns null, because a missing module map is created and registered before it is
	 * returned.
	 */
	public HashMap<String, SoftReference<Bitmap>> getCacheByKey(int aModule) {
		HashMap<String, SoftReference<Bitmap>> imageCache = mCacheContainers
				.get(aModule);
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
			mCacheContainers.put(aModule, imageCache);
		}
		return imageCache;
	}

	/**
	 * The key is "res_" plus the id, so resource 42 is stored as "res_42". A failed decode is only
	 * logged and not cached, so the next call tries again. A null context or map returns null.
	 */
	private Bitmap getBitmapByResId(Context aContext, int aResId,
						HashMap<String, SoftReference<Bitmap>> aImageCache) {
		if (aImageCache != null && aContext != null) {
			Bitmap bmp = null;
			final String key = PREFIX_RESID + aResId;
			SoftReference<Bitmap> softRef = aImageCache.get(key);
			Bitmap lastBitmap = getBitmapFromSoftReference(softRef);
			if (lastBitmap != null) {
				bmp = lastBitmap;
			} else {
				Bitmap tempBmp = BitmapFactory.decodeResource(
						aContext.getResources(), aResId);
				if (tempBmp != null) {
					softRef = new SoftReference<Bitmap>(tempBmp);
					aImageCache.put(key, softRef);
					bmp = softRef.get();
				} else {
					AppLog.logWarn(TAG,
							"getBitmap(): decodeResource failed, bitmap is null!");
				}
			}
			return bmp;
		} else {
			return null;
		}
	}

	/**
	 * A failed file decode is still stored as an empty SoftReference; lookups treat it as a miss,
	 * so later calls decode again.
	 */
	public Bitmap getBitmap(final String aImagePathKey) {
		Bitmap bmp = null;
		SoftReference<Bitmap> softRef = mImageCache.get(aImagePathKey);
		Bitmap lastBitmap = getBitmapFromSoftReference(softRef);
		if (lastBitmap != null) {
			bmp = lastBitmap;
		} else {
			Bitmap tempBmp = BitmapFactory.decodeFile(aImagePathKey);
			softRef = new SoftReference<Bitmap>(tempBmp);
			mImageCache.put(aImagePathKey, softRef);
			bmp = softRef.get();
		}
		return bmp;
	}

	/**
	 * Checks memory only and never decodes, so a collected or recycled entry gives null.
	 */
	public Bitmap getBitmapByName(final String name) {
		SoftReference<Bitmap> softRef = mImageCache.get(name);
		return getBitmapFromSoftReference(softRef);
	}

	/**
	 * Drops the entry from the default map and recycles the bitmap only if it is still reachable
	 * and not already recycled.
	 */
	public void recycleBitmapByName(final String strName) {
		if (strName == null)
			return;
		SoftReference<Bitmap> removeBm = this.mImageCache.remove(strName);
		if (removeBm != null && removeBm.get() != null
				&& !removeBm.get().isRecycled())
			removeBm.get().recycle();
	}

	/**
	 * A null bitmap is ignored, so it cannot replace an existing entry with an empty reference.
	 */
	public void putBitmapToWeakRef(int aModule, final String aImagePathKey,
			Bitmap aBmp) {
		if (aBmp != null) {
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(aBmp);
			HashMap<String, SoftReference<Bitmap>> bitmapCache = getCacheByKey(aModule);
			synchronized (bitmapCache) {
				bitmapCache.put(aImagePathKey, softRef);
			}
		}
	}

	public void putBitmapToWeakRef(final String aImagePathKey, Bitmap aBmp) {
		if (aBmp != null) {
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(aBmp);
			mImageCache.put(aImagePathKey, softRef);
		}
	}

	/**
	 * 根据图片的key到缓存中查找,如果有，直接返回，如果内存中没有，则到缓存文件查找 如果没有文件，直接返回null
	 */
	public Bitmap getBitmap(int aModule, String aImagePathKey) {
		// A recycled bitmap is also treated as a miss, though getBitmapFromMemory already filters
		// those out.
		if (aImagePathKey == null) {
			return null;
		}
		Bitmap bmp = getBitmapFromMemory(aModule, aImagePathKey);
		if (bmp == null || bmp.isRecycled()) {
			bmp = getBitmapFromCache(aModule, aImagePathKey);
		}
		return bmp;
	}

	/**
	 * The file is looked up under a name built from the key, but the decoded bitmap is cached
	 * under the original key. A missing file or failed decode returns null and caches nothing.
	 */
	public Bitmap getBitmapFromCache(int aModule, String aImagePathKey) {
		if (aImagePathKey == null) {
			return null;
		}
		HashMap<String, SoftReference<Bitmap>> bitmapCache = getCacheByKey(aModule);
		Bitmap bmp = null;
		String fileName = BASE_FILE_PATH
				+ HexinUtils.createBitmapName(aImagePathKey);
		File file = new File(fileName);
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(fileName);
			if (bmp != null) {
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bmp);
				synchronized (bitmapCache) {
					bitmapCache.put(aImagePathKey, softRef);
				}
				bmp = softRef.get();
			}
		}
		return bmp;
	}

	/**
	 * Reads under the map's own lock, the same lock the writers use.
	 */
	public Bitmap getBitmapFromMemory(int aModule, String aImagePathKey) {
		if (aImagePathKey == null) {
			return null;
		}
		HashMap<String, SoftReference<Bitmap>> bitmapCache = getCacheByKey(aModule);
		SoftReference<Bitmap> softRef;
		synchronized (bitmapCache) {
			softRef = bitmapCache.get(aImagePathKey);
		}
		return getBitmapFromSoftReference(softRef);
	}

	public Bitmap getBitmap(final Context action, int aModule,
			final String aImagePathKey, final ImageRequest aRequest) {
		// An empty key is rejected here as well as null, unlike the other lookups.
		if (action == null || aImagePathKey == null
				|| "".equals(aImagePathKey)) {
			return null;
		}

		final HashMap<String, SoftReference<Bitmap>> bitmapCache = getCacheByKey(aModule);
		SoftReference<Bitmap> softRef;
		synchronized (bitmapCache) {
			softRef = bitmapCache.get(aImagePathKey);
		}
		AppLog.logDebug(TAG, "getBitmap key:" + aImagePathKey);
		Bitmap bmp = getBitmapFromSoftReference(softRef);
		// On a memory miss the key itself is decoded as a file path, and the result is stored even
		// when the decode fails.
		if (bmp == null) {
			Bitmap tempBmp = BitmapFactory.decodeFile(aImagePathKey);
			softRef = new SoftReference<Bitmap>(tempBmp);
			synchronized (bitmapCache) {
				bitmapCache.put(aImagePathKey, softRef);
			}
			bmp = softRef.get();
			AppLog
					.logDebug(TAG, "getBitmap将缓存图片加入内存:key="
							+ aImagePathKey);
		}
		// Downloads only when the file decode also failed and the request has both a handler and a
		// url.
		if (bmp == null && isDownloadObjAvaliable(aRequest)) {
			synchronized (mDownloadingMap) {
				Object object = mDownloadingMap.get(aRequest.url);
				// A second request for a url already in flight returns null and posts no message
				// of its own, so it relies on the first download's message, which carries the same
				// url.
				if (object != null) {
					AppLog.logInfo(TAG,
							"already have the same url being loading, url="
									+ aRequest.url);
					return null;
				}
				mDownloadingMap.put(aRequest.url, 0);
			}
			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap tempBmp = HexinUtils
							.downLoadImage(aRequest.url);
					// The url is cleared before the result is checked, so a failed download can be
					// retried by a later request.
					synchronized (mDownloadingMap) {
						mDownloadingMap.remove(aRequest.url);
					}
					if (tempBmp != null) {
						SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
								tempBmp);
						synchronized (bitmapCache) {
							bitmapCache.put(aImagePathKey, softRef);
							AppLog.logDebug(TAG, "getBitmap将下载好的图片加入内存:" + "key="
									+ aImagePathKey);
						}
						tempBmp = softRef.get();
					}
					// The message is posted after the bitmap is in the map, so a handler that
					// calls getBitmap again finds it in memory unless it was collected meanwhile.
					// With saveToCache the image is written to the key used as a path, not under
					// BASE_FILE_PATH.
					if (tempBmp != null) {
						Message msg = new Message();
						msg.what = aRequest.what;
						msg.obj = aRequest.url;
						aRequest.handler.sendMessage(msg);
						if (aRequest.saveToCache) {
							File file = new File(aImagePathKey);
							HexinUtils.saveImageToCache(tempBmp, file);
						}
					}
				}
			});
		}
		// When a download starts this is null, and the bitmap arrives later through the handler.
		return bmp;
	}

	private boolean isDownloadObjAvaliable(ImageRequest aRequest) {
		if (aRequest == null) {
			return false;
		}
		return (aRequest.handler != null) && (aRequest.url != null);
	}

	/**
	 * Removes the entry under the lock but recycles outside it; the module map itself stays
	 * registered.
	 */
	public void recycleBitmap(int aModule, final String aImagePathKey) {
		HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(aModule);
		if (cache != null) {
			SoftReference<Bitmap> removeBm;
			synchronized (cache) {
				removeBm = cache.remove(aImagePathKey);
			}
			if (removeBm != null) {
				Bitmap bitmap = removeBm.get();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Any exception thrown while recycling is printed, and the map is still cleared afterwards.
	 * The empty map stays registered for the module.
	 */
	public void recycleBitmap(int aModule) {
		HashMap<String, SoftReference<Bitmap>> bmps = getCacheByKey(aModule);
		synchronized (bmps) {
			Iterator<String> bmpIter = bmps.keySet().iterator();
			try {
				while (bmpIter.hasNext()) {
					String key = bmpIter.next();
					AppLog.logDebug(TAG, "key=" + key);
					SoftReference<Bitmap> bmp = bmps.get(key);
					if (bmp != null) {
						Bitmap bitmap = bmp.get();
						if (bitmap != null) {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								AppLog.logDebug(TAG, "清除一张图片缓存");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bmps.clear();
		}
	}

	/**
	 * Like recycleBitmap(int), but it also removes the module's map, so the next getCacheByKey for
	 * that module creates a fresh one.
	 */
	public void recycleResource(int aModule) {
		HashMap<String, SoftReference<Bitmap>> bmps = getCacheByKey(aModule);
		if (bmps != null) {
			synchronized (bmps) {
				Iterator<String> bmpIter = bmps.keySet().iterator();
				try {
					while (bmpIter.hasNext()) {
						String key = bmpIter.next();
						AppLog.logDebug(TAG, "key=" + key);
						SoftReference<Bitmap> bmpSfRf = bmps.get(key);
						if (bmpSfRf != null) {
							Bitmap bitmap = bmpSfRf.get();
							if (bitmap != null) {
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
									AppLog.logDebug(TAG, "清除一张图片缓存recycleResource()");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				bmps.clear();
				mCacheContainers.remove(aModule);
			}
		}
	}

	/**
	 * The cache key ignores the requested size, so a later call with other dimensions returns the
	 * first decoded bitmap.
	 */
	public Bitmap getBitmap(final String aImagePathKey, int aWidth, int aHeight) {
		Bitmap bmp = null;
		SoftReference<Bitmap> softRef = mImageCache.get(aImagePathKey);
		Bitmap lastBitmap = getBitmapFromSoftReference(softRef);
		if (lastBitmap != null) {
			bmp = lastBitmap;
		} else {
			Bitmap tempBmp = getDecodeBitmap(aImagePathKey, aWidth, aHeight);
			softRef = new SoftReference<Bitmap>(tempBmp);
			mImageCache.put(aImagePathKey, softRef);
			bmp = softRef.get();
		}
		return bmp;
	}

	/**
	 * Walks nested ViewGroups recursively and clears the bitmap and background of each ImageView.
	 * It drops the views' references but recycles nothing.
	 */
	public void recycleBitmapByView(final View aView) {
		if (aView instanceof ViewGroup) {
			ViewGroup view = (ViewGroup) aView;
			int viewAndiChildcount = view.getChildCount();
			for (int index = 0; index < viewAndiChildcount; ++index) {
				View childView = view.getChildAt(index);
				if (childView != null && childView instanceof ViewGroup) {
					recycleBitmapByView(childView);
				} else if (childView instanceof ImageView) {
					ImageView bookView = (ImageView) childView;
					bookView.setImageBitmap(null);
					bookView.setBackgroundResource(0);
				}
			}
		}
	}

	/** 读取大图片 */
	private Bitmap getDecodeBitmap(final String aImagePathKey, int aWidth,
			int aHeight) {
		try {
			// The first decode with inJustDecodeBounds only fills in the image size without
			// allocating pixels. calculateInSampleSize uses that size and the target dimensions to
			// choose the subsampling factor for the real decode.
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true; // / 读取大图片内置使用
			BitmapFactory.decodeFile(aImagePathKey, opts);
			opts.inSampleSize = HexinUtils.calculateInSampleSize(opts, aWidth,
					aHeight);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(aImagePathKey, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing reference, a collected bitmap and a recycled bitmap all give null, so callers test
	 * one value.
	 */
	private Bitmap getBitmapFromSoftReference(SoftReference<Bitmap> aSoftRef) {
		Bitmap result = null;
		if (aSoftRef != null) {
			result = aSoftRef.get();
			if (result != null && result.isRecycled()) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Synchronized lazy creation; the constructor needs HexinApplication's instance to resolve the
	 * cache directory.
	 */
	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	/**
	 * Returns the live default map itself, so changes the caller makes affect the cache.
	 */
	public HashMap<String, SoftReference<Bitmap>> getmImageCache() {
		return mImageCache;
	}
}
