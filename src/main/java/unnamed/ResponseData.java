package unnamed;

/**
 * A decoded reply of the quote/trade server (see CacheItemFactory for the wire format). The
 * instance id names the DataReceiver that asked, the package id is the packet id of the request
 * the server answers, the frame id the page id the reply carries.
 */
public class ResponseData {

    protected int instanceId = -1;
    protected int requestId = -1;
    protected int packageId = -1;
    protected int frameId = -1;
    protected boolean flag;
    protected boolean fromCache;
    protected boolean discarded;
    protected boolean realData;
    protected long timestamp;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void setDiscarded(boolean discarded) {
        this.discarded = discarded;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isRealData() {
        return realData;
    }

    public void setRealData(boolean realData) {
        this.realData = realData;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Copies the routing fields (ids, flags, time) of another reply. */
    public void copyFrom(ResponseData other) {
        if (other == null) {
            return;
        }
        instanceId = other.instanceId;
        requestId = other.requestId;
        packageId = other.packageId;
        frameId = other.frameId;
        flag = other.flag;
        fromCache = other.fromCache;
        discarded = other.discarded;
        realData = other.realData;
        timestamp = other.timestamp;
    }
}
