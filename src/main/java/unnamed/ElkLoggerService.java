/*
 * Front end of the log upload pipeline. The builder assembles an UploadService, a HandlerScheduler
 * on its own HandlerThread and a cache factory, and the service then passes single messages and
 * leftover cache files to the UploadService. start must run before messages are accepted, because
 * the UploadService drops messages until it is started. uploadCachedLogs posts a task that deletes
 * expired cache files and then uploads each remaining file; isUploadStopped shuts the scheduler
 * down.
 */
package unnamed;

import android.os.HandlerThread;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * ELK客户端服务
 */
public class ElkLoggerService {

    private AppInfoConfig appInfo;
    private UploadConfig elkConfig;
    private HandlerScheduler scheduler;
    private UploadService uploadService;
    private LogCacheFactory cacheCreator;
    /**
     * Gates uploadMessage and uploadCachedLogs; start runs regardless of it.
     */
    private boolean enabled;

    public ElkLoggerService(HandlerScheduler scheduler, UploadService uploadService,
                            AppInfoConfig appInfo, UploadConfig elkConfig, LogCacheFactory cacheCreator, boolean enabled) {
        this.scheduler = scheduler;
        this.uploadService = uploadService;
        this.appInfo = appInfo;
        this.elkConfig = elkConfig;
        this.cacheCreator = cacheCreator;
        this.enabled = enabled;

        ensureCacheDir();
    }

    private void ensureCacheDir() {
        // The cache directory path is whatever getAppSecret returns; the same path is used for
        // trimming and listing cached files.
        File dir = new File(elkConfig.getAppSecret());
        LogFileUtils.ensureDir(dir);
    }

    public void start() {
        ElkLogger.getLogger().verbose("ElkLoggerService", "ElkLoggerService.start()");
        uploadService.start(scheduler);
    }

    public boolean isUploadStopped(){
        // Not a read-only check: it marks the UploadService shut down, so later messages are
        // dropped, and returns the scheduler's quitSafely result.
        return uploadService.quitSafely();
    }

    public void uploadCachedLogs(final long delay) {
        ElkLogger.getLogger().verbose("ElkLoggerService", "ElkLoggerService.startUploadCached() enable={}", enabled);
        if (enabled) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Expired files are deleted before the directory is listed, so they are never
                    // uploaded.
                    trimCacheFiles();
                    uploadCachedFiles();
                }
            };

            scheduler.postDelayed(task, delay);
        }
    }

    private void trimCacheFiles() {
        LogFileUtils.deleteExpired(elkConfig.getAppSecret(), elkConfig.getRetentionMillis());
    }

    private void uploadCachedFiles() {
        File dir = new File(elkConfig.getAppSecret());
        if (dir.exists() == false) {
            return;
        }

        File[] cacheFiles = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; both that case and an
        // empty directory end the pass quietly.
        if (cacheFiles == null || cacheFiles.length <= 0) {
            return;
        }

        for (File cacheFile : cacheFiles) {
            uploadCacheFile(cacheFile);
        }
    }

    private void uploadCacheFile(File file) {
        ElkLogger.getLogger().verbose("ElkLoggerService", "ElkLoggerService.uploadLoggerCache() cacheFile= {}", file.getAbsolutePath());
        LogCache cache = cacheCreator.createCache(file);
        // uploadCache ignores a cache whose key is already registered, such as the one being
        // filled or one still uploading.
        uploadService.uploadCache(cache);
    }

    public void uploadMessage(BaseLogInfo message) {
        if (message == null || enabled == false) {
            return;
        }

        dispatchMessage(message);
    }

    private void dispatchMessage(BaseLogInfo message) {
        // Fills the message from the app info before it is queued, so every dispatched record
        // carries it.
        message.copyFrom(appInfo);
        uploadService.uploadMessage(message);
    }

    /**
     * ElkLoggerService builder
     */
    public static class LoggerServiceBuilder {

        private UploadService uploadService;
        private AppInfoConfig appInfoConfig;
        private UploadConfig elkServiceConfig;
        private HandlerScheduler scheduler;
        private HandlerThread handlerThread;
        private LogUploadClient uploadClient;
        private LogCacheFactory cacheCreator;
        private boolean enabled = true;
        /**
         * 设置AppInfo配置
         */
        public LoggerServiceBuilder setAppInfoConfig(AppInfoConfig appInfoConfig) {
            this.appInfoConfig = appInfoConfig;
            return this;
        }

        /**
         * 上传服务配置
         */
        public LoggerServiceBuilder setElkConfig(UploadConfig elkServiceConfig) {
            this.elkServiceConfig = elkServiceConfig;
            return this;
        }

        /**
         * 创建ElkLoggerService
         */
        public ElkLoggerService build() {
            // Both configs are required; every other component is built from them when it was not
            // supplied.
            if (appInfoConfig == null) {
                throw new IllegalArgumentException("appInfoConfig is null !");
            }

            if (elkServiceConfig == null) {
                throw new IllegalArgumentException("elkServiceConfig is null !");
            }

            cacheCreator = this.appInfoConfig.createLogInfo();

            if (uploadClient == null){
                // Created only when no client was set, using the shared OkHttp client and the
                // configured upload URL.
                uploadClient = new OkHttpLogUploader(OkHttpClientProvider.getClient(), HttpUrl.parse(elkServiceConfig.getUploadUrl()));
            }

            if (uploadService == null) {
                // Config values map by position onto the UploadService constructor: the app secret
                // becomes its cache directory, max file count its flush threshold and max record
                // count its file limit.
                uploadService = new UploadService(
                        elkServiceConfig.getAppId(),
                        elkServiceConfig.getAppSecret(),
                        elkServiceConfig.getMaxFileCount(),
                        elkServiceConfig.getMaxRecordCount(),
                        uploadClient,
                        elkServiceConfig.getIntervalMillis(),
                        elkServiceConfig.getBatchSize(),
                        elkServiceConfig.getRetryCount(),
                        elkServiceConfig.getRetryIntervalMillis(),
                        cacheCreator
                );
            }

            if (handlerThread == null) {
                handlerThread = new HandlerThread("thread-elk-logger");
                // Started here because a HandlerThread has no looper until it is started, and the
                // scheduler is built on it next.
                handlerThread.start();
            }

            if (scheduler == null) {
                // Receives the upload service, which is the Handler.Callback that processes the
                // messages uploadMessage queues.
                scheduler = new HandlerScheduler(handlerThread, uploadService);
            }

            return new ElkLoggerService(scheduler, uploadService, appInfoConfig, elkServiceConfig,cacheCreator,enabled);
        }
    }

}
