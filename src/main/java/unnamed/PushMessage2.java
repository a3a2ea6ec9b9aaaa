/*
 * Plain data holder for one push message: type, sequence, priority, offset, payload bytes, push
 * id, expiry and token. The fields are package-private, so code in the same package can set the
 * ones that have no setter, such as payload, offline and closed.
 */
package unnamed;

public class PushMessage2 {

    int type;
    int sequence;
    int priority;
    int offset;
    byte[] payload;
    String pushId;
    int expireTime;
    /**
     * A new message starts with acks enabled, not offline, not closed and with a null token.
     */
    boolean ackEnabled = true;
    boolean offline = false;
    boolean closed = false;
    String token = null;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getExpireTime() {
        return this.expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isAckEnabled() {
        return this.ackEnabled;
    }
}
