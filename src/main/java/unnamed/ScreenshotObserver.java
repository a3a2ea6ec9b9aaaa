/*
 * Detects screenshots by watching media store changes and reporting the path of each accepted
 * image to an OnScreenshotListener. A MediaStoreObserver reacts to a change only while the app's
 * task and process are in the foreground. On Android 6.0 and later it first requests storage
 * permission if it is missing, and then queryLatestScreenshot reads the newest image row.
 * handleScreenshot passes that row through isScreenshot (time window, screen size, path keywords)
 * and isRecentlyHandled (repeats, undecodable files) before calling the listener. recentPaths and
 * screenSize are static and shared by every instance, and release must run on the main thread.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

/**
 * <b>功能描述</b>：截屏事件监听<br>
 * 6.0以上版本动态申请文件权限，6.0以下版本直接进行查询
 */
public class ScreenshotObserver {
    /**
     * Singleton that release unregisters and then clears; while it is null, release does nothing.
     */
    private static ScreenshotObserver instance;
    /**
     * 已处理截屏路径的缓存上限
     */
    private static final int COUNT_OF_MEDIA_STORE_PROJECTION = 20;
    /**
     * 移除的过期截屏路径数量
     */
    private static final int COUNT_OF_CACHED_EXPIRED_PATH = 5;
    /**
     * 截屏有效时效，10秒内的截屏
     */
    private static final long VALID_EFFECTIVENESS_TIME = 10000;
    private static final String TAG = "ScreenshotObserverManager";

    /**
     * Columns read by queryLatestScreenshot: file path, capture time in milliseconds, and the
     * stored pixel width and height.
     */
    private static final String[] PROJECTION = new String[]{
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT
    };
    private static final int[] SCREENSHOT_FLAGS = new int[]{
        2804,
        2704,
        2793,
        2817,
        2816,
        1727,
        2808,
        12033,
        2369,
        2805,
    };
    /**
     * Matched as substrings of the lower-cased path, so "Screenshot_1.png" matches "screenshot";
     * every entry is already lower case, which makes the match case-insensitive.
     */
    private static final String[] SCREENSHOT_KEYWORDS = new String[]{"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"};
    /**
     * 已处理过的截屏文件路径
     */
    private static final Vector<String> recentPaths = new Vector<String>();
    /**
     * Screen size in pixels that an image must equal exactly; when null, isScreenshot skips both
     * size checks.
     */
    private static Point screenSize;
    /**
     * 截屏回调监听
     */
    private OnScreenshotListener listener;
    /**
     * 应用上下文
     */
    private Context context;
    /**
     * 外部截屏内容监听
     */
    private MediaStoreObserver externalObserver;
    /**
     * 内部截屏内容监听
     */
    private MediaStoreObserver internalObserver;
    /**
     * Lower bound on DATE_TAKEN in milliseconds; unregister resets it to 0, after which this bound
     * excludes no capture time.
     */
    private long startTime;


    /**
     * 释放单例并注销截屏内容监听
     */
    public static void release() {
        if (instance != null) {
            // unregister throws IllegalStateException off the main thread, and in that case
            // instance is left set.
            instance.unregister();
            instance = null;
        }
    }

    private void unregister() {
        checkMainThread();
        if (externalObserver != null) {
            // A failure while unregistering is logged, and the field is still cleared, so a second
            // call does not retry the same observer.
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
            externalObserver = null;
        }
        if (internalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            }
            catch (Exception e) {
                AppLog.logThrowable(e);
            }
            internalObserver = null;
        }

