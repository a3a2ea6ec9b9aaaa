/*
 * Upload settings with defaults of 100 files, 100 records, two days of retention, a one-minute
 * interval, batches of 10, and 3 retries one second apart. Only the retention setter checks its
 * input.
 */
package unnamed;

public class UploadConfig {
    private String uploadUrl;
    private String appId;
    private String appSecret;
    private int maxFileCount = 100;
    private int maxRecordCount = 100;
    /**
     * Computed in int arithmetic; 172,800,000 fits in an int, so the product does not overflow
     * before it is widened to long.
     */
    private long retentionMillis = 1000 * 60 * 60 * 24 * 2; // 2d
    private long intervalMillis = 1000 * 60; // 1 minute
    private int batchSize = 10;
    private int retryCount = 3;
    private long retryIntervalMillis = 1000;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public int getMaxRecordCount() {
        return maxRecordCount;
    }

    public long getRetentionMillis() {
        return retentionMillis;
    }

    public void setRetentionMillis(long retentionMillis) {
        // Values under one day (86,400,000 ms), including zero and negatives, are raised to one
        // day; for example, 3,600,000 becomes 86,400,000.
        if (retentionMillis < 1000 * 60 * 60 * 24) {
            retentionMillis = 1000 * 60 * 60 * 24;
        }
        this.retentionMillis = retentionMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryIntervalMillis() {
        return retryIntervalMillis;
    }

    public void setRetryIntervalMillis(long retryIntervalMillis) {
        this.retryIntervalMillis = retryIntervalMillis;
    }
}
