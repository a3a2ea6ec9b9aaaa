/*
 * Serializable description of one file download: source URL, target directory and file name,
 * optional notification title and picture path, and retry state (needRetry, networkType and a
 * downloadType status code). Two beans are equal when filePath and siteUrl match, ignoring all
 * other fields. Collection lookups and duplicate checks therefore treat a repeated request for the
 * same URL into the same directory as the same download.
 */
package com.evtanix.android.service.update;

import java.io.Serializable;

/**
 * 配置文件bean类
 */
public class EQSiteInfoBean implements Serializable {

    // 提示文字
    private String notificationName;

    private String siteUrl;

    private String filePath;

    private String fileName;

    // 图片地址
    private String notificationPic;

    private static final long serialVersionUID = 1L;

    // 网络检查
    private boolean needRetry = false;

    // 联网类型
    private int networkType = 0;

    // 文件下载状态码 0：该文件需要下载；1:文件下载ok；2:黑盒写失败/文件校验失败文件；3:因为网络原因需要重下该文件；4:因为重下失败后的暂时性不下载状态
    // 5：其他原因需要重下 默认应该下载
    private int downloadType = 0;

    /**
     * Construct with URL
     *
     * @param url      site url
     * @param FilePath save file path
     * @param fileName site file name
     */
    public EQSiteInfoBean(String url, String FilePath, String fileName) {
        // Sets only the three location fields; the status fields keep their defaults (no retry,
        // network 0, downloadType 0).
        siteUrl = url;
        filePath = FilePath;
        this.fileName = fileName;
    }

    /**
     * get the needRetry
     *
     * @return the needRetry
     */
    public boolean isNeedRetry() {
        return needRetry;
    }

    /**
     * set the needRetry
     *
     * @param needRetry the needRetry to set
     */
    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    /**
     * get the networkType
     *
     * @return the networkType
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * set the networkType
     *
     * @param networkType the networkType to set
     */
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * get the downloadType
     *
     * @return the downloadType
     */
    public int getDownloadType() {
        return downloadType;
    }

    /**
     * set the downloadType
     *
     * @param downloadType the downloadType to set
     */
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * Uses empty strings rather than null, so isValid returns false until the path, name and URL
     * are set.
     */
    public EQSiteInfoBean() {
        this("", "", "");
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public String getNotificationPic() {
        return notificationPic;
    }

    public void setNotificationPic(String notificationPic) {
        this.notificationPic = notificationPic;
    }

    @Override
    public int hashCode() {
        // Combines only filePath and siteUrl, matching equals; with both null the result is 31 *
        // (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((siteUrl == null) ? 0 : siteUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares filePath and siteUrl null-safely and ignores fileName, the notification fields
        // and status. Because getClass is compared, a subclass instance never equals a plain bean.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EQSiteInfoBean other = (EQSiteInfoBean) obj;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (siteUrl == null) {
            if (other.siteUrl != null)
                return false;
        } else if (!siteUrl.equals(other.siteUrl))
            return false;
        return true;
    }

    public boolean isValid() {
        // Requires fileName, filePath and siteUrl to be non-null and not blank; a value of only
        // spaces trims to length 0 and fails.
        if (this.fileName == null || this.fileName.trim().length() <= 0) {
            return false;
        }
        if (this.filePath == null || this.filePath.trim().length() <= 0) {
            return false;
        }
        if (this.siteUrl == null || this.siteUrl.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EQSiteInfoBean [siteURL=" + this.siteUrl + ", filePath=" + this.filePath
                + ", fileName=" + this.fileName + ", notificationName=" + this.notificationName
                + ", notificationPic=" + this.notificationPic + ", mNeedRetry=" + this.needRetry
                + ", mNetWorkType=" + this.networkType + ", mDownLoadType=" + this.downloadType
                + "]";
    }

}
