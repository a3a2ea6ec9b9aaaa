/*
 * Holds the identifiers of one page visit: a frame id, an analytics object, a special analytics
 * object, a web resource id and a stock code, plus flags for web pages and for the previous page
 * type. CbasStatInfo.buildKeyString reads the frame id and the fromWeb flag from these records,
 * along with either the analytics object or the web resource id. String fields left unset stay
 * null, while backType, fromWeb and fromClient2Web default to 0 and false.
 */
package unnamed;

public class CbasJumpPageModel {
    // 流程型页面id，一级模块
    private String frameId;
    // 流程型页面对应的统计分析标识
    private String cbasObj;
    // 特殊页面对应的统计分析标识
    private String specialCbasObj;
    // web页面标识
    private String webResourceId;
    // 股票代码
    private String stockCode;
    //上一页面特殊标识
    public int backType = 0;
    //是否是web页面：true是，false否
    private boolean fromWeb = false;
    // 是否外跳转内页
    public boolean fromClient2Web = false;

    public CbasJumpPageModel() {
    }

    /**
     * Only the frame id is set; the other string fields remain null.
     */
    public CbasJumpPageModel(String inFrameId) {
        frameId = inFrameId;
    }

    /**
     * Same as the four-argument constructor without a stock code, which therefore stays null.
     */
    public CbasJumpPageModel(String inFrameId, String inCbasObj, String inWebid) {
        frameId = inFrameId;
        cbasObj = inCbasObj;
        webResourceId = inWebid;
    }

    public CbasJumpPageModel(String inFrameId, String inCbasObj, String inWebid, String inStockCode) {
        frameId = inFrameId;
        cbasObj = inCbasObj;
        webResourceId = inWebid;
        stockCode = inStockCode;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String inFrameId) {
        frameId = inFrameId;
    }

    public String getCbasObj() {
        return cbasObj;
    }

    public void setCbasObj(String inCbasObj) {
        cbasObj = inCbasObj;
    }

    public String getWebResourceId() {
        return webResourceId;
    }

    public void setWebResourceId(String inWebResourceId) {
        webResourceId = inWebResourceId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String inStockCode) {
        stockCode = inStockCode;
    }

    public boolean isFromWeb() {
        return fromWeb;
    }

    public void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    public void setSpecialCbasObj(String specialCbasObj) {
        this.specialCbasObj = specialCbasObj;
    }

    public String getSpecialCbasObj() {
        return specialCbasObj;
    }

    @Override
    public String toString() {
        // Prints the fields under m-prefixed labels that differ from the Java names, and null
        // strings appear as the text null.
        return "CbasJumpPageModel{" +
                "mFrameId='" + frameId + '\'' +
                ", mCbasObj='" + cbasObj + '\'' +
                ", mSpecialCbasObj='" + specialCbasObj + '\'' +
                ", mWebResourceId='" + webResourceId + '\'' +
                ", mStockCode='" + stockCode + '\'' +
                ", mBackType=" + backType +
                ", isFromWeb=" + fromWeb +
                ", isFromClient2Web=" + fromClient2Web +
                '}';
    }
}
