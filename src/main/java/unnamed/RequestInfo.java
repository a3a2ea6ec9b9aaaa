/*
 * Mutable holder for one request's settings: target frame, type, payload bytes, prompt text, ids,
 * priority, paging, and flags for waiting, refresh and acknowledgement. The fields are
 * package-private, so classes in this package can read interval and componentPageIds directly,
 * since neither has a getter here.
 */
package unnamed;

import java.util.Vector;

public class RequestInfo{
    /**
     * Both flags have setters, but only isAutoRequest has a getter; isAppendRequest is read here
     * only by toString.
     */
    boolean isAutoRequest;
    boolean isAppendRequest;
    boolean needWaitAck;
    int frameId;
    /**
     * Set only through setComponentPageIds, which keeps a reference to the Vector passed in rather
     * than a copy of it.
     */
    Vector<Integer> componentPageIds;
    int type;
    byte[] dataBuffer;
    String askText;
    int nRequestId;
    /**
     * No accessor exists in this class; the value appears only in toString.
     */
    int interval;
    int priority;
    boolean needWaitingDialog;
    int packageId;
    int pageCount;
    boolean needTimingRefresh;

    /**
     * Acknowledgement wait starts true. The other two flags start false, the remaining fields keep
     * their defaults, and numbers start at zero.
     */
    public RequestInfo() {
        needWaitAck = true;
        isAutoRequest = false;
        isAppendRequest = false;
    }


    public int getNRequestId(){
        return nRequestId;
    }

    public void setNRequestId(int nRequestId){
        this.nRequestId = nRequestId;
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getDataBuffer() {
        return dataBuffer;
    }

    public void setDataBuffer(byte[] dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public String getAskText() {
        return askText;
    }

    public void setAskText(String askText) {
        this.askText = askText;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    public boolean isNeedWaitingDialog() {
        return needWaitingDialog;
    }

    public void setNeedWaitingDialog(boolean needWaitingDialog) {
        this.needWaitingDialog = needWaitingDialog;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageid) {
        this.packageId = packageid;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pagecount) {
        this.pageCount = pagecount;
    }

    public boolean isNeedTimingRefresh() {
        return needTimingRefresh;
    }

    public void setNeedTimingRefresh(boolean needTimingRefresh) {
        this.needTimingRefresh = needTimingRefresh;
    }

    public boolean isNeedWaitAck() {
        return needWaitAck;
    }

    public void setNeedWaitAck(boolean needWaitAck) {
        this.needWaitAck = needWaitAck;
    }

    public void setComponentPageIds(Vector<Integer>componentids) {
        componentPageIds = componentids;
    }

    public boolean isAutoRequest() {
        return isAutoRequest;
    }

    public void setAutoRequest(boolean isAotuRequest) {
        this.isAutoRequest = isAotuRequest;
    }

    public void setAppendRequest(boolean isAppendRequest) {
        this.isAppendRequest = isAppendRequest;
    }

    int action;
    boolean cacheRequest;
    boolean klineRequest;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isCacheRequest() {
        return cacheRequest;
    }

    public void setCacheRequest(boolean cacheRequest) {
        this.cacheRequest = cacheRequest;
    }

    public boolean isKlineRequest() {
        return klineRequest;
    }

    public void setKlineRequest(boolean klineRequest) {
        this.klineRequest = klineRequest;
    }


    /**
     * Prints dataBuffer as its byte count, or as " 0" with a leading space when it is null, never
     * its contents. The auto-request flag is labelled isAotuRequest. action, cacheRequest and
     * klineRequest are not printed.
     */
    @Override
    public String toString() {
        StringBuilder requestInfoStr = new StringBuilder();
        requestInfoStr.append("RequestInfo{"
                +"frameId=").append(frameId)
               .append(", componentPageids=").append(componentPageIds)
               .append(", type=").append(type)
               .append(", dataBuffer=").append(dataBuffer == null ? " 0" : dataBuffer.length)
               .append(", askText='").append(askText).append('\'')
               .append(", nRequestId=").append(nRequestId)
               .append(", interval=").append(interval)
               .append(", priority=").append(priority)
               .append(", packageid=").append(packageId)
               .append(", pageCount=").append(pageCount)
               .append(", needWaitingDialog=").append(needWaitingDialog)
               .append(", needTimingRefresh=").append(needTimingRefresh)
               .append(", needWaitAck=").append(needWaitAck)
               .append(", isAotuRequest=").append(isAutoRequest)
               .append(", isAppendRequest=").append(isAppendRequest)
               .append('}');
        return requestInfoStr.toString();
    }
}