        startTime = 0;
        // recentPaths is static, so this clears the duplicate cache for every instance.
        recentPaths.clear();
        context = null;
        listener = null;
    }

    /**
     * 查询最新的截屏内容
     *
     * @param uri       内容uri
     * @param dateAdded 内容变化时的时间戳
     */
    private void queryLatestScreenshot(final Uri uri, final long dateAdded) {
        Cursor cursor = null;
        try {
            // The sort order puts the newest row by DATE_MODIFIED first, and only that row is
            // read.
            cursor = context.getContentResolver().query(uri,
                PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");//倒序查询(最新的截图)

            // A null cursor means the provider gave no answer, so nothing is reported.
            if (cursor == null) {
                AppLog.logError(TAG, "Deviant logic.");
                return;
            }
            // An empty result also ends the call without reporting.
            if (!cursor.moveToFirst()) {
                AppLog.logDebug(TAG, "Cursor no data.");
                return;
            }
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateForColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int widthColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int heightColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

            String path = cursor.getString(dataColumnIndex);
            long dateTaken = cursor.getLong(dateForColumnIndex);
            int width = -1;
            int height = -1;
            // getColumnIndex returns -1 for a column the provider did not return; in that case the
            // size is read from the file header instead of the row.
            if (widthColumnIndex >= 0 && heightColumnIndex >= 0) {
                width = cursor.getInt(widthColumnIndex);
                height = cursor.getInt(heightColumnIndex);
            }
            else {
                Point point = decodeImageSize(path);
                width = point.x;
                height = point.y;
            }

            // dateAdded is the time the change was observed, not a column value, so the ten-second
            // window measures how long after capture the change arrived.
            handleScreenshot(path, dateTaken, width, height, dateAdded);
        }
        catch (Exception e) {
            // Any exception, including one thrown by the listener further down, is logged and
            // swallowed, so the observer callback does not throw.
            AppLog.logThrowable(e);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 解码图片并获取图片分辨率信息
     * @param path 文件路径
     * @return 分辨率{@link android.graphics.Point}
     */
    private Point decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixels are allocated; a decoding error
        // sets them to -1, and Point(-1, -1) then fails the exact size check when screenSize is
        // set.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * 处理新增截屏
     *
     * @param path      截屏路径
     * @param dateTaken 内容加载时间戳
     * @param width     宽
     * @param height    高
     * @param dateAdded 文件新增时间戳
     */
    private void handleScreenshot(final String path, final long dateTaken, final int width, final int height, final long dateAdded) {
        if (isScreenshot(path, dateTaken, width, height, dateAdded)) {
            AppLog.logDebug(TAG, "ScreenShot: path = " + path + "; size = " + width + " * " + height + "; date = " + dateTaken);
            // When listener is null, isRecentlyHandled is not called, so the path is not recorded
            // in the cache.
            if (listener != null && !isRecentlyHandled(path)) {
                listener.onScreenshotTaken(path);
            }
        }
        else {
            AppLog.logWarn(TAG, "Media content changed, but not screenshot: path = " + path + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    /**
     * 判断是否是截屏图片
     *
     * @param path      图片路径
     * @param dateTaken 图片加载时间戳
     * @param width     图片宽度
     * @param height    图片高度
     * @param dateAdded 文件添加时间戳
     * @return boolean
     */
    private boolean isScreenshot(final String path, final long dateTaken, final int width, final int height, final long dateAdded) {
        // Example: with dateAdded 100000 and dateTaken 88000, the gap is 12000 ms, which exceeds
        // VALID_EFFECTIVENESS_TIME, so the image is rejected; a gap of exactly 10000 ms is still
        // accepted.
        if (dateTaken < startTime || dateAdded - dateTaken > VALID_EFFECTIVENESS_TIME) {
            return false;
        }
        // Only width == screenSize.x and height == screenSize.y survive these two checks, so with
        // a 1080 x 2340 screen a 2340 x 1080 image is rejected by the second check.
        if (screenSize != null) {
            // check width/height
            if ((width > screenSize.x || height > screenSize.y) && (height > screenSize.x || width > screenSize.y) && isAspectRatioMismatch(width, height)) {
                //超出屏幕尺寸且宽高比不同，不是截屏
                return false;
            }
            if (width != screenSize.x || height != screenSize.y) {
                //尺寸与屏幕不一致，不是截屏
                return false;
            }
        }
        // A null or empty path cannot contain a keyword and is rejected before lower-casing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // check keywords
        String pathLowerCase = path.toLowerCase();
        // The first keyword found anywhere in the path decides; for example,
        // ".../Screenshots/Screenshot_x.png" matches "screenshot".
        for (String screenshotKeyword : SCREENSHOT_KEYWORDS) {
            if (pathLowerCase.contains(screenshotKeyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares height/width ratios rounded to two decimals: a 1080 x 2340 screen gives 2340/1080 →
     * 2.17, and a 1440 x 3120 image gives 3120/1440 → 2.17, so the ratios are equal and false is
     * returned; if formatting or parsing throws, the result is true.
     */
    private boolean isAspectRatioMismatch(int width, float height) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            float screenAspectRatio = Float.valueOf(decimalFormat.format((float)screenSize.y / (float)screenSize.x));
            float photoAspectRatio = Float.valueOf(decimalFormat.format(height / (float)width));

            AppLog.logInfo(TAG, "checkAspectRatio screenAspectRatio:"
                + screenAspectRatio + ", photoAspectRatio:" + photoAspectRatio);
            if (screenAspectRatio == photoAspectRatio) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            AppLog.logError(TAG, "checkAspectRatio Exception :" + e.toString());
        }
        return true;
    }

    /**
     * 判断图片是否已经处理过
     *
     * @param path 路径
     * @return boolean
     */
    private boolean isRecentlyHandled(final String path) {
        // Returning true means "skip": this covers a path already reported or a file that cannot
        // be decoded, and only a new, decodable path is recorded and returns false.
        if (recentPaths.contains(path)) {
            return true;
        }
        // A path that BitmapFactory cannot decode is not added to recentPaths, so a later change
        // for the same path can still report it.
        if (BitmapFactory.decodeFile(path) == null) {
            return true;
        }
        // Keeps the cache bounded: at 20 entries the 5 oldest at the front of the Vector are
        // removed, leaving 15, and the new path becomes the 16th.
        if (recentPaths.size() >= COUNT_OF_MEDIA_STORE_PROJECTION) {
            for (int i = 0; i < COUNT_OF_CACHED_EXPIRED_PATH; i++) {
                recentPaths.remove(0);
            }
        }
        recentPaths.add(path);
        return false;
    }

    /**
     * 检查主线程
     */
    private static void checkMainThread() {
        // A thread with no Looper has a null myLooper() and fails this check as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String methodMsg = null;
            // With fewer than four frames, the message ends in "null".
            if (stackTrace != null && stackTrace.length >= 4) {
                methodMsg = stackTrace[3].toString();
            }
            throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
        }
    }

    /**
     * Receives the file path of each accepted screenshot on the thread that runs
     * queryLatestScreenshot.
     */
    public interface OnScreenshotListener {
        void onScreenshotTaken(String path);
    }

    /**
     * Forwards media store changes to owner; instances are held in externalObserver and
     * internalObserver.
     */
    class MediaStoreObserver extends ContentObserver {
        ScreenshotObserver owner;
        private Uri uri;


        @Override
        public void onChange(boolean selfChange) {
            // Routed to the two-argument callback with a null Uri, so both callbacks share the
            // foreground and permission checks.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            // Self-caused changes and changes arriving while the app is in the background are
            // ignored.
            if (!selfChange && owner.isAppOnForeground()) {
                // now is taken before any permission prompt: if the user takes 5 s to grant, a
                // screenshot taken 3 s before the change still counts as 3 s old, not 8 s.
                final long now = System.currentTimeMillis();
                // Below Android 6.0 storage permission is granted at install time, so the query
                // runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !FingerprintSupport.isPermissionGranted(HexinApplication.getHxApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionRequestManager.getInstance().requestPermission2(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequestManager.PermissionResultListener() {
                        @Override
                        public void onPermissionRequestResult(final boolean bGranted, final boolean bForever) {
                            // Foreground is checked again because the app may have left it while
                            // the request was pending; a denial drops this change.
                            if (bGranted && owner.isAppOnForeground()) {
                                owner.queryLatestScreenshot(uri, now);
                            }
                        }
                    });
                }
                else {
                    owner.queryLatestScreenshot(uri, now);
                }
            }
        }

        /**
         * With a null Handler, onChange is not posted to a chosen thread and runs on whichever
         * thread delivers the notification.
         */
        protected MediaStoreObserver() {
            super(null);
        }
    }

    /**
     * Returns true only if the top activity of the first running task belongs to this package and
     * isProcessOnForeground also agrees.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) HexinApplication.getHxApplication().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppForeground = false;
        if (activityManager != null) {
            String topActivityPkn = null;
            List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                // Only element 0, the most recent task, is examined.
                RunningTaskInfo runTask = runningTasks.get(0);
                ComponentName topActivity = runTask.topActivity;
                if (topActivity != null) {
                    topActivityPkn = topActivity.getPackageName();
                }
            }
            if (topActivityPkn != null && TextUtils.equals(topActivityPkn, HexinApplication.getHxApplication().getPackageName())) {
                isAppForeground = true;
                AppLog.logInfo(TAG, "isAppOnforeground: ---------> true , topActivityPkn = " + topActivityPkn);
            }
            if (isAppForeground) {
                return isProcessOnForeground(activityManager);
            }
        }
        AppLog.logInfo(TAG, "isAppOnforeground: ---------> false");
        return false;
    }

    /**
     * The first process named like the package decides: IMPORTANCE_FOREGROUND gives true and any
     * other importance gives false; no match at all also gives false.
     */
    private boolean isProcessOnForeground(ActivityManager activityManager) {
        List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo != null && TextUtils.equals(processInfo.processName, HexinApplication.getHxApplication().getPackageName())) {
                    if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        AppLog.logInfo(TAG, "isProcessOnforeground: ---------> true , processInfo.importance = " + processInfo.importance);
                        return true;
                    }
                    AppLog.logInfo(TAG, "isProcessOnforeground: ---------> false , processInfo.importance = " + processInfo.importance);
                    return false;
                }
            }
        }
        return false;
    }
}
