/*
 * Batches log messages into file-backed caches and uploads them through a LogUploadClient on a
 * HandlerScheduler. uploadMessage queues each message; handleMessage appends it to the current
 * cache. A rotation task, run at flushThreshold or after flushDelay, swaps in a fresh cache and
 * posts the old one for upload with retries. Each cache being filled or uploaded sits in
 * pendingCaches by key, so uploadCache skips it, and the upload callbacks remove it. start must
 * run first, since messages are dropped while shutdown is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvivo.android.b2c.logger.lognetcore.net.NetErrorException;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * 定时上传任务
 */
public class UploadService implements Handler.Callback {

    private String appId;
    private HandlerScheduler scheduler;
    private String cacheDir;
    /**
     * Log count at which the current cache is rotated at once.
     */
    private int flushThreshold;
    /**
     * File limit handed to the directory trim after each rotation.
     */
    private int maxCacheFiles;
    /**
     * Uploads holding more logs than this are flagged to the client as over the batch limit.
     */
    private int maxMessagesPerUpload;
    private int maxRetryCount;
    private long retryIntervalMillis;
    private LogCacheFactory cacheCreator;
    // 当前缓存
    private LogCache currentCache;
    // 正在处理的缓存
    private ConcurrentHashMap<String, LogCache> pendingCaches;
    // 处理任务
    private CacheRotateTask rotateTask = null;

    private LogUploadClient logUploadClient;

    // 日志缓存刷新时间间隔
    private long flushDelay;

    private int successCount = 0;
    private int failureCount = 0;
    private int retryCount = 0;
    /**
     * True until start runs and again after quitSafely; while it is set, uploadMessage drops
     * messages.
     */
    private boolean shutdown = true;

    public UploadService(String appId, String cacheDir, int flushThreshold, int maxCacheFiles,
                         LogUploadClient logUploadClient, long flushDelay, int maxMessagesPerUpload,
                         int maxRetryCount, long retryIntervalMillis, LogCacheFactory cacheCreator) {

        this.appId = appId;
        this.cacheDir = cacheDir;
        this.flushThreshold = flushThreshold;
        this.maxCacheFiles = maxCacheFiles;
        this.logUploadClient = logUploadClient;
        this.flushDelay = flushDelay;
        this.maxMessagesPerUpload = maxMessagesPerUpload;
        this.maxRetryCount = maxRetryCount;
        this.retryIntervalMillis = retryIntervalMillis;
        this.cacheCreator = cacheCreator;

        pendingCaches = new ConcurrentHashMap<>(64);

        // An empty appId or cacheDir, or a missing client or factory, fails fast with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty !");
        }

        if (TextUtils.isEmpty(cacheDir)) {
            throw new IllegalArgumentException("cacheDir is empty !");
        }

        if (logUploadClient == null) {
            throw new IllegalArgumentException("logUploadClient is null !");
        }

