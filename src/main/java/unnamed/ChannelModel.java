/*
 * Holds one channel's data as string fields plus an integer sort key, with plain getters and
 * setters. Ordering compares only the sort key, so channel lists sort ascending by it and channels
 * with equal keys compare as equal. The stick field marks a pinned channel with "1" and defaults
 * to "0", and the editor sets defaulted to "1" or "0" as channels move between lists.
 */
package unnamed;

public class ChannelModel implements Comparable {
    // 频道id
    private String id = "";
    // 频道标题
    private String title = "";
    // logId
    private String logId = "";
    // 显示类型
    private String displayModel = "";
    // 上次更新时间
    private String updateTime = "";
    // 频道链接URL
    private String url = "";
    // 默认是否显示
    private String defaulted = "";
    // 排序
    private int sort = -1;
    //是否置顶：0代表默认 1代表置顶
    private String stick="0";

    /**
     * Casts its argument, so comparing with anything other than a ChannelModel throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareBySort((ChannelModel) another);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getDisplayModel() {
        return displayModel;
    }

    public void setDisplayModel(String displayModel) {
        this.displayModel = displayModel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefaulted() {
        return defaulted;
    }

    public void setDefaulted(String defaulted) {
        this.defaulted = defaulted;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "ZXConfigDataModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", logid='" + logId + '\'' +
                ", displayModel='" + displayModel + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", url='" + url + '\'' +
                ", defaulted='" + defaulted + '\'' +
                ", sort=" + sort +
                ", stick='" + stick + '\'' +
                '}';
    }

    /**
     * Compares without subtracting, so extreme keys cannot overflow; sort 3 against 5 gives -1,
     * and the default -1 against 0 also gives -1.
     */
    public int compareBySort(ChannelModel that) {
        int thisSort = this.sort;
        int thatSort = that.sort;
        return thisSort < thatSort ? -1 : (thisSort == thatSort ? 0 : 1);
    }
}
