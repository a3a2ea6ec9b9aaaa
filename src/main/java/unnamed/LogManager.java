package unnamed;

import android.content.Context;

import com.evtanix.android.futures.R;

import org.json.JSONObject;

import java.io.File;

/**
 * The ELK log module: init builds and starts the ElkLoggerService (records cached under
 * files/elk_log, uploaded to the log upload URL, earlier caches sent after start); upload, log and
 * report hand a record (business type, log type, group/trace id, content) to it; destroy stops
 * it. Records made before init or after destroy are dropped.
 */
public class LogManager {
    private static final String APP_ID = "futures_android";
    private static final long CACHED_UPLOAD_DELAY_MS = 10 * 1000;
    private static final LogManager INSTANCE = new LogManager();

    private volatile ElkLoggerService service;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, LogConfig config) {
        if (service != null) {
            return;
        }
        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.setUploadUrl(ResourceUrlManager.getStringByIdStatic(R.string.upload_log_url));
        uploadConfig.setAppId(APP_ID);
        uploadConfig.setAppSecret(new File(context.getFilesDir(), "elk_log").getAbsolutePath());
        ElkLoggerService elkService = new ElkLoggerService.LoggerServiceBuilder()
                .setAppInfoConfig(config)
                .setElkConfig(uploadConfig)
                .build();
        elkService.start();
        elkService.uploadCachedLogs(CACHED_UPLOAD_DELAY_MS);
        service = elkService;
    }

    public void upload(String bizType, String logType, String groupId, Object content) {
        ElkLoggerService current = service;
        if (current != null) {
            current.uploadMessage(LogEntry.create(logType, bizType, groupId, content));
        }
    }

    public void log(String bizType, String logType, String traceId, JSONObject content) {
        upload(bizType, logType, traceId, content);
    }

    public void report(String bizType, String logType, JSONObject content) {
        upload(bizType, logType, "", content);
    }

    public synchronized void destroy() {
        if (service != null) {
            service.isUploadStopped();
            service = null;
        }
    }
}