        if (cacheCreator == null) {
            throw new IllegalArgumentException("fileLogCacheCreator is null !");
        }
    }

    public void start(HandlerScheduler handlerThreadScheduler) {
        ElkLogger.getLogger().verbose("UploadService", "start()");
        this.scheduler = handlerThreadScheduler;
        if (handlerThreadScheduler == null) {
            throw new IllegalArgumentException("handlerThreadScheduler is null !");
        }
        // Only the first start schedules the rotation task; later calls only clear shutdown.
        if (rotateTask == null) {
            rotateTask = new CacheRotateTask();
            scheduler.scheduleDelayed(rotateTask, flushDelay);
        }
        shutdown = false;
    }

    public boolean quitSafely(){
        ElkLogger.getLogger().verbose("UploadService", "quitSafely()");
        // Set before quitting, so messages arriving during shutdown are dropped.
        shutdown = true;
        return scheduler.quitSafely();
    }


    public void uploadCache(LogCache cache) {
        ElkLogger.getLogger().verbose("UploadService", "uploadLoggerMessages()");
        // Skipping registered caches keeps the current cache, or one already uploading, from being
        // sent twice.
        if (cache == null || isCacheInUse(cache)) {
            return;
        }

        // Sealed before counting; a non-empty cache is then uploaded once without retries, and an
        // empty one is marked handled at once.
        cache.seal();

        if (cache.getLogCount() > 0) {
            registerCache(cache);
            postUpload(cache);
        } else {
            cache.markHandled();
            ElkLogger.getLogger().info("UploadService", "uploadLoggerMessages() isAlreadyHandleLog. ");
        }

    }

    public void uploadMessage(BaseLogInfo message) {
        ElkLogger.getLogger().verbose("UploadService", "uploadLoggerMessage() shutdown={}", shutdown);
        if ( shutdown) {
            return;
        }
        // Code 101 is the only one handleMessage consumes; the log object travels in obj.
        scheduler.obtainMessage(101, message).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ElkLogger.getLogger().verbose("UploadService", "handleMessage()");
        if (msg.what == 101) {
            BaseLogInfo info = (BaseLogInfo) msg.obj;

            // Registered as soon as it is created, so uploadCache treats it as in use.
            if (currentCache == null) {
                currentCache = createNextCache();
                registerCache(currentCache);
            }

            currentCache.add(info);

            flushIfNeeded();
            return true;
        }

        // Returning false leaves other message codes to the handler's own handling.
        return false;
    }

    private void flushIfNeeded() {
        // Reaching flushThreshold logs rotates at once and replaces the pending rotation with one
        // due after flushDelay.
        if (currentCache.getLogCount() >= flushThreshold) {
            scheduler.cancel(rotateTask);
            // Runs inline so the full cache is swapped out before the next message is added; with
            // flushThreshold 100, the hundredth message triggers it.
            rotateTask.run();
            scheduler.reschedule(rotateTask, flushDelay, false);
        }
    }

    private LogCache createNextCache() {
        // The File that ensureDir returns for the cache directory is handed to the factory for the
        // new cache.
        File file = LogFileUtils.ensureDir(cacheDir);
        ElkLogger.getLogger().verbose("UploadService", "createNextLoggerCache() cacheFile={}", file.getAbsolutePath());
        return cacheCreator.createCache(file);
    }

    private void retryUpload(LogCache cache) {
        // Rotated caches get retryable tasks; caches that come through uploadCache use postUpload
        // and are tried once.
        scheduler.post(new UploadTask(cache, true));
    }

    private void postUpload(LogCache cache) {
        scheduler.post(new UploadTask(cache));
    }

    private void cleanupCaches() {

        LogFileUtils.trimFiles(cacheDir, maxCacheFiles);
    }

    public boolean isCacheInUse(LogCache cache) {
        // Identity is by getKey, so two LogCache objects with the same key count as one.
        return cache != null && pendingCaches.get(cache.getKey()) != null;
    }

    private void registerCache(LogCache cache) {
        if (cache == null) {
            return;
        }

        pendingCaches.put(cache.getKey(), cache);
    }

    private void unregisterCache(LogCache cache) {
        if (cache == null) {
            return;
        }

        pendingCaches.remove(cache.getKey());
    }

    /**
     * 缓存切分任务：将当前缓存切分为一个正在处理的缓存，同时生成一个新的当前缓存
     */
    class CacheRotateTask implements Runnable {

        private CacheRotateTask() {
        }

        @Override
        public void run() {
            // Nothing is rotated when no message arrived since the last rotation.
            if(currentCache == null || currentCache.getLogCount() <= 0){
                return;
            }

            LogCache temp = currentCache;
            currentCache = createNextCache();
            registerCache(currentCache);
            // The old cache stays registered until its upload succeeds or is given up.
            retryUpload(temp);
            cleanupCaches();
        }
    }

    /**
     * 上传任务
     */
    class UploadTask implements UploadCallback, Runnable {
        private LogCache cache;
        /**
         * Counts calls to run and drives both the retry limit and the retry delay.
         */
        private int attempts = 0;
        private boolean retryable = false;
        /**
         * Built once and kept, so every retry sends the same body.
         */
        private String content;

        public UploadTask(LogCache cache) {
            this.cache = cache;
        }

        public UploadTask(LogCache cache, boolean retryable) {
            this.cache = cache;
            this.retryable = retryable;
        }


        /**
         * 上传日志
         */
        @Override
        public void run() {
            ElkLogger.getLogger().verbose("UploadService", "UploadTask.run()");
            logUploadClient.upload(appId, exceedsBatchLimit(), buildContent(), this);
            // attempts rises after the client call returns, so a callback delivered later sees the
            // updated count.
            attempts++;
        }

        /**
         * 封装日志上传内容
         */
        private String buildContent() {
            if (content == null) {

                List<BaseLogInfo> list = cache.getLogs();
                // Each log becomes one JSON line ending in a newline; an empty cache yields an
                // empty string.
                StringBuffer sb = new StringBuffer();
                for (BaseLogInfo info : list) {
                    sb.append(info.toJson());
                    sb.append("\n");
                }

                content = sb.toString();
            }
            ElkLogger.getLogger().verbose("UploadService", "UploadTask.getContent {}",content);
            return content;
        }

        /**
         * 检查缓存里面的日志数量是否超过每次上传限制
         */
        private boolean exceedsBatchLimit() {
            // Strictly greater: a cache holding exactly maxMessagesPerUpload logs is not flagged.
            return cache.getLogCount() > maxMessagesPerUpload;
        }

        @Override
        public void onFailure(Exception e) {
            ElkLogger.getLogger().verbose("UploadService", "UploadTask.onFailure={},failureCount={},recount={}", successCount,failureCount,retryCount, e);
            // Only network errors and timeouts are retried; any other failure removes the cache
            // from the registry without marking it handled.
            if (e instanceof NetErrorException || e instanceof TimeoutException) {
                scheduleRetry();
            } else {
                unregisterCache(cache);
            }
            // Counts every failed attempt, whether or not it is retried.
            failureCount++;
        }

        /**
         * 安排重试
         */
        private void scheduleRetry() {
            // The delay grows linearly. With retryIntervalMillis 2000 and maxRetryCount 3,
            // failures after attempts 1, 2 and 3 wait 2000, 4000 and 6000 ms, and a failure after
            // attempt 4 gives up. Non-retryable tasks give up on the first failure.
            if (retryable && attempts <= maxRetryCount) {
                retryCount++;
                scheduler.postDelayed(this, retryIntervalMillis * attempts);
            } else {
                //不可重试或达到最大重试次数，直接从注册表中移除
                unregisterCache(cache);
            }

        }

        @Override
        public void onSuccess() {
            cache.markHandled();
            unregisterCache(cache);
            successCount++;
            ElkLogger.getLogger().verbose("UploadService", "UploadTask.onSuccess():successCount={},failureCount={},recount={}", successCount,failureCount,retryCount);
        }

    }
}
